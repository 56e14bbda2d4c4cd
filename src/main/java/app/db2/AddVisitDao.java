/*
 * Reads and writes AddVisit records in the AddVisits SQLite table through a database handle from
 * the caller; this class neither opens nor closes it. readVisit and toValues map the same seven
 * columns in opposite directions, so renaming a column means changing both. insert, deleteById and
 * findAll need no particular call order. findAll walks the whole table in _id order and closes its
 * cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AddVisitDao {
    private SQLiteDatabase db;

    public AddVisitDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved onto a
     * row. Each column is looked up by name with getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException instead of giving a default.
     */
    private AddVisit readVisit(Cursor crs) {
        int cn = crs.getColumnIndexOrThrow("_id");
        int idVisit = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("cardkey");
        String cardKey = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("datecheck");
        String dateCheck = crs.getString(cn);
        cn = crs.getColumnIndexOrThrow("expoId");
        // The three id columns are read with getInt and widened to long before being boxed into
        // the Long fields.
        long expoId = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("compId");
        long compId = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("standId");
        long standId = crs.getInt(cn);
        cn = crs.getColumnIndexOrThrow("items");
        String items = crs.getString(cn);
        AddVisit vs = new AddVisit();
        vs.setId(idVisit);
        vs.setCardkey(cardKey);
        vs.setDateCheck(dateCheck);
        vs.setExpoId(expoId);
        vs.setCompId(compId);
        vs.setStandId(standId);
        vs.setItems(items);
        return vs;
    }

    /**
     * Puts every field, null ones included, so the values always hold all seven columns.
     */
    private ContentValues toValues(AddVisit rec) {
        ContentValues values = new ContentValues();
        values.put("_id", rec.getId());
        values.put("cardkey", rec.getCardkey());
        values.put("datecheck", rec.getDateCheck());
        values.put("expoId", rec.getExpoId());
        values.put("compId", rec.getCompId());
        values.put("standId", rec.getStandId());
        values.put("items", rec.getItems());
        return values;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    public int deleteById(int idVisit) {
        String where = "_id = ?";
        String[] args = new String[]{String.valueOf(idVisit)};
        return db.delete("AddVisits", where, args);
    }

    public long insert(AddVisit rec) {
        ContentValues values = toValues(rec);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, instead of
        // throwing.
        return db.insert("AddVisits", null, values);
    }

    /**
     * The raw list holds AddVisit objects.
     */
    public ArrayList findAll() {
        String order = "_id";
        Cursor crs = db.query("AddVisits", null, null, null, null, null, order);
        ArrayList array = new ArrayList();
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (crs.moveToFirst()) {
            do {
                array.add(readVisit(crs));
            }
            while (crs.moveToNext());
        }
        crs.close();
        return array;
    }
}//end class AddVisitDao
