/*
 * Maps FavProgr objects to and from rows of the SQLite table FavPrograms, on a database handle the
 * caller owns. Writes pass through buildContentValuesFromFavProgr and full-row reads through
 * buildFavProgrFromCursor, which pair _id with local id, id with server id, and carry expo_id,
 * expo_program_id and trash as 1 or 0. getSelectedExpoProgramIdsByExpoId is a lighter read that
 * returns only programme ids for one exposition. Every query closes its cursor before it returns.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class FavProgramProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public FavProgramProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * INSERT OR REPLACE: a clash on a unique key deletes the old row first; returns the new row id
     * or -1 on error.
     */
    public long replace(FavProgr favProgr) {
        ContentValues valuesFav = buildContentValuesFromFavProgr(favProgr);
        return mDataBase.replace("FavPrograms", null, valuesFav);
    }

    public long insertOrReplace(FavProgr favProgr){
        ContentValues valuesFav = buildContentValuesFromFavProgr(favProgr);
        return mDataBase.insertWithOnConflict("FavPrograms", null, valuesFav, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * CONFLICT_IGNORE keeps the existing row on a key clash; Android returns -1 for an ignored row
     * or an error.
     */
    public long insert(FavProgr favProgr){
        ContentValues valuesFav = buildContentValuesFromFavProgr(favProgr);
        return mDataBase.insertWithOnConflict("FavPrograms", null, valuesFav, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns how many rows were deleted.
     */
    public int deleteAll() {
        return mDataBase.delete("FavPrograms", null, null);
    }

    /**
     * Deletes every row for this exposition and programme pair, so duplicates are removed together
     * regardless of the trash flag.
     */
    public void deleteByExpoProgramId(long expoId, long progId) {
        mDataBase.delete("FavPrograms",
                "expo_id = ? AND expo_program_id = ?",
                new String[] {String.valueOf(expoId), String.valueOf(progId)});
    }

    public void deleteByLocalId(int localId) {
        mDataBase.delete("FavPrograms",
                "_id = ?",
                new String[] {String.valueOf(localId)});
    }

    /**
     * Only expo_program_id is read; the HashSet drops duplicates and any order, so rows (5,10),
     * (5,10), (5,12) for expo 5 give {10, 12}, and no match gives an empty set.
     */
    public HashSet<Long> getSelectedExpoProgramIdsByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("FavPrograms",
                new String[] {"expo_program_id"}, // b. column names
                "expo_id = ?", // c. selections
                new String[] {String.valueOf(expoId)}, // d. selections args
                null, // e. group by
                null, // f. having
                "id DESC"); // g. order by

        HashSet<Long> result = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("expo_program_id"));
                result.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Highest server id first; an empty table yields an empty list because moveToFirst is then
     * false.
     */
    public ArrayList<FavProgr> selectAll() {
        Cursor cursor = mDataBase.query("FavPrograms",
                null, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "id DESC"); // g. order by

        ArrayList<FavProgr> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FavProgr item = buildFavProgrFromCursor(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Null when no row has this _id; only the first match is built.
     */
    public FavProgr selectByInternal(long localId) {
        Cursor cursor = mDataBase.query("FavPrograms",
                null, // b. column names
                "_id = ?", // c. selections
                new String[] {String.valueOf(localId)}, // d. selections args
                null, // e. group by
                null, // f. having
                "_id"); // g. order by

        if (cursor.moveToFirst()) {
            FavProgr result = buildFavProgrFromCursor(cursor);
            cursor.close();
            return result;
        }
        cursor.close();
        return null;
    }


    /**
     * Needs all five columns in the cursor, as the full-column queries provide; any trash value
     * but 1 maps to false.
     */
    private FavProgr buildFavProgrFromCursor(Cursor cursor) {

        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long progId = cursor.getLong(cursor.getColumnIndex("expo_program_id"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));

        FavProgr result = new FavProgr();
        result.setLocalId(_id);
        result.setApiId(id);
        result.setExpositionId(expoId);
        result.setProgramId(progId);
        result.setTrash(trash == 1);

        return result;
    }

    private ContentValues buildContentValuesFromFavProgr(FavProgr favProgr) {
        ContentValues values = new ContentValues();
        // Local ids of 0 or -1 omit _id so SQLite picks a new row id; a positive id addresses that
        // row and, with replace, overwrites it.
        if (favProgr.getLocalId() > 0)
            values.put("_id", favProgr.getLocalId());
        values.put("id", favProgr.getApiId());
        values.put("expo_id", favProgr.getExpositionId());
        values.put("expo_program_id", favProgr.getProgramId());
        values.put("trash", favProgr.isTrash() ? 1 : 0);

        return values;
    }
}
