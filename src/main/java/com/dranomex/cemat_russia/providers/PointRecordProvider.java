/*
 * Maps PointRecord objects to and from rows of the PointRecords table in a caller-supplied
 * SQLiteDatabase. buildContentValuesFromPointRecord turns an object into column values for replace
 * and insertOrReplace. buildPointRecordFromCursor turns the current cursor row back into an object
 * for the select methods. Both helpers must use the same column names, and each query method
 * closes its cursor before it returns.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PointRecordProvider {

	private String mLang;

	private SQLiteDatabase mDataBase;

	public PointRecordProvider(SQLiteDatabase dataBase, String lang) {
		mDataBase = dataBase;
		mLang = lang;
	}

	/**
	 * Replaces any row that conflicts with the new values; returns the new row ID, or -1 on error.
	 */
	public long replace(PointRecord pointrecord) {
		ContentValues pointrecordValues = buildContentValuesFromPointRecord(pointrecord);
		return mDataBase.replace("PointRecords", null, pointrecordValues);

	}

	public long insertOrReplace(PointRecord pointrecord) {
		ContentValues pointrecordValues = buildContentValuesFromPointRecord(pointrecord);
		return mDataBase.insertWithOnConflict("PointRecords", null, pointrecordValues,
				SQLiteDatabase.CONFLICT_REPLACE);

	}

	/**
	 * A null where clause deletes every row and returns how many were removed.
	 */
	public int deleteAll() {
		return mDataBase.delete("PointRecords", null, null);
	}

	/**
	 * The delete count is thrown away, so a missing id goes unnoticed.
	 */
	public void deleteById(int id) {
		mDataBase.delete("PointRecords", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns all rows for one exposition in ascending _id order, or an empty list, never null,
	 * when none match.
	 */
	public ArrayList<PointRecord> selectByExpositionId(long expositionId) {
		Cursor cursor = mDataBase.query("PointRecords", null, "exposition_id = ?", new String[] { String.valueOf(expositionId) }, null,
				null, "_id ASC");
		ArrayList<PointRecord> arrayList = new ArrayList<PointRecord>();
		if (cursor.moveToFirst()) {

			do {
				PointRecord pointrecord = buildPointRecordFromCursor(cursor);
				arrayList.add(pointrecord);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public PointRecord selectByInternal(long id) {
		Cursor cursor = mDataBase.query("PointRecords", null, "_id = ?", new String[] { String.valueOf(id) }, null, null, "_id ASC");
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		PointRecord pointrecord = buildPointRecordFromCursor(cursor);
		cursor.close();
		return pointrecord;
	}

	/**
	 * Numbers are read with getInt and then boxed, so every Integer field of the result is
	 * non-null.
	 */
	private PointRecord buildPointRecordFromCursor(Cursor cursor) {

		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String cartGuid = cursor.getString(cursor.getColumnIndex("cart_guid"));
		int points = cursor.getInt(cursor.getColumnIndex("points"));
		int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
		int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		String created = cursor.getString(cursor.getColumnIndex("created"));
		int userId = cursor.getInt(cursor.getColumnIndex("user_id"));

		PointRecord pointrecord = new PointRecord();
		pointrecord.setId(id);
		pointrecord.setCartGuid(cartGuid);
		pointrecord.setPoints(points);
		pointrecord.setExpositionId(expositionId);
		pointrecord.setTypeId(typeId);
		pointrecord.setDescription(description);
		pointrecord.setCreated(created);
		pointrecord.setUserId(userId);

		return pointrecord;
	}

	private ContentValues buildContentValuesFromPointRecord(PointRecord pointrecord) {
		ContentValues cv = new ContentValues();
		// A null id or an id of 0 or less leaves _id unset so the database
		// assigns one.
		Integer id = pointrecord.getId();
		if (id != null && id > 0)
			cv.put("_id", id);
		cv.put("cart_guid", pointrecord.getCartGuid());
		// A null Integer field is put as null and so is stored as SQL NULL.
		cv.put("points", pointrecord.getPoints());
		cv.put("exposition_id", pointrecord.getExpositionId());
		cv.put("type_id", pointrecord.getTypeId());
		cv.put("description", pointrecord.getDescription());
		cv.put("created", pointrecord.getCreated());
		cv.put("user_id", pointrecord.getUserId());

		return cv;
	}

}
