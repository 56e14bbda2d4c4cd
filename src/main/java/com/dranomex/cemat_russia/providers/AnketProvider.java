/*
 * Stores and loads Anket objects in the Ankets table through the given SQLiteDatabase. Every read
 * builds a full Anket from a cursor row and turns the 0/1 columns back into booleans. Every write
 * turns an Anket into ContentValues and leaves _id out when the id is negative. Queries filter by
 * row id, exposition id, directory id or sr_hide. Most sort by _id descending, while
 * self-registration sorts by ordering ascending.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AnketProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;
    public AnketProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique or primary key column before
     * inserting. Saving an Anket whose key already exists therefore overwrites that row. Returns
     * the row id of the stored row.
     */
    public long insertOrReplace(Anket anket) throws SQLException{
        ContentValues cv = buildContentValuesFromAnket(anket);
        return mDataBase.insertWithOnConflict("Ankets", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("Ankets", null, null);
    }

    /**
     * Removes rows whose _id matches. Like deleteByExpoId, it discards the count of deleted rows.
     */
    public void delete(long anketId) {
        mDataBase.delete("Ankets", "_id = ?", new String[]{String.valueOf(anketId)});
    }

    public void deleteByExpoId(long expoId) {
        mDataBase.delete("Ankets", "exposition_id = ?", new String[]{String.valueOf(expoId)});
    }

    /**
     * Returns null when no row has this id. If several rows match, only the first in
     * _id-descending order is used.
     */
    public Anket selectByAnketId(long anketId) {
        Cursor cursor = mDataBase.query("Ankets", null, "_id = ? ", new String[]{String.valueOf(anketId)}, null, null, "_id DESC");
        Anket anket = null;
        if (cursor.moveToFirst()) {
            anket = buildAnketFromCursor(cursor);
        }
        cursor.close();
        return anket;
    }


    /**
     * With the flag set, only rows whose directory_id is above 0 come back, so items saved with a
     * directory id of -1 or 0 are dropped. Without the flag the result is the same as
     * selectByExpositionId. Both branches return the highest _id first.
     */
    public ArrayList<Anket> selectWithDirectoryId(long expoId, boolean withDirectoyForReg) {
        Cursor cursor = null;
        if (withDirectoyForReg)
        {
            cursor = mDataBase.query("Ankets", null, "exposition_id = ? AND directory_id > ? ", new String[]{String.valueOf(expoId), String.valueOf(0)}, null, null, "_id DESC");
        }
        else {
            cursor = mDataBase.query("Ankets", null, "exposition_id = ?", new String[]{String.valueOf(expoId)}, null, null, "_id DESC");

        }
        ArrayList<Anket> listAnket = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Anket a = buildAnketFromCursor(cursor);
                listAnket.add(a);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return listAnket;
    }

    public LinkedHashMap<Long, Anket> selectForSelfRegistration(long expoId) {
        // sr_hide is bound as the string "0", which matches the 0 that buildContentValuesFromAnket
        // writes for a false isSrHide. Rows arrive by ordering ascending, and the LinkedHashMap
        // keys them by id in that order. A repeated id would replace the value but keep its first
        // position.
        Cursor cursor = mDataBase.query("Ankets", null, "exposition_id = ? AND sr_hide = ?", new String[]{String.valueOf(expoId), "0"}, null, null, "ordering ASC");
        LinkedHashMap<Long, Anket> listAnket = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                Anket a = buildAnketFromCursor(cursor);
                listAnket.put(a.getId(), a);
            } while (cursor.moveToNext());
        }
        cursor.close();


        return listAnket;
    }
    public ArrayList<Anket> selectByExpositionId(long expositionId) {
        Cursor cursor = mDataBase.query("Ankets", null, "exposition_id = ? ", new String[]{String.valueOf(expositionId)}, null, null, "_id DESC");
        ArrayList<Anket> ankets = new ArrayList<Anket>();
        if (cursor.moveToFirst()) {
            do {
                Anket anket = buildAnketFromCursor(cursor);
                ankets.add(anket);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ankets;
    }

    private Anket buildAnketFromCursor(Cursor c) {
        long id = c.getLong(c.getColumnIndex("_id"));
        long excerptId = c.getLong(c.getColumnIndex("exposition_id"));
        String name = c.getString(c.getColumnIndex("name"));
        String title = c.getString(c.getColumnIndex("title"));
        String titleEn = c.getString(c.getColumnIndex("title_en"));
        String titleLang3 = c.getString(c.getColumnIndex("title_lang3"));
        int type = c.getInt(c.getColumnIndex("type"));
        int directoryId = c.getInt(c.getColumnIndex("directory_id"));
        // Each flag reads as true only when the stored value is exactly 1. Any other number, such
        // as 0 or 2, becomes false.
        int required = c.getInt(c.getColumnIndex("required"));
        int isOther = c.getInt(c.getColumnIndex("isother"));
        int srHide = c.getInt(c.getColumnIndex("sr_hide"));
        titleLang3 = c.getString(c.getColumnIndex("title_lang3"));
        int ordering = c.getInt(c.getColumnIndex("ordering"));
        int srFormId = c.getInt(c.getColumnIndex("sr_formid"));
        String srMappingRules = c.getString(c.getColumnIndex("sr_mapping_rules"));
        String mask = c.getString(c.getColumnIndex("mask"));
        Anket anket = new Anket(id, excerptId, name, title, titleEn, titleLang3, type, directoryId);
        anket.setRequired(required == 1);
        anket.setTitleLang3(titleLang3);
        anket.setOrdering(ordering);
        anket.setSrFormId(srFormId);
        anket.setSrMappingRules(srMappingRules);
        anket.setOther(isOther == 1);
        anket.setSrHide(srHide  == 1);
        anket.setMask(mask);

        anket.activate();
        return anket;
    }

    private ContentValues buildContentValuesFromAnket(Anket anket) {
        ContentValues values = new ContentValues();
        // Clear sets the id to -1, so a fresh Anket writes no _id and the key is left to the
        // table. An id of 0 or more is written, and it is what can trigger the replace in
        // insertOrReplace.
        if (anket.getId() >= 0) {
            values.put("_id", anket.getId());
        }
        values.put("exposition_id", anket.getExpositionId());
        values.put("name", anket.getName());
        values.put("title", anket.getTitle());
        values.put("title_en", anket.getTitleEn());
        values.put("title_lang3", anket.getTitleLang3());
        values.put("type", anket.getType());
        values.put("directory_id", anket.getDirectoryId());

        // Booleans are stored as 1 or 0, matching the == 1 test in buildAnketFromCursor.
        values.put("required", anket.isRequired() ? 1 : 0);
        values.put("isother", anket.isOther() ? 1 : 0);
        values.put("sr_hide", anket.isSrHide() ? 1 : 0);
        values.put("title_lang3", anket.getTitleLang3());
        values.put("ordering", anket.getOrdering());
        values.put("sr_formid", anket.getSrFormId());
        values.put("sr_mapping_rules", anket.getSrMappingRules());
        values.put("mask", anket.getMask());



        return values;
    }
}
