/*
 * Maps AddVisit objects to and from rows of the AddVisits table through the given SQLiteDatabase.
 * Writes copy all seven fields, including _id, into ContentValues. Reads walk a cursor ordered by
 * _id and rebuild one AddVisit per row with every field set.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AddVisitProvider {
    private SQLiteDatabase mDataBase;
    public AddVisitProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }
    /**
     * Returns the new row id, or -1 on failure. A null id puts NULL into _id rather than leaving
     * the column out.
     */
    public long insert(AddVisit addMessage) {
        ContentValues cv = buildContentValuesFromAddVisit(addMessage);
        return mDataBase.insert("AddVisits", null, cv);
    }

    /**
     * INSERT OR REPLACE deletes any row that clashes with this one on a unique or primary key
     * column, then inserts this one. It returns the row id, or -1 on failure.
     */
    public long replace(AddVisit addMessage) {
        ContentValues cv = buildContentValuesFromAddVisit(addMessage);
        return mDataBase.replace("AddVisits", null, cv);
    }

    public int deleteAll() {
        return mDataBase.delete("AddVisits", null, null);
    }
    /**
     * Matches on _id, the same column selectAll sorts by, and returns how many rows were deleted,
     * which is 0 when none matched.
     */
    public int deleteById(int id) {
        return mDataBase.delete("AddVisits", "_id = ?", new String[]{String.valueOf(id) });
    }

    public ArrayList<AddVisit> selectAll() {
        Cursor cursor = mDataBase.query("AddVisits", null, 	null, null, null, null, "_id");
        ArrayList<AddVisit> addMessages = new ArrayList<AddVisit>();
        if (cursor.moveToFirst()) {
            do {
                AddVisit addMessage = buildAddVisitFromCursor(cursor);
                addMessages.add(addMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return addMessages;
    }
    private AddVisit buildAddVisitFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_id"));
        String cardKey = c.getString(c.getColumnIndex("cardkey"));
        String datecheck = c.getString(c.getColumnIndex("datecheck"));
        // The three ids are read with getInt and widened to long before they go into the Long
        // setters.
        long expoId = c.getInt(c.getColumnIndex("expoId"));
        long compId = c.getInt(c.getColumnIndex("compId"));
        long standId = c.getInt(c.getColumnIndex("standId"));
        String items = c.getString(c.getColumnIndex("items"));

        AddVisit addMessage = new AddVisit();
        addMessage.setId(id);
        addMessage.setCardKey(cardKey);
        addMessage.setDateCheck(datecheck);
        addMessage.setExpositionId(expoId);
        addMessage.setCompId(compId);
        addMessage.setStandId(standId);
        addMessage.setItems(items);
        return addMessage;
    }

    private ContentValues buildContentValuesFromAddVisit(AddVisit addMessage) {
        ContentValues values = new ContentValues();
        values.put("_id", addMessage.getId());
        values.put("cardkey", addMessage.getCardKey());
        values.put("datecheck", addMessage.getDateCheck());
        values.put("expoId", addMessage.getExpositionId());
        values.put("compId", addMessage.getCompId());
        values.put("standId", addMessage.getStandId());
        values.put("items", addMessage.getItems());
        return values;
    }

}
