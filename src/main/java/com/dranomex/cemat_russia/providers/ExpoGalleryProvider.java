/*
 * Stores and reads the photo entries of exposition galleries in an SQLite ExpoGallery table,
 * mapping each row to an ExpoGallery and back. Rows are written with their own _id, so the three
 * write methods differ only in how they treat an existing row with the same key: replace and
 * insertOrReplace overwrite it, and insert keeps it. All reads filter by photo id or exposition id
 * and go through buildExpoGalleryFromCursor.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ExpoGalleryProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public Gallery selectById(long photoId) {
        Cursor cursor = mDataBase.query("ExpoGallery", null, "_id = ?",
                new String[]{String.valueOf(photoId)}, null, null, "_id");
        // Returns null when no row has this id; otherwise the result is an ExpoGallery typed as
        // its base class.
        Gallery gallery = null;
        if (cursor.moveToFirst()) {
            gallery = buildExpoGalleryFromCursor(cursor);
        }
        cursor.close();
        return gallery;
    }


    public int selectExpoGalleryCount(Long news_id) {
        // Counts the rows whose expo_id equals the argument, giving 0 when there are none.
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoGallery as cnt " +
                "where expo_id = " + news_id,null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ExpoGalleryProvider(SQLiteDatabase database, String lang) {
        mDataBase = database;
        mLang = lang;
    }

    public long replace(ExpoGallery newsGallery) {
        ContentValues values = buildContentValuesFromExpoGallery(newsGallery);
        // SQLiteDatabase.replace returns -1 instead of throwing when the write fails.
        return mDataBase.replace("ExpoGallery", null, values);
    }

    public long insertOrReplace(ExpoGallery newsGallery) {
        ContentValues values = buildContentValuesFromExpoGallery(newsGallery);
        // Same replacement as replace, but a failure surfaces as SQLException.
        return mDataBase.insertWithOnConflict("ExpoGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(ExpoGallery newsGallery) {
        ContentValues values = buildContentValuesFromExpoGallery(newsGallery);
        // On a key clash the stored row is kept unchanged and -1 is returned.
        return mDataBase.insertWithOnConflict("ExpoGallery", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteAll() {
        return mDataBase.delete("ExpoGallery", null, null);
    }

    public void deleteById(int photoId) {
        mDataBase.delete("ExpoGallery", "_id = ?", new String[]{String.valueOf(photoId)});
    }

    public ArrayList<Gallery> selectByExpoId(long facultyId) {
        Cursor cursor = mDataBase.query("ExpoGallery", null, "expo_id = ?",
                new String[]{String.valueOf(facultyId)}, null, null, "_id ASC");
        ArrayList<Gallery> facultyGalleries = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ExpoGallery gallery = buildExpoGalleryFromCursor(cursor);
                facultyGalleries.add(gallery);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return facultyGalleries;
    }

    private ExpoGallery buildExpoGalleryFromCursor(Cursor cursor) {

        // _id is read as an int, matching the int taken by deleteById.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long newsId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndex("title_lang3"));
        String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        String modified = cursor.getString(cursor.getColumnIndex("modified"));

        ExpoGallery expoGallery = new ExpoGallery();
        expoGallery.setId(id);
        expoGallery.setExpoId(newsId);
        expoGallery.setUrl(url);
        expoGallery.setStatus(status);
        expoGallery.setTitle(title);
        expoGallery.setTitleEn(titleEn);
        expoGallery.setTitleLang3(titleLang3);
        expoGallery.setGroupName(groupName);
        expoGallery.setModified(modified);

        return expoGallery;
    }

    private ContentValues buildContentValuesFromExpoGallery(ExpoGallery expoGallery) {
        ContentValues values = new ContentValues();

        // _id is always written, so every write targets the row with the entry's own id rather
        // than letting the table pick one.
        values.put("_id", expoGallery.getId());
        values.put("expo_id", expoGallery.getExpoId());
        values.put("url", expoGallery.getUrl());
        values.put("status", expoGallery.getStatus());
        values.put("title", expoGallery.getTitle());
        values.put("title_en", expoGallery.getTitleEn());
        values.put("title_lang3", expoGallery.getTitleLang3());
        values.put("group_name", expoGallery.getGroupName());
        values.put("modified", expoGallery.getModified());

        return values;
    }
}
