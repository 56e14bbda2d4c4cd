/*
 * Stores read receipts in the ChatMsgRead table and reads them back. toContentValues and
 * cursorToReceipt convert between ChatReadReceipt objects and rows. insertReceipt writes one
 * receipt, getAll returns every row in no set order, and deleteByIds removes rows by their local
 * _id.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * DAO for ChatMsgRead table
 */
public class ChatReadReceiptDao {
    private SQLiteDatabase db;
    private String tableName;

    public ChatReadReceiptDao(SQLiteDatabase db, String table) {
        this.db = db;
        this.tableName = table;
    }

    private ChatReadReceipt cursorToReceipt(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String ids = cursor.getString(cursor.getColumnIndexOrThrow("ids"));
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        ChatReadReceipt result = new ChatReadReceipt();
        result.setId(id);
        result.setIds(ids);
        result.setUserId(userId);
        return result;
    }

    private ContentValues toContentValues(ChatReadReceipt receipt) {
        ContentValues values = new ContentValues();
        if (receipt.getId() > 0) {
            values.put("_id", receipt.getId());
        }
        values.put("ids", receipt.getIds());
        values.put("user_id", receipt.getUserId());
        return values;
    }

    /**
     * Splits on commas, trims each piece and binds one ? per piece, so "3, 4,5" deletes the rows
     * with _id 3, 4 and 5. Returns the number of rows deleted. A null list becomes the single
     * argument "null".
     */
    public int deleteByIds(String idList) {
        String[] idArgs = String.valueOf(idList).split(",", -1);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idArgs.length; i++) {
            idArgs[i] = idArgs[i].trim();
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return db.delete("ChatMsgRead", "_id IN (" + placeholders + ")", idArgs);
    }

    /**
     * _id is put only when positive, so a receipt with a known id replaces its stored row and one
     * with id 0 gets a new row.
     */
    public long insertReceipt(ChatReadReceipt receipt) {
        ContentValues values = toContentValues(receipt);
        return db.insertWithOnConflict("ChatMsgRead", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList getAll() {
        Cursor c = db.query("ChatMsgRead", null, null, null, null, null, null, null);
        ArrayList users = new ArrayList();
        if (c.moveToFirst()) {
            do {
                ChatReadReceipt receipt = cursorToReceipt(c);
                users.add(receipt);
            } while (c.moveToNext());
        }
        c.close();
        return users;
    }
}
