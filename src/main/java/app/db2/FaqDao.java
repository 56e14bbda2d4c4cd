/*
 * Moves LocalizedFields records in and out of the SQLite table "Faq". toValues and fromCursor
 * translate between an object and one row, using the same ten column names. The write methods
 * insert with replace-on-conflict or delete rows. The read methods select rows whose type_id is 0
 * or the given partner value, either counting them or turning them into a list sorted by the
 * ordering column. Each cursor opened here is closed before the method returns.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FaqDao {
    private SQLiteDatabase database;
    private String language;

    public FaqDao(SQLiteDatabase db, String lang) {
        this.database = db;
        this.language = lang;
    }

    /**
     * Builds a write row from all ten fields, id included; the column names must stay identical to
     * those read in fromCursor.
     */
    private ContentValues toValues(LocalizedFields iface) {
        ContentValues cv = new ContentValues();
        cv.put("id", iface.getId());
        cv.put("title", iface.getTitle());
        cv.put("title_en", iface.getTitleEn());
        cv.put("title_lang3", iface.getTitleLang3());
        cv.put("faq", iface.getFaq());
        cv.put("faq_en", iface.getFaqEn());
        cv.put("faq_lang3", iface.getFaqLang3());
        cv.put("app", iface.getApp());
        cv.put("ordering", iface.getOrdering());
        cv.put("type_id", iface.getTypeId());

        return cv;
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the query
     * must return every column; findByType passes a null projection for this reason.
     */
    private LocalizedFields fromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndexOrThrow("id"));
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        String title_en = c.getString(c.getColumnIndexOrThrow("title_en"));
        String title_lang3 = c.getString(c.getColumnIndexOrThrow("title_lang3"));
        String short_ru = c.getString(c.getColumnIndexOrThrow("faq"));
        String short_en = c.getString(c.getColumnIndexOrThrow("faq_en"));
        String short_lang3 = c.getString(c.getColumnIndexOrThrow("faq_lang3"));
        String ship_lang3 = c.getString(c.getColumnIndexOrThrow("app"));
        int ordering = c.getInt(c.getColumnIndexOrThrow("ordering"));
        int type_id = c.getInt(c.getColumnIndexOrThrow("type_id"));

        LocalizedFields iface = new LocalizedFields();
        iface.setId(id);
        iface.setTitle(title);
        iface.setTitleEn(title_en);
        iface.setTitleLang3(title_lang3);
        iface.setFaq(short_ru);
        iface.setFaqEn(short_en);
        iface.setFaqLang3(short_lang3);
        iface.setApp(ship_lang3);
        iface.setOrdering(ordering);
        iface.setTypeId(type_id);

        return iface;
    }

    public int deleteAll() {
        // A null where clause deletes every row in the table.
        return this.database.delete("Faq", null, null);
    }

    public int deleteById(long id) {
        // The id is bound as a string argument; if no row matches, nothing is deleted and the call
        // returns 0.
        return this.database.delete("Faq", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Uses the same filter as findByType, so it is true exactly when findByType would return a
     * non-empty list. Rows with type_id 0 match every partnerId.
     */
    public boolean existsForType(int partnerId) {
        Cursor c = this.database.rawQuery("select count(*) from Faq as cnt where type_id = 0 OR type_id =?", new String[]{String.valueOf(partnerId)});
        // Stays false if the cursor has no first row.
        boolean exists = false;
        if (c.moveToFirst()) {
            exists = c.getInt(0) > 0;
        }
        c.close();
        return exists;
    }

    public long insert(LocalizedFields u) {
        ContentValues cv = toValues(u);
        // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint before inserting.
        // The call returns the new row id, or -1 on error.
        return this.database.insertWithOnConflict("Faq", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * For partnerId 5, returns the rows with type_id 0 plus those with type_id 5, in ascending
     * ordering.
     */
    public ArrayList findByType(int partnerId) {
        String whereClause = "type_id = 0 OR type_id =?";
        Cursor c = null;
        if (this.language.equalsIgnoreCase("en")) {
            c = this.database.query("Faq", null, whereClause, new String[]{String.valueOf(partnerId)}, null, null, "ordering");
        } else {
            c = this.database.query("Faq", null, whereClause, new String[]{String.valueOf(partnerId)}, null, null, "ordering");
        }

        ArrayList<LocalizedFields> results = new ArrayList<LocalizedFields>();
        // When there are no rows, moveToFirst is false, so the result is an empty list rather than
        // null.
        if (c.moveToFirst()) {
            do {
                LocalizedFields uu = fromCursor(c);
                results.add(uu);
            } while (c.moveToNext());
        }

        c.close();
        return results;
    }
}
