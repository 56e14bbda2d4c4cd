/*
 * Stores Broadcast objects in the Broadcasts table and looks them up by exposition, by page link
 * or by internal id, and can also check whether an exposition has any. Writes turn a Broadcast
 * into column values through buildContentValuesFromBroadcast, and reads rebuild it through
 * buildBroadcastFromCursor, so the two must name the same columns. Each query method closes its
 * cursor before returning. Every Broadcast built carries the language passed to the constructor.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BroadcastProvider
{
    private SQLiteDatabase mDataBase;
    private String mLang;

    public BroadcastProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Writes through SQLiteDatabase.replace and returns the row id, or -1 on error.
     */
    public long replace(Broadcast broadcast)
    {
        ContentValues args = buildContentValuesFromBroadcast(broadcast);
        return mDataBase.replace("Broadcasts", null, args);
    }

    /**
     * Inserts under the REPLACE conflict rule, so a row clashing on _id or another unique key is
     * deleted first; returns the row id, or -1 on error.
     */
    public long insertOrReplace(Broadcast broadcast)
    {
        ContentValues args = buildContentValuesFromBroadcast(broadcast);
        return mDataBase.insertWithOnConflict("Broadcasts", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A null where clause matches every row; returns how many were deleted.
     */
    public int deleteAll()
    {
        return mDataBase.delete("Broadcasts", null, null);
    }

    public void deleteById(int id)
    {
        mDataBase.delete("Broadcasts", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Counts matching rows with one count(*) query and reads column 0; a count of zero, or no
     * result row, gives false. The alias cnt names the table, not the count, so the value is read
     * by position.
     */
    public boolean hasBroadcasts(long expositionId)
    {
        Cursor c = mDataBase.rawQuery("select count(*) from Broadcasts as cnt " +
                "where exposition_id =?", new String[]{String.valueOf(expositionId)});

        boolean has = false;
        if (c.moveToFirst())
        {
            int cnt = c.getInt(0);
            has = cnt > 0;
        }

        c.close();
        return has;
    }

    /**
     * Returns one exposition's broadcasts sorted by ordering ascending, with ties broken by
     * highest _id first: orderings 1, 1, 2 on ids 5, 9, 3 come back as 9, 5, 3. An empty list
     * means there are none.
     */
    public ArrayList<Broadcast> selectByExpositionId(long expositionId)
    {
        Cursor cursor = mDataBase.query("Broadcasts", null,
                "exposition_id = ?", new String[]{String.valueOf(expositionId)},
                null, null, "ordering ASC,_id DESC");

        ArrayList<Broadcast> res = new ArrayList<>();
        if (cursor.moveToFirst())
        {
            do
            {
                res.add(buildBroadcastFromCursor(cursor));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return res;
    }

    /**
     * Returns the lowest-_id row with this page link, or null. String.valueOf turns a null
     * argument into the text "null", so a null page link matches only rows holding that literal
     * text, never rows whose page_link is SQL NULL.
     */
    public Broadcast selectByPageLink(String pl)
    {
        Cursor cursor = mDataBase.query("Broadcasts", null,
                "page_link = ?", new String[]{String.valueOf(pl)},
                null, null, "_id");

        Broadcast result;
        if (cursor.moveToFirst())
        {
            result = buildBroadcastFromCursor(cursor);
        }
        else
        {
            cursor.close();
            return null;
        }

        cursor.close();
        return result;
    }

    /**
     * Returns the broadcast with this _id, or null, after closing the cursor, when no row exists.
     */
    public Broadcast selectByInternal(long internalId)
    {
        Cursor cursor = mDataBase.query("Broadcasts", null,
                "_id = ?", new String[]{String.valueOf(internalId)},
                null, null, "_id");

        Broadcast result;
        if (cursor.moveToFirst())
        {
            result = buildBroadcastFromCursor(cursor);
        }
        else
        {
            cursor.close();
            return null;
        }

        cursor.close();
        return result;
    }

    //Функция возвращает событие из полученной строки таблицы
    private Broadcast buildBroadcastFromCursor(Cursor cursor)
    {
        int internalId = cursor.getInt(cursor.getColumnIndex("_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
        String nameLang3 = cursor.getString(cursor.getColumnIndex("name_lang3"));

        String link = cursor.getString(cursor.getColumnIndex("link"));
        String linkEn = cursor.getString(cursor.getColumnIndex("link_en"));
        String linkLang3 = cursor.getString(cursor.getColumnIndex("link_lang3"));

        // dt_start and dt_end are read as long and autoboxed into the Long parameters of
        // setDateStart and setDateEnd, so they come back as the same numbers getDateStart and
        // getDateEnd wrote.
        long dateStart = cursor.getLong(cursor.getColumnIndex("dt_start"));
        long dateEnd = cursor.getLong(cursor.getColumnIndex("dt_end"));
        int order = cursor.getInt(cursor.getColumnIndex("ordering"));
        String pl = cursor.getString(cursor.getColumnIndex("page_link"));

        Broadcast broadcast = new Broadcast(mLang, internalId);
        broadcast.setExpositionId(expositionId);
        broadcast.setName(name);
        broadcast.setNameEn(nameEn);
        broadcast.setNameLang3(nameLang3);
        broadcast.setLink(link);
        broadcast.setLinkEn(linkEn);
        broadcast.setLinkLang3(linkLang3);
        broadcast.setDateStart(dateStart);
        broadcast.setDateEnd(dateEnd);
        broadcast.setOrder(order);
        broadcast.setPageLink(pl);

        broadcast.activate();
        return broadcast;
    }

    //Функция создает ContentValues для таблицы событий
    private ContentValues buildContentValuesFromBroadcast(Broadcast broadcast)
    {
        ContentValues args = new ContentValues();

        // An id of 0 or below, like Clear's -1, leaves _id out, so the table's own definition
        // decides the key of a new row.
        if (broadcast.getId() > 0)
            args.put("_id", broadcast.getId());

        args.put("exposition_id", broadcast.getExpositionId());
        args.put("name", broadcast.getName());
        args.put("name_en", broadcast.getNameEn());
        args.put("name_lang3", broadcast.getNameLang3());

        args.put("link", broadcast.getLink());
        args.put("link_en", broadcast.getLinkEn());
        args.put("link_lang3", broadcast.getLinkLang3());

        args.put("dt_start", broadcast.getDateStart());
        args.put("dt_end", broadcast.getDateEnd());
        args.put("ordering", broadcast.getOrder());
        args.put("page_link", broadcast.getPageLink());

        return args;
    }
}
