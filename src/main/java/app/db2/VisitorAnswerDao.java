/*
 * Moves VisitorAnswer records in and out of the SQLite table "VisitorAvals". toValues and
 * fromCursor map between an object and a row. insert writes with replace-on-conflict, and
 * deleteAll clears the table. findByCartId returns one cart's answers keyed by anket id.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class VisitorAnswerDao {
    private SQLiteDatabase database;
    private String language;

    public VisitorAnswerDao(SQLiteDatabase db, String lang) {
        this.database = db;
        this.language = lang;
    }

    private ContentValues toValues(VisitorAnswer iface) {
        ContentValues cv = new ContentValues();

        // An id of -1, as set by reset, is skipped so SQLite assigns the key. Because the test is
        // >= 0, an id of 0 is written.
        if (iface.getId() != null && iface.getId() >= 0) {
            cv.put("_id", iface.getId());
        }
        cv.put("cart_id", iface.getCartId());
        cv.put("anket_id", iface.getAnketId());
        cv.put("value", iface.getValue());
        cv.put("value_other", iface.getValueOther());

        return cv;
    }

    private VisitorAnswer fromCursor(Cursor c) {
        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        long cart_id = c.getLong(c.getColumnIndexOrThrow("cart_id"));
        long anket_id = c.getLong(c.getColumnIndexOrThrow("anket_id"));
        String value = c.getString(c.getColumnIndexOrThrow("value"));
        String value_other = c.getString(c.getColumnIndexOrThrow("value_other"));

        VisitorAnswer iface = new VisitorAnswer( id,  cart_id,  anket_id,  value,  value_other);
        // Called on every loaded object; it has no effect.
        iface.touch();

        return iface;
    }

    public int deleteAll() {
        // A null where clause removes every row.
        return this.database.delete("VisitorAvals", null, null);
    }

    public long insert(VisitorAnswer u) {
        ContentValues cv = toValues(u);
        // Returns the row id, or -1 on error; a conflicting row is removed first.
        return this.database.insertWithOnConflict("VisitorAvals", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows come in descending _id order and are stored under their anket id, so later rows
     * overwrite earlier ones. If _id 7 and _id 3 share anket 10, the map keeps _id 3. With no
     * rows, the result is an empty map.
     */
    public HashMap findByCartId(long cartId) {
        String whereClause = "cart_id = ? ";
        Cursor c = null;
        c = this.database.query("VisitorAvals", null, whereClause, new String[]{String.valueOf(cartId)}, null, null, "_id DESC");

        HashMap<Long, VisitorAnswer> results = new HashMap<Long, VisitorAnswer>();
        if (c.moveToFirst()) {
            do {
                VisitorAnswer uu = fromCursor(c);
                // The long anket id is boxed to a Long key, matching the map's declared key type.
                results.put(uu.getAnketId(), uu);
            } while (c.moveToNext());
        }

        c.close();
        return results;
    }
}
