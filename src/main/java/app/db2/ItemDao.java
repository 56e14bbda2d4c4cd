/*
 * Reads and writes participant rows in the Items table of an open SQLite database. Writes go
 * through toValues and replace any conflicting row. List reads go through findItems, which turns
 * its flags into an ORDER BY column, a direction and a WHERE fragment; queryItems then joins Items
 * with Companies on company_id, keeps one expo and maps each row with readItem. Lookup by id reads
 * Items alone and maps the row with readItemSummary. The language given at construction picks the
 * title sort column and is passed into every object built.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import logging.Logger;

public class ItemDao {
    /**
     * The caller supplies this connection; nothing in this class opens or closes it.
     */
    private SQLiteDatabase database;
    /**
     * Compared with "RU" in orderColumn and handed to every Participant built from a row, so a
     * null value makes a title sort throw.
     */
    private String language;

    public ItemDao(SQLiteDatabase db, String language) {
        this.database = db;
        this.language = language;
    }

    /**
     * Maps a participant to Items columns. An id of zero or less leaves _id out of the values, so
     * the insert carries no explicit key.
     */
    private ContentValues toValues(Participant participant) {
        ContentValues values = new ContentValues();

        if (participant.getId() > 0) {
            values.put("_id", participant.getId());
        }

        values.put("title", participant.getTitle());
        values.put("title_en", participant.getTitleEn());
        values.put("title_lang3", participant.getTitleLang3());
        values.put("fulltext", participant.getFulltext());
        values.put("fulltext_en", participant.getFulltextEn());
        values.put("fulltext_lang3", participant.getFulltextLang3());
        values.put("image", participant.getImage());
        values.put("expo_id", participant.getExpoId());
        values.put("company_id", participant.getCompanyId());
        values.put("datecheck", participant.getCreatedAtText());
        // trash holds isActive and archive holds isChecked, each as 1 or 0; readItem and
        // readItemSummary turn them back with == 1, so each pair must change together.
        values.put("trash", participant.isActive() ? 1 : 0);
        values.put("archive", participant.isChecked() ? 1 : 0);
        values.put("rating", participant.getRating());
        values.put("search_string", participant.getSearchString());

        return values;
    }

    /**
     * Builds a ParticipantDetails from a row of the joined query in queryItems. It needs the
     * companyName, companyNameEn, companyLogo and companyNameLang3 aliases, so a cursor over Items
     * alone makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private ParticipantDetails readItem(Cursor cursor) {

        int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String titleEn = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String fulltext = cursor.getString(cursor.getColumnIndexOrThrow("fulltext"));
        String fulltextEn = cursor.getString(cursor.getColumnIndexOrThrow("fulltext_en"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_id"));
        long companyId = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
        String datecheck = cursor.getString(cursor.getColumnIndexOrThrow("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
        int archive = cursor.getInt(cursor.getColumnIndexOrThrow("archive"));
        int rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));

        String companyNameColumnName = "companyName";
        String companyName = cursor.getString(cursor.getColumnIndexOrThrow(companyNameColumnName));

        String companyNameEnColumnName = "companyNameEn";
        String companyNameEn = cursor.getString(cursor.getColumnIndexOrThrow(companyNameEnColumnName));

        String companyLogoColumnName = "companyLogo";
        String companyLogo = cursor.getString(cursor.getColumnIndexOrThrow(companyLogoColumnName));

        String titleLang3 = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
        String fulltextLang3 = cursor.getString(cursor.getColumnIndexOrThrow("fulltext_lang3"));

        String companyNameLang3ColumnName = "companyNameLang3";
        String companyNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow(companyNameLang3ColumnName));

        ParticipantDetails item = new ParticipantDetails(language, itemId);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setTitleLang3(titleLang3);
        item.setFulltext(fulltext);
        item.setFulltextEn(fulltextEn);
        item.setFulltextLang3(fulltextLang3);
        item.setImage(image);
        item.setExpoId(expoId);
        item.setCompanyId(companyId);
        item.setCreatedAtText(datecheck);
        item.setActive(trash == 1);
        item.setChecked(archive == 1);
        item.setRating(rating);

        item.setPost(companyLogo);

        item.setCompany(companyName);

        item.setPostEn(companyNameEn);

        item.setCompanyEn(companyNameLang3);

        // Runs after every setter, so it sees all the fields read from the row.
        item.buildSearchText();

        return item;
    }

    /**
     * Maps a row of the plain Items table, which has no company columns; this is why getItemById
     * uses it and not readItem. search_string is not read back.
     */
    private Participant readItemSummary(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String titleEn = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
        String fulltext = cursor.getString(cursor.getColumnIndexOrThrow("fulltext"));
        String fulltextEn = cursor.getString(cursor.getColumnIndexOrThrow("fulltext_en"));
        String fulltextLang3 = cursor.getString(cursor.getColumnIndexOrThrow("fulltext_lang3"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expo_id"));
        long companyId = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
        String datecheck = cursor.getString(cursor.getColumnIndexOrThrow("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
        int archive = cursor.getInt(cursor.getColumnIndexOrThrow("archive"));
        int rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));

        Participant participant = new Participant(language, id);
        participant.setTitle(title);
        participant.setTitleEn(titleEn);
        participant.setTitleLang3(titleLang3);
        participant.setFulltext(fulltext);
        participant.setFulltextEn(fulltextEn);
        participant.setFulltextLang3(fulltextLang3);
        participant.setImage(image);
        participant.setExpoId(expoId);
        participant.setCompanyId(companyId);
        participant.setCreatedAtText(datecheck);
        participant.setActive(trash == 1);
        participant.setChecked(archive == 1);
        participant.setRating(rating);
        participant.buildSearchText();

        return participant;
    }

    /**
     * Builds and runs the joined SELECT. expoId is always applied; archived below zero skips the
     * archive condition; a non-empty selectWhere is added in parentheses; an empty sortColumn or
     * order falls back to datecheck DESC; a limit of zero or less returns every row. Example:
     * archived 1, start 20, limit 10 gives ... AND i.archive=1 ORDER BY datecheck DESC LIMIT 20,
     * 10, which is rows 21 to 30.
     */
    private ArrayList queryItems(String sortColumn, String order, String selectWhere, int archived, int start, int limit, long expoId){
        // datecheck is both a selected column and the fallback sort key.
        final String DEFAULT_ORDER = "datecheck";
        String sql = "SELECT " +
                String.format("i.%s, i.%s, i.%s," +
                        "i.%s, i.%s,  i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, ",
                        "_id",
                        "title",
                        "title_en",
                        "title_lang3",
                        "fulltext",
                        "fulltext_en",
                        "fulltext_lang3",
                        "image",
                        "expo_id",
                        "company_id",
                        DEFAULT_ORDER,
                        "trash",
                        "archive",
                        "rating"
                ) +
                String.format("c.%s AS %s, " +
                        "c.%s AS %s, " +
                        "c.%s AS %s, " +
                        " c.%s AS %s, " +
                        "c.%s AS %s ",
                        "_id", "companyId",
                        "name", "companyName",
                        "name_en", "companyNameEn",
                        "name_lang3", "companyNameLang3",
                        "logo", "companyLogo") +

                String.format("FROM %s AS i, %s AS c ",
                        "Items", "Companies") +

                String.format("WHERE i.%s = c.%s AND i.%s = %s",
                        "company_id", "_id",
                        "expo_id", String.valueOf(expoId));


        if (archived >= 0) {
            // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale.
            sql += String.format(Locale.ENGLISH," AND i.%s=%d ", "archive", archived);
        }
        if (!selectWhere.isEmpty()) {
            sql += String.format(Locale.ENGLISH," AND (%s) ", selectWhere);
        }

        sql += String.format(" ORDER BY %s %s ", sortColumn.isEmpty() ? DEFAULT_ORDER : sortColumn,
                order.isEmpty() ? "DESC" : order);

        // SQLite reads LIMIT a, b as an offset of a followed by a count of b.
        if (limit > 0) {
            sql += String.format(Locale.ENGLISH, "LIMIT %d, %d",
                    start, limit);
        }

        Logger.log("ItemProvider", sql);

        Cursor cursor = this.database.rawQuery(sql, null);

        final ArrayList items = new ArrayList();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ParticipantDetails item = this.readItem(cursor);
            items.add(item);
        }
        // Every row has been copied into objects by now, so the returned list stays usable after
        // the cursor is closed.
        cursor.close();

        return items;

    }

    /**
     * Returns a condition that drops rows whose image path ends with the placeholder file name, or
     * an empty string when filterByImage is false.
     */
    private String imageFilter(boolean filterByImage) {
        String filter = "";
        if (filterByImage) {
            filter = "i.image NOT LIKE '%/images/no-image.jpg'";
        }
        return filter;
    }

    /**
     * Builds a substring LIKE on search_string from the lowercased text wrapped in %. Example:
     * O'Neil becomes i.search_string LIKE '%o''neil%'. An empty search gives an empty string, and
     * a null search throws inside the try and also yields an empty string.
     */
    private String searchFilter(String search) {
        String filter = "";
        try {
            if (!search.isEmpty()) {
                // quotes are doubled so the search text stays inside the SQL literal
                filter = String.format("i.%s LIKE '%s'",
                        "search_string",
                        "%" + search.toLowerCase().replace("'", "''") + "%");
            }
        }catch (Exception ex){

        }


        return filter;
    }

    /**
     * 0 sorts by datecheck. Any other value sorts by title when language equals "RU" exactly, case
     * included, and by title_en otherwise; for example 1 with language "EN" gives title_en.
     */
    private String orderColumn(int orderColumn) {
        String column = (orderColumn==0)?"datecheck":
                this.language.equals("RU") ?
                        "title" :
                        "title_en";
        return column;
    }

    /**
     * 0 gives DESC and every other value gives ASC.
     */
    private String orderDirection(int order) {
        return order == 0 ? "DESC" : "ASC";
    }

    /**
     * CONFLICT_REPLACE deletes a row that clashes on a unique key before inserting, so an existing
     * _id is overwritten. The result is the new row id, or -1 on error.
     */
    public long insertItem(Participant participant) {
        ContentValues values = this.toValues(participant);
        long rowId = database.insertWithOnConflict("Items",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        return rowId;
    }


    /**
     * Same effect as insertItem through the replace shorthand, which also returns -1 on failure.
     */
    public long replaceItem(Participant item) {

        ContentValues values = this.toValues(item);
        long rowId = this.database.replace("Items", null, values);

        return rowId;
    }

    /**
     * Translates its flags through orderColumn, orderDirection, imageFilter and searchFilter and
     * joins the non-empty conditions with AND. The archive filter is always applied, because
     * checked becomes 1 or 0 and never -1.
     */
    public ArrayList findItems(boolean checked, String search, int searchByTitle, int sort, boolean imageFiltered, int start, int limit, long expoId) {


        String searchBy = this.orderColumn(searchByTitle);
        String order = this.orderDirection(sort);

        String imageFilter = this.imageFilter(imageFiltered);
        String searchFilter = this.searchFilter(search);

        String filter = "";
        boolean hasImageFilter = !imageFilter.isEmpty();
        boolean hasSearchFilter = !searchFilter.isEmpty();

        // Example: with both present the filter is i.image NOT LIKE '...' AND i.search_string LIKE
        // '%abc%'; with only one present, the empty one is dropped.
        if (hasImageFilter & hasSearchFilter) {
            // both conditions present
            filter = imageFilter + " AND " + searchFilter;
        } else {
            // one condition present, which one?
            filter = imageFilter;
            if (!hasImageFilter) {
                filter = searchFilter;
            }
        }

        if (!filter.isEmpty()) {
            filter = " ( " + filter + " ) ";
        }
        int intArchived = checked ? 1 : 0;
        ArrayList items = this.queryItems(searchBy, order, filter, intArchived, start, limit, expoId);
        return items;
    }

    /**
     * Returns null when no row has this id, otherwise the first row mapped with readItemSummary.
     */
    public Participant getItemById(long itemId) {
        Cursor cursor = this.database.query(
                "Items",  // table
                null,  // columns
                "_id = ?", // selection
                new String[]{String.valueOf(itemId)},  // selection args
                null, // group by
                null, // having
                "_id"); // sort by

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Participant item = this.readItemSummary(cursor);
        cursor.close();

        return item;
    }
}
