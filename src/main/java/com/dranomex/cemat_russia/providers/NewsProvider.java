/*
 * Maps News objects to and from rows of the News table in a caller-supplied SQLiteDatabase. Writes
 * go through buildContentValuesFromNews and reads go through buildNewsFromCursor, so both must use
 * the same column names. The count and list queries only see rows whose isorgnews column is 1.
 * Each query method closes its cursor before returning.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class NewsProvider {
	private String mLang;
	private SQLiteDatabase mDataBase;

	public NewsProvider(SQLiteDatabase dataBase, String lang) {
		mDataBase = dataBase;
		mLang = lang;
	}

	/**
	 * SQLiteDatabase.replace deletes any row that conflicts with the new values and then inserts
	 * them; it returns the new row ID, or -1 on error.
	 */
	public long replace(News news) {
		ContentValues newsValues = buildContentValuesFromNews(news);
		return mDataBase.replace("News", null, newsValues);
	}

	/**
	 * Has the same effect as replace, done through insertWithOnConflict with CONFLICT_REPLACE.
	 */
	public long insertOrReplace(News news) {
		ContentValues newsValues = buildContentValuesFromNews(news);
		return mDataBase.insertWithOnConflict("News", null, newsValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * A null where clause removes every row; the return is the number deleted.
	 */
	public int deleteAll() {
		return mDataBase.delete("News", null, null);
	}

    public void deleteById(int id) {
        mDataBase.delete("News", "_id = ?", new String[] {
                String.valueOf(id)
        });
    }

    /**
     * True only when at least one row has the given exposition_id and isorgnews = 1; an empty
     * result leaves the answer false.
     */
    public boolean hasNewsForExposition(long expositionId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from News as cnt where exposition_id= ? AND isorgnews= ?", new String[]{
          String.valueOf(expositionId),
                "1"
        });
        boolean hasNews = false;
        if (cursor.moveToFirst()) {
            hasNews = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasNews;
    }
	
	/**
	 * A null searchText lists every row of the exposition that has isorgnews = 1. Otherwise it
	 * keeps only rows whose fulltext or title contains the text; for example, "fair" becomes the
	 * pattern "%fair%". A % or _ in searchText acts as a wildcard because it is not escaped.
	 * Results come newest publish_up first, and no match gives an empty list, not null.
	 */
	public ArrayList<News> selectByExpositionId(long expositionId, String searchText) {
		Cursor cursor;
        if (searchText == null)
            cursor = mDataBase.query("News", null, "exposition_id = ? AND isorgnews =? ",
                    new String[]{
                            String.valueOf(expositionId),
                            "1"
                    }, null, null, "publish_up DESC");
        else
            cursor = mDataBase.query("News", null, "exposition_id = ? AND isorgnews =?  AND (fulltext like ? OR title like ?)",
                    new String[]{
                            String.valueOf(expositionId),
                            "1",
                            "%" + searchText + "%",
                            "%" + searchText + "%"
                    }, null, null, "publish_up DESC");
		ArrayList<News> arrayList = new ArrayList<News>();
		if (cursor.moveToFirst()) {

			do {
				News news = buildNewsFromCursor(cursor);
				arrayList.add(news);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Returns null when no row has this _id; otherwise builds the News from the first row.
	 */
	public News selectByInternal(long id) {
		Cursor cursor = mDataBase.query("News", null, "_id = ?", new String[] {
				String.valueOf(id)
		}, null, null, "_id");
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		News news = buildNewsFromCursor(cursor);
		cursor.close();
		return news;
	}
	
	private News buildNewsFromCursor(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		long exposition_id = cursor.getLong(cursor.getColumnIndex("exposition_id"));
		String fulltext = cursor.getString(cursor.getColumnIndex("fulltext"));
		String image = cursor.getString(cursor.getColumnIndex("image"));
		String lang = cursor.getString(cursor.getColumnIndex("lang"));
		Long publish_up = cursor.getLong(cursor.getColumnIndex("publish_up"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
        int isorgnews = cursor.getInt(cursor.getColumnIndex("isorgnews"));
		News news = new News();
		news.setId(id);
		news.setExpositionId(exposition_id);
		news.setFulltext(fulltext);
		news.setImage(image);
		news.setLang(lang);
		news.setPublishUp(publish_up);
        news.setIsOrgNews(isorgnews);
		news.setTitle(title);
		return news;
	}
	
	private ContentValues buildContentValuesFromNews(News news){
		ContentValues cv = new ContentValues();
		// An id of 0 or less keeps _id out of the row, so a News that was never given an id is
		// written without one.
		if(news.getId() > 0)	cv.put("_id", news.getId());
		cv.put("exposition_id", news.getExpositionId());
		cv.put("fulltext", news.getFulltext());
		cv.put("image", news.getImage());
		cv.put("lang", news.getLang());
		cv.put("publish_up", news.getPublishUp());
		cv.put("title", news.getTitle());
        cv.put("isorgnews", news.getIsOrgNews());
		return cv;
	}
}
