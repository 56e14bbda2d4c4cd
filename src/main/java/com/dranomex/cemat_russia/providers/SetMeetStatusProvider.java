/*
 * Writes and reads SetMeetStatus rows in the "SetMeetStatuses" table. insert lets SQLite choose
 * _id, since the values never contain it. update, delete and select all find rows by _id, which
 * the delete and select parameters call serverMeetId. Every read builds its objects with
 * buildSetMeetStatusFromCursor.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SetMeetStatusProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SetMeetStatusProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(SetMeetStatus status) {
        ContentValues contentValues = buildContentValuesFromSetMeetStatus(status);
        return mDataBase.insert("SetMeetStatuses", null, contentValues);
    }

    /**
     * The object's id is used only in the where clause and is not written. Returns the number of
     * rows changed, which is 0 when no row has that _id.
     */
    public int update(SetMeetStatus status) {
        ContentValues contentValues = buildContentValuesFromSetMeetStatus(status);
        return mDataBase.update("SetMeetStatuses", contentValues, "_id = ?",
                new String[]{String.valueOf(status.getId())});
    }

    public int deleteAll() {
        return mDataBase.delete("SetMeetStatuses", null, null);
    }

    public void delete(long serverMeetId) {
        mDataBase.delete("SetMeetStatuses", "_id = ?",
                new String[]{String.valueOf(serverMeetId)});
    }

    public SetMeetStatus select(long serverMeetId) {
        Cursor cursor = mDataBase.query("SetMeetStatuses", null, "_id = ?",
                new String[]{String.valueOf(serverMeetId)}, null, null, "_id");

        SetMeetStatus status = null;
        if (cursor.moveToFirst())
            status = buildSetMeetStatusFromCursor(cursor);
        cursor.close();
        return status;
    }

    /**
     * The first moveToFirst only decides whether to call the builder, which rewinds again itself.
     * An empty table returns the empty list made above.
     */
    public ArrayList<SetMeetStatus> selectAll() {
        Cursor cursor = mDataBase.query("SetMeetStatuses", null, null, null, null, null, "_id");

        ArrayList<SetMeetStatus> setMeetStatusList = new ArrayList<>();
        if (cursor.moveToFirst())
            setMeetStatusList = buildSetMeetStatusArrayListFromCursor(cursor);

        cursor.close();
        return setMeetStatusList;
    }

    /**
     * Rewinds to the first row on its own, so it works wherever the cursor is positioned, and
     * leaves the cursor for the caller to close.
     */
    private ArrayList<SetMeetStatus> buildSetMeetStatusArrayListFromCursor(Cursor cursor) {
        ArrayList<SetMeetStatus> setMeetStatusList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                setMeetStatusList.add(buildSetMeetStatusFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        return setMeetStatusList;
    }

    private SetMeetStatus buildSetMeetStatusFromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long internalMeetId = cursor.getLong(cursor.getColumnIndex("internal_meet_id"));
        long status = cursor.getLong(cursor.getColumnIndex("status_id"));
        long date = cursor.getLong(cursor.getColumnIndex("datecheck"));
        String message = cursor.getString(cursor.getColumnIndex("message"));

        SetMeetStatus setMeetStatus = new SetMeetStatus();

        setMeetStatus.setId(id);
        setMeetStatus.setInternalMeetId(internalMeetId);
        setMeetStatus.setStatus(status);
        setMeetStatus.setDateCheck(date);
        setMeetStatus.setMessage(message);

        return setMeetStatus;
    }

    /**
     * _id is left out, so the same values serve a plain insert and an update by id.
     */
    private ContentValues buildContentValuesFromSetMeetStatus(SetMeetStatus status) {
        ContentValues values = new ContentValues();

        values.put("internal_meet_id", status.getInternalMeetId());
        values.put("status_id", status.getStatus());
        values.put("message", status.getMessage());
        values.put("datecheck", status.getDateCheck());

        return values;
    }

}
