/*
 * Reads and writes CompGallery rows, which are gallery entries tied to a company by comp_id, in
 * the CompGallery table of an SQLite database passed in by the caller. Writes build ContentValues
 * from the item and differ only in how a conflict is handled. Reads map each row through one
 * cursor mapper and close the cursor before returning. Lookups return CompGallery objects typed as
 * Gallery.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CompGalleryProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;


    /**
     * Returns the company's row count, or 0 when the cursor is empty; the id is written into the
     * SQL text rather than bound as an argument.
     */
    public int selectCompGalleryCount(Long compId) {
        String query = "select count(*) from " + "CompGallery" + " as cnt where " + "comp_id" + " = " + compId;
        Cursor mCursor = mDataBase.rawQuery(query, null);
        int count = 0;
        if (mCursor.moveToFirst()) count = mCursor.getInt(0);

        mCursor.close();
        return count;
    }


    public CompGalleryProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long replace(CompGallery item) {
        ContentValues values = buildContentValuesFromCompGallery(item);
        return mDataBase.replace("CompGallery", null, values);
    }

    public long insertOrReplace(CompGallery item) {
        ContentValues values = buildContentValuesFromCompGallery(item);
        return mDataBase.insertWithOnConflict("CompGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * An existing row with the same key is kept unchanged instead of being replaced.
     */
    public long insert(CompGallery item) {
        ContentValues values = buildContentValuesFromCompGallery(item);
        return mDataBase.insertWithOnConflict("CompGallery", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteAll() {
        return mDataBase.delete("CompGallery", null, null);
    }

    public void deleteById(int id) {
        mDataBase.delete("CompGallery", "_id" + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when no row has this _id; otherwise it returns a CompGallery typed as its
     * parent class.
     */
    public Gallery selectById(long id) {
        Cursor dataCursor = mDataBase.query("CompGallery", null,
                "_id" + " = ?",
                new String[]{String.valueOf(id)}, null, null, "_id");
        if (dataCursor.moveToFirst() == false) {
            dataCursor.close();
            return null;
        }
        CompGallery item = buildCompGalleryFromCursor(dataCursor);
        dataCursor.close();
        return item;
    }

    /**
     * Newest first, by descending _id; returns an empty list when the company has no entries.
     */
    public ArrayList<Gallery> selectByCompId(long compId) {
        ArrayList<Gallery> result = new ArrayList<Gallery>();

        Cursor dataCursor = mDataBase.query(
                "CompGallery", null,
                "comp_id" + " = ?",
                new String[]{String.valueOf(compId)}, null, null, "_id" + " DESC");

        if (dataCursor.moveToFirst()) {
            do {
                CompGallery item = buildCompGalleryFromCursor(dataCursor);
                result.add(item);
            } while (dataCursor.moveToNext());
        }

        dataCursor.close();

        return result;
    }

    /**
     * Creates the item with the no-argument constructor and then sets each stored column through
     * the setters.
     */
    private CompGallery buildCompGalleryFromCursor(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        long compId = cursor.getLong(cursor.getColumnIndex("comp_id"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String modified = cursor.getString(cursor.getColumnIndex("modified"));


        CompGallery item = new CompGallery();
        item.setId(_id);
        item.setCompanyId(compId);
        item.setUrl(url);
        item.setStatus(status);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setModified(modified);
        return item;
    }

    private ContentValues buildContentValuesFromCompGallery(CompGallery item) {
        ContentValues values = new ContentValues();
        // Unlike the chat and profile providers, this always writes _id, so the stored id comes
        // from the caller rather than from SQLite.
        values.put("_id", item.getId());
        values.put("comp_id", item.getCompanyId());
        values.put("url", item.getUrl());
        values.put("status", item.getStatus());
        values.put("title", item.getTitle());
        values.put("title_en", item.getTitleEn());
        values.put("modified", item.getModified());
        return values;
    }
}
