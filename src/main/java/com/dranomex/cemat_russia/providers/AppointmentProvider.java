/*
 * Maps Appointment objects to and from rows of the appointments table in the SQLite database it is
 * given. Writes go through buildContentValuesFromAppointment, which turns each field into a column
 * value. Reads go through buildAppointmentFromCursor, which reverses that mapping, turns integer
 * flag columns back into booleans and parses the start date string. The two builders must name the
 * same columns, so a new Appointment field needs a put on one side and a get on the other. The
 * caller owns the database handle, and nothing here opens or closes it.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;

public class AppointmentProvider
{
    private SQLiteDatabase mDataBase;
    private String mLang;

    public AppointmentProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Builds the row and inserts it under SQLite's REPLACE conflict rule, so a row that clashes on
     * a unique key such as _id is deleted and the new one inserted; returns the new row id, or -1
     * on error.
     */
    public long insertOrReplace(Appointment appointment)
    {
        ContentValues args = buildContentValuesFromAppointment(appointment);
        return mDataBase.insertWithOnConflict("appointments", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same effect as insertOrReplace, but goes through SQLiteDatabase.replace, which also returns
     * the row id or -1 on error.
     */
    public long replace(Appointment appointment)
    {
        ContentValues args = buildContentValuesFromAppointment(appointment);
        return mDataBase.replace("appointments", null, args);
    }

    /**
     * Empties the table and returns how many rows were removed; a null where clause makes delete
     * match every row.
     */
    public int deleteAll()
    {
        return mDataBase.delete("appointments", null, null);
    }

    /**
     * Finds appointments at one expo where the given user is either the booking user or the staff
     * member, binding userId twice for the two placeholders. Returns only the first row in the
     * requested order, or null when nothing matches, and closes the cursor on both paths.
     */
    public Appointment selectMyAppointments(long userId, long expoId)
    {
        Cursor cursor = mDataBase.query("appointments", null,
                "expo_id = ? " + " AND (user_id = ? OR staff_id =? )", new String[]{String.valueOf(expoId), String.valueOf(userId), String.valueOf(userId)},
                null, null, "id ASC");

        Appointment res = null;
        if (cursor.moveToFirst())
        {
            res = buildAppointmentFromCursor(cursor);
        }

        cursor.close();
        return res;
    }

    /**
     * Reads one cursor row by column name into a new Appointment; the caller positions the cursor
     * and keeps ownership of it.
     */
    private Appointment buildAppointmentFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        int staffId = cursor.getInt(cursor.getColumnIndex("staff_id"));
        String dateStartStr = cursor.getString(cursor.getColumnIndex("date_start"));
        int startingTime = cursor.getInt(cursor.getColumnIndex("starting_time"));
        int endingTime = cursor.getInt(cursor.getColumnIndex("ending_time"));
        String sTime = cursor.getString(cursor.getColumnIndex("s_time"));
        String eTime = cursor.getString(cursor.getColumnIndex("e_time"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String keyring = cursor.getString(cursor.getColumnIndex("keyring"));
        // is_published, is_checkout and status_local are stored as integers; below, only the value
        // 1 becomes true, so 0 or any other value reads as false.
        int isPublished = cursor.getInt(cursor.getColumnIndex("is_published"));
        int isCheckedOut = cursor.getInt(cursor.getColumnIndex("is_checkout"));
        int statusStaff = cursor.getInt(cursor.getColumnIndex("status_staff"));
        int statusUser = cursor.getInt(cursor.getColumnIndex("status_user"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        int targetId = cursor.getInt(cursor.getColumnIndex("target_id"));
        int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
        int isStatusChangedLocal = cursor.getInt(cursor.getColumnIndex("status_local"));

        String msg = cursor.getString(cursor.getColumnIndex("sysmsg"));
        String msgEn = cursor.getString(cursor.getColumnIndex("sysmsg_en"));
        String comments = cursor.getString(cursor.getColumnIndex("comments"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String msgLang3 = cursor.getString(cursor.getColumnIndex("sysmsg_lang3"));

        Appointment appointment = new Appointment();
        appointment.setId(id);
        appointment.setUserId(userId);
        appointment.setStaffId(staffId);
        appointment.setSysMsg(msg);
        appointment.setSysMsgEn(msgEn);
        appointment.setSysMsgLang3(msgLang3);
        appointment.setComments(comments);
        appointment.setAddress(address);

        // A date_start string that fails to parse is only printed, and the appointment is still
        // built and returned.
        try
        {
            appointment.setAppointmentDateStart(dateStartStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        appointment.setStartingTime(startingTime);
        appointment.setEndingTime(endingTime);
        appointment.setSTime(sTime);
        appointment.setETime(eTime);
        appointment.setName(name);
        appointment.setKeyring(keyring);
        appointment.setIsPublished(isPublished == 1);
        appointment.setIsCheckedOut(isCheckedOut == 1);
        appointment.setStatusStaff(statusStaff);
        appointment.setStatusUser(statusUser);
        appointment.setExpoId(expoId);
        appointment.setTargetId(targetId);
        appointment.setServiceId(serviceId);
        appointment.setIsStatusChangedLocal(isStatusChangedLocal == 1);

        // activate runs only after every setter, so it sees the fully populated object.
        appointment.activate();
        return appointment;
    }

    /**
     * Produces the column values for both insertOrReplace and replace; booleans are written as 1
     * or 0 to match the ==1 test used when reading back.
     */
    private ContentValues buildContentValuesFromAppointment(Appointment appointment)
    {
        ContentValues args = new ContentValues();
        if (appointment.getId() >= 0)
            args.put("_id", appointment.getId());

        args.put("_id", appointment.getId());
        args.put("user_id", appointment.getUserId());
        args.put("staff_id", appointment.getStaffId());
        // The start date is stored as text from getAppointmentDateStartString and is parsed again
        // by setAppointmentDateStart when the row is read.
        args.put("date_start", appointment.getAppointmentDateStartString());
        args.put("starting_time", appointment.getStartingTime());
        args.put("ending_time", appointment.getEndingTime());
        args.put("s_time", appointment.getSTime());
        args.put("e_time", appointment.getETime());
        args.put("name", appointment.getName());
        args.put("keyring", appointment.getKeyring());
        args.put("is_published", appointment.ismIsPublished() ? 1 : 0);
        args.put("is_checkout", appointment.isCheckedOut() ? 1 : 0);
        args.put("status_staff", appointment.getStatusStaff());
        args.put("status_user", appointment.getStatusUser());
        args.put("expo_id", appointment.getExpoId());
        args.put("target_id", appointment.getTargetId());
        args.put("service_id", appointment.getServiceId());

        args.put("sysmsg", appointment.getSysMsg());
        args.put("sysmsg_en", appointment.getSysMsgEn());
        args.put("sysmsg_lang3", appointment.getSysMsgLang3());
        args.put("comments", appointment.getComments());
        args.put("address", appointment.getAddress());
        args.put("status_local", appointment.isStatusChangedLocal() ? 1 : 0);

        return args;
    }
}
