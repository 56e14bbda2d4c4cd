/*
 * Maps FavComp objects to and from rows of the SQLite table FavCompanies through a database handle
 * the caller opens and owns. Every write goes through buildContentValuesFromFavComp and every
 * full-row read through buildFavCompFromCursor, so those two helpers fix the column mapping: _id
 * to local id, id to server id, plus expo_id, company_id and trash stored as 1 or 0. Each query
 * method closes its cursor before returning.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FavCompProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public FavCompProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * SQLiteDatabase.replace runs INSERT OR REPLACE: a row clashing on a unique key is removed and
     * the new one inserted; the result is the new row id or -1 on error.
     */
    public long replace(FavComp favComp) {
        ContentValues valuesFav = buildContentValuesFromFavComp(favComp);
        return mDataBase.replace("FavCompanies", null, valuesFav);
    }

    /**
     * Same conflict handling as replace, written through insertWithOnConflict.
     */
    public long insertOrReplace(FavComp favComp){
        ContentValues valuesFav = buildContentValuesFromFavComp(favComp);
        return mDataBase.insertWithOnConflict("FavCompanies", null, valuesFav, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * With CONFLICT_IGNORE a row that clashes with an existing key is skipped and the stored row
     * kept; Android then returns -1, as it does on error.
     */
    public long insert(FavComp favComp){
        ContentValues valuesFav = buildContentValuesFromFavComp(favComp);
        return mDataBase.insertWithOnConflict("FavCompanies", null, valuesFav, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Returns the number of rows removed.
     */
    public int deleteAll() {
        return mDataBase.delete("FavCompanies", null, null);
    }

    public void deleteByLocalId(int localId) {
        mDataBase.delete("FavCompanies",
                "_id = ?",
                new String[] {String.valueOf(localId)});
    }

    /**
     * Removes every row with this exposition and company pair, whatever its trash flag, so
     * duplicate favourites all go at once.
     */
    public void deleteByCompanyId(long expoId, long companyId) {
        mDataBase.delete("FavCompanies",
                "expo_id = ? AND company_id = ?",
                new String[] {String.valueOf(expoId), String.valueOf(companyId)});
    }


    /**
     * Sorted by the server id column, highest first, not by _id; an empty table gives an empty
     * list.
     */
    public ArrayList<FavComp> selectAll() {
        Cursor cursor = mDataBase.query("FavCompanies",
                null, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "id DESC"); // g. order by

        ArrayList<FavComp> result = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so the do-while body only runs when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {
                FavComp item = buildFavCompFromCursor(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public ArrayList<FavComp> selectByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("FavCompanies",
                null, // b. column names
                "expo_id = ?", // c. selections
                new String[] {String.valueOf(expoId)}, // d. selections args
                null, // e. group by
                null, // f. having
                "id DESC"); // g. order by

        ArrayList<FavComp> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FavComp item = buildFavCompFromCursor(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }
    
    /**
     * Returns null when no row has this _id; otherwise only the first matching row is read.
     */
    public FavComp selectByInternal(long localId) {
        Cursor cursor = mDataBase.query("FavCompanies",
                null, // b. column names
                "_id = ?", // c. selections
                new String[] {String.valueOf(localId)}, // d. selections args
                null, // e. group by
                null, // f. having
                "_id"); // g. order by

        if (cursor.moveToFirst()) {
            FavComp result = buildFavCompFromCursor(cursor);
            cursor.close();
            return result;
        }
        cursor.close();
        return null;
    }


    /**
     * Expects all five columns in the cursor, which holds for the full-column queries above; a
     * trash value other than exactly 1 reads as false.
     */
    private FavComp buildFavCompFromCursor(Cursor cursor) {

        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long compId = cursor.getLong(cursor.getColumnIndex("company_id"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));

        FavComp result = new FavComp();
        result.setLocalId(_id);
        result.setApiId(id);
        result.setExpositionId(expoId);
        result.setCompanyId(compId);
        result.setTrash(trash == 1);


        return result;
    }

    private ContentValues buildContentValuesFromFavComp(FavComp favComp) {
        ContentValues values = new ContentValues();
        // A local id of 0 (default constructor) or -1 (Clear) leaves _id out so SQLite assigns a
        // new one; a positive id targets that row, and with replace or insertOrReplace overwrites
        // it.
        if (favComp.getLocalId() > 0)
            values.put("_id", favComp.getLocalId());
        values.put("id", favComp.getApiId());
        values.put("expo_id", favComp.getExpositionId());
        values.put("company_id", favComp.getCompanyId());
        values.put("trash", favComp.isTrash() ? 1 : 0);

        return values;
    }
}
