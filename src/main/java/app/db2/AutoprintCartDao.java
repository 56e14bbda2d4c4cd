/*
 * Stores Preview records in the AutoprintCart SQLite table and reads them back. toValues and
 * cursorToItem are the two mappings between a Preview and a row. Each public method pairs one of
 * them with a single table call on the database given to the constructor. Rows can be removed by
 * card guid or row id, checked for by card guid, or listed in _id order.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AutoprintCartDao {
    private SQLiteDatabase db;

    public AutoprintCartDao(SQLiteDatabase db) {
        this.db = db;
    }

    private Preview cursorToItem(Cursor cursor) {
        // Columns are read by name, so a missing column throws at once instead of shifting fields.
        int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_id"));
        String t2 = cursor.getString(cursor.getColumnIndexOrThrow("card_guid"));
        String lang = cursor.getString(cursor.getColumnIndexOrThrow("lang"));
        Integer printzone = cursor.getInt(cursor.getColumnIndexOrThrow("printzone"));
        String datecheck = cursor.getString(cursor.getColumnIndexOrThrow("datecheck"));

        Preview item = new Preview();
        item.setId(rowId);
        item.setExpoId(expoId);
        item.setCardGuid(t2);
        item.setDatecheck(datecheck);
        item.setLang(lang);
        item.setPrintzone(printzone);

        return item;
    }

    /**
     * Only a positive id is written. A new Preview with a null or 0 id leaves _id to the table,
     * while a known id lets insert overwrite that row.
     */
    private ContentValues toValues(Preview i) {
        ContentValues c = new ContentValues();

        if (i.getId() != null && i.getId() > 0)
            c.put("_id", i.getId());

        c.put("expo_id", i.getExpoId());
        c.put("card_guid", i.getCardGuid());
        c.put("datecheck", i.getDatecheck());
        c.put("lang", i.getLang());
        c.put("printzone", i.getPrintzone());

        return c;
    }

    public void deleteByCardGuid(String cardGuid) {
        db.delete("AutoprintCart", "card_guid = ?", new String[]{cardGuid});
    }

    public void deleteById(int id) {
        db.delete("AutoprintCart", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Counts matching rows instead of loading them. count(*) always yields one row, so the false
     * default stands only if that row cannot be read.
     */
    public boolean existsByCardGuid(String companyGuid) {
        String q = "select count(*) from AutoprintCart as cnt where card_guid =?";

        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(companyGuid)});
        boolean exists = false;
        if (cursor.moveToFirst()) {
            int cnt = cursor.getInt(0);
            exists = cnt > 0;
        }

        cursor.close();
        return exists;
    }

    public long insert(Preview entity) {
        ContentValues c = toValues(entity);
        // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row clashing on _id or another
        // unique constraint is deleted and replaced. The call returns the new row id, or -1 on
        // failure.
        return db.insertWithOnConflict("AutoprintCart", null, c, 5);
    }

    /**
     * Returns a raw list of Preview in _id order. An empty table gives an empty list, and the
     * cursor is closed on both paths.
     */
    public ArrayList getAll() {
        Cursor cursor = db.query("AutoprintCart", null, null, null, null, null, "_id");
        ArrayList items = new ArrayList();

        if (!cursor.moveToFirst()) {
            cursor.close();
        } else {
            do {
                Preview exp = cursorToItem(cursor);
                items.add(exp);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return items;
    }
}
