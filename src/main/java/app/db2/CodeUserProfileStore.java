package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Таблица CodeUserProfiles хранит профили пользователей (RecordItem)
// по коду и идентификатору выставки.
public class CodeUserProfileStore {

    /**
     * tableName is stored but every query names the CodeUserProfiles table directly, so this field
     * does not choose the table.
     */
    private SQLiteDatabase db;
    private String tableName;

    public CodeUserProfileStore(SQLiteDatabase db, String tableName){
        this.db = db;
        this.tableName = tableName;
    }

    // Map a database cursor row to a RecordItem object using the current column indexes.
    private RecordItem readProfile(Cursor cursor){
        // Columns are looked up by name, so a missing column throws IllegalArgumentException
        // instead of reading the wrong index.
        int recordId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // The expo_id column is read into the record's item type; toValues writes it back from
        // getExpoId, so the two must stay paired.
        int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("expo_id"));
        String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
        String rawJson = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        // getInt returns 0 for a SQL NULL, so a missing status comes back as 0, never null,
        // despite the Integer type.
        Integer status = cursor.getInt(cursor.getColumnIndexOrThrow("visitor_status_id"));

        RecordItem record = new RecordItem(recordId);
        record.setExpoId(itemType);
        record.setCode(code);
        record.setMessage(rawJson);
        record.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
        record.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
        record.setPost(cursor.getString(cursor.getColumnIndexOrThrow("post")));
        record.setSearchText(cursor.getString(cursor.getColumnIndexOrThrow("search_text")));
        record.setVisitorStatusId(status);
        return record;
    }

    // Convert the record into ContentValues, including the optional primary key.
    private ContentValues toValues(RecordItem record){
        ContentValues values = new ContentValues();
        // Only a positive id is written; with zero or less the column is left out and SQLite
        // assigns a new _id on insert.
        if(record.getRecordId() > 0){
            values.put("_id", record.getRecordId());
        }
        values.put("expo_id", record.getExpoId());
        values.put("code", record.getCode());
        values.put("message", record.getMessage());
        values.put("search_text", record.getSearchText());
        values.put("full_name", record.getFullName());
        values.put("post", record.getPost());
        values.put("company", record.getCompany());
        // search_text is put twice with the same value; the second put simply overwrites the
        // first.
        values.put("search_text", record.getSearchText());
        values.put("visitor_status_id", record.getVisitorStatusId());
        return values;
    }

    // Delete all rows from the table.
    public int deleteAll(){
        return db.delete("CodeUserProfiles", null, null);
    }

    // Insert a row, replacing an existing one on conflict.
    public long insert(RecordItem record){
        ContentValues values = toValues(record);
        // CONFLICT_REPLACE deletes the conflicting row and inserts anew, so any column not in
        // values is reset to its default.
        return db.insertWithOnConflict("CodeUserProfiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Insert or replace a row using the provided primary key.
    public long replace(RecordItem record){
        ContentValues values = toValues(record);
        return db.replace("CodeUserProfiles", null, values);
    }

    // Find a profile by code and exhibition id.
    public RecordItem findByCodeAndExposition(String code, int expoId){
        // Ordering by _id makes the first match the oldest row when several share the same code
        // and exposition.
        Cursor cursor = db.query("CodeUserProfiles", null, "code = ? AND expo_id = ?", new String[]{String.valueOf(code), String.valueOf(expoId)}, null, null, "_id");
        if(!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        RecordItem record = readProfile(cursor);
        cursor.close();
        return record;
    }
}
