/*
 * Stores ItemRecord objects as rows of the ManagerMeets table, mostly under field names that
 * differ from the columns: meet_id maps to dateCheck, status to title, cart_guid to image, and so
 * on. toValues and readMeet must therefore stay in step. The database handle comes from the caller
 * and is never closed here. Lookups by meet_id, _id and cart_guid return the first matching row or
 * null, and findLocal lists rows flagged created_local. insert, replace and update all build their
 * values with toValues, and only insert adds in_update.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MeetDao {
    private SQLiteDatabase db;

    public MeetDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * meet_id and _id are left out when negative. For a record with getId() == -1 and
     * getDateCheck() == 42, the values hold meet_id=42 and no _id at all.
     */
    private ContentValues toValues(ItemRecord rec) {
        ContentValues values = new ContentValues();
        if (rec.getDateCheck() >= 0L)
            values.put("meet_id", rec.getDateCheck());
        if (rec.getId() >= 0L)
            values.put("_id", rec.getId());
        values.put("exposition_id", rec.getDateCreated());
        values.put("date", rec.getExpoId());
        // The record's sortOrder is stored in trash, and isTrash is stored in created_local as 1
        // or 0. readMeet maps both back the same way.
        values.put("trash", rec.getSortOrder());
        // search_text is written from sortKey, but readMeet does not read it, so a record read
        // back does not carry it.
        values.put("search_text", rec.getSortKey());
        values.put("status", rec.getTitle());
        values.put("cart_guid", rec.getImage());
        values.put("company_id", rec.getCompanyId());
        values.put("meet_num", rec.getRating());
        values.put("other_manager", rec.getSearchString());
        // is_archived is written from isFinishedTitle, while readMeet passes the stored value to
        // setArchived.
        values.put("is_archived", rec.isFinishedTitle());
        values.put("created_local", (rec.isTrash() ? 1 : 0));
        return values;
    }

    /**
     * Reads from the first row to the last, and an empty cursor gives an empty list. The cursor
     * stays open; the caller closes it.
     */
    private ArrayList readList(Cursor crs) {
        ArrayList list = new ArrayList();
        if (crs.moveToFirst()) {
            do {
                list.add(readMeet(crs));
            }
            while (crs.moveToNext());
        }
        return list;
    }

    /**
     * Builds an ItemRecord from the cursor's current row. Every column read here, in_update
     * included, must exist, or getColumnIndexOrThrow throws.
     */
    private ItemRecord readMeet(Cursor crs) {
        int cn = crs.getColumnIndexOrThrow("_id");
        long id = crs.getLong(cn);
        cn = crs.getColumnIndexOrThrow("meet_id");
        long order = crs.getLong(cn);
        cn = crs.getColumnIndexOrThrow("in_update");
        // Flag columns count as true only when they hold 1; any other stored value gives false.
        boolean exists = crs.getInt(cn) == 1;
        cn = crs.getColumnIndexOrThrow("exposition_id");
        long created = crs.getLong(cn);
        cn = crs.getColumnIndexOrThrow("date");
        long exposition = crs.getLong(cn);
        cn = crs.getColumnIndexOrThrow("status");
        String key = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("cart_guid");
        String image = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("company_id");
        long company = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("meet_num");
        String visit = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("trash");
        long trash = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("other_manager");
        String process = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("is_archived");
        boolean finished = crs.getLong(cn) == 1;
        cn = crs.getColumnIndexOrThrow("created_local");
        boolean local = crs.getInt(cn) == 1;
        // meet_id goes in through the ItemRecord constructor, while every other column is applied
        // with a setter.
        ItemRecord rec = new ItemRecord(order);
        rec.setId(id);
        rec.setDateCreated(created);
        rec.setExpoId(exposition);
        rec.setSortOrder(trash);
        rec.setTitle(key);
        rec.setImage(image);
        rec.setCompanyId(company);
        rec.setRating(visit);
        rec.setSearchString(process);
        rec.setDateCreated(created);
        rec.setArchived(finished);
        rec.setEnabled(exists);
        rec.setTrash(local);
        return rec;
    }

    /**
     * Удаляет записи с положительным meet_id.
     */
    public void deleteAll() {
        // With the argument 0, rows whose meet_id is NULL, zero or negative are kept. That
        // includes rows inserted from records with a negative meet key, for which toValues never
        // set meet_id.
        String where = "meet_id IS NOT NULL AND meet_id > ?";
        String[] args = new String[]{String.valueOf(0)};
        db.delete("ManagerMeets", where, args);
    }

    /**
     * Removes every row with that meet_id, not just the first.
     */
    public void deleteByMeetId(long meetId) {
        String where = "meet_id = ?";
        String[] args = new String[]{String.valueOf(meetId)};
        db.delete("ManagerMeets", where, args);
    }

    public long insert(ItemRecord meet) {
        ContentValues values = toValues(meet);
        // in_update is written only here, so update keeps a row's existing in_update, and replace
        // writes the row without it.
        values.put("in_update", meet.isEnabled());
        return db.insert("ManagerMeets", null, values);
    }

    /**
     * SQLiteDatabase.replace deletes any row that conflicts on a unique key, then inserts. It
     * returns the new row id, or -1 on error.
     */
    public long replace(ItemRecord item) {
        ContentValues values = toValues(item);
        return db.replace("ManagerMeets", null, values);
    }

    public ItemRecord findByMeetId(long meetId) {
        String table = "ManagerMeets";
        String select = "meet_id = ?";
        String[] args = new String[]{String.valueOf(meetId)};
        String group = null;
        String having = null;
        String order = "meet_id";
        Cursor crs = db.query(table, null, select, args, group, having, order);
        // When nothing matches, the cursor is closed and null returned. When several rows match,
        // only the first in meet_id order is read.
        if (!crs.moveToFirst()) {
            crs.close();
            return null;
        }
        ItemRecord rec = readMeet(crs);
        crs.close();
        return rec;
    }

    public ItemRecord findByCartGuid(String cartGuid) {
        String select = "cart_guid = ?";
        String[] args = new String[]{cartGuid};
        String order = "_id";
        Cursor crs = db.query("ManagerMeets", null, select, args, null, null, order);
        if (!crs.moveToFirst()) {
            crs.close();
            return null;
        }
        ItemRecord rec = readMeet(crs);
        crs.close();
        return rec;
    }

    public ItemRecord findById(long id) {
        String select = "_id = ?";
        String[] args = new String[]{String.valueOf(id)};
        String order = "_id";
        Cursor crs = db.query("ManagerMeets", null, select, args, null, null, order);
        if (!crs.moveToFirst()) {
            crs.close();
            return null;
        }
        ItemRecord rec = readMeet(crs);
        crs.close();
        return rec;
    }

    public ArrayList findLocal() {
        String table = "ManagerMeets";
        String select = "created_local = ?";
        String[] args = new String[]{"1"};
        String group = null;
        String having = null;
        String order = "meet_id";
        Cursor crs = db.query(table, null, select, args, group, having, order);
        // readList calls moveToFirst itself, so it starts from the first row whatever this call
        // left.
        crs.moveToFirst();
        ArrayList list = readList(crs);
        crs.close();
        return list;
    }

    public int update(ItemRecord meet) {
        ContentValues values = toValues(meet);
        String where = "_id = ?";
        // Matches on _id, so the record's id must belong to an existing row. The result is the
        // number of rows changed, 0 if none.
        String[] args = new String[]{String.valueOf(meet.getId())};
        return db.update("ManagerMeets", values, where, args);
    }
}
