/*
 * Stores gallery photos in the ExpoGallery table and reads them back as GalleryPhoto objects, by
 * exposition, by id or as a count. Writes go through toContentValues and reads through fromCursor,
 * whose column names must stay in step. Every query closes its cursor.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class GalleryDao {
    private SQLiteDatabase database;
    private String tableName;

    public GalleryDao(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * _id is taken from the photo itself rather than left to the database.
     */
    private ContentValues toContentValues(GalleryPhoto galleryPhoto) {
        ContentValues values = new ContentValues();
        values.put("_id", galleryPhoto.getId());
        values.put("expo_id", galleryPhoto.getExpoId());
        values.put("url", galleryPhoto.getUrl());
        values.put("status", galleryPhoto.getStatus());
        values.put("title", galleryPhoto.getTitle());
        values.put("title_en", galleryPhoto.getTitleEn());
        values.put("title_lang3", galleryPhoto.getTitleLang3());
        values.put("group_name", galleryPhoto.getGroupName());
        values.put("modified", galleryPhoto.getModified());
        return values;
    }

    /**
     * Each column goes to the setter of the same name (status to setStatus, title to setTitle,
     * modified to setModified), whatever the local variable is called. _id is read as an int.
     */
    private GalleryPhoto fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_id"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String author = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String copyright = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
        String groupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
        String source = cursor.getString(cursor.getColumnIndexOrThrow("modified"));

        GalleryPhoto galleryPhoto = new GalleryPhoto();

        galleryPhoto.setId(id);
        galleryPhoto.setExpoId(expoId);
        galleryPhoto.setUrl(path);
        galleryPhoto.setStatus(title);
        galleryPhoto.setTitle(description);
        galleryPhoto.setTitleEn(author);
        galleryPhoto.setTitleLang3(copyright);
        galleryPhoto.setGroupName(groupName);
        galleryPhoto.setModified(source);

        return galleryPhoto;
    }

    /**
     * Empties the whole gallery table and returns the number of rows removed.
     */
    public int deleteAll() {
        return database.delete("ExpoGallery", null, null);
    }

    /**
     * CONFLICT_REPLACE overwrites a conflicting row instead of failing; returns the row id, or -1
     * on error.
     */
    public long insert(GalleryPhoto galleryPhoto) {
        ContentValues values = toContentValues(galleryPhoto);
        return database.insertWithOnConflict("ExpoGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Photos of one exposition in ascending _id order; an empty list when there are none.
     */
    public ArrayList<GalleryPhoto> getByExpoId(long id) {
        Cursor cursor = database.query("ExpoGallery", null, "expo_id = ?",
                new String[]{String.valueOf(id)}, null, null,
                "_id ASC");
        ArrayList<GalleryPhoto> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Returns the photo typed as its MediaItem base, or null when no row has this id; the cursor
     * is closed on both paths.
     */
    public MediaItem getById(long id) {
        Cursor cursor = database.query("ExpoGallery", null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, "_id");
        GalleryPhoto item = null;

        if (cursor.moveToFirst()) {
            item = fromCursor(cursor);
        } else {
            cursor.close();
            return null; }

        cursor.close();

        return item;
    }

    /**
     * The id is concatenated into the SQL. A null expoId becomes expo_id = null, which matches no
     * row, so the count is 0.
     */
    public int countByExpo(Long expoId) {
        int gCount = 0;
        Cursor cursor = database.rawQuery("select count(*) from ExpoGallery as cnt where expo_id = "+ expoId ,null);
        if (cursor.moveToFirst()) {
            gCount = cursor.getInt(0);
        }
        cursor.close();
        return gCount;
    }

}
