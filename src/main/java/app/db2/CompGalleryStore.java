/*
 * Reads and writes CompGalleryImage rows in the SQLite table CompGallery through a SQLiteDatabase
 * passed in by the caller. readImage turns one cursor row into an image, and toValues does the
 * reverse. insertOrReplace keys each write on the image's own _id. The find methods open a cursor
 * and read it with readImage. They close it before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

// Таблица CompGallery хранит изображения галереи, привязанные к comp_id.
public class CompGalleryStore {

    private SQLiteDatabase db;
    private String tableName;

    public CompGalleryStore(SQLiteDatabase db, String tableName){
        this.db = db;
        this.tableName = tableName;
    }

    // Map a database cursor row to a CompGalleryImage object using the current column indexes.
    private CompGalleryImage readImage(Cursor cursor){
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // table must have every column read here.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long compId = cursor.getLong(cursor.getColumnIndexOrThrow("comp_id"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String title_en = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String modified = cursor.getString(cursor.getColumnIndexOrThrow("modified"));

        CompGalleryImage image = new CompGalleryImage();
        image.setId(id);
        image.setCompId(compId);
        image.setUrl(url);
        image.setStatus(status);
        image.setTitle(title);
        image.setTitleEn(title_en);
        image.setModified(modified);
        return image;
    }

    // Convert the image into ContentValues, including the primary key.
    private ContentValues toValues(CompGalleryImage image){
        ContentValues values = new ContentValues();
        // _id is always written, so writing an image whose id matches an existing row replaces
        // that row instead of adding a second one.
        values.put("_id", image.getId());
        values.put("comp_id", image.getCompId());
        values.put("url", image.getUrl());
        values.put("status", image.getStatus());
        values.put("title", image.getTitle());
        values.put("title_en", image.getTitleEn());
        values.put("modified", image.getModified());
        return values;
    }

    // Delete all rows from the table.
    public int deleteAll(){
        return db.delete("CompGallery", null, null);
    }

    // Insert or replace a row using the provided primary key.
    public long insertOrReplace(CompGalleryImage image){
        ContentValues values = toValues(image);
        // CONFLICT_REPLACE deletes the clashing row and inserts the new one. The result is the row
        // id, or -1 when the insert fails.
        return db.insertWithOnConflict("CompGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Find all rows that match the comp id.
    public ArrayList findByCompId(long compId) {
        // Sorting by _id DESC returns the highest id first. For example, ids 3, 7 and 5 come back
        // as 7, 5, 3.
        Cursor cursor = db.query("CompGallery", null, "comp_id = ?", new String[]{String.valueOf(compId)}, null, null, "_id DESC");
        // Raw list holding CompGalleryImage objects. It stays empty, not null, when no row has
        // that comp_id.
        ArrayList list = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                list.add(readImage(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the image for the first row with this _id, or null when there is none. The declared
     * type is MediaItem, but the object is a CompGalleryImage.
     */
    public MediaItem findById(long rowId){
        Cursor cursor = db.query("CompGallery", null, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, "_id");
        if(!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        CompGalleryImage image = readImage(cursor);
        cursor.close();
        return image;
    }

}
