/*
 * Stores support messages in the support_request table, keyed by an id column, and lists or
 * deletes them. readRequest maps a row to a SupportRequest and toValues maps it back.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SupportRequestDao {
    private SQLiteDatabase database;
    private String language;

    public SupportRequestDao(SQLiteDatabase db, String language){
        this.database = db;
        this.language = language;
    }

    private SupportRequest readRequest(Cursor cursor){

        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));

        SupportRequest request = new SupportRequest();
        request.setId(id);
        request.setMessage(message);

        return request;
    }

    /**
     * Only message is written, so insert never supplies an id.
     */
    private ContentValues toValues(SupportRequest request){
        ContentValues values = new ContentValues();
        values.put("message", request.getMessage());

        return values;
    }

    /**
     * Returns how many rows were deleted, which is zero when the id is unknown.
     */
    public int deleteById(int id){
        return  this.database.delete("support_request",
                "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(SupportRequest request) {
        ContentValues values = this.toValues(request);

        long rowId = this.database.insert("support_request",
                null,
                values);

        return rowId;
    }

    /**
     * Returns every request ordered by id ascending, or an empty list when the table is empty.
     */
    public ArrayList getAll(){
        Cursor cursor = this.database.query(
                "support_request",  // table
                null,                //columns
                null,      // selection
                null,  // selection args
                null, // group by
                null, // having
                "id"
        );

        ArrayList list = new ArrayList();

        if(cursor.moveToFirst()) {
            do {
                list.add(this.readRequest(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }
}
