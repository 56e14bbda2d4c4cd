/*
 * Maps rows of the Companies table to EventCard objects and back, and reads the FavCompanies link
 * table, which pairs company ids with expo ids. Writes go through toContentValues, which insert
 * (replacing any row with the same _id) and update share. Reads go through fromCursorWithPrefix.
 * The two single-record lookups take the first matching company and then fill its favorite ids
 * from FavCompanies, while the list and id queries return raw collections without that step. The
 * database handle and language are fixed at construction, and the language is passed into every
 * card built.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class CompanyDao {

    /**
     * Open handle supplied by the caller. This class never opens or closes it, and each cursor it
     * opens is closed before its method returns normally.
     */
    private SQLiteDatabase database;

    /**
     * Passed unchanged into the constructor of each EventCard built by fromCursorWithPrefix.
     */
    private String language;

    public CompanyDao(SQLiteDatabase database, String language) {
        this.database = database;
        this.language = language;
    }

    /**
     * Builds the column values for both insert and update, so a column added here reaches both.
     * _id comes from getEventId, so update also writes the id back unchanged. Some columns are not
     * filled from the getter of the same name: description comes from getContactName and contacts
     * from getNotes, matching how fromCursorWithPrefix reads those two back.
     */
    private ContentValues toContentValues(EventCard card) {
        ContentValues values = new ContentValues();

        values.put("_id", card.getEventId());

        values.put("name", card.getName());
        values.put("name_en", card.getNameEn());
        values.put("short_name", card.getShortName());
        values.put("short_name_en", card.getShortNameEn());
        values.put("description", card.getContactName());
        values.put("description_en", card.getDescriptionEn());
        values.put("short_desc", card.getShortDesc());
        values.put("short_desc_en", card.getShortDescEn());
        values.put("image", card.getImage());
        values.put("logo", card.getLogo());
        values.put("website", card.getWebsite());
        values.put("email", card.getEmail());
        values.put("contacts", card.getNotes());
        values.put("contacts_en", card.getContactsEn());
        values.put("link_pres", card.getLinkPres());
        values.put("link_video", card.getLinkVideo());
        values.put("country_id", card.getCountryId());
        values.put("name_lang3", card.getNameLang3());
        values.put("short_name_lang3", card.getShortNameLang3());
        values.put("description_lang3", card.getDescriptionLang3());
        values.put("short_desc_lang3", card.getShortDescLang3());
        values.put("contacts_lang3", card.getContactsLang3());
        values.put("phone", card.getPhone());
        values.put("integration_key", card.getIntegrationKey());
        values.put("persons_json", card.getPersonsJson());

        return values;
    }

    /**
     * Reads the current row of a cursor over the Companies table itself, where columns carry their
     * plain names. The cursor must already be positioned on a row.
     */
    public EventCard fromCursor(Cursor c) {
        return fromCursorWithPrefix(c, "");
    }

    /**
     * Builds one EventCard from the cursor's current row, looking up every column as prefix plus
     * its name, so a joined query can alias the company columns; e.g. prefix "c_" reads c_name and
     * c_phone. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, so the
     * query must select all of them. Favorite ids are not read here; only findById and
     * findByShortName add them.
     */
    public EventCard fromCursorWithPrefix(Cursor c, String prefix) {

        long id = c.getLong(c.getColumnIndexOrThrow(prefix + "_id"));


        String name = c.getString(c.getColumnIndexOrThrow(prefix + "name"));
        String nameEn = c.getString(c.getColumnIndexOrThrow(prefix + "name_en"));
        String shortName = c.getString(c.getColumnIndexOrThrow(prefix + "short_name"));
        String shortNameEn = c.getString(c.getColumnIndexOrThrow(prefix + "short_name_en"));
        String description = c.getString(c.getColumnIndexOrThrow(prefix + "description"));
        String descriptionEn = c.getString(c.getColumnIndexOrThrow(prefix + "description_en"));
        String shortDesc = c.getString(c.getColumnIndexOrThrow(prefix + "short_desc"));
        String shortDescEn = c.getString(c.getColumnIndexOrThrow(prefix + "short_desc_en"));
        String image = c.getString(c.getColumnIndexOrThrow(prefix + "image"));
        String logo = c.getString(c.getColumnIndexOrThrow(prefix + "logo"));
        String website = c.getString(c.getColumnIndexOrThrow(prefix + "website"));
        String email = c.getString(c.getColumnIndexOrThrow(prefix + "email"));
        String contacts = c.getString(c.getColumnIndexOrThrow(prefix + "contacts"));
        String contactsEn = c.getString(c.getColumnIndexOrThrow(prefix + "contacts_en"));
        String integrationKey = c.getString(c.getColumnIndexOrThrow(prefix + "integration_key"));
        String linkPres = c.getString(c.getColumnIndexOrThrow(prefix + "link_pres"));
        String linkVideo = c.getString(c.getColumnIndexOrThrow(prefix + "link_video"));
        String json = c.getString(c.getColumnIndexOrThrow(prefix + "persons_json"));
        // getInt yields a primitive, so countryId is boxed from it and is never null here, even
        // when the column is NULL.
        Integer countryId = c.getInt(c.getColumnIndexOrThrow(prefix + "country_id"));
        String nameLang3 = c.getString(c.getColumnIndexOrThrow(prefix + "name_lang3"));
        String shortNameLang3 = c.getString(c.getColumnIndexOrThrow(prefix + "short_name_lang3"));
        String descriptionLang3 = c.getString(c.getColumnIndexOrThrow(prefix + "description_lang3"));
        String shortDescLang3 = c.getString(c.getColumnIndexOrThrow(prefix + "short_desc_lang3"));
        String contactsLang3 = c.getString(c.getColumnIndexOrThrow(prefix + "contacts_lang3"));
        String phone = c.getString(c.getColumnIndexOrThrow(prefix + "phone"));

        EventCard eventCard = new EventCard(language, id);

        eventCard.setName(name);
        eventCard.setNameEn(nameEn);
        eventCard.setPhone(phone);
        eventCard.setShortName(shortName);
        eventCard.setShortNameEn(shortNameEn);
        // The pairing of columns to setters is not always by name: description goes to
        // setContactName, contacts to setNotes, contacts_en to setContent and contacts_lang3 to
        // setDescription. Renaming a setter means checking this mapping and toContentValues
        // together.
        eventCard.setContactName(description);
        eventCard.setDescriptionEn(descriptionEn);
        eventCard.setShortDesc(shortDesc);
        eventCard.setShortDescEn(shortDescEn);
        eventCard.setIntegrationKey(integrationKey);
        eventCard.setImage(image);
        eventCard.setLogo(logo);
        eventCard.setWebsite(website);
        eventCard.setEmail(email);
        eventCard.setNotes(contacts);
        eventCard.setContent(contactsEn);
        eventCard.setLinkPres(linkPres);
        eventCard.setLinkVideo(linkVideo);
        eventCard.setCountryId(countryId);
        eventCard.setNameLang3(nameLang3);
        eventCard.setShortNameLang3(shortNameLang3);
        eventCard.setDescriptionLang3(descriptionLang3);
        eventCard.setShortDescLang3(shortDescLang3);
        eventCard.setDescription(contactsLang3);
        eventCard.setPersonsJson(json);
        // Runs after every setter, so anything it derives from the card's fields sees the values
        // just read.
        eventCard.buildSearchText();

        return eventCard;
    }

    // Вставка новой записи
    public long insert(EventCard card) {
        ContentValues values = toContentValues(card);
        // CONFLICT_REPLACE makes this an upsert by _id: an existing company with the same id is
        // replaced by the new row. Returns the row id, or -1 if the insert fails.
        return database.insertWithOnConflict("Companies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Поиск по ID
    public EventCard findById(long id) {
        // Selects all columns because fromCursor reads every company column. With no matching row,
        // the method returns null and skips the FavCompanies lookup.
        Cursor cursor = database.query(
                "Companies",
                null, // all columns
                "_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                "_id"
        );
        EventCard card = null;
        if (cursor.moveToFirst()) {
            card = fromCursor(cursor);
            // Adds each expo id linked to this company in FavCompanies to the card's favorite ids,
            // in the link rows' _id order. A company with no link rows adds nothing.
            Cursor cursor2 = database.query(
                    "FavCompanies",
                    new String[]{"expo_id"},
                    "company_id = ?",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    "_id"
            );
            if (cursor2.moveToFirst()) {
                do {
                    card.getFavoriteIds().add(cursor2.getLong(cursor2.getColumnIndexOrThrow("expo_id")));
                } while (cursor2.moveToNext());

            }
            cursor2.close();
        }
        cursor.close();
        return card;
    }

    // by shortName
    public EventCard findByShortName(String shortName) {
        // Substring match: the input is wrapped in %, so "expo" also matches "MyExpo2", since
        // SQLite LIKE ignores case for ASCII letters. Any % or _ in the input acts as a wildcard,
        // and an empty string gives "%%", which matches any non-null short name in any of the
        // three columns.
        String pattern = "%" + shortName + "%";
        Cursor cursor = this.database.query(
                "Companies",
                null, // all columns
                "short_name LIKE ? OR short_name_en LIKE ? OR short_name_lang3 LIKE ?",
                new String[]{pattern, pattern, pattern},
                null,
                null,
                "_id"
        );
        // Only the lowest-_id match is returned, even when several companies match; the result is
        // null when none does.
        EventCard card = null;
        if (cursor.moveToFirst()) {
            card = fromCursor(cursor);
            // Uses the id read from the row, not the search text, to load that company's favorite
            // expo ids.
            Cursor fav = this.database.query("FavCompanies", new String[]{"expo_id"}, "company_id = ?", new String[]{String.valueOf(card.getEventId())}, null, null, "_id");

            if (fav.moveToFirst()) {
                do {
                    long expoId = fav.getLong(fav.getColumnIndexOrThrow("expo_id"));
                    card.getFavoriteIds().add(expoId);
                } while (fav.moveToNext());

            }
            fav.close();
        }
        cursor.close();
        return card;
    }

    // Поиск всех записей
    public HashSet getAllIds() {
        // Collects the Long _id of every company row. An empty table gives an empty set, never
        // null.
        Cursor cursor = database.query(
                "Companies",
                new String[]{"_id"},
                null,
                null,
                null,
                null,
                null
        );
        HashSet companyIds = new HashSet();
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                companyIds.add(id);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return companyIds;

    }

    /**
     * companiesList is pasted into the SQL as the body of IN (...), so it must already be
     * comma-separated numeric text such as "3,7,12". Rows come back in _id order whatever the
     * order of the list, ids with no row are simply absent, and favorite ids are not loaded.
     */
    public ArrayList findByIds(String companiesList) {

        Cursor cursor = database.query(
                "Companies",
                null, // all
                "_id IN (" + companiesList + ")", // WHERE
                null,
                null,
                null,
                "_id"
        );
        ArrayList list = new ArrayList();
        // The result of moveToFirst is ignored. The isAfterLast check is what keeps an empty
        // result from being read, since an empty cursor reports isAfterLast as true.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                EventCard eventCard = this.fromCursor(cursor);
                list.add(eventCard);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }


    /**
     * Reverse of the favorite lookup in findById: returns every company_id linked to the given
     * expo in FavCompanies, as Long values. No order is requested, so the list follows whatever
     * order SQLite returns, and a company linked twice appears twice.
     */
    public ArrayList getCompanyIdsForExpo(long mainExpoId) {
        Cursor cursor = database.query(
                "FavCompanies",
                null,
                "expo_id = ? ",
                new String[]{String.valueOf(mainExpoId)},
                null,
                null,
                null
        );
        ArrayList cIds = new ArrayList();

        if (cursor.moveToFirst()) {
            do {
                Long companyId = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
                cIds.add(companyId);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return cIds;
    }


    // Обновление записи
    public int update(EventCard card) {
        ContentValues values = toContentValues(card);
        // Rewrites every column of the row whose _id equals the card's id and returns the count of
        // changed rows. The count is 0 when no such company exists; unlike insert, this never adds
        // a row.
        return database.update(
                "Companies",
                values,
                "_id = ?",
                new String[]{String.valueOf(card.getEventId())}
        );
    }

}
