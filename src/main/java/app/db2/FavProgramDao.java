/*
 * Stores FavProgram objects in the FavPrograms table of the SQLiteDatabase it is given. toValues
 * and fromCursor map object fields to column names and back. insert and save both write through
 * toValues, and remove deletes by expo and program id. The two finders read rows ordered by server
 * id descending, and each closes its cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class FavProgramDao {
	private SQLiteDatabase db;
	@SuppressWarnings("unused")
	private String dbName;
	
	public FavProgramDao(SQLiteDatabase db, String dbName) {
		this.db = db;
		this.dbName = dbName;
	}

	private ContentValues toValues(FavProgram favProgram) {
		ContentValues values = new ContentValues();
		// A localId of 0 or -1 leaves _id out of the values, so an object that was never loaded
		// sends no row id.
		if (favProgram.getLocalId() > 0)
			values.put("_id", Long.valueOf(favProgram.getLocalId()));
		values.put("id", Long.valueOf(favProgram.getId()));
		values.put("expo_id", Long.valueOf(favProgram.getExpoId()));
		values.put("expo_program_id", Long.valueOf(favProgram.getProgramId()));
		values.put("trash", Integer.valueOf(favProgram.isTrash() ? 1 : 0));
		return values;
	}
	
	private FavProgram fromCursor(Cursor cursor) {
		int localId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_id"));
		long programId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_program_id"));
		int trash = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
		FavProgram fav = new FavProgram();
		fav.setLocalId(localId);
		fav.setId(id);
		fav.setExpoId(expoId);
		fav.setProgramId(programId);
		// Only a stored 1 reads back as trashed, matching the 1 or 0 that toValues writes.
		fav.setTrash(trash == 1);
		return fav;
	}

	public void remove(long expoId, long programId) {
		String where = "expo_id = ? AND expo_program_id = ?";
		String[] args = {String.valueOf(expoId), String.valueOf(programId)};
		// Every row with this expo and program pair is deleted, trashed or not.
		db.delete("FavPrograms", where, args);
	}

	public HashSet findProgramIds(long expoId) {
		String where = "expo_id = ?";
		String[] args = {String.valueOf(expoId)};
		Cursor cursor = db.query("FavPrograms", new String[]{"expo_program_id"}, where, args, null, null, "id DESC");

		// The set drops repeated program ids and has no order, so the id DESC sort does not carry
		// into the result.
		HashSet favIds = new HashSet();
		if (cursor.moveToFirst())
			do {
				favIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("expo_program_id")));
			} while (cursor.moveToNext());

		cursor.close();
		return favIds;
	}

	public long insert(FavProgram favProgram) {
		ContentValues values = toValues(favProgram);
		return db.insertWithOnConflict("FavPrograms", null, values, 5);
	}

	public long save(FavProgram favProgram) {
		ContentValues values = toValues(favProgram);
		// replace inserts the row after removing any row that clashes on a unique key, and returns
		// the new row id or -1 on error.
		return db.replace("FavPrograms", null, values);
	}

	public ArrayList findAll() {
		Cursor cursor = db.query("FavPrograms", null, null, null, null, null, "id DESC");
		ArrayList list = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				FavProgram favProgram = fromCursor(cursor);
				list.add(favProgram);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
}
