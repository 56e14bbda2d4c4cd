/*
 * Maps rows of the ExpoProgramItems table to ExpoProgramItem objects and back, and runs the
 * lookups the program lists need. Writes go through buildContentValuesFromExpoProgramItem and
 * every read goes through buildExpoProgramItemFromCursor, so the column set is kept in two places
 * only. Most list queries also load all speakers through SpeakerProvider and read favourite
 * program ids through FavProgramProvider or a join with FavPrograms. The joined queries also build
 * a Company from columns aliased with the company_ prefix. List results are re-sorted in memory by
 * sortProgramItems, so their final order depends on localized names, not only on the SQL ORDER BY.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ExpoProgramItemProvider {
    /**
     * Values compared with the type_id column. EXPO_TOUR is the filter selectExpoTours applies,
     * and a negative type id passed to the select methods means no type filter at all.
     */
    public static final int REGULAR = 0;
    public static final int EXPO_TOUR = 1;
    public static final int TYPE_2 = 2;
    public static final int VACANCY = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * Shared with the SpeakerProvider, CompanyProvider and FavProgramProvider instances that the
     * select methods create on each call.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Language code handed to every ExpoProgramItem built here and to each helper provider.
     */
    private String mLang;

    public ExpoProgramItemProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * CONFLICT_REPLACE makes SQLite delete any row that clashes on _id or another unique
     * constraint and then insert the new one, so this works for new and known items alike; the
     * result is the new row id, or -1 on error.
     */
    public long insertOrReplace(ExpoProgramItem expoProgramItem) {
        ContentValues cv = buildContentValuesFromExpoProgramItem(expoProgramItem);
        return mDataBase.insertWithOnConflict("ExpoProgramItems", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rewrites every mapped column of the row whose _id equals the item's id and returns the
     * number of rows changed, which is 0 when no such row exists; unlike insertOrReplace, it never
     * creates a row.
     */
    public int update(ExpoProgramItem expoProgramItem) {
        ContentValues cv = buildContentValuesFromExpoProgramItem(expoProgramItem);
        return mDataBase.update("ExpoProgramItems",
                cv,
                "_id = ?",
                new String[] {String.valueOf(expoProgramItem.getId())});
    }

    /**
     * Has the same effect as insertOrReplace, through SQLiteDatabase.replace; the _id inside the
     * values decides which row is replaced.
     */
    public long replace(ExpoProgramItem expoProgramItem) {
        ContentValues cv = buildContentValuesFromExpoProgramItem(expoProgramItem);
        return mDataBase.replace("ExpoProgramItems", null, cv);
    }

    public int deleteAll() {
        return mDataBase.delete("ExpoProgramItems", null, null);
    }


    public void delete(long itemId) {
        mDataBase.delete(
                "ExpoProgramItems",
                "_id = ?",
                new String[]{String.valueOf(itemId)}
        );
    }

    /**
     * Matches on exposition_id rather than on _id as delete does, so every program of that
     * exposition is removed.
     */
    public void deleteByExpoId(long expoId) {
        mDataBase.delete(
                "ExpoProgramItems",
                "exposition_id = ?",
                new String[]{String.valueOf(expoId)}
        );
    }

    /**
     * Returns favourites keyed by program id, each marked with its own exposition id. Several
     * FavPrograms rows for the same program collapse into a single map entry, the last one built.
     */
    public HashMap<Long, ExpoProgramItem> selectFavorite() {
        String query = "SELECT epi.* FROM FavPrograms AS fp" +
                " LEFT JOIN ExpoProgramItems AS epi" +
                " ON fp.expo_program_id = epi._id";

        Cursor cursor = mDataBase.rawQuery(query, null);
        HashMap<Long, ExpoProgramItem> items = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem item = buildExpoProgramItemFromCursor(cursor);
                item.getFavoriteExpoIds().add(item.getExpositionId());
                items.put(item.getId(), item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Keys are program _id values and values are their exposition_id; a row with _id 7 and
     * exposition_id 3 becomes the entry 7 -> 3.
     */
    public HashMap<Long, Long> selectExpoIdMap() {

        Cursor cursor = mDataBase.query("ExpoProgramItems",
                new String[]{"exposition_id", "_id"},
                null, null, null, null, null);
        HashMap<Long, Long> programIds = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                long expositionId = cursor.getLong(cursor.getColumnIndex("exposition_id"));
                long programId = cursor.getLong(cursor.getColumnIndex("_id"));
                programIds.put(programId, expositionId);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return programIds;
    }

    /**
     * Raw rows only: no speakers, company or favourite marks are attached, and the map carries no
     * order.
     */
    public HashMap<Long, ExpoProgramItem> selectAll() {
        Cursor cursor = mDataBase.query("ExpoProgramItems", null, null, null, null, null, null);
        HashMap<Long, ExpoProgramItem> items = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem item = buildExpoProgramItemFromCursor(cursor);
                items.put(item.getId(), item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Both of the first two placeholders receive expositionId, so only favourites saved under this
     * exposition whose program also belongs to it are returned. Because the WHERE clause tests epi
     * columns, a favourite with no matching program row has NULL there and drops out, as it would
     * with an inner join.
     */
    public ArrayList<ExpoProgramItem> selectFavoritesByExpoId(final AuxManager auxManager, long expositionId, long type) {
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();

        String query = "SELECT epi.* FROM FavPrograms AS fp" +
                " LEFT JOIN ExpoProgramItems AS epi" +
                " ON fp.expo_program_id = epi._id" +
                " WHERE fp.expo_id = ?" +
                " AND epi.exposition_id = ?" +
                " AND epi.type_id = ?";
        Cursor cursor = mDataBase.rawQuery(query, new String[]{String.valueOf(expositionId), String.valueOf(expositionId), String.valueOf(type)});

        ArrayList<ExpoProgramItem> expoProgramItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem expoProgramItem = buildExpoProgramItemFromCursor(cursor);
                expoProgramItem.generateSpeakersArray(speakers);
                expoProgramItem.getFavoriteExpoIds().add(expositionId);
                expoProgramItems.add(expoProgramItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        sortProgramItems(auxManager, expoProgramItems, expositionId);

        return expoProgramItems;
    }

    /**
     * Unlike the typed overload, FavPrograms.expo_id is not checked: a favourite saved under any
     * exposition is returned when its program belongs to expositionId, and all types are included.
     */
    public ArrayList<ExpoProgramItem> selectFavoritesByExpoId(final AuxManager auxManager, long expositionId) {
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();

        String query = "SELECT epi.* FROM FavPrograms AS fp" +
                " LEFT JOIN ExpoProgramItems AS epi" +
                " ON fp.expo_program_id = epi._id" +
                " WHERE epi.exposition_id = ?";
        Cursor cursor = mDataBase.rawQuery(query, new String[]{String.valueOf(expositionId)});

        ArrayList<ExpoProgramItem> expoProgramItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem expoProgramItem = buildExpoProgramItemFromCursor(cursor);
                expoProgramItem.generateSpeakersArray(speakers);
                expoProgramItem.getFavoriteExpoIds().add(expositionId);
                expoProgramItems.add(expoProgramItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        sortProgramItems(auxManager, expoProgramItems, expositionId);

        return expoProgramItems;
    }

    /**
     * Counts only published rows of the given type. published is bound as "1", the value
     * buildContentValuesFromExpoProgramItem writes for published items.
     */
    public boolean hasExpoProgramItems(long expositionId, int typeId) {
        boolean res;
        Cursor cursor = mDataBase.rawQuery("select count(*) from " +
                        "ExpoProgramItems as cnt" +
                        " where exposition_id= ? " +
                        " AND type_id = ?" +
                        " AND published = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(typeId), "1"});
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0) > 0;
        } else {
            res = false;
        }
        cursor.close();

        return res;
    }

    /**
     * Same count as hasExpoProgramItems, but without the type condition.
     */
    public boolean hasAnyExpoProgramItems(long expositionId) {
        boolean res;
        Cursor cursor = mDataBase.rawQuery("select count(*) from " +
                        "ExpoProgramItems as cnt" +
                        " where exposition_id= ? " +
                        " AND published = ?",
                new String[]{String.valueOf(expositionId), "1"});
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0) > 0;
        } else {
            res = false;
        }
        cursor.close();

        return res;
    }

    public ArrayList<ExpoProgramItem> selectExpoTours(final AuxManager auxManager, long expositionId) {
        return selectByExpoId(auxManager, expositionId, EXPO_TOUR);
    }

    /**
     * -1 fails the typeId >= 0 test in the three-argument overload, so no type condition is added
     * and published items of every type are returned.
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(final AuxManager auxManager, long expositionId) {
        return selectByExpoId(auxManager, expositionId, -1);
    }

    public ArrayList<ExpoProgramItem> selectBySpeakerId(final AuxManager auxManager, long expositionId, long speakerId) {

        // match the speaker id as a whole token inside the speakers list
        String where = "speakersList REGEXP '(^|.*\\b)" + speakerId + "(\\b.*|$)'";

        // For speakerId 12 the pattern matches "5,12,30", because \b finds a boundary at each
        // comma, but not "112", where no word boundary precedes the 12. No exposition or published
        // filter applies here; expositionId is used only to look up favourites.
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        Cursor cursor = mDataBase.query(
                "ExpoProgramItems",
                null,
                where,
                null,
                null,
                null,
                "date_start ASC, " +
                        "name ASC"
        );

        // Speakers are loaded once into a map, so generateSpeakersArray can resolve each item's
        // list without running a query per row.
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();
        HashSet<Long> favs = new FavProgramProvider(mDataBase, mLang).getSelectedExpoProgramIdsByExpoId(expositionId);

        ArrayList<ExpoProgramItem> expoProgramItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {

                ExpoProgramItem expoProgramItem = buildExpoProgramItemFromCursor(cursor);
                expoProgramItem.generateSpeakersArray(speakers);
                if(favs.contains(expoProgramItem.getId())) {
                    expoProgramItem.getFavoriteExpoIds().add(expositionId);
                }


                // expert presentation items are not listed for a speaker
                final String itemName = expoProgramItem.getNameLocalized(auxManager);
                // continue inside a do-while jumps to the loop condition, so moveToNext still runs
                // for a skipped row. The test compares the name returned by getNameLocalized,
                // ignoring case.
                if(itemName != null && itemName.equalsIgnoreCase("Представление экспертов")) {
                    continue;
                }

                expoProgramItems.add(expoProgramItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The SQL ORDER BY sorts on the raw name column; this re-sort breaks ties on the localized
        // name instead.
        sortProgramItems(auxManager, expoProgramItems, expositionId);

        return expoProgramItems;
    }

    /**
     * Returns null when no row has this id. The favourite mark is checked against the given
     * expositionId, not the item's own exposition_id.
     */
    public ExpoProgramItem selectById(long id, long expositionId) {
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        // Company columns get the company_ prefix so they cannot shadow columns such as name or
        // _id, which buildExpoProgramItemFromCursor reads by plain name; "company__id" is that
        // prefix followed by "_id".
        String query = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.persons_json as company_persons_json" +
                " FROM ExpoProgramItems as epi" +
                " LEFT JOIN Companies AS c ON epi.company_id = c._id" +
                " WHERE epi._id = ? " +
                " ORDER BY epi.date_start ASC, " +
                "epi.name ASC";


        Cursor cursor = mDataBase.rawQuery(query, new String[]{String.valueOf(id)});
        HashSet<Long> favs = new FavProgramProvider(mDataBase, mLang).getSelectedExpoProgramIdsByExpoId(expositionId);

        ExpoProgramItem item = null;

        if (cursor.moveToFirst()) {
            item = buildExpoProgramItemFromCursor(cursor);
            item.generateSpeakersArray(speakers);
            Company company;
            // If building the company fails, the error is printed and the item is still returned,
            // without a company; a company is attached only when its id is positive.
            try {
                company = companyProvider.buildCompanyFromCursor(cursor, "company_");
                if (company.getId() > 0) {
                    item.setCompany(company);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(favs.contains(item.getId())) {
                item.getFavoriteExpoIds().add(expositionId);
            }
        }
        cursor.close();
        return item;
    }

    /**
     * Filters on company_id. expoId is not part of the query and serves only to look up
     * favourites; a negative typeId drops the type condition.
     */
    public ArrayList<ExpoProgramItem> selectByCompId(final AuxManager auxManager, long expoId, long compId, int typeId) {
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        String query = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.persons_json as company_persons_json" +
                " FROM ExpoProgramItems as epi" +
                " LEFT JOIN Companies AS c ON epi.company_id = c._id" +
                " WHERE epi.company_id = ? " +
                ((typeId >= 0) ? " AND epi.type_id = ?" : "") +
                " AND epi.published = ? " +
                " ORDER BY epi.date_start ASC, " +
                "epi.name ASC";

        // the type placeholder exists only when a type filter is given
        String[] args = (typeId >= 0)
                ? new String[]{String.valueOf(compId), String.valueOf(typeId), "1"}
                : new String[]{String.valueOf(compId), "1"};

        // The arguments must follow the order of the placeholders: company id, then type id when a
        // type filter is present, then the published flag "1".
        Cursor cursor = mDataBase.rawQuery(query, args);
        HashSet<Long> favs = new FavProgramProvider(mDataBase, mLang).getSelectedExpoProgramIdsByExpoId(expoId);

        ArrayList<ExpoProgramItem> expoProgramItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem expoProgramItem = buildExpoProgramItemFromCursor(cursor);
                // Built for every row, and attached only when its id is positive, so rows where
                // the LEFT JOIN found no company stay without one.
                Company company = companyProvider.buildCompanyFromCursor(cursor, "company_");
                expoProgramItem.generateSpeakersArray(speakers);
                if (company.getId() > 0) {
                    expoProgramItem.setCompany(company);
                }

                if(favs.contains(expoProgramItem.getId())) {
                    expoProgramItem.getFavoriteExpoIds().add(expoId);
                }

                expoProgramItems.add(expoProgramItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        sortProgramItems(auxManager, expoProgramItems, expoId);

        return expoProgramItems;
    }

    /**
     * Main listing for one exposition: published items, optionally of one type, each with
     * speakers, company and favourite mark, sorted by sortProgramItems. For example, typeId 1
     * binds (expoId, 1, "1") and typeId -1 binds (expoId, "1").
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(final AuxManager auxManager, long expoId, int typeId) {
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        String query = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.persons_json as company_persons_json" +
                " FROM ExpoProgramItems as epi" +
                " LEFT JOIN Companies AS c ON epi.company_id = c._id" +
                " WHERE epi.exposition_id = ? " +
                ((typeId >= 0) ? " AND epi.type_id = ?" : "") +
                " AND epi.published = ? " +
                " ORDER BY epi.date_start ASC, " +
                "epi.name ASC";

        // the type placeholder exists only when a type filter is given
        String[] args = (typeId >= 0)
                ? new String[]{String.valueOf(expoId), String.valueOf(typeId), "1"}
                : new String[]{String.valueOf(expoId), "1"};

        Cursor cursor = mDataBase.rawQuery(query, args);
        HashSet<Long> favs = new FavProgramProvider(mDataBase, mLang).getSelectedExpoProgramIdsByExpoId(expoId);

        ArrayList<ExpoProgramItem> expoProgramItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ExpoProgramItem expoProgramItem = buildExpoProgramItemFromCursor(cursor);
                expoProgramItem.generateSpeakersArray(speakers);

                Company company;
                // Here the item's own company_id decides whether a company is built, so items with
                // company_id 0 never read the company columns.
                if (expoProgramItem.getCompanyId() > 0) {
                    company = companyProvider.buildCompanyFromCursor(cursor, "company_");
                    expoProgramItem.setCompany(company);
                }

                if(favs.contains(expoProgramItem.getId())) {
                    expoProgramItem.getFavoriteExpoIds().add(expoId);
                }

                expoProgramItems.add(expoProgramItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        sortProgramItems(auxManager, expoProgramItems, expoId);

        return expoProgramItems;
    }

    /**
     * Sorts by date_start ascending and, for equal starts, by localized name ignoring case: starts
     * 1000 and 2000 compare as -1, and two items starting at 1000 named "b" and "A" put "A" first.
     * Collections.sort is stable, so pairs the comparator reports as equal keep the order the SQL
     * returned.
     */
    private void sortProgramItems(final AuxManager auxManager, ArrayList<ExpoProgramItem> expoProgramItems, long expoId) {
        Collections.sort(expoProgramItems, new Comparator<ExpoProgramItem>() {
            @Override
            public int compare(ExpoProgramItem lv, ExpoProgramItem rv) {
                try {
                    int res = 0;
                    if (lv.getDateStart() < rv.getDateStart()) {
                        res = -1;
                    } else if (lv.getDateStart() > rv.getDateStart()) {
                        res = 1;
                    } else {
                        res = lv.getNameLocalized(auxManager).compareToIgnoreCase(rv.getNameLocalized(auxManager));
                    }
                    return res;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            }
        });
    }

    /**
     * Reads every column by name, so any cursor passed in must contain each column listed here
     * under its plain name; the company_ aliases of the joined queries do not collide with them.
     */
    private ExpoProgramItem buildExpoProgramItemFromCursor(Cursor cursor) {
        long exposition_id = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long date_start = cursor.getLong(cursor.getColumnIndex("date_start"));
        long date_end = cursor.getLong(cursor.getColumnIndex("date_end"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String name_en = cursor.getString(cursor.getColumnIndex("name_en"));

        String prename = cursor.getString(cursor.getColumnIndex("prename"));
        String prename_en = cursor.getString(cursor.getColumnIndex("prename_en"));

        String labels = cursor.getString(cursor.getColumnIndex("labels"));
        long company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String description_en = cursor.getString(cursor.getColumnIndex("description_en"));
        String hall_name = cursor.getString(cursor.getColumnIndex("hall_name"));
        String hall_en_name = cursor.getString(cursor.getColumnIndex("hall_en_name"));
        String chat_alias = cursor.getString(cursor.getColumnIndex("chat_alias"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String speakers_list = cursor.getString(cursor.getColumnIndex("speakersList"));
        String questions_list = cursor.getString(cursor.getColumnIndex("questions_list"));
        String name_lang3 = cursor.getString(cursor.getColumnIndex("name_lang3"));
        String prename_lang3 = cursor.getString(cursor.getColumnIndex("prename_lang3"));
        String description_lang3 = cursor.getString(cursor.getColumnIndex("description_lang3"));
        String hall_lang3_name = cursor.getString(cursor.getColumnIndex("hall_lang3_name"));
        float avg_rating = cursor.getFloat(cursor.getColumnIndex("avg_rating"));
        float user_rating = cursor.getFloat(cursor.getColumnIndex("user_rating"));
        String rating_comment = cursor.getString(cursor.getColumnIndex("rating_comment"));
        // Only a stored value of exactly 1 counts as published; 0 or any other number reads as
        // false.
        boolean published = cursor.getInt(cursor.getColumnIndex("published")) == 1;
        long cal_event_id = cursor.getLong(cursor.getColumnIndex("cal_event_id"));
        int type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String className = cursor.getString(cursor.getColumnIndex("className"));

        ExpoProgramItem expoProgramItem = new ExpoProgramItem(mLang, id);
        expoProgramItem.setExpositionId(exposition_id);
        expoProgramItem.setDateStart(date_start);
        expoProgramItem.setDateEnd(date_end);
        expoProgramItem.setName(name);
        expoProgramItem.setNameEn(name_en);
        expoProgramItem.setPrename(prename);
        expoProgramItem.setPrenameEn(prename_en);
        expoProgramItem.setLabels(labels);
        expoProgramItem.setCompanyId(company_id);
        expoProgramItem.setDescription(description);
        expoProgramItem.setDescriptionEn(description_en);
        expoProgramItem.setHallName(hall_name);
        expoProgramItem.setHallEnName(hall_en_name);
        expoProgramItem.setChatAlias(chat_alias);
        expoProgramItem.setCalendarEventId(cal_event_id);
        expoProgramItem.setLink(link);
        expoProgramItem.setTypeId(type_id);
        expoProgramItem.setPublished(published);
        expoProgramItem.setSpeakersList(speakers_list);
        expoProgramItem.setQuestionsList(questions_list);
        expoProgramItem.setNameLang3(name_lang3);
        expoProgramItem.setPrenameLang3(prename_lang3);
        expoProgramItem.setDescriptionLang3(description_lang3);
        expoProgramItem.setHallLang3Name(hall_lang3_name);
        expoProgramItem.setAvgRating(avg_rating);
        expoProgramItem.setUserRating(user_rating);
        expoProgramItem.setRatingComment(rating_comment);
        expoProgramItem.setImage(image);
        expoProgramItem.setClassName(className);
        // activate is called only after every field has been set.
        expoProgramItem.activate();
        return expoProgramItem;
    }

    /**
     * _id is written too, so insertOrReplace and replace key the row by the item's own id.
     * published is stored as 1 or 0, the form that the published = "1" filters and the == 1 read
     * expect. speakersList is stored as given, since selectBySpeakerId searches it with REGEXP.
     */
    private ContentValues buildContentValuesFromExpoProgramItem(ExpoProgramItem expoProgramItem) {
        ContentValues cv = new ContentValues();
        cv.put("_id", expoProgramItem.getId());
        cv.put("exposition_id", expoProgramItem.getExpositionId());
        cv.put("date_start", expoProgramItem.getDateStart());
        cv.put("date_end", expoProgramItem.getDateEnd());
        cv.put("name", expoProgramItem.getName());
        cv.put("name_en", expoProgramItem.getNameEn());
        cv.put("labels", expoProgramItem.getLabels());
        cv.put("company_id", expoProgramItem.getCompanyId());
        cv.put("description", expoProgramItem.getDescription());
        cv.put("description_en", expoProgramItem.getDescriptionEn());
        cv.put("hall_name", expoProgramItem.getHallName());
        cv.put("prename", expoProgramItem.getPrename());
        cv.put("prename_en", expoProgramItem.getPrenameEn());
        cv.put("hall_en_name", expoProgramItem.getHallEnName());
        cv.put("chat_alias", expoProgramItem.getChatAlias());
        cv.put("cal_event_id", expoProgramItem.getCalendarEventId());
        cv.put("link", expoProgramItem.getLink());
        cv.put("published", (expoProgramItem.isPublished()) ? 1 : 0);
        cv.put("speakersList", expoProgramItem.getSpeakersList());
        cv.put("questions_list", expoProgramItem.getQuestionsList());
        cv.put("type_id", expoProgramItem.getTypeId());
        cv.put("image", expoProgramItem.getImage());
        cv.put("className", expoProgramItem.getClassName());
        cv.put("name_lang3", expoProgramItem.getNameLang3());
        cv.put("description_lang3", expoProgramItem.getDescriptionLang3());
        cv.put("prename_lang3", expoProgramItem.getPrenameLang3());
        cv.put("hall_lang3_name", expoProgramItem.getHallLang3Name());
        cv.put("avg_rating", expoProgramItem.getAvgRating());
        cv.put("user_rating", expoProgramItem.getUserRating());
        cv.put("rating_comment", expoProgramItem.getRatingComment());

        return cv;
    }
}
