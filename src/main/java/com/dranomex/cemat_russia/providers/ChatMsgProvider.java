/*
 * Reads and writes ChatMsg rows in the ChatMsg table of an SQLite database passed in by the
 * caller. Write methods turn a ChatMsg into ContentValues through one builder and differ only in
 * how a conflict is handled. Read methods run a query, map each row through one cursor mapper and
 * close the cursor before returning. Messages are grouped by their expoId column, and the read
 * column marks whether a message has been seen.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ChatMsgProvider {
	private SQLiteDatabase mDataBase;
	private String mLang;

	public ChatMsgProvider(SQLiteDatabase dataBase, String lang)
	{
		mDataBase = dataBase;
		mLang = lang;
	}

	/**
	 * Like insertOrReplace, a row with a conflicting key is deleted and the new one inserted; the
	 * returned row id is -1 on failure.
	 */
	public long replace(ChatMsg item)
    {
		ContentValues values = buildContentValuesFromChatMsg(item);
		return mDataBase.replace("ChatMsg", null, values);
	}

	public long insertOrReplace(ChatMsg item)
    {
        ContentValues values = buildContentValuesFromChatMsg(item);
        return mDataBase.insertWithOnConflict("ChatMsg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

	/**
	 * With CONFLICT_IGNORE an existing row with the same key is left as it is instead of being
	 * overwritten.
	 */
	public long insert(ChatMsg item)
    {
		ContentValues values = buildContentValuesFromChatMsg(item);
		return mDataBase.insertWithOnConflict("ChatMsg", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int deleteAll()
    {
        return mDataBase.delete("ChatMsg", null, null);
    }

	public void deleteById(int id) {
		mDataBase.delete("ChatMsg", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Counts the matching rows and reports whether there is at least one; an empty cursor also
	 * yields false.
	 */
	public boolean hasChatMsgForExposition(long expoId) {
	 	String query = "select count(*) from " + "ChatMsg" + " as cnt where " + "expoId" + "= ?";
	 	Cursor mCursor = mDataBase.rawQuery(query,new String[] { String.valueOf(expoId) });
		boolean result = false;
		if (mCursor.moveToFirst()) result = mCursor.getInt(0) > 0;

	 	mCursor.close();
	 	return result;
	}

	/**
	 * Newest first, by descending _id; returns an empty list when the exposition has no messages.
	 */
	public ArrayList<ChatMsg> selectByExpoId(long expoId) {
		ArrayList<ChatMsg> result = new ArrayList<ChatMsg>();

		Cursor dataCursor = mDataBase.query(
				"ChatMsg", null,
				"expoId" + " = ?",
				new String[] { String.valueOf(expoId) }, null, null, "_id" + " DESC");

		if (dataCursor.moveToFirst()) {
			do {
				ChatMsg item = buildChatMsgFromCursor(dataCursor);
				result.add(item);
			} while (dataCursor.moveToNext());
		}

		dataCursor.close();

		return result;
	}

	/**
	 * Marks every message of the exposition as read and returns how many rows were updated.
	 */
	public int setReadNotifications(Long expoId) {
        ContentValues values = new ContentValues();

        values.put("read","1");
		return mDataBase.update(
				"ChatMsg",
				values,
				"expoId" + " = ?",
				new String[] { String.valueOf(expoId) });
	}

	/**
	 * Counts the exposition's messages whose read value is not 1; in SQL a NULL read compares as
	 * unknown, so such rows are not counted.
	 */
	public int selectUnreadNotificationsCount(Long expoId) {
		String query = "select count(*) from " + "ChatMsg" + " as cnt where " + "expoId" + " = " + expoId + " AND " +  "read" + " != 1";
		Cursor mCursor = mDataBase.rawQuery(query, null);
		int count = 0;
		if (mCursor.moveToFirst()) count = mCursor.getInt(0);

		mCursor.close();
		return count;
	}

	/**
	 * Covers all expositions, oldest first by ascending _id.
	 */
	public ArrayList<ChatMsg> selectUnreadNotifications() {
		ArrayList<ChatMsg> result = new ArrayList<ChatMsg>();

		Cursor dataCursor = mDataBase.query(
				"ChatMsg", null,
				"read" + " != ?",
				new String[] { String.valueOf(1) }, null, null, "_id");

		if (dataCursor.moveToFirst()) {
			do {
				ChatMsg item = buildChatMsgFromCursor(dataCursor);
				result.add(item);
			} while (dataCursor.moveToNext());
		}

		dataCursor.close();

		return result;
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public ChatMsg selectByInternal(long id) {
		Cursor dataCursor = mDataBase.query("ChatMsg", null,
				"_id" + " = ?",
				new String[] { String.valueOf(id) }, null, null, "_id");
		if (dataCursor.moveToFirst() == false) {
			dataCursor.close();
			return null;
		}
		ChatMsg item = buildChatMsgFromCursor(dataCursor);
		dataCursor.close();
		return item;
	}

	/**
	 * Reads each column by name; the avatar comes from the column named "avagar", the same name
	 * the writer uses.
	 */
	private ChatMsg buildChatMsgFromCursor(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expoId"));
        long fromUser = cursor.getLong(cursor.getColumnIndex("fromUser"));
		long toUser = cursor.getLong(cursor.getColumnIndex("toUser"));
		String sSearchText = cursor.getString(cursor.getColumnIndex("message"));
		long sent = cursor.getLong(cursor.getColumnIndex("sent"));
		long read = cursor.getLong(cursor.getColumnIndex("read"));
		String sLastName = cursor.getString(cursor.getColumnIndex("lastname"));
		String sFirstName = cursor.getString(cursor.getColumnIndex("firstname"));
		String sSecondName = cursor.getString(cursor.getColumnIndex("secondname"));
		String sCompany = cursor.getString(cursor.getColumnIndex("company"));
		String sPost = cursor.getString(cursor.getColumnIndex("post"));
		String sAvatar = cursor.getString(cursor.getColumnIndex("avagar"));


		ChatMsg item = new ChatMsg(_id);
		item.setExpoId(expoId);
        item.setFromUser(fromUser);
        item.setToUser(toUser);
        item.setMessage(sSearchText);
        item.setSent(sent);
		item.setRead(read);
		item.setLastname(sLastName);
		item.setFirstname(sFirstName);
		item.setSecondname(sSecondName);
		item.setCompany(sCompany);
		item.setPost(sPost);
		item.setAvatar(sAvatar);
        return item;
    }

	private ContentValues buildContentValuesFromChatMsg(ChatMsg item) {
		ContentValues values = new ContentValues();
        // A new message (id -1 after Clear(), or 0) gets its _id from SQLite.
        if (item.getId() >  0) values.put("_id", item.getId());
		values.put("expoId", item.getExpoId());
		values.put("fromUser", item.getFromUser());
		values.put("toUser", item.getToUser());
		values.put("message", item.getMessage());
		values.put("sent", item.getSent());
		values.put("read", item.getRead());
		values.put("lastname", item.getLastname());
		values.put("firstname", item.getFirstname());
		values.put("secondname", item.getSecondname());
		values.put("company", item.getCompany());
		values.put("post", item.getPost());
		// Same column name as read in buildChatMsgFromCursor, so both sides must change together.
		values.put("avagar", item.getAvatar());
		return values;
	}
}
