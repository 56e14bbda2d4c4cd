/*
 * Reads and writes the Directories table, whose rows form a tree linked by parent_id, and turns
 * rows into Directory objects through one private mapper. Queries come in three shapes: direct
 * children of one parent, rows chosen by a caller-supplied comma-separated id list pasted into an
 * IN clause, and fixed lookups under particular parent ids. Results are lists, or maps in
 * insertion order keyed by Long id. getTree combines the id-list and children queries into one
 * flat ordered map, laid out differently when FeatureFlags.isGroupedDirectories is on. Each cursor
 * is closed before its method returns normally.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.format.AppPrefs;
import app.config.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DirectoryDao {

    private SQLiteDatabase database;

    /**
     * Passed to each Directory built by fromCursor.
     */
    private String language;


    public DirectoryDao(SQLiteDatabase database, String language) {
        this.database = database;
        this.language = language;
    }

    /**
     * isTrash and isPublished return Boolean and are unboxed here, so both must be set to non-null
     * values before insert, or a NullPointerException is thrown. fromCursor always sets them, so a
     * directory read from the table can be written back.
     */
    private ContentValues toContentValues(Directory directory) {
        ContentValues values = new ContentValues();

        values.put("_id", directory.getId());

        values.put("alias", directory.getAlias());

        values.put("parent_id", directory.getParentId());

        values.put("title", directory.getTitle());
        values.put("title_en", directory.getTitleEn());
        values.put("title_lang3", directory.getTitleLang3());


        // Bound as a Boolean, which SQLite stores as 1 or 0; fromCursor turns it back by comparing
        // with 1.
        values.put("in_update", directory.isInUpdate());

        values.put("trash", directory.isTrash() ? 1 : 0);
        values.put("published", directory.isPublished() ? 1 : 0);

        values.put("ordering", directory.getOrdering());

        return values;
    }


    /**
     * Flags are stored as integers and read as true only when exactly 1, so 0 or any other value
     * means false.
     */
    private Directory fromCursor(Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        int inUpdateInt = cursor.getInt(cursor.getColumnIndexOrThrow("in_update"));
        boolean inUpdate = inUpdateInt == 1;
        long parentId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_id"));
        String alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));

        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String titleEn = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));

        int publishedInt = cursor.getInt(cursor.getColumnIndexOrThrow("published"));
        boolean published = publishedInt == 1;

        int trashInt = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
        boolean trash = trashInt == 1;

        int ordering = cursor.getInt(cursor.getColumnIndexOrThrow("ordering"));

        Directory directory = new Directory(language, id, parentId, alias, title);

        // The constructor already set title and set titleEn to empty. These setters overwrite both
        // with the stored values, so a NULL title_en ends up null rather than empty.
        directory.setTitle(title);
        directory.setTitleEn(titleEn);
        directory.setTitleLang3(titleLang3);

        directory.setPublished(published);
        directory.setTrash(trash);
        directory.setInUpdate(inUpdate);

        directory.setOrdering(ordering);

        return directory;
    }

    /**
     * Removes the directory and its direct children only; rows below those children are not
     * touched.
     */
    public void deleteById(long id) {

        database.delete(
                "Directories",
                "_id = ?",
                new String[]{String.valueOf(id)}
        );

        database.delete(
                "Directories",
                "parent_id = ?",
                new String[]{String.valueOf(id)}
        );


    }

    /**
     * Empties the whole table and returns the number of rows removed.
     */
    public int deleteAll() {
        return database.delete("Directories",
                null,
                null);
    }


    // Вставка новой записи
    public long insert(Directory directory) {
        ContentValues values = toContentValues(directory);
        // CONFLICT_REPLACE turns an insert with an existing _id into a replacement of that row.
        // Returns the row id, or -1 on failure.
        return database.insertWithOnConflict("Directories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Поиск по ID
    public Directory findById(long id) {
        Cursor cursor = database.query(
                "Directories",
                null,
                "_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                "_id"
        );
        Directory directory = null;
        // Returns null when no row has this id.
        if (cursor.moveToFirst()) {
            directory = fromCursor(cursor);
        }
        cursor.close();
        return directory;
    }

    /**
     * Direct children in _id order.
     */
    public ArrayList getChildren(long id) {
        return this.getChildrenSorted(id, "_id");
    }

    public ArrayList getChildrenSorted(long id, String sort) {
        // sort is passed as the ORDER BY text, e.g. "ordering" or "title DESC"; null leaves the
        // order to SQLite.
        Cursor cursor = this.database.query("Directories", null, "parent_id = ?", new String[]{String.valueOf(id)}, null, null, sort);
        ArrayList list = new ArrayList();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                Directory directory = this.fromCursor(cursor);
                list.add(directory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    /**
     * Children of the group (its id as text, e.g. the exposition's label group) keyed by id, in
     * the given order; an empty or non-numeric group gives an empty map.
     */
    public LinkedHashMap getItems(String groupId, String sort) {
        return byId(getChildrenSorted(groupIdOf(groupId), sort));
    }

    /** As getItems, only the children whose ids are in directoryIds. */
    public LinkedHashMap getItemsByIds(String groupId, String sort, HashSet directoryIds) {
        return byId(getChildrenInSet(groupIdOf(groupId), sort, directoryIds));
    }

    /**
     * Parses the trimmed text, so " 14 " gives 14. Null, blank or non-numeric text throws inside
     * the try and becomes -1.
     */
    private static long groupIdOf(String groupId) {
        try {
            return Long.parseLong(groupId.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Keys are the Long ids, in the list's order. If an id repeats, the later Directory replaces
     * the value but the key keeps its first position.
     */
    private static LinkedHashMap byId(ArrayList list) {
        LinkedHashMap map = new LinkedHashMap();
        for (Object o : list) map.put(((Directory) o).getId(), o);
        return map;
    }

    /**
     * Filters in Java rather than SQL: every child is fetched, and only those whose Long id is in
     * directoryIds are mapped. A null set yields an empty list. The set must hold Long values,
     * since an Integer 5 is not equal to the boxed Long 5.
     */
    public ArrayList getChildrenInSet(long groupId, String sort, HashSet directoryIds) {

        Cursor cursor = this.database.query("Directories", null, "parent_id = ?", new String[]{String.valueOf(groupId)}, null, null, sort);
        ArrayList list = new ArrayList();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                if (directoryIds != null) {
                    if (directoryIds.contains(id)) {
                        Directory directory = this.fromCursor(cursor);
                        list.add(directory);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList getPublishedChildren(long id, String sort) {
        // Keeps only children with trash 0 and published 1, the same two flags that fromCursor
        // turns into booleans; the values are bound as text.
        Cursor cursor = this.database.query("Directories", null, "parent_id = ? AND trash = ? AND published = ?", new String[]{String.valueOf(id), "0", "1"}, null, null, sort);
        ArrayList list = new ArrayList();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                Directory directory = this.fromCursor(cursor);
                list.add(directory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    public HashMap getTitlesById(AppPrefs appPrefs) {
        // Collects every directory whose parent_id is 14 into a map from Long id to its localized
        // title. No order is applied, and a HashMap keeps none.
        Cursor cursor = this.database.query("Directories", null, "parent_id = ?", new String[]{String.valueOf(14L)}, null, null, null);
        HashMap output = new HashMap();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                Directory directory = this.fromCursor(cursor);
                output.put(directory.getId(), directory.getLocalizedTitle(appPrefs));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return output;

    }

    // by alias
    public Directory findByAlias(String alias) {

        // Only top-level rows (parent_id 0) are searched, so an alias used deeper in the tree is
        // not found. String.valueOf turns a null alias into the text "null".
        String sql = "SELECT * FROM Directories WHERE parent_id = 0 AND alias = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(alias)});

        // An unknown alias leaves the cursor empty, and null is returned.
        Directory directory = null;
        if (cursor.moveToFirst()) {
            directory = fromCursor(cursor);
        }
        cursor.close();


        return directory;
    }

    /**
     * As in the company id lookup, stringIds is inserted into IN (...) as comma-separated ids such
     * as "5,9". The map keeps the rows in the given sort order, keyed by Long id, and ids with no
     * row are absent.
     */
    public LinkedHashMap findByIdsSorted(String stringIds, String sort) {
        Cursor cursor = database.query(
                "Directories",
                null, // all
                "_id IN (" + stringIds + ")", // WHERE
                null,
                null,
                null,
                sort
        );
        LinkedHashMap list = new LinkedHashMap();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                Directory directory = this.fromCursor(cursor);
                list.put(id, directory);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public LinkedHashMap getChildrenMap(String stringIds, String sort) {
        return getChildrenMapFiltered(stringIds, sort, null);
    }


    /**
     * Collects the direct children of every parent listed in stringIds into one map, in sort
     * order. With idsFilter null, all of them are kept; otherwise a row whose id is not in the set
     * is skipped.
     */
    public LinkedHashMap getChildrenMapFiltered(String stringIds, String sort, HashSet idsFilter) {

        Cursor cursor = this.database.query(
                "Directories",
                null,
                "parent_id IN (" + stringIds + ")",
                null, null, null, sort
        );
        LinkedHashMap directoryMap = new LinkedHashMap();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                if (idsFilter != null) {
                    if (!idsFilter.contains(id)) {
                        // continue in a do-while jumps to the moveToNext condition, so a skipped
                        // row still advances the cursor.
                        continue;
                    }
                }
                Directory directory = this.fromCursor(cursor);
                directoryMap.put(id, directory);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return directoryMap;
    }

    /**
     * Returns one map in insertion order, from Long id to Directory, that flattens the roots in
     * stringIds and their direct children. The layout depends on
     * FeatureFlags.isGroupedDirectories, checked on each call.
     */
    public LinkedHashMap getTree(String stringIds, String sort, HashSet idsFilter) {

        LinkedHashMap directoryMap = this.findByIdsSorted(stringIds, sort);

        LinkedHashMap childrenMap = new LinkedHashMap();

        // Grouped layout: the roots themselves are left out, and their filtered children are split
        // under two synthetic headers. E.g. children 100, 94224, 101 give the -2 header, 100, 101,
        // then the -1 header, 94224.
        if (FeatureFlags.isGroupedDirectories()) {


            LinkedHashMap filteredChildren = this.getChildrenMapFiltered(stringIds, sort, idsFilter);
            LinkedHashMap<Long, Directory> specz = new LinkedHashMap<>();
            LinkedHashMap<Long, Directory> dontspecz = new LinkedHashMap<>();

            // Children whose ids are in this fixed set go under the -1 header (alias "event");
            // every other child goes under -2 (alias "specz"). Each group keeps the sort order.
            HashSet disableSpeczIds = new HashSet();
            Iterator gen = filteredChildren.keySet().iterator();
            disableSpeczIds.add(94224L);
            disableSpeczIds.add(94227L);
            disableSpeczIds.add(94230L);
            disableSpeczIds.add(94233L);
            disableSpeczIds.add(94236L);
            disableSpeczIds.add(94590L);
            while (gen.hasNext()) {
                long id = (long) gen.next();

                if (disableSpeczIds.contains(id)) {
                    dontspecz.put(id, (Directory) filteredChildren.get(id));
                } else {
                    specz.put(id, (Directory) filteredChildren.get(id));
                }
            }

            // The headers exist only in memory, with parent id 0 and language "ru". This method
            // does not write them to the table, and their trash and published flags stay null.
            Directory directory = new Directory("ru", -2L, 0L, "specz", "Специализация");
            childrenMap.put(-2L, directory);
            childrenMap.putAll(specz);

            directory = new Directory("ru", -1L, 0L, "event", "Мероприятия");
            childrenMap.put(-1L, directory);
            childrenMap.putAll(dontspecz);

        } else {


            // Plain layout: each root in sort order, followed at once by all its direct children
            // in the same order; idsFilter is not applied here. A child id already present keeps
            // its earlier position in the map.
            Iterator iterator = directoryMap.keySet().iterator();
            while (iterator.hasNext()) {
                long superId = (long) iterator.next();
                Directory superDirectory = (Directory) directoryMap.get(superId);
                childrenMap.put(superId, superDirectory);
                ArrayList children = this.getChildrenSorted(superId, sort);
                Iterator iterator2 = children.iterator();
                while (iterator2.hasNext()) {
                    Directory childDirecry = (Directory) iterator2.next();
                    childrenMap.put(childDirecry.getId(), childDirecry);
                }
            }
        }

        return childrenMap;
    }


    /**
     * Maps the lower-cased title of each child of parent 3 to its Long id, so lookups must
     * lower-case too; e.g. "Metal" is found under "metal". Two titles that are equal after
     * lower-casing leave only one id, and which one is not defined, since no order is given. A
     * NULL title throws on toLowerCase.
     */
    public HashMap getIdsByTitle() {
        Cursor cursor = this.database.query("Directories", null, "parent_id = ?", new String[]{String.valueOf(3L)}, null, null, null);
        HashMap output = new HashMap();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                output.put(cursor.getString(cursor.getColumnIndexOrThrow("title")).toLowerCase(), id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return output;
    }

    /**
     * Returns only the localized title strings, in _id order, for the comma-separated ids; ids
     * with no row contribute nothing.
     */
    public ArrayList getByIdsLocalized(String ids, AppPrefs appPrefs) {
        Cursor cursor = database.query(
                "Directories",
                null, // all
                "_id IN (" + ids + ")", // WHERE
                null,
                null,
                null,
                "_id"
        );
        ArrayList list = new ArrayList();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                Directory directory = this.fromCursor(cursor);
                String title = directory.getLocalizedTitle(appPrefs);
                list.add(title);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
