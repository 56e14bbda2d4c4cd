/*
 * Stores statistics entries in the SQLite table Stat and reads them back. insertStat or insertAll
 * write rows, getAll returns every row with its _id, and deleteByIds removes rows by those ids.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public class StatDao {

    private SQLiteDatabase db;

    public StatDao(SQLiteDatabase db) {
        this.db = db;
    }

    private ContentValues toContentValues(StatEntry entry) {

        ContentValues values = new ContentValues();

        // statId is not put, so the entry's own id never reaches the _id column; fromCursor reads
        // _id back into statId.
        values.put("actionKey", entry.getActionKey());
        values.put("viewKey", entry.getViewKey());
        values.put("viewId", entry.getViewId());
        values.put("viewId2", entry.getViewId2());
        values.put("dt", entry.getDt());

        return values;
    }

    private StatEntry fromCursor(Cursor c) {

        // This _id is the key deleteByIds expects.
        int stat_id = c.getInt(c.getColumnIndexOrThrow("_id"));
        long viewId = c.getLong(c.getColumnIndexOrThrow("viewId"));
        long viewId2 = c.getLong(c.getColumnIndexOrThrow("viewId2"));
        String viewKey = c.getString(c.getColumnIndexOrThrow("viewKey"));
        String actionKey = c.getString(c.getColumnIndexOrThrow("actionKey"));
        long dt = c.getLong(c.getColumnIndexOrThrow("dt"));

        StatEntry stat = new StatEntry();

        stat.setStatId(stat_id);
        stat.setViewId(viewId);
        stat.setViewId2(viewId2);
        stat.setViewKey(viewKey);
        stat.setActionKey(actionKey);
        stat.setDt(dt);

        return stat;
    }

    public int deleteByIds(Integer[] ids) {

        // The ids are joined straight into the SQL text: {4, 9} gives "_id IN (4,9)". The method
        // returns how many rows were removed.
        String idsStr = TextUtils.join(",", ids);

        String whereClause = "_id IN (" + idsStr + ")";

        return db.delete("Stat", whereClause, null);
    }

    /**
     * Wraps the inserts in one transaction so they commit together. If an insert throws, the
     * transaction is ended without being marked successful.
     */
    public void insertAll(ArrayList<StatEntry> list) {

        // Every insertStat call below runs inside this one transaction.
        db.beginTransactionNonExclusive();

        try {
            for (StatEntry entry : list)
                insertStat(entry);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public long insertStat(StatEntry entry) {

        ContentValues values = toContentValues(entry);

        return db.insertWithOnConflict("Stat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<StatEntry> getAll() {

        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query("Stat", null, null, null, null, null, null);

        ArrayList<StatEntry> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }
}
