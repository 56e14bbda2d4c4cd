/*
 * Stores Rubricator rows in the "Rubricators" table and reads them back in two grouped shapes.
 * selectByCompanyAndExpoId returns one company's directory ids keyed by parent directory.
 * selectByExpositionId returns a whole exposition grouped by company, wrapped in a
 * RubricatorsContainer. Both write methods build their values in buildContentValuesFromRubricator,
 * which adds _id only when it is positive, so new objects get their id from SQLite.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class RubricatorProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public RubricatorProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * SQLiteDatabase.replace has the same conflict behaviour as insertOrReplace below: an existing
     * row with the same _id or another unique key is replaced. Returns the row id, or -1 on error.
     */
    public long replace(Rubricator status) {
        ContentValues contentValues = buildContentValuesFromRubricator(status);
        return mDataBase.replace("Rubricators", null, contentValues);
    }

    public long insertOrReplace(Rubricator status) {
        ContentValues contentValues = buildContentValuesFromRubricator(status);
        return mDataBase.insertWithOnConflict("Rubricators", null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("Rubricators", null, null);
    }

    public void deleteById(int rubricatorId) {
        mDataBase.delete("Rubricators", "_id = ?",
                new String[]{String.valueOf(rubricatorId)});
    }

    /**
     * Map keys come first in directoryList order, then any directory_pid missing from the list, in
     * the order it first appears. Listed parents with no rows keep a null value, not an empty set.
     * Example: list {5, 7} with rows (pid 7, dir 70) and (pid 9, dir 90) gives {5: null, 7: {70},
     * 9: {90}}.
     */
    public LinkedHashMap<Long, HashSet<Long>> selectByCompanyAndExpoId(long expositionId, long companyId, LinkedHashSet<Long> directoryList) {
        Cursor cursor = mDataBase.query("Rubricators", null, "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(companyId)}, null, null, "_id ASC");

        LinkedHashMap<Long, HashSet<Long>> rubricatorsMap = new LinkedHashMap<>();
        // Seeding fixes the key order, because a LinkedHashMap keeps first-insertion order and
        // putting an existing key again does not move it.
        for (Long pid : directoryList) {
            rubricatorsMap.put(pid, null);
        }

        if (cursor.moveToFirst()) {
            do {
                Rubricator rubricator = buildRubricatorFromCursor(cursor);
                // get returns null both for a missing key and for a seeded null, so this one check
                // creates the set in either case.
                if (rubricatorsMap.get(rubricator.getDirectoryPid()) == null) {
                    rubricatorsMap.put(rubricator.getDirectoryPid(), new HashSet<Long>());
                }
                rubricatorsMap.get(rubricator.getDirectoryPid()).add(rubricator.getDirectoryId());
            } while (cursor.moveToNext());
        }

        cursor.close();

        return rubricatorsMap;
    }

    /**
     * Groups rows into lists by company id, keeping _id order within each list. It also gathers
     * every distinct directory_id across all companies. When nothing matches, the container holds
     * an empty map and an empty set, not nulls.
     */
    public RubricatorsContainer selectByExpositionId(long expositionId) {
        Cursor cursor = mDataBase.query("Rubricators", null, "exposition_id = ?",
                new String[]{String.valueOf(expositionId)}, null, null, "_id ASC");


        HashSet<Long> rubricatorValues = new HashSet<>();
        HashMap<Long, ArrayList<Rubricator>> rubricators = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                Rubricator rubricator = buildRubricatorFromCursor(cursor);
                if (rubricators.get(rubricator.getCompanyId()) == null) {
                    rubricators.put(rubricator.getCompanyId(), new ArrayList<Rubricator>());
                }
                rubricators.get(rubricator.getCompanyId()).add(rubricator);
                rubricatorValues.add(rubricator.getDirectoryId());
            } while (cursor.moveToNext());
        }

        cursor.close();
        RubricatorsContainer resultContainer = new RubricatorsContainer();
        resultContainer.setRubricators(rubricators);
        resultContainer.setRubricatorValues(rubricatorValues);
        return resultContainer;
    }

    /**
     * Returns null when no row has this _id. The cursor is closed on both paths.
     */
    public Rubricator selectById(long rubricatorId) {
        Cursor cursor = mDataBase.query("Rubricators", null, "_id = ?",
                new String[]{String.valueOf(rubricatorId)}, null, null, "_id");

        if (cursor.moveToFirst()) {
            Rubricator resultRubricator = buildRubricatorFromCursor(cursor);
            cursor.close();
            return resultRubricator;
        }

        cursor.close();
        return null;
    }

    private Rubricator buildRubricatorFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        long company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
        long directory_id = cursor.getLong(cursor.getColumnIndex("directory_id"));
        long directory_pid = cursor.getLong(cursor.getColumnIndex("directory_pid"));
        String value = cursor.getString(cursor.getColumnIndex("value"));
        String value_en = cursor.getString(cursor.getColumnIndex("value_en"));
        String value_lang3 = cursor.getString(cursor.getColumnIndex("value_lang3"));

        Rubricator rubricator = new Rubricator(id);
        rubricator.setExpositionId(expositionId);
        rubricator.setCompanyId(company_id);
        rubricator.setDirectoryId(directory_id);
        rubricator.setDirectoryPid(directory_pid);
        rubricator.setValue(value);
        rubricator.setValueEn(value_en);
        rubricator.setValueLang3(value_lang3);

        return rubricator;
    }

    private ContentValues buildContentValuesFromRubricator(Rubricator rubricator) {
        ContentValues values = new ContentValues();

        // An id of 0 or below, such as the -1 set by Clear, is left out so SQLite assigns one. A
        // positive id makes replace overwrite the row that has that _id.
        if (rubricator.getId() > 0) {
            values.put("_id", rubricator.getId());
        }
        values.put("exposition_id", rubricator.getExpositionId());
        values.put("company_id", rubricator.getCompanyId());
        values.put("directory_id", rubricator.getDirectoryId());
        values.put("directory_pid", rubricator.getDirectoryPid());
        values.put("value", rubricator.getValue());
        values.put("value_en", rubricator.getValueEn());
        values.put("value_lang3", rubricator.getValueLang3());

        return values;
    }
}
