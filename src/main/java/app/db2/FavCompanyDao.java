/*
 * Moves FavCompany records in and out of the SQLite table "FavCompanies". toValues and fromCursor
 * map between an object and a row, with trash stored as 1 or 0. The write methods delete by the
 * expo/company pair or insert with replace semantics. getAll returns every row, newest id first.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FavCompanyDao {
    private SQLiteDatabase database;
    private String language;

    public FavCompanyDao(SQLiteDatabase db, String lang) {
        this.database = db;
        this.language = lang;
    }

    /**
     * Writes "_id" only when rowId is positive. A new object therefore gets its key from SQLite,
     * while an object loaded by fromCursor carries its key back.
     */
    private ContentValues toValues(FavCompany iface) {
        ContentValues cv = new ContentValues();
        if (iface.getRowId() > 0) {
            cv.put("_id", iface.getRowId());
        }
        cv.put("id", iface.getId());
        cv.put("expo_id", iface.getExpoId());
        cv.put("company_id", iface.getCompanyId());
        // The boolean is stored as an integer; fromCursor treats only 1 as true, so any other
        // stored value reads back as false.
        cv.put("trash", iface.isTrash() ? 1 : 0);

        return cv;
    }

    private FavCompany fromCursor(Cursor c) {
        // _id and id are read with getInt and widened to long by the setters, so values above the
        // int range are not kept.
        int rowId = c.getInt(c.getColumnIndexOrThrow("_id"));
        int id = c.getInt(c.getColumnIndexOrThrow("id"));
        long expoId = c.getLong(c.getColumnIndexOrThrow("expo_id"));
        long companyId = c.getLong(c.getColumnIndexOrThrow("company_id"));
        int trash = c.getInt(c.getColumnIndexOrThrow("trash"));

        FavCompany iface = new FavCompany();
        iface.setRowId(rowId);
        iface.setId(id);
        iface.setExpoId(expoId);
        iface.setCompanyId(companyId);
        iface.setTrash(trash == 1);

        return iface;
    }

    public void deleteByExpoAndCompany(long expoId, long companyId) {
        // Deletes every row matching both values; this may be none or several rows.
        this.database.delete("FavCompanies", "expo_id = ? AND company_id = ?", new String[]{String.valueOf(expoId), String.valueOf(companyId)});
    }

    public long insert(FavCompany u) {
        ContentValues cv = toValues(u);
        return this.database.insertWithOnConflict("FavCompanies", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long upsert(FavCompany u) {
        ContentValues cv = toValues(u);
        // replace is insert with CONFLICT_REPLACE, so it behaves the same as insert. It returns
        // the row id, or -1 on error.
        return this.database.replace("FavCompanies", null, cv);
    }

    public ArrayList getAll() {
        Cursor c = null;
        // Sorts by id descending. When no rows exist, an empty list is returned.
        c = this.database.query("FavCompanies", null, null, null, null, null, "id DESC");

        ArrayList<FavCompany> results = new ArrayList<FavCompany>();
        if (c.moveToFirst()) {
            do {
                FavCompany uu = fromCursor(c);
                results.add(uu);
            } while (c.moveToNext());
        }

        c.close();
        return results;
    }
}
