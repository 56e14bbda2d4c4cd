/*
 * Stores and loads CodeUserProfile objects in the CodeUserProfiles table of an SQLite database
 * passed in by the caller. A profile is found either by its internal _id or by the pair of code
 * and expo_id. Both lookups map the first matching row through one cursor mapper and return null
 * when nothing matches. Writes go through one builder that saves the raw message plus full name,
 * post, company, search text and visitor status.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CodeUserProfileProvider {
	private SQLiteDatabase mDataBase;
	private String mLang;

	public CodeUserProfileProvider(SQLiteDatabase dataBase, String lang) {
		mDataBase = dataBase;
		mLang = lang;
	}

	public long replace(CodeUserProfile item) {
		ContentValues values = buildContentValuesFromCodeUserProfile(item);
		return mDataBase.replace("CodeUserProfiles", null, values);
	}

	public long insertOrReplace(CodeUserProfile item) {
		ContentValues values = buildContentValuesFromCodeUserProfile(item);
		return mDataBase.insertWithOnConflict("CodeUserProfiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int deleteAll() {
		return mDataBase.delete("CodeUserProfiles", null, null);
	}

	public void deleteByInternalId(int internalId) {
		mDataBase.delete("CodeUserProfiles", "_id" + " = ?", new String[]{String.valueOf(internalId)});
	}

	/**
	 * Removes every row with this code and exposition, whatever its _id.
	 */
	public void delete(String code, int expoId) {
		mDataBase.delete("CodeUserProfiles",
				"code" + " = ? AND " + "expo_id" + " = ?",
				new String[]{String.valueOf(code), String.valueOf(expoId)});
	}

	public CodeUserProfile selectByInternal(long id) {
		Cursor dataCursor = mDataBase.query("CodeUserProfiles", null,
				"_id" + " = ?",
				new String[]{String.valueOf(id)}, null, null, "_id");
		if (dataCursor.moveToFirst() == false) {
			dataCursor.close();
			return null;
		}
		CodeUserProfile item = buildCodeUserProfileFromCursor(dataCursor);
		dataCursor.close();
		return item;
	}

	/**
	 * If several rows share the code and exposition, the one with the lowest _id is returned.
	 */
	public CodeUserProfile select(String code, int expoId) {
		Cursor dataCursor = mDataBase.query("CodeUserProfiles", null,
				"code" + " = ? AND " + "expo_id" + " = ?",
				new String[]{String.valueOf(code), String.valueOf(expoId)}, null, null, "_id");
		if (dataCursor.moveToFirst() == false) {
			dataCursor.close();
			return null;
		}
		CodeUserProfile item = buildCodeUserProfileFromCursor(dataCursor);
		dataCursor.close();
		return item;
	}

	/**
	 * Country, website, email2 and avatar are not columns here, so they stay null until
	 * calcValues() is called on the result.
	 */
	private CodeUserProfile buildCodeUserProfileFromCursor(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		int expoId = cursor.getInt(cursor.getColumnIndex("expo_id"));
		String code = cursor.getString(cursor.getColumnIndex("code"));
		String message = cursor.getString(cursor.getColumnIndex("message"));
		// Boxed from getInt, so the loaded profile's status is never null.
		Integer statusId = cursor.getInt(cursor.getColumnIndex("visitor_status_id"));

		CodeUserProfile item = new CodeUserProfile(id);
		item.setExpositionId(expoId);
		item.setCode(code);
		item.setMessage(message);
		item.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
		item.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		item.setPost(cursor.getString(cursor.getColumnIndex("post")));
		item.setSearchText(cursor.getString(cursor.getColumnIndex("search_text")));
		item.setVisitorStatusId(statusId);
		return item;
	}

	private ContentValues buildContentValuesFromCodeUserProfile(CodeUserProfile item) {
		ContentValues values = new ContentValues();
		// Ids of zero or below are left out so that SQLite assigns a new _id; a positive id is
		// written as given.
		if (item.getId() > 0) values.put("_id", item.getId());
		values.put("expo_id", item.getExpositionId());
		values.put("code", item.getCode());
		values.put("message", item.getMessage());
		values.put("search_text", item.getSearchText());
		values.put("full_name", item.getFullName());
		values.put("post", item.getPost());
		values.put("company", item.getCompany());
		values.put("search_text", item.getSearchText());
		values.put("visitor_status_id", item.getVisitorStatusId());
		return values;
	}
}
