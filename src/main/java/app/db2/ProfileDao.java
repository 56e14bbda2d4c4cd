/*
 * Converts Profile objects to rows of the Profiles table and back, inserts them, lists them in _id
 * order and deletes them by _id. toContentValues and cursorToProfile must use the same column
 * names, because getAll passes every row through cursorToProfile and getColumnIndexOrThrow throws
 * on a missing column.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * DAO for Profiles table
 */
public class ProfileDao {
    private SQLiteDatabase db;
    private String tableName;

    public ProfileDao(SQLiteDatabase db, String table) {
        this.db = db;
        this.tableName = table;
    }

    /**
     * _id is never put in the values, so each insert creates a new row with an id chosen by
     * SQLite, even when the Profile already has one. A null expositionId is stored as NULL.
     */
    private ContentValues toContentValues(Profile user) {
        ContentValues values = new ContentValues();
        values.put("card_key", user.getCardKey());

        values.put("datecheck", user.getDatecheck());
        values.put("firstname", user.getFirstName());
        values.put("secondname", user.getSecondName());
        values.put("lastname", user.getLastName());
        values.put("email", user.getEmail());
        values.put("exposition_id", user.getExpositionId());
        values.put("website", user.getWebsite());
        values.put("mobile_phone", user.getMobilePhone());
        values.put("city", user.getCity());
        values.put("company", user.getCompany());
        values.put("phone", user.getPhone());
        values.put("post", user.getPost());
        values.put("email_biz", user.getEmailBiz());

        values.put("language", user.getLanguage());
        return values;
    }

    /**
     * exposition_id is read with getInt, which returns a primitive int, so the boxed Integer set
     * here is never null.
     */
    private Profile cursorToProfile(Cursor cursor) {
        Profile value = new Profile();
        value.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        value.setCardKey(cursor.getString(cursor.getColumnIndexOrThrow("card_key")));
        value.setDatecheck(cursor.getString(cursor.getColumnIndexOrThrow("datecheck")));
        value.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("firstname")));
        value.setSecondName(cursor.getString(cursor.getColumnIndexOrThrow("secondname")));
        value.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("lastname")));
        value.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        value.setExpositionId(cursor.getInt(cursor.getColumnIndexOrThrow("exposition_id")));
        value.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow("website")));
        value.setMobilePhone(cursor.getString(cursor.getColumnIndexOrThrow("mobile_phone")));
        value.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
        value.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
        value.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
        value.setPost(cursor.getString(cursor.getColumnIndexOrThrow("post")));
        value.setEmailBiz(cursor.getString(cursor.getColumnIndexOrThrow("email_biz")));
        value.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
        return value;
    }

    /**
     * A null id is bound as the text "null".
     */
    public void deleteById(Integer id) {
        db.delete("Profiles", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the new row id, or -1 on failure, because SQLiteDatabase.insert reports errors by
     * its return value instead of throwing.
     */
    public long insertProfile(Profile value) {
        ContentValues values = toContentValues(value);

        return db.insert("Profiles", null, values);
    }

    public ArrayList getAll() {
        Cursor cursor = db.query("Profiles", null, null, null, null, null, "_id");
        ArrayList values = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                Profile record = cursorToProfile(cursor);
                values.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return values;
    }
}
