/*
 * Stores and reads rows of the Rubricators table as ExpositionMeta objects. Each row links a
 * company and a directory, with the directory's parent id, within an exposition, and carries a
 * value in three languages. insert writes single rows. The two queries group the rows of one
 * exposition, either by parent directory for a single company or by company for the whole
 * exposition.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class RubricatorDao {

    private SQLiteDatabase database;

    private String language;


    public RubricatorDao(SQLiteDatabase database, String language) {
        this.database = database;
        this.language = language;
    }

    /**
     * The exposition_id column is filled from getVisitCount, and fromCursor puts it back with
     * setVisitCount, so the pair round-trips. _id is included only when getExpositionId is
     * positive; otherwise the insert leaves it unset.
     */
    private ContentValues toContentValues(ExpositionMeta directoryMeta) {
        ContentValues values = new ContentValues();

        if (directoryMeta.getExpositionId() > 0) {
            values.put("_id", directoryMeta.getExpositionId());
        }

        values.put("exposition_id", directoryMeta.getVisitCount());

        values.put("company_id", directoryMeta.getCompanyId());

        values.put("directory_id", directoryMeta.getDirectoryId());


        values.put("directory_pid", directoryMeta.getDirectoryPid());

        values.put("value", directoryMeta.getValue());
        values.put("value_en", directoryMeta.getValueEn());
        values.put("value_lang3", directoryMeta.getValueLang3());

        return values;
    }


    public int deleteAll() {
        return database.delete("Rubricators",
                null,
                null);
    }

    /**
     * _id is read as an int and passed to the ExpositionMeta constructor. Go by the column names,
     * not the local variable names: company_id goes to setCompanyId, directory_id to
     * setDirectoryId and directory_pid to setDirectoryPid.
     */
    private ExpositionMeta fromCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
        long dateFrom = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
        long dateTo = cursor.getLong(cursor.getColumnIndexOrThrow("directory_id"));
        long registrationCount = cursor.getLong(cursor.getColumnIndexOrThrow("directory_pid"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        String valueEn = cursor.getString(cursor.getColumnIndexOrThrow("value_en"));
        String valueLang3 = cursor.getString(cursor.getColumnIndexOrThrow("value_lang3"));


        ExpositionMeta directoryMeta = new ExpositionMeta(id);

        directoryMeta.setVisitCount(expositionId);
        directoryMeta.setCompanyId(dateFrom);
        directoryMeta.setDirectoryId(dateTo);
        directoryMeta.setDirectoryPid(registrationCount);
        directoryMeta.setValue(value);
        directoryMeta.setValueEn(valueEn);
        directoryMeta.setValueLang3(valueLang3);

        return directoryMeta;
    }

    // Вставка новой записи
    public long insert(ExpositionMeta directoryMeta) {
        ContentValues values = toContentValues(directoryMeta);
        return database.insertWithOnConflict("Rubricators", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns a map from parent directory id to the set of that company's directory ids in this
     * exposition. Every id in directoryIdsRoots is seeded first, mapped to null, which fixes their
     * order and keeps roots with no rows present; other parent ids follow in row order. E.g. roots
     * [10, 20] and rows (pid 10, dir 11), (10, 12), (30, 31) give {10={11,12}, 20=null, 30={31}}.
     * The roots must be Long values, or the cast throws.
     */
    public LinkedHashMap findByExpoAndCompany(long expoId, long companyId, LinkedHashSet directoryIdsRoots) {
        Cursor cursor = database.query(
                "Rubricators",
                null,
                "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)},
                null,
                null,
                "_id ASC");
        LinkedHashMap rb = new LinkedHashMap();
        Iterator iterator = directoryIdsRoots.iterator();
        while (iterator.hasNext()) {
            Long dId = (Long) iterator.next();
            rb.put(dId, null);
        }
        if (cursor.moveToFirst()) {
            do {
                ExpositionMeta expositionMeta = this.fromCursor(cursor);
                Long key = expositionMeta.getDirectoryPid();
                // A seeded root still maps to null, so this null check, not containsKey, decides
                // when to create the set.
                if (rb.get(key) == null) {
                    rb.put(key, new HashSet());
                }
                HashSet directoryIds = (HashSet) rb.get(key);
                directoryIds.add(expositionMeta.getDirectoryId());

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rb;
    }

    /**
     * Groups every row of the exposition by company id into lists in _id order, and collects all
     * their directory ids into the bundle's id set. An exposition with no rows gives an empty map
     * and an empty set, not null.
     */
    public RubricatorBundle getBundleByExpo(long expoId) {
        Cursor cursor = database.query(
                "Rubricators",
                null,
                "exposition_id = ?",
                new String[]{String.valueOf(expoId)},
                null,
                null,
                "_id ASC");
        HashSet directoryIds = new HashSet();
        HashMap r = new HashMap();
        if (cursor.moveToFirst()) {
            do {
                ExpositionMeta expositionMeta = this.fromCursor(cursor);
                Long key = expositionMeta.getCompanyId();
                if (r.get(key) == null) {
                    r.put(key, new ArrayList());
                }
                ArrayList rx = (ArrayList) r.get(key);
                rx.add(expositionMeta);
                directoryIds.add(expositionMeta.getDirectoryId());
            } while (cursor.moveToNext());

        }
        cursor.close();
        RubricatorBundle bundle = new RubricatorBundle();
        bundle.setRubricatorsByDirectory(r);
        bundle.setIds(directoryIds);
        return bundle;

    }


}
