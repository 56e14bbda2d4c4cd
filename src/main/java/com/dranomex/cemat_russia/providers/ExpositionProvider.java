/*
 * Maps exposition objects to and from rows of the Expositions SQLite table, and runs the filtered
 * and sorted reads the app needs. Every write goes through buildContentValuesFromExposition, which
 * puts a value for every column. Every full-row read goes through buildExpositionFromCursor, which
 * reads the same columns back, so a new column must be added to both. Read methods walk a cursor
 * from moveToFirst to the last row and close it before returning. Writes return the SQLite row id
 * or the count of affected rows.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ExpositionProvider {

	/**
	 * Open database handle supplied by the caller; this class neither opens nor closes it.
	 */
	private SQLiteDatabase mDataBase;
	/**
	 * Language code handed to the constructor of every Exposition built from a row.
	 */
	private String mLang;
	
	public ExpositionProvider(SQLiteDatabase dataBase, String lang) {
		mDataBase = dataBase;
		mLang = lang;
	}

    /**
     * Writes every column. If a row with the same key already exists, SQLite deletes it and
     * inserts this one, so the whole row is overwritten. Returns the new row id, or -1 on failure.
     */
    public long insertOrReplace(Exposition exposition){
        ContentValues values = buildContentValuesFromExposition(exposition);
        return mDataBase.insertWithOnConflict("Expositions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

	/**
	 * Rewrites only the row whose _id equals exposition.getId() and returns how many rows changed.
	 * With no such row it returns 0 and inserts nothing.
	 */
	public int update(Exposition exposition){
		ContentValues values = buildContentValuesFromExposition(exposition);
		return mDataBase.update("Expositions", values, "_id = ?", new String[] { String.valueOf(exposition.getId()) });
	}
	
	/**
	 * Has the same effect as insertOrReplace: replace also resolves a key conflict by replacing
	 * the row, and returns the row id or -1.
	 */
	public long replace(Exposition exposition){
		ContentValues values = buildContentValuesFromExposition(exposition);
		return mDataBase.replace("Expositions", null, values);
	}

	/**
	 * Sets is_next to 0 on every row and returns how many rows were touched. Afterwards
	 * selectAvailableNextExpositions finds nothing until rows are written with is_next 1 again.
	 */
	public int resetIsNext(){
		ContentValues values = new ContentValues();
		values.put("is_next", 0);
		return mDataBase.update("Expositions", values, null, null);
	}
	
	/**
	 * Removes every row and returns the number removed.
	 */
	public int deleteAll(){
		return mDataBase.delete("Expositions", null, null);
	}
	
	public void delete(long id){
		mDataBase.delete("Expositions", "_id = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Looks up one row by _id, and moveToFirst places the cursor on the match. When nothing
	 * matches, reading the empty cursor throws; the catch prints the trace and the method returns
	 * null.
	 */
	public Exposition select(long id){
		Cursor cursor = mDataBase.query("Expositions", null, "_id = ?", new String[] { String.valueOf(id) },  null, null, "_id");
		if(cursor.moveToFirst()){
			int rows = cursor.getCount();
		}
		Exposition exp = null;
		try {
			DranomexHelper.logVerbose("LOG_TAG", "ROWS " + cursor.getCount());
			exp = buildExpositionFromCursor(cursor);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exp;
	}
	
	/**
	 * Queries only the _id column, so it reads the value directly rather than through
	 * buildExpositionFromCursor, which needs every column. The HashSet keeps no order, so the sort
	 * by _id only affects insertion order. An empty table gives an empty set.
	 */
	public HashSet<Integer> selectAvailableExpositionIds(){
		Cursor cursor = mDataBase.query("Expositions", new String[] { "_id" },  null, null, null, null, "_id");
		HashSet<Integer> list = new HashSet<Integer>();
		if(cursor.moveToFirst()){
			do {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				list.add(id);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Maps each exposition id to its isVisitorMode() value. Each row is fully built first, which
	 * is why the query fetches every column.
	 */
	public HashMap<Long,Boolean> selectAllExpositionsVisitorStatus(){
		Cursor cursor = mDataBase.query("Expositions", null, null, null, null, null, "date_start ASC");
		HashMap<Long, Boolean> list = new HashMap<Long, Boolean>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.put(exp.getId(), exp.isVisitorMode());
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Keys each entry by the id narrowed to int. Rows arrive in date_start order, but the HashMap
	 * does not keep that order.
	 */
	public HashMap<Integer,Exposition> selectAllExpositionsHashMap(){
		Cursor cursor = mDataBase.query("Expositions", null, null, null, null, null, "date_start ASC");
		HashMap<Integer,Exposition> list = new HashMap<Integer,Exposition>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.put((int) exp.getId(), exp);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns rows where is_visitor is 1 or manager_comp_id is above 0, earliest date_start first.
	 * Returns an empty list when none match.
	 */
	public ArrayList<Exposition> selectActivatedExpositionsAsManagerOrVisitor(){
		Date now = new Date();
		Cursor cursor = mDataBase.query("Expositions", null, "is_visitor =? OR manager_comp_id > ?", new String[] { "1", "0" }, null ,  null, "date_start ASC");
		ArrayList<Exposition> list = new ArrayList<Exposition>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.add(exp);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * True only with two or more rows. count(*) yields a single row whose value must exceed 1, so
	 * an empty table or a single exposition gives false.
	 */
	public boolean hasManyExpositions(){
		Cursor cursor = mDataBase.rawQuery("select count(*) from Expositions as cnt", null);
		boolean found = false;
		if(cursor.moveToFirst()){
			found = cursor.getInt(0) > 1;
		}
		cursor.close();
		return found;
	}

	/**
	 * Returns rows with app_life_status 1. The sort puts is_visitor 1 before 0, then higher
	 * manager_comp_id first, then earliest date_start, then short_name alphabetically as the last
	 * tie-break.
	 */
	public ArrayList<Exposition> selectPastExpositions(){
		Cursor cursor = mDataBase.query("Expositions", null, "app_life_status = ? " , new String[] { String.valueOf(1) }, null,  null, "is_visitor DESC, manager_comp_id DESC, date_start ASC, short_name ASC");
		ArrayList<Exposition> list = new ArrayList<Exposition>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.add(exp);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Counts rows with app_life_status 1 by fetching their _id values. getCount gives the cursor's
	 * row total, and an empty result leaves count at 0.
	 */
	public int selectPastExpositionsCount(){
		Cursor cursor = mDataBase.query("Expositions", new String[] { "_id" } , "app_life_status = ? " , new String[] { String.valueOf(1) }, null,  null, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Counts rows whose app_life_status is not 1. In SQL a NULL status fails both = 1 and != 1, so
	 * such rows are counted by neither this method nor selectPastExpositionsCount.
	 */
	public int selectAvailableExpositionsCount(){
		Cursor cursor = mDataBase.query("Expositions", new String[] { "_id" } , "app_life_status != ? " , new String[] { String.valueOf(1) }, null,  null, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Uses the same ordering as selectPastExpositions, applied to rows whose app_life_status is
	 * not 1. Rows with a NULL status are left out here too.
	 */
	public ArrayList<Exposition> selectAvailableExpositions(){
		Cursor cursor = mDataBase.query("Expositions", null, "app_life_status != ? " , new String[] { String.valueOf(1) }, null,  null, "is_visitor DESC, manager_comp_id DESC, date_start ASC, short_name ASC");
		ArrayList<Exposition> list = new ArrayList<Exposition>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.add(exp);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns rows flagged is_next 1, in _id order. resetIsNext clears this flag on every row.
	 */
	public ArrayList<Exposition> selectAvailableNextExpositions(){
		Cursor cursor = mDataBase.query("Expositions", null, "is_next = ?", new String[] { String.valueOf(1) }, null,  null, "_id");
		ArrayList<Exposition> list = new ArrayList<Exposition>();
		if(cursor.moveToFirst()){
			do {
				Exposition exp = buildExpositionFromCursor(cursor);
				list.add(exp);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * Reads the cursor's current row into an Exposition. The caller must have moved the cursor
	 * onto a row and queried every column, because getColumnIndex gives -1 for an absent column
	 * and reading index -1 throws. Integer flags are copied as ints, except in_update, which
	 * becomes true only when it is exactly 1, so a stored 2 gives false.
	 */
	private Exposition buildExpositionFromCursor(Cursor c){
		long id = c.getLong(c.getColumnIndex("_id"));
		boolean inUpdate = c.getInt(c.getColumnIndex("in_update")) == 1;
        String name = c.getString(c.getColumnIndex("name"));
        String nameEn = c.getString(c.getColumnIndex("name_en"));
        String shortName = c.getString(c.getColumnIndex("short_name"));
        String shortNameEn = c.getString(c.getColumnIndex("short_name_en"));
        String description = c.getString(c.getColumnIndex("description"));
        String descriptionEn = c.getString(c.getColumnIndex("description_en"));
        String imageUrl = c.getString(c.getColumnIndex("image_url"));
        String imageEnUrl = c.getString(c.getColumnIndex("image_en_url"));
        String logoUrl = c.getString(c.getColumnIndex("logo_url"));
        // Dates stay plain long numbers, which is what the date_start ASC sorts in the queries
        // compare.
        long dateStart = c.getLong(c.getColumnIndex("date_start"));
        long dateFinish = c.getLong(c.getColumnIndex("date_finish"));
        int isNext = c.getInt(c.getColumnIndex("is_next"));
        int managerCompId = c.getInt(c.getColumnIndex("manager_comp_id"));
        String city = c.getString(c.getColumnIndex("city"));
        String address = c.getString(c.getColumnIndex("address"));
        String contacts = c.getString(c.getColumnIndex("contacts"));
        String contactsEn = c.getString(c.getColumnIndex("contacts_en"));
        String website = c.getString(c.getColumnIndex("website"));
        long companyId = c.getLong(c.getColumnIndex("company_id"));
        int isVisitor = c.getInt(c.getColumnIndex("is_visitor"));
        int appLifeStatus = c.getInt(c.getColumnIndex("app_life_status"));
        String dopLink = c.getString(c.getColumnIndex("dop_link"));
        String layoutExpo = c.getString(c.getColumnIndex("layout_expo"));
        String drivingDirections = c.getString(c.getColumnIndex("driving_directions"));
        String visitorCode = c.getString(c.getColumnIndex("visitor_code"));
        String rubricators = c.getString(c.getColumnIndex("rubricators"));
        String layoutRegions = c.getString(c.getColumnIndex("layout_regions"));
        // The Russian HTML description is read from desc_ru and the English one from desc_html.
        // buildContentValuesFromExposition writes them back to the same two columns.
        String descHtmlRu = c.getString(c.getColumnIndex("desc_ru"));
        String descHtmlEn = c.getString(c.getColumnIndex("desc_html"));
        String chatExhibitor = c.getString(c.getColumnIndex("chat_exhibitor"));
        String chatVisitor = c.getString(c.getColumnIndex("chat_visitor"));

        String contactInfo = c.getString(c.getColumnIndex("contact_info"));
        String contactInfoEn = c.getString(c.getColumnIndex("contact_info_en"));
        String menuParams = c.getString(c.getColumnIndex("menu_params"));
        String languageParams = c.getString(c.getColumnIndex("language_params"));
        String additionalInfo = c.getString(c.getColumnIndex("additional_info"));
        String additionalInfoEn = c.getString(c.getColumnIndex("additional_info_en"));
        String additionalInfo2 = c.getString(c.getColumnIndex("additional_info_2"));
        String additionalInfo2En = c.getString(c.getColumnIndex("additional_info_2_en"));
        String additionalInfo3 = c.getString(c.getColumnIndex("additional_info_3"));
        String additionalInfo3En = c.getString(c.getColumnIndex("additional_info_3_en"));
        String additionalInfo4 = c.getString(c.getColumnIndex("additional_info_4"));
        String additionalInfo4En = c.getString(c.getColumnIndex("additional_info_4_en"));
        String additionalInfo5 = c.getString(c.getColumnIndex("additional_info_5"));
        String additionalInfo5En = c.getString(c.getColumnIndex("additional_info_5_en"));
        String additionalInfo6 = c.getString(c.getColumnIndex("additional_info_6"));
        String additionalInfo6En = c.getString(c.getColumnIndex("additional_info_6_en"));

        Exposition exp = new Exposition(mLang, id);
        exp.setName(name);
        exp.setNameEn(nameEn);
        exp.setShortName(shortName);
        exp.setShortNameEn(shortNameEn);
        exp.setDescription(description);
        exp.setDescriptionEn(descriptionEn);
        exp.setCompanyId(companyId);
        exp.setImageUrl(imageUrl);
        exp.setImageEnUrl(imageEnUrl);
        exp.setLogoUrl(logoUrl);
        exp.setDateStart(dateStart);
        exp.setDateFinish(dateFinish);
        exp.setIsNext(isNext);
        exp.setManagerCompId(managerCompId);
        exp.setIsVisitor(isVisitor);
        exp.setCity(city);
        exp.setAppLifeStatus(appLifeStatus);
        exp.setAddress(address);
        exp.setContacts(contacts);
        exp.setContactsEn(contactsEn);
        exp.setWebsite(website);
        exp.setDopLink(dopLink);
        exp.setInUpdate(inUpdate);
        exp.setLayoutExpo(layoutExpo);
        exp.setDrivingDirections(drivingDirections);
        exp.setVisitorCode(visitorCode);
        exp.setRubricators(rubricators);
        exp.setLayoutRegions(layoutRegions);
        exp.setDescHtmlRu(descHtmlRu);
        exp.setDescHtmlEn(descHtmlEn);
        exp.setChatExhibitor(chatExhibitor);
        exp.setChatVisitor(chatVisitor);

        exp.setContactInfo(contactInfo);
        exp.setContactInfoEn(contactInfoEn);
        exp.setMenuParams(menuParams);
        exp.setLanguageParams(languageParams);
        exp.setAdditionalInfo(additionalInfo);
        exp.setAdditionalInfoEn(additionalInfoEn);
        exp.setAdditionalInfo2(additionalInfo2);
        exp.setAdditionalInfo2En(additionalInfo2En);
        exp.setAdditionalInfo3(additionalInfo3);
        exp.setAdditionalInfo3En(additionalInfo3En);
        exp.setAdditionalInfo4(additionalInfo4);
        exp.setAdditionalInfo4En(additionalInfo4En);
        exp.setAdditionalInfo5(additionalInfo5);
        exp.setAdditionalInfo5En(additionalInfo5En);
        exp.setAdditionalInfo6(additionalInfo6);
        exp.setAdditionalInfo6En(additionalInfo6En);

        // Language codes and third-language fields are read inline. The same column names appear
        // at the end of buildContentValuesFromExposition.
        exp.setLang1(c.getString(c.getColumnIndex("lang1")));
        exp.setLang2(c.getString(c.getColumnIndex("lang2")));
        exp.setLang3(c.getString(c.getColumnIndex("lang3")));

        exp.setNameLang3(c.getString(c.getColumnIndex("name_lang3")));
        exp.setShortNameLang3(c.getString(c.getColumnIndex("short_name_lang3")));
        exp.setDescriptionLang3(c.getString(c.getColumnIndex("description_lang3")));
        exp.setImageUrlLang3(c.getString(c.getColumnIndex("image_lang3_url")));
        exp.setContactsLang3(c.getString(c.getColumnIndex("contacts_lang3")));
        exp.setDescHtmlLang3(c.getString(c.getColumnIndex("desc_html_lang3")));
        exp.setContactInfoLang3(c.getString(c.getColumnIndex("contact_info_lang3")));
        exp.setAdditionalInfoLang3(c.getString(c.getColumnIndex("additional_info_lang3")));
        exp.setAdditionalInfo2Lang3(c.getString(c.getColumnIndex("additional_info_2_lang3")));
        exp.setAdditionalInfo3Lang3(c.getString(c.getColumnIndex("additional_info_3_lang3")));
        exp.setAdditionalInfo4Lang3(c.getString(c.getColumnIndex("additional_info_4_lang3")));
        exp.setAdditionalInfo5Lang3(c.getString(c.getColumnIndex("additional_info_5_lang3")));
        exp.setAdditionalInfo6Lang3(c.getString(c.getColumnIndex("additional_info_6_lang3")));

        // Runs only after every setter above, so it sees a fully filled object.
        exp.activate();
        return exp;
	}
	
	/**
	 * Puts _id and every other column. As a result, replace and insertOrReplace write whole rows,
	 * and update rewrites every column of the matched row, including _id with its unchanged value.
	 */
	private ContentValues buildContentValuesFromExposition(Exposition exp){
		
		ContentValues values = new ContentValues();
		values.put("_id", exp.getId());
		// Stores getInUpdate() here; buildExpositionFromCursor reads it back as true only when the
		// column equals 1.
		values.put("in_update", exp.getInUpdate());
		values.put("name", exp.getName());
		values.put("name_en", exp.getNameEn());
		values.put("short_name", exp.getShortName());
		values.put("short_name_en", exp.getShortNameEn());
		values.put("description", exp.getDescription());
		values.put("description_en", exp.getDescriptionEn());
		values.put("image_url", exp.getImageUrl());
		values.put("image_en_url", exp.getImageEnUrl());
		values.put("logo_url", exp.getLogoUrl());
		values.put("date_start", exp.getDateStart());
		values.put("date_finish", exp.getDateFinish());
		values.put("manager_comp_id", exp.getManagerCompId());
		values.put("is_next", exp.getIsNext());
		values.put("city", exp.getCity());
		values.put("address", exp.getAddress());
		values.put("contacts", exp.getContacts());
		values.put("contacts_en", exp.getContactsEn());
		values.put("website", exp.getWebsite());
		values.put("company_id", exp.getCompanyId());
		values.put("is_visitor", exp.getIsVisitor());
		values.put("dop_link", exp.getDopLink());
		values.put("layout_expo", exp.getLayoutExpo());
		values.put("driving_directions", exp.getDrivingDirections());
		values.put("visitor_code", exp.getVisitorCode());
		values.put("rubricators", exp.getRubricators());
		values.put("layout_regions", exp.getLayoutRegions());
		values.put("desc_ru", exp.getDescHtmlRu());
		values.put("desc_html", exp.getDescHtmlEn());
		values.put("chat_exhibitor", exp.getChatExhibitor());
		values.put("chat_visitor", exp.getChatVisitor());
		// app_life_status drives the split in the select methods between past rows (1) and
		// available rows (anything else).
		values.put("app_life_status", exp.getAppLifeStatus());

        values.put("language_params", exp.getLanguageParams());
        values.put("menu_params", exp.getMenuParams());
        values.put("contact_info", exp.getContactInfo());
        values.put("contact_info_en", exp.getContactInfoEn());
        values.put("additional_info", exp.getAdditionalInfo());
        values.put("additional_info_en", exp.getAdditionalInfoEn());
        values.put("additional_info_2", exp.getAdditionalInfo2());
        values.put("additional_info_2_en", exp.getAdditionalInfo2En());
        values.put("additional_info_3", exp.getAdditionalInfo3());
        values.put("additional_info_3_en", exp.getAdditionalInfo3En());
        values.put("additional_info_4", exp.getAdditionalInfo4());
        values.put("additional_info_4_en", exp.getAdditionalInfo4En());
        values.put("additional_info_5", exp.getAdditionalInfo5());
        values.put("additional_info_5_en", exp.getAdditionalInfo5En());
        values.put("additional_info_6", exp.getAdditionalInfo6());
        values.put("additional_info_6_en", exp.getAdditionalInfo6En());

        values.put("lang1", exp.getLang1());
        values.put("lang2", exp.getLang2());
        values.put("lang3", exp.getLang3());

        values.put("name_lang3", exp.getNameLang3());
        values.put("short_name_lang3", exp.getShortNameLang3());
        values.put("description_lang3", exp.getDescriptionLang3());
        values.put("image_lang3_url", exp.getImageUrlLang3());
        values.put("contacts_lang3", exp.getContactsLang3());
        values.put("desc_html_lang3", exp.getDescHtmlLang3());
        values.put("contact_info_lang3", exp.getContactInfoLang3());
        values.put("additional_info_lang3", exp.getAdditionalInfoLang3());
        values.put("additional_info_2_lang3", exp.getAdditionalInfo2Lang3());
        values.put("additional_info_3_lang3", exp.getAdditionalInfo3Lang3());
        values.put("additional_info_4_lang3", exp.getAdditionalInfo4Lang3());
        values.put("additional_info_5_lang3", exp.getAdditionalInfo5Lang3());
        values.put("additional_info_6_lang3", exp.getAdditionalInfo6Lang3());
		
		return values;
	}
	
	
	
}
