/*
 * Saves MeetStatus entries in the SetMeetStatuses table, returns all of them in _id order and
 * deletes one by id.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MeetStatusDao {
    private SQLiteDatabase database;
    private String tableName;

    public MeetStatusDao(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * The id field of the MeetStatus is not written; insert returns the row id instead.
     */
    private ContentValues toContentValues(final MeetStatus meetStatus) {
        final ContentValues values = new ContentValues();

        values.put("internal_meet_id", meetStatus.getInternalMeetId());
        values.put("status_id", meetStatus.getStatusId());
        values.put("message", meetStatus.getMessage());
        values.put("datecheck", meetStatus.getDatecheck());

        return values;
    }


    /**
     * Walks the cursor from its first row. The caller keeps ownership and must close it. An empty
     * cursor gives an empty list.
     */
    private ArrayList<MeetStatus> fromCursorList(final Cursor cursor) {
        final ArrayList<MeetStatus> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }

    private MeetStatus fromCursor(final Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final long internalMeetId = cursor.getLong(cursor.getColumnIndexOrThrow("internal_meet_id"));
        final long statusId = cursor.getLong(cursor.getColumnIndexOrThrow("status_id"));
        final long datecheck = cursor.getLong(cursor.getColumnIndexOrThrow("datecheck"));
        final String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));

        final MeetStatus meetStatus = new MeetStatus();
        meetStatus.setId(id);
        meetStatus.setInternalMeetId(internalMeetId);
        meetStatus.setStatusId(statusId);
        meetStatus.setDatecheck(datecheck);
        meetStatus.setMessage(message);

        return meetStatus;
    }

    /**
     * Removes the entry whose _id is id; an unknown id removes nothing.
     */
    public void deleteById(long id) {
        database.delete("SetMeetStatuses", "_id = ?", new String[] { String.valueOf(id) });
    }


    /**
     * Plain insert without a conflict strategy: returns the new row id, or -1 when the insert
     * fails.
     */
    public long insert(MeetStatus meetStatus) {
        final ContentValues values = toContentValues(meetStatus);
        return database.insert("SetMeetStatuses", null, values);
    }

    /**
     * All entries in ascending _id order; empty when the table has none.
     */
    public ArrayList<MeetStatus> getAll() {
        final Cursor cursor = database.query("SetMeetStatuses", null, null, null, null, null, "_id");

        cursor.moveToFirst();
        ArrayList<MeetStatus> statuses = fromCursorList(cursor);
        cursor.close();
        return statuses;
    }

}
