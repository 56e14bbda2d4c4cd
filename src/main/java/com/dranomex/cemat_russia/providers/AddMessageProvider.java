/*
 * Keeps the rows of the support_request table in step with AddMessage objects, using the
 * SQLiteDatabase the caller passes in. Writes turn an AddMessage into ContentValues that hold only
 * its message. Reads walk a query cursor and rebuild each AddMessage from its id and message
 * columns.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AddMessageProvider {
    private String mLang;
    private SQLiteDatabase mDataBase;
    public AddMessageProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }
    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The id is never written, so
     * its value is left to the table.
     */
    public long insert(AddMessage addMessage) {
        ContentValues cv = buildContentValuesFromAddMessage(addMessage);
        return mDataBase.insert("support_request", null, cv);
    }

    /**
     * Runs SQLite's INSERT OR REPLACE with the same message-only values as insert, and returns the
     * row id or -1 on failure.
     */
    public long replace(AddMessage addMessage) {
        ContentValues cv = buildContentValuesFromAddMessage(addMessage);
        return mDataBase.replace("support_request", null, cv);
    }

    /**
     * A null where clause deletes every row, and the return value is the number of rows removed.
     */
    public int deleteAll() {
        return mDataBase.delete("support_request", null, null);
    }
    public int deleteById(int id) {
        return mDataBase.delete("support_request", "id = ?", new String[]{String.valueOf(id) });
    }

    public ArrayList<AddMessage> selectAll() {
        Cursor cursor = mDataBase.query("support_request", null, 	null, null, null, null, "id");
        ArrayList<AddMessage> addMessages = new ArrayList<AddMessage>();
        // An empty table skips the loop and yields an empty list. Rows arrive in ascending id
        // order, and the cursor is closed before returning in both cases.
        if (cursor.moveToFirst()) {
            do {
                AddMessage addMessage = buildAddMessageFromCursor(cursor);
                addMessages.add(addMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return addMessages;
    }
    private AddMessage buildAddMessageFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("id"));
        String message = c.getString(c.getColumnIndex("message"));
        AddMessage addMessage = new AddMessage();
        addMessage.setId(id);
        addMessage.setMessage(message);
        return addMessage;
    }

    private ContentValues buildContentValuesFromAddMessage(AddMessage addMessage) {
        ContentValues values = new ContentValues();
        values.put("message", addMessage.getMessage());
        return values;
    }

}
