/*
 * Stores VisitorAval answers in the "VisitorAvals" SQLite table through a database handle the
 * caller owns. Every write converts the object with buildContentValuesFromVisitorAvals, and every
 * read builds objects with buildVisitorAvalFromCursor.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class VisitorAvalProvider
{
    private SQLiteDatabase mDataBase;
    private String mLang;

    public VisitorAvalProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one. The
     * result is the new row id, or -1 on error.
     */
    public long insertOrReplace(VisitorAval visitorAval) throws SQLException
    {
        ContentValues cv = buildContentValuesFromVisitorAvals(visitorAval);
        return mDataBase.insertWithOnConflict("VisitorAvals", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches on _id, so an object whose id is still -1 updates no row and 0 is returned.
     */
    public int update(VisitorAval visitorAval)
    {
        ContentValues cv = buildContentValuesFromVisitorAvals(visitorAval);
        return mDataBase.update("VisitorAvals", cv, "_id" + " = ?", new String[]{String.valueOf(visitorAval.getId())});
    }

    /**
     * SQLiteDatabase.replace also inserts with conflict replacement, but it catches an
     * SQLException and returns -1 instead of throwing it.
     */
    public long replace(VisitorAval visitorAval)
    {
        ContentValues cv = buildContentValuesFromVisitorAvals(visitorAval);
        long res = mDataBase.replace("VisitorAvals", null, cv);
        return res;
    }

    public int deleteAll()
    {
        return mDataBase.delete("VisitorAvals", null, null);
    }

    public void delete(long id)
    {
        mDataBase.delete("VisitorAvals", "_id" + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * If several rows share this cart and anket pair, the one with the lowest _id is returned. The
     * result is null when none match.
     */
    public VisitorAval select(long cartId, long anketId)
    {
        Cursor cursor = mDataBase.query("VisitorAvals", null, "cart_id" + " = ? AND "  + "anket_id" + " = ?",
                new String[]{String.valueOf(cartId), String.valueOf(anketId)}, null, null, "_id");

        VisitorAval visitorAval = null;

        if (cursor.moveToFirst())
        {
            visitorAval = buildVisitorAvalFromCursor(cursor);
        }

        cursor.close();

        return visitorAval;
    }

    /**
     * Keyed by anket id. Rows are read in descending _id order and a later put overwrites an
     * earlier one, so among duplicates the lowest _id is kept; for example, _id 9 is put first and
     * then replaced by _id 4.
     */
    public HashMap<Long, VisitorAval> selectByCartId(long cartId)
    {
        Cursor cursor = mDataBase.query("VisitorAvals", null, "cart_id" + " = ? ",
                new String[]{String.valueOf(cartId)}, null, null, "_id" + " DESC");

        HashMap<Long, VisitorAval> visitorAvals = new HashMap<Long, VisitorAval>();
        VisitorAval visitorAval;

        if (cursor.moveToFirst())
        {
            do
            {
                visitorAval = buildVisitorAvalFromCursor(cursor);
                visitorAvals.put(visitorAval.getAnketId(), visitorAval);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return visitorAvals;
    }

    /**
     * getString returns null for a NULL value or value_other, and the VisitorAval constructor
     * keeps that null.
     */
    private VisitorAval buildVisitorAvalFromCursor(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long cartId = cursor.getLong(cursor.getColumnIndex("cart_id"));
        long anketId = cursor.getLong(cursor.getColumnIndex("anket_id"));
        String value = cursor.getString(cursor.getColumnIndex("value"));
        String valueOther = cursor.getString(cursor.getColumnIndex("value_other"));

        VisitorAval visitorAval = new VisitorAval(id, cartId, anketId, value, valueOther);
        visitorAval.activate();

        return visitorAval;
    }

    private ContentValues buildContentValuesFromVisitorAvals(VisitorAval visitorAval)
    {
        ContentValues cv = new ContentValues();
        // A negative id means the row is new and the id is assigned by the database
        if (visitorAval.getId() != null && visitorAval.getId() >= 0)
        {
            cv.put("_id", visitorAval.getId());
        }
        // These columns are written on every insert, update and replace, including values that are
        // still at their Clear defaults.
        cv.put("cart_id", visitorAval.getCartId());
        cv.put("anket_id", visitorAval.getAnketId());
        cv.put("value", visitorAval.getValue());
        cv.put("value_other", visitorAval.getValueOther());
        return cv;
    }
}
