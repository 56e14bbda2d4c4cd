/*
 * Maps rows of the Attaches table to Attachment objects and back through a SQLiteDatabase handed
 * in by the caller. fromCursor reads the current cursor row by column name and toContentValues
 * builds the column map for a write. insertAttach wraps toContentValues around a single insert,
 * and listByItemId wraps fromCursor around a single query.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AttachmentDao {

    private String tableName;
    private SQLiteDatabase db;

    public AttachmentDao(final SQLiteDatabase db, final String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    /**
     * Reads the row the cursor points at without moving it; getColumnIndexOrThrow throws
     * IllegalArgumentException if any named column is absent from the result set.
     */
    private Attachment fromCursor(final Cursor c) {
        final int id =
            c.getInt(c.getColumnIndexOrThrow("_id"));
        final long itemId =
            c.getLong(c.getColumnIndexOrThrow("item_id"));
        final String filename =
            c.getString(c.getColumnIndexOrThrow("filename"));
        final String link =
            c.getString(c.getColumnIndexOrThrow("link"));
        final String title =
            c.getString(c.getColumnIndexOrThrow("title"));
        final String title_en =
            c.getString(c.getColumnIndexOrThrow("title_en"));
        final String title_lang3 =
            c.getString(c.getColumnIndexOrThrow("title_lang3"));
        final int hits = c.getInt(c.getColumnIndexOrThrow("hits"));
        final int size_kb =
            c.getInt(c.getColumnIndexOrThrow("size_kb"));

        final Attachment a = new Attachment(tableName, id);
        a.setItemId(itemId);
        a.setFilename(filename);
        a.setLink(link);
        a.setTitle(title);
        a.setTitleEn(title_en);
        a.setTitleLang3(title_lang3);
        a.setHits(hits);
        a.setSizeKb(size_kb);

        a.release();
        return a;
    }

    private ContentValues toContentValues(final Attachment a) {
        final ContentValues cv = new ContentValues();
        // Leaves _id out when it is zero or negative (reset() sets -1), so the row is written
        // without an explicit key.
        if (a.getId() > 0) {
            cv.put("_id", a.getId());
        }
        cv.put("item_id", a.getItemId());
        cv.put("filename", a.getFilename());
        cv.put("link", a.getLink());
        cv.put("title", a.getTitle());
        cv.put("title_en", a.getTitleEn());
        cv.put("title_lang3", a.getTitleLang3());
        cv.put("hits", a.getHits());
        cv.put("size_kb", a.getSizeKb());

        return cv;
    }

    public long insertAttach(final Attachment a) {
        final ContentValues cv = toContentValues(a);
        // With CONFLICT_REPLACE a row that clashes on a unique or primary key is removed and this
        // one written in its place; the return is the new row ID, or -1 on error.
        return db.insertWithOnConflict("Attaches", null, cv,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns every attachment of one item, highest _id first; the list is empty when nothing
     * matches.
     */
    public ArrayList listByItemId(final long itemId) {
        final Cursor c = db.query("Attaches", null,
            "item_id = ?", new String[] {String.valueOf(itemId)},
            null, null, "_id DESC");

        final ArrayList res = new ArrayList();

        if (c.moveToFirst()) {
            do {
                final Attachment i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }

        c.close();
        return res;
    }
}
