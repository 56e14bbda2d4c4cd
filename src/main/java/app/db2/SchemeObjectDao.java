/*
 * Stores SchemeObject entries in the SchemeObjects table and reads them back, by exposition or by
 * id. The language given at construction affects only ordering: getByExpositionId sorts by the
 * title column of that language. toContentValues writes the same column names that fromCursor
 * reads, including a stored searchText. fromCursor then rebuilds that text from the titles and
 * descriptions.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SchemeObjectDao {
    private SQLiteDatabase database;
    private String language;

    public SchemeObjectDao(SQLiteDatabase database, String language) {
        this.database = database;
        this.language = language;
    }

    /**
     * Column of the interface language: "ru" takes the first, "en" the second, any other the third.
     */
    private String localizedColumn(String ru, String en, String lang3) {
        if ("ru".equalsIgnoreCase(language)) return ru;
        if ("en".equalsIgnoreCase(language)) return en;
        return lang3;
    }

    /**
     * companyId and expositionId come through the overridden getters, so they are companyId2 and
     * expositionId2. getSearchText builds the text first when it is still empty.
     */
    private ContentValues toContentValues(SchemeObject schemeObject) {
        ContentValues values = new ContentValues();
        // The row id goes to column id, not _id as in the other tables.
        values.put("id", schemeObject.getRowId());
        values.put("companyId", schemeObject.getCompanyId());
        values.put("coords", schemeObject.getCoords());
        values.put("descriptionRu", schemeObject.getDescriptionRu());
        values.put("descriptionEn", schemeObject.getDescriptionEn());
        values.put("descriptionLang3", schemeObject.getDescriptionLang3());
        values.put("expositionId", schemeObject.getExpositionId());
        values.put("level", schemeObject.getLevel());
        values.put("picture", schemeObject.getPicture());
        values.put("title", schemeObject.getTitle());
        values.put("titleEn", schemeObject.getTitleEn());
        values.put("titleLang3", schemeObject.getTitleLang3());
        values.put("typeId", schemeObject.getTypeId());
        values.put("searchText", schemeObject.getSearchText());

        return values;
    }

    /**
     * companyId, expositionId, level and typeId are read with getInt and widened to long by the
     * setters; NULL columns read as 0.
     */
    private SchemeObject fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        int companyId = cursor.getInt(cursor.getColumnIndexOrThrow("companyId"));
        String coords = cursor.getString(cursor.getColumnIndexOrThrow("coords"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("descriptionRu"));
        String descriptionEn = cursor.getString(cursor.getColumnIndexOrThrow("descriptionEn"));
        String descriptionLang3 = cursor.getString(cursor.getColumnIndexOrThrow("descriptionLang3"));
        int expositionId = cursor.getInt(cursor.getColumnIndexOrThrow("expositionId"));
        int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
        String picture = cursor.getString(cursor.getColumnIndexOrThrow("picture"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titleEn"));
        String titleLang3 = cursor.getString(cursor.getColumnIndexOrThrow("titleLang3"));
        int typeId = cursor.getInt(cursor.getColumnIndexOrThrow("typeId"));
        String searchText = cursor.getString(cursor.getColumnIndexOrThrow("searchText"));

        SchemeObject schemeObject = new SchemeObject();
        schemeObject.setRowId(id);
        schemeObject.setCompanyId(companyId);
        schemeObject.setCoords(coords);
        schemeObject.setDescriptionRu(description);
        schemeObject.setDescriptionEn(descriptionEn);
        schemeObject.setDescriptionLang3(descriptionLang3);
        schemeObject.setExpositionId(expositionId);
        schemeObject.setLevel(level);
        schemeObject.setPicture(picture);
        schemeObject.setTitle(title);
        schemeObject.setTitleEn(titleEn);
        schemeObject.setTitleLang3(titleLang3);
        schemeObject.setTypeId(typeId);
        // The stored searchText is set first and then overwritten by buildSearchText, so the
        // result always reflects the title and description columns.
        schemeObject.setSearchText(searchText);
        schemeObject.buildSearchText();

        return schemeObject;
    }

    /**
     * Removes every scheme object of every exposition and returns the count.
     */
    public int deleteAll() {
        return database.delete("SchemeObjects", null, null);
    }

    public long insert(SchemeObject schemeObject) {
        ContentValues values = toContentValues(schemeObject);
        // CONFLICT_REPLACE overwrites a conflicting row instead of failing; the result is the row
        // id, or -1 on error.
        return database.insertWithOnConflict("SchemeObjects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Objects of one exposition sorted by the localized title. With language en the order clause
     * is titleEn ASC; with a language other than ru or en it is titleLang3 ASC.
     */
    public ArrayList<SchemeObject> getByExpositionId(long id) {
        Cursor cursor = database.query("SchemeObjects", null, "expositionId = ?",
                new String[]{String.valueOf(id)}, null, null,
                localizedColumn("title", "titleEn", "titleLang3") + " ASC");
        ArrayList<SchemeObject> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Returns null when no row has this id.
     */
    public SchemeObject getById(long id) {
        Cursor cursor = database.query("SchemeObjects", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, "id ASC");
        SchemeObject item = null;

        if (cursor.moveToFirst()) {
            item = fromCursor(cursor);
        }
        cursor.close();

        return item;
    }

}
