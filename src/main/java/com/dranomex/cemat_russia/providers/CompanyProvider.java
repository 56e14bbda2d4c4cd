/*
 * Maps Company objects to rows of the Companies table and back, on a database and language handed
 * in by the caller. Each insert, update and replace goes through buildContentValuesFromCompany,
 * which includes _id so rows keep the company's own id, and each read goes through
 * buildCompanyFromCursor, which fills a Company and then calls activate. select also loads the
 * favorite expo ids for that company from FavCompanies; no method here writes or deletes rows in
 * that table.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

public class CompanyProvider {

    private SQLiteDatabase mDataBase;
    /**
     * Language given to every Company this provider builds.
     */
    private String mLang;

    public CompanyProvider(SQLiteDatabase sqLiteDatabase, String lang) {
        mDataBase = sqLiteDatabase;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE an existing row with the same _id is deleted and the new one inserted,
     * so saving one company twice leaves one row. Returns the new row id, or -1 on failure.
     */
    public long insertOrReplace(Company company) throws SQLException {
        ContentValues initialValues = buildContentValuesFromCompany(company);

        long result = mDataBase.insertWithOnConflict("Companies", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);

        return result;
    }

    /**
     * Rewrites every column of the row whose _id matches the company id and returns the number of
     * rows changed, 0 when no such row exists; unlike insertOrReplace it never adds a row.
     */
    public int update(Company company) {
        ContentValues initialValues = buildContentValuesFromCompany(company);

        int result = mDataBase.update("Companies", initialValues, "_id = ?", new String[] { String.valueOf(company.getId()) });

        return result;
    }

    /**
     * Like insertOrReplace, but SQLiteDatabase.replace reports an error by returning -1 instead of
     * throwing.
     */
    public long replace(Company company) {
        ContentValues initialValues = buildContentValuesFromCompany(company);

        long result = mDataBase.replace("Companies", null, initialValues);

        return result;
    }

    /**
     * Removes every company row; favorite rows in FavCompanies are left in place.
     */
    public int deleteAll() {
        int result = mDataBase.delete("Companies", null, null);

        return result;
    }

    /**
     * Deletes only the Companies row; favorites stored for that id remain.
     */
    public void delete(long id) {
        mDataBase.delete("Companies", "_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Returns null when no row has the id. Otherwise builds the company and adds the expo_id of
     * each FavCompanies row whose company_id matches, so isFavorite works on the result.
     */
    public Company select(long id) {
        Company result = null;

        Cursor cursor = mDataBase.query("Companies", null, "_id = ?", new String[] {String.valueOf(id)}, null, null, "_id");

        if (cursor.moveToFirst()) {
            result = buildCompanyFromCursor(cursor);

            // Queried only after the company row is found, because the ids are added to that
            // company's set.
            Cursor favCursor = mDataBase.query("FavCompanies", new String[]{"expo_id"}, "company_id = ?", new String[] {String.valueOf(id)}, null, null, "_id");

            if(favCursor.moveToFirst()) {
                do {
                    result.getFavoriteExpoIds().add(favCursor.getLong(favCursor.getColumnIndex("expo_id")));
                }
                while (favCursor.moveToNext());
            }

            favCursor.close();
        } else {
            result = null;
        }

        // Closed on both paths, after the favorites cursor has already been closed.
        cursor.close();

        return result;
    }

    /**
     * Collects every _id into a set; an empty table gives an empty set.
     */
    public HashSet<Long> selectAllIds() {
        Cursor cursor = mDataBase.query("Companies", new String[]{"_id"}, null, null, null, null, null);

        HashSet<Long> ids = new HashSet<Long>();

        if(cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }

    public Company buildCompanyFromCursor(Cursor cursor) {
        return buildCompanyFromCursor(cursor, "");
    }

    /**
     * Reads the row the cursor is positioned on, prefixing each column name with join so results
     * with prefixed column names can be read; for example join "c_" reads the id from "c__id" and
     * the name from "c_name". The Russian fields come from the unsuffixed columns.
     */
    public Company buildCompanyFromCursor(Cursor cursor, String join) {
        long id = cursor.getLong(cursor.getColumnIndex(join + "_id"));
        String name = cursor.getString(cursor.getColumnIndex(join + "name"));
        String nameEn = cursor.getString(cursor.getColumnIndex(join + "name_en"));
        String shortName = cursor.getString(cursor.getColumnIndex(join + "short_name"));
        String shortNameEn = cursor.getString(cursor.getColumnIndex(join + "short_name_en"));
        String description = cursor.getString(cursor.getColumnIndex(join + "description"));
        String descriptionEn = cursor.getString(cursor.getColumnIndex(join + "description_en"));
        String shortDesc = cursor.getString(cursor.getColumnIndex(join + "short_desc"));
        String shortDescEn = cursor.getString(cursor.getColumnIndex(join + "short_desc_en"));
        String image = cursor.getString(cursor.getColumnIndex(join + "image"));
        String logo = cursor.getString(cursor.getColumnIndex(join + "logo"));
        String website = cursor.getString(cursor.getColumnIndex(join + "website"));
        String email = cursor.getString(cursor.getColumnIndex(join + "email"));
        String contacts = cursor.getString(cursor.getColumnIndex(join + "contacts"));
        String contactsEn = cursor.getString(cursor.getColumnIndex(join + "contacts_en"));
        String linkPres = cursor.getString(cursor.getColumnIndex(join + "link_pres"));
        String linkVideo = cursor.getString(cursor.getColumnIndex(join + "link_video"));
        String companyPersonsJSON = cursor.getString(cursor.getColumnIndex(join + "persons_json"));

        Integer countryId = cursor.getInt(cursor.getColumnIndex(join + "country_id"));

        String nameLang3 = cursor.getString(cursor.getColumnIndex(join + "name_lang3"));
        String shortNameLang3 = cursor.getString(cursor.getColumnIndex(join + "short_name_lang3"));
        String descriptionLang3 = cursor.getString(cursor.getColumnIndex(join + "description_lang3"));
        String shortDescLang3 = cursor.getString(cursor.getColumnIndex(join + "short_desc_lang3"));
        String contactsLang3 = cursor.getString(cursor.getColumnIndex(join + "contacts_lang3"));

        // The id goes through the constructor because the Clear call inside it sets the id to -1
        // before assigning it.
        Company result = new Company(mLang, id);
        result.setNameRu(name);
        result.setNameEn(nameEn);
        result.setShortNameRu(shortName);
        result.setShortNameEn(shortNameEn);
        result.setDescriptionRu(description);
        result.setDescriptionEn(descriptionEn);
        result.setShortDescRu(shortDesc);
        result.setShortDescEn(shortDescEn);
        result.setImage(image);
        result.setLogo(logo);
        result.setWebsite(website);
        result.setEmail(email);
        // The contacts setters turn "$$" into line breaks as the values are loaded.
        result.setContactsRu(contacts);
        result.setContactsEn(contactsEn);
        result.setLinkPres(linkPres);
        result.setLinkVideo(linkVideo);
        result.setCountryId(countryId);

        result.setNameLang3(nameLang3);
        result.setShortNameLang3(shortNameLang3);
        result.setDescriptionLang3(descriptionLang3);
        result.setShortDescLang3(shortDescLang3);
        result.setContactsLang3(contactsLang3);

        result.setPersonsJSON(companyPersonsJSON);

        // Called last so the search string covers the fields set above; earlier it would be built
        // from the empty strings left by Clear.
        result.activate();

        return result;
    }

    /**
     * Column names here mirror those read in buildCompanyFromCursor; a column added to one must be
     * added to the other for values to round-trip. Contacts are written as held in memory, with
     * line breaks already in place of "$$". Favorites and the parsed persons list are not written,
     * only persons_json.
     */
    private ContentValues buildContentValuesFromCompany(Company company) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", company.getId());
        initialValues.put("name", company.getNameRu());
        initialValues.put("name_en", company.getNameEn());
        initialValues.put("short_name", company.getShortNameRu());
        initialValues.put("short_name_en", company.getShortNameEn());
        initialValues.put("description", company.getDescriptionRu());
        initialValues.put("description_en", company.getDescriptionEn());
        initialValues.put("short_desc", company.getShortDescRu());
        initialValues.put("short_desc_en", company.getShortDescEn());
        initialValues.put("image", company.getImage());
        initialValues.put("logo", company.getLogo());
        initialValues.put("website", company.getWebsite());
        initialValues.put("email", company.getEmail());
        initialValues.put("contacts", company.getContactsRu());
        initialValues.put("contacts_en", company.getContactsEn());
        initialValues.put("link_pres", company.getLinkPres());
        initialValues.put("link_video", company.getLinkVideo());

        initialValues.put("country_id", company.getCountryId());

        initialValues.put("name_lang3", company.getNameLang3());
        initialValues.put("short_name_lang3", company.getShortNameLang3());
        initialValues.put("description_lang3", company.getDescriptionLang3());
        initialValues.put("short_desc_lang3", company.getShortDescLang3());
        initialValues.put("contacts_lang3", company.getContactsLang3());

        initialValues.put("persons_json", company.getPersonsJSON());

        return initialValues;
    }
}
