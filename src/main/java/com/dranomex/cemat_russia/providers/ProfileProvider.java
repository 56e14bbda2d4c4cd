/*
 * Reads and writes Profile objects in the Profiles table of a caller-supplied SQLiteDatabase.
 * insert and update both build their column values with buildContentValuesFromProfile, which
 * leaves out _id. So the database picks the key on insert, and update never changes it. Reads map
 * each cursor row back with buildProfileFromCursor, and each query method closes its cursor before
 * returning.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ProfileProvider {

	private String mLang;

	private SQLiteDatabase mDataBase;

	public ProfileProvider(SQLiteDatabase dataBase, String lang) {
		mDataBase = dataBase;
		mLang = lang;
	}

	/**
	 * Returns the new row ID, or -1 if the insert fails; the key is not set on the Profile that
	 * was passed in.
	 */
	public long insert(Profile profile) {
		ContentValues profileValues = buildContentValuesFromProfile(profile);
		return mDataBase.insert("Profiles", null, profileValues);
	}

	/**
	 * Finds the row by profile.getId() and returns the number of rows changed, 0 when none match.
	 * String.valueOf turns a null id into the text "null".
	 */
	public int update(Profile profile) {
		ContentValues profileValues = buildContentValuesFromProfile(profile);
		return mDataBase.update("Profiles", profileValues, "_id = ?", new String[] { String.valueOf(profile.getId()) });

	}

	/**
	 * A null where clause removes every row; returns the count.
	 */
	public int deleteAll() {
		return mDataBase.delete("Profiles", null, null);
	}

	/**
	 * Deletes by key; the number of rows affected is not returned.
	 */
	public void delete(Integer id) {
		mDataBase.delete("Profiles", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns null when no row matches.
	 */
	public Profile select(Integer id) {
		Cursor cursor = mDataBase.query("Profiles", null, "_id = ?", new String[] { String.valueOf(id) }, null, null, "_id");
		Profile profile = null;
		if (cursor.moveToFirst()) {
			profile = buildProfileFromCursor(cursor);
		}
		cursor.close();
		return profile;
	}

	/**
	 * Returns every profile in ascending _id order, or an empty list when the table is empty.
	 */
	public ArrayList<Profile> selectAllProfiles() {
		Cursor cursor = mDataBase.query("Profiles", null, null, null, null, null, "_id");
		ArrayList<Profile> arrayList = new ArrayList<Profile>();
		if (cursor.moveToFirst()) {

			do {
				Profile profile = buildProfileFromCursor(cursor);
				arrayList.add(profile);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Reads each column by name, so the names must match those in buildContentValuesFromProfile
	 * plus _id; numbers come back through getInt.
	 */
	private Profile buildProfileFromCursor(Cursor cursor) {

		Profile profile = new Profile();
		profile.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		profile.setCardKey(cursor.getString(cursor.getColumnIndex("card_key")));
		profile.setDatecheck(cursor.getString(cursor.getColumnIndex("datecheck")));
		profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
		profile.setSecondName(cursor.getString(cursor.getColumnIndex("secondname")));
		profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
		profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		profile.setExpositionId(cursor.getInt(cursor.getColumnIndex("exposition_id")));
		profile.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
		profile.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobile_phone")));
		profile.setCity(cursor.getString(cursor.getColumnIndex("city")));
		profile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		profile.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		profile.setPost(cursor.getString(cursor.getColumnIndex("post")));
		profile.setEmailBiz(cursor.getString(cursor.getColumnIndex("email_biz")));
		profile.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

		return profile;
	}

	private ContentValues buildContentValuesFromProfile(Profile profile) {
		ContentValues cv = new ContentValues();
		cv.put("card_key", profile.getCardKey());
		cv.put("datecheck", profile.getDatecheck());
		cv.put("firstname", profile.getFirstName());
		cv.put("secondname", profile.getSecondName());
		cv.put("lastname", profile.getLastName());
		cv.put("email", profile.getEmail());
		cv.put("exposition_id", profile.getExpositionId());
		cv.put("website", profile.getWebsite());
		cv.put("mobile_phone", profile.getMobilePhone());
		cv.put("city", profile.getCity());
		cv.put("company", profile.getCompany());
		cv.put("phone", profile.getPhone());
		cv.put("post", profile.getPost());
		cv.put("email_biz", profile.getEmailBiz());
		cv.put("language", profile.getLanguage());

		return cv;
	}

}
