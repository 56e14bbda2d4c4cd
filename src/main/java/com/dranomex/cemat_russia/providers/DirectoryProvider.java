/*
 * Stores Directory objects as rows of the SQLite table "Directories" and reads them back, using
 * the database handle and language code given to the constructor. Writes go through
 * buildContentValuesFromDirectory and reads go through buildDirectoryFromCursor, so a column added
 * to one must be added to the other. Rows form a tree through parent_id, and parent_id 0 marks a
 * root directory. Queries select rows by id, by parent, by a root's alias or by a comma-separated
 * id list. The language is not a table column: every Directory read back gets this provider's
 * mLang.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;
import java.util.HashSet;

public class DirectoryProvider {
	
	private SQLiteDatabase mDataBase;
	private String mLang;

	public DirectoryProvider(SQLiteDatabase dataBase, String lang){
		mDataBase = dataBase;
		mLang = lang;
	}
	
	/**
	 * If a row already has the same _id (or breaks another uniqueness constraint), it is replaced
	 * instead of causing an error; the result is the new row id, or -1 on failure.
	 */
	public long insertOrReplace(Directory directory){
        ContentValues cv = buildContentValuesFromDirectory(directory);
		return mDataBase.insertWithOnConflict("Directories", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Overwrites every mapped column of the row whose _id matches; the result is the count of
	 * changed rows, which is 0 when no such row exists.
	 */
	public int update(Directory directory) {
        ContentValues cv = buildContentValuesFromDirectory(directory);
		return mDataBase.update("Directories", cv, 
				"_id = ?", new String []{String.valueOf(directory.getId())});
	}

	public int deleteAll(){
		return mDataBase.delete("Directories", null, null);
	}

	/**
	 * Removes the row and then its direct children only; rows whose parent is one of those
	 * children are left in place.
	 */
	public void delete(long id){
		mDataBase.delete("Directories", 
                "_id = ?", new String [] {String.valueOf(id)});
		mDataBase.delete("Directories",
				"parent_id = ?", new String [] {String.valueOf(id)});
	}

	/**
	 * Expects exactly one row for the id; the cursor is moved to the first result before mapping.
	 */
	public Directory select(long id) {
		Cursor cursor = mDataBase.query("Directories", null, 
                "_id = ?", 
		        new String [] {String.valueOf(id)}, null, null, 
		        "_id");
		cursor.moveToFirst();
		Directory directory = buildDirectoryFromCursor(cursor);
		cursor.close();
		return directory;
	}

	/**
	 * Выбор направлений по списку ID (через запятую)
	 * @param selectServicesId
	 */
	public ArrayList<String> selectNamesByRange(String selectServicesId, AuxManager auxManager){
		// по одному параметру на каждый ID из списка
		String[] ids = selectServicesId.split(",");
		// Builds one bound parameter per id: "3, 7,12" gives trimmed ids ["3","7","12"] and the
		// selection "_id IN (?,?,?)". Ids with no row are skipped, and the names come back in _id
		// order rather than list order.
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		Cursor cursor = mDataBase.query("Directories",
				null, "_id IN (" + placeholders + ")",
				ids, null, null, "_id");
		ArrayList<String> directories = new ArrayList<String>();
		cursor.moveToFirst();
		// Stops once the cursor moves past the last row; an empty result skips the loop because
		// isAfterLast is true when there are no rows.
		while(!cursor.isAfterLast()){
			Directory directory =
					buildDirectoryFromCursor(cursor);
			directories.add(directory.getLocalizedTitle(auxManager));
			cursor.moveToNext();
		}
		cursor.close();

		return directories;
	}

	public ArrayList<Directory> selectAll(){
		Cursor cursor = mDataBase.query(
			"Directories",
			null, null, null, null, null,
			"_id");
		ArrayList<Directory> directories = new ArrayList<Directory>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Directory directory = 
				buildDirectoryFromCursor(cursor);
			directories.add(directory);
			cursor.moveToNext();
		}
		cursor.close();
		return directories;
	}
	
	/**
	 * Sorts children by _id.
	 */
	public ArrayList<Directory> selectAllFromCategory(long parentId) {
		return selectAllFromCategory(parentId, "_id");
	}

    /**
     * Returns only children that are not in trash (trash = 0) and are published (published = 1);
     * sortColumn is placed directly into ORDER BY.
     */
    public ArrayList<Directory> selectAllFromCategoryForSelfRegistration(long parentId, String sortColumn) {
        Cursor cursor = mDataBase.query(
                "Directories",
                null,
                "parent_id = ?" +
                        " AND " + "trash = ?" +
                        " AND " + "published = ?",
                new String [] {String.valueOf(parentId), String.valueOf(0), String.valueOf(1)},
                null, null, sortColumn);
        ArrayList<Directory> directories = new ArrayList<Directory>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Directory directory = null;
            long directoryId = cursor.getLong(cursor.getColumnIndex("_id"));
            directory = buildDirectoryFromCursor(cursor);

            if (directory != null)
                directories.add(directory);
            cursor.moveToNext();
        }
        cursor.close();
        return directories;
    }

	/**
	 * Returns only children whose _id is in allSelectedExhibitors; a null or empty set gives an
	 * empty list, though every child row is still read.
	 */
	public ArrayList<Directory> selectAllFromCategory(long parentId, String sortColumn, HashSet<Long> allSelectedExhibitors) {
		Cursor cursor = mDataBase.query(
			"Directories", 
			null, 
			"parent_id = ?", 
			new String [] {String.valueOf(parentId)}, 
			null, null, sortColumn);
		ArrayList<Directory> directories = new ArrayList<Directory>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Directory directory = null;
			long directoryId = cursor.getLong(cursor.getColumnIndex("_id"));
			// собираем данные только по выбранным участникам
			if (allSelectedExhibitors != null && allSelectedExhibitors.contains(directoryId))
				directory = buildDirectoryFromCursor(cursor);
			
			if (directory != null) {
				directories.add(directory);
			}
		    cursor.moveToNext();
		}
		cursor.close();
		return directories;
	}

    /**
     * Returns all children of parentId, with no trash or published filter.
     */
    public ArrayList<Directory> selectAllFromCategory(long parentId, String sort) {
        Cursor cursor = mDataBase.query(
                "Directories",
                null, "parent_id = ?",
                new String [] {String.valueOf(parentId)},
                null, null, sort);
        ArrayList<Directory> directories = new ArrayList<Directory>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Directory directory =
                    buildDirectoryFromCursor(cursor);
            directories.add(directory);
            cursor.moveToNext();
        }
        cursor.close();
        return directories;
    }

	/**
	 * Roots are the rows whose parent_id is 0.
	 */
	public ArrayList<Directory> selectCaregories(){
        return selectAllFromCategory(0L);
	}

    /**
     * Выбор корневого справочника по алиасу
     * @param shortTermTitle
     */
    public Directory selectCaregory(String shortTermTitle)
    {
        // Finds a root (parent_id 0) by alias; with no match the method returns null, and with
        // several matches the first row returned by SQLite is used, since there is no ORDER BY.
        String sqlQuery = "SELECT * FROM " + "Directories" +
                " WHERE " + "parent_id" + " = 0" +
                " AND " + "alias" + " = ?";
        Cursor cursor = mDataBase.rawQuery(sqlQuery, new String[] {String.valueOf(shortTermTitle)});
        Directory directory = cursor.moveToFirst() ? buildDirectoryFromCursor(cursor) : null;
        cursor.close();
        return directory;
    }
	
	/**
	 * Reads each column by name; an integer flag counts as true only when it equals 1, and any
	 * other value means false.
	 */
	private Directory buildDirectoryFromCursor(Cursor cursor){
		long id = cursor.getLong(
				cursor.getColumnIndex("_id"));
		boolean inUpdate = cursor.getInt(
				cursor.getColumnIndex("in_update")) == 1;
		long parentId = cursor.getLong(
				cursor.getColumnIndex("parent_id"));
        String shortTerm = cursor.getString(
				cursor.getColumnIndex("alias"));
		String title = cursor.getString(
				cursor.getColumnIndex("title"));
		String titleEn = cursor.getString(
				cursor.getColumnIndex("title_en"));
		String titleLang3 = cursor.getString(
				cursor.getColumnIndex("title_lang3"));
		boolean published = cursor.getInt(
				cursor.getColumnIndex("published")) == 1;
		boolean trash = cursor.getInt(
				cursor.getColumnIndex("trash")) == 1;
		
		// The constructor sets titleEn to "", so the setters below overwrite it and the title
		// columns with the stored values.
		Directory directory = new Directory(mLang, id, parentId, shortTerm, title);
		
		directory.setTitle(title);
		directory.setTitleEn(titleEn);
		directory.setTitleLang3(titleLang3);
		directory.setPublished(published);
		directory.setTrash(trash);
		directory.setInUpdate(inUpdate);

		return directory;
	}
	
	/**Заполняем поля из параметров*/
	private ContentValues buildContentValuesFromDirectory(Directory directory) {
		// isTrash and isPublished return Boolean and are unboxed here, so both must be set before
		// saving; they are stored as 1 or 0.
		ContentValues cv = new ContentValues();

        cv.put("_id", directory.getId());
        cv.put("alias", directory.getAlias());
		cv.put("parent_id", directory.getParentId());
		cv.put("title", directory.getTitle());
		cv.put("title_en", directory.getTitleEn());
		cv.put("title_lang3", directory.getTitleLang3());
		cv.put("in_update", directory.getInUpdate());
		cv.put("trash", directory.isTrash() ? 1 : 0);
		cv.put("published", directory.isPublished() ? 1 : 0);

		return cv;
	}
}
