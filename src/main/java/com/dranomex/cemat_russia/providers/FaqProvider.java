/*
 * Stores and reads FAQ entries in the Faq table, keyed by the id column. Writes go through
 * buildContentValuesFromFaq and reads through buildFaqFromCursor, which cover the same ten
 * columns. Entries with type_id 0 are shared and are returned for every type id.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FaqProvider {

	private SQLiteDatabase mDataBase;
	/**
	 * Checked only in selectAll.
	 */
	private String mLang;
	
	public FaqProvider(SQLiteDatabase dataBase, String lang){
		mDataBase = dataBase;
		mLang = lang;
	}

    /**
     * Writes all columns. A constraint conflict replaces the existing row. Returns the row id, or
     * -1 on failure.
     */
    public long insertOrReplace(Faq faq){
        ContentValues values = buildContentValuesFromFaq(faq);
        return mDataBase.insertWithOnConflict("Faq", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
	public long replace(Faq faq){
		ContentValues values = buildContentValuesFromFaq(faq);
		return mDataBase.replace("Faq", null, values);
	}
	public int deleteAll(){
		return mDataBase.delete("Faq", null, null);
	}

    /**
     * Deletes by the id column and returns the number of rows removed, or 0 when the id is absent.
     */
    public int deleteById(long faqId){
        return mDataBase.delete("Faq", "id = ?", new String[]{String.valueOf(faqId)} );
    }
	
	/**
	 * True when at least one entry is shared (type_id 0) or belongs to typeId. Passing 0 checks
	 * only shared entries.
	 */
	public boolean hasForTypeId(int typeId) {
		Cursor cursor = mDataBase.rawQuery("select count(*) from Faq as cnt where type_id = 0 OR type_id =?", new String[] { String.valueOf(typeId) });
		boolean found = false;
		if(cursor.moveToFirst()){
			found = cursor.getInt(0) > 0;
		}
		cursor.close();
		return found;
	}
	
	/**
	 * Both branches run the same query, so the language does not change the result. Returns shared
	 * type 0 entries plus those for typeId, in ordering order, or an empty list when none match.
	 */
	public ArrayList<Faq> selectAll(int typeId){
		Cursor cursor = null;
		if(mLang.equalsIgnoreCase("en"))
			cursor = mDataBase.query("Faq", null, "type_id = 0 OR type_id =?", new String[] { String.valueOf(typeId) }, null, null, "ordering");
		else
			cursor = mDataBase.query("Faq", null, "type_id = 0 OR type_id =?", new String[] { String.valueOf(typeId) }, null, null, "ordering");
		ArrayList<Faq> items = new ArrayList<Faq>();
		if(cursor.moveToFirst()){
			do {
				Faq item = buildFaqFromCursor(cursor);
				items.add(item);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return items;
	}
	

	/**
	 * Reads the current row. The cursor must hold all ten columns, which the null projection in
	 * selectAll provides.
	 */
	private Faq buildFaqFromCursor(Cursor c){
		
		int id = c.getInt(c.getColumnIndex("id"));
		String title = c.getString(c.getColumnIndex("title"));
		String titleEn = c.getString(c.getColumnIndex("title_en"));
        String titleLang3 = c.getString(c.getColumnIndex("title_lang3"));
		String faq = c.getString(c.getColumnIndex("faq"));
		String faqEn = c.getString(c.getColumnIndex("faq_en"));
        String faqLang3 = c.getString(c.getColumnIndex("faq_lang3"));
		String app = c.getString(c.getColumnIndex("app"));
		int order = c.getInt(c.getColumnIndex("ordering"));
		int typeId = c.getInt(c.getColumnIndex("type_id"));
		
		Faq item = new Faq();
		item.setId(id);
		item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setTitleLang3(titleLang3);
		item.setFaq(faq);
        item.setFaqEn(faqEn);
        item.setFaqLang3(faqLang3);
		item.setApp(app);
		item.setOrder(order);
        item.setTypeId(typeId);
		return item;
	}

	/**
	 * Uses the same column names that buildFaqFromCursor reads, so an entry written here reads
	 * back field for field.
	 */
	private ContentValues buildContentValuesFromFaq(Faq faq){
		ContentValues values = new ContentValues();
		
		values.put("id", faq.getId());
		values.put("title", faq.getTitle());
		values.put("title_en", faq.getTitleEn());
        values.put("title_lang3", faq.getTitleLang3());
		values.put("faq", faq.getFaq());
		values.put("faq_en", faq.getFaqEn());
        values.put("faq_lang3", faq.getFaqLang3());
		values.put("app", faq.getApp());
		values.put("ordering", faq.getOrder());
        values.put("type_id", faq.getTypeId());
		
		return values;
	}
	
}
