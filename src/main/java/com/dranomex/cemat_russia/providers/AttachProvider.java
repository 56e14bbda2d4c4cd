/*
 * Stores Attach objects in the Attaches table and reads them back, either all attachments of one
 * parent record or a single one by internal id. buildContentValuesFromAttach and
 * buildAttachFromCursor are the two halves of the column mapping. Each reader hands its cursor
 * rows to buildAttachFromCursor and closes the cursor before returning. Every Attach it builds
 * carries the language given to the constructor.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AttachProvider
{
    private SQLiteDatabase mDataBase;
    private String mLang;

    public AttachProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Writes the row through SQLiteDatabase.replace and returns the row id, or -1 on error.
     */
    public long replace(Attach attach)
    {
        ContentValues args = buildContentValuesFromAttach(attach);
        return mDataBase.replace("Attaches", null, args);
    }

    /**
     * Inserts under the REPLACE conflict rule, so a row with the same _id or other unique key is
     * replaced; returns the row id, or -1 on error.
     */
    public long insertOrReplace(Attach attach)
    {
        ContentValues args = buildContentValuesFromAttach(attach);
        return mDataBase.insertWithOnConflict("Attaches", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll()
    {
        return mDataBase.delete("Attaches", null, null);
    }

    /**
     * Removes the rows whose _id equals the argument; the count of deleted rows is not returned.
     */
    public void deleteByInternalId(int internalId)
    {
        mDataBase.delete("Attaches", "_id = ?", new String[]{String.valueOf(internalId)});
    }

    /**
     * Returns every attachment whose item_id matches, highest _id first, or an empty list when
     * none match; the do-while runs only after moveToFirst confirms a row exists.
     */
    public ArrayList<Attach> selectByItemId(long itemId)
    {
        Cursor cursor = mDataBase.query("Attaches", null,
                "item_id = ?", new String[]{String.valueOf(itemId)},
                null, null, "_id DESC");

        ArrayList<Attach> res = new ArrayList<>();
        if (cursor.moveToFirst())
        {
            do
            {
                res.add(buildAttachFromCursor(cursor));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return res;
    }

    /**
     * Returns the attachment with this _id, or null, after closing the cursor, when no row exists.
     */
    public Attach selectByInternal(long internalId)
    {
        Cursor cursor = mDataBase.query("Attaches", null,
                "_id = ?", new String[]{String.valueOf(internalId)},
                null, null, "_id");

        Attach result;
        if (cursor.moveToFirst())
        {
            result = buildAttachFromCursor(cursor);
        }
        else
        {
            cursor.close();
            return null;
        }

        cursor.close();
        return result;
    }

    //Функция возвращает аттач из полученной строки таблицы с аттачами
    private Attach buildAttachFromCursor(Cursor cursor)
    {
        // _id is read as an int and widened to long by the Attach constructor.
        int internalId = cursor.getInt(cursor.getColumnIndex("_id"));
        long itemInternalId = cursor.getLong(cursor.getColumnIndex("item_id"));
        String filename = cursor.getString(cursor.getColumnIndex("filename"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndex("title_lang3"));
        int hits = cursor.getInt(cursor.getColumnIndex("hits"));
        int sizeKb = cursor.getInt(cursor.getColumnIndex("size_kb"));

        Attach attach = new Attach(mLang, internalId);
        attach.setItemId(itemInternalId);
        attach.setFilename(filename);
        attach.setLink(link);
        attach.setTitle(title);
        attach.setTitleEn(titleEn);
        attach.setTitleLang3(titleLang3);
        attach.setHits(hits);
        attach.setSizeKb(sizeKb);

        attach.activate();
        return attach;
    }

    //Функция создает ContentValues для таблицы аттачей
    private ContentValues buildContentValuesFromAttach(Attach attach)
    {
        ContentValues args = new ContentValues();

        // An id of 0 or below, such as the -1 that Clear sets, leaves _id out of the values, so
        // the table's own definition decides the key of a new row.
        if (attach.getId() > 0)
            args.put("_id", attach.getId());

        args.put("item_id", attach.getItemId());
        args.put("filename", attach.getFilename());
        args.put("link", attach.getLink());
        args.put("title", attach.getTitle());
        args.put("title_en", attach.getTitleEn());
        args.put("title_lang3", attach.getTitleLang3());
        args.put("hits", attach.getHits());
        args.put("size_kb", attach.getSizeKb());

        return args;
    }
}
