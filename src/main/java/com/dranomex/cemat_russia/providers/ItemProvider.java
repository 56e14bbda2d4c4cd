/*
 * Reads and writes rows of the Items table through an open SQLiteDatabase and a language code
 * given at construction. Writes turn an Item into column values, including a search_string column.
 * selectById maps one row to an Item, while filtered and search both feed customSelect, which
 * joins Items with Companies for one exposition, adds archive, image and text conditions, sorting
 * and an optional LIMIT, and maps each row to an ItemCard. The language code picks the title
 * column for name sorting and is handed to every Item and ItemCard built. Every cursor opened here
 * is closed before returning, and the database itself is never closed here.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;

public class ItemProvider {

    /**
     * Column aliases given to Companies columns in customSelect and read back by name in
     * buildItemCardFromCursor; a change must be made in both places.
     */
    private static final String companyNameEnKey = "companyNameEn";
    private static final String companyNameKey = "companyName";

    private static final String companyLogoKey = "companyLogo";

    private static final String companyNameLang3Key = "companyNameLang3";

    /**
     * Aliasing c._id as companyId leaves i._id as the only column named _id in the joined result,
     * so buildItemCardFromCursor reads the item's key, not the company's.
     */
    private static final String companyIdKey = "companyId";
    /**
     * Supplied by the caller and used as is; it must be open for every call.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Exactly "RU" selects the Russian title for name sorting, and any other value sorts by
     * title_en; it must not be null when sorting by name, since equals is called on it.
     */
    private String mLang;

    public ItemProvider(SQLiteDatabase database, String mLang) {
        mDataBase = database;
        this.mLang = mLang;
    }

    /**
     * SQLite replace removes any row that conflicts on a unique key and inserts the new one,
     * returning the new row id or -1 on error.
     */
    public long replace(Item item) {
        ContentValues contentValues = buildContentValuesFromItem(item);
        return mDataBase.replace("Items", null, contentValues);
    }

    /**
     * Same effect as replace, written with the explicit CONFLICT_REPLACE strategy; with no _id in
     * the values, SQLite assigns a new key.
     */
    public long insertOrReplace(Item item) {
        ContentValues contentValues = buildContentValuesFromItem(item);
        long id = mDataBase.insertWithOnConflict("Items", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * A null where clause removes every row of Items, across all expositions.
     */
    public int deleteAll() {
        int countRowsAffected = mDataBase.delete("Items", null, null);
        return countRowsAffected;
    }

    /**
     * Matches the local primary key _id; when no row matches, nothing changes.
     */
    public void deleteByInternalId(int id) {
        mDataBase.delete("Items", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The count is read by column position 0, so true comes back only when it is above zero, and
     * false when the cursor has no row.
     */
    public boolean hasItemsForExposition(long ExpositionId){
        Cursor c = mDataBase.rawQuery("select count(*) from " +
                "Items" + " as cnt where " + "expo_id" + "=" +
                ExpositionId, null);
        boolean has = false;
        if (c.moveToFirst()){
            if (c.getInt(0) > 0){
                has = true;
            }
        }
        c.close();
        return has;
    }
    /**
     * Returns null when no row has this _id, otherwise an Item built from the first row; the
     * cursor is closed on both paths.
     */
    public Item selectById(long internalId) {
        Cursor cursor = mDataBase.query("Items", null,
                "_id = ?", new String[]{String.valueOf(internalId)},
                null, null, "_id");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Item item = buildItemFromCursor(cursor);
        cursor.close();
        return item;
    }
    /**
     * Maps the sort code to a column name: 0 gives datecheck and any other value a title column
     * chosen by mLang, so pSortBy 2 with mLang "EN" gives title_en.
     */
    private String prepareSortByField(int pSortBy) {
        String sortBy;
        if (pSortBy == 0) {
            sortBy = "datecheck";
        } else {
            if (this.mLang.equals("RU")) {
                sortBy = "title";
            } else {
                sortBy = "title_en";
            }
        }
        return sortBy;
    }

    /**
     * Builds a LIKE condition on search_string that matches the text anywhere, so "O'Neil" becomes
     * i.search_string LIKE '%o''neil%'. An empty argument yields the empty string, and so does a
     * null one, because its isEmpty call throws and the catch falls through to the empty default.
     */
    private String prepareSearchQuery(String pSearch) {
        String resQuery = "";
        try {
            if (!pSearch.isEmpty()) {
                // quotes are doubled so the text stays inside the SQL string literal
                resQuery = String.format("i.%s LIKE '%s'", "search_string", "%" + pSearch.toLowerCase().replace("'", "''") + "%");
            }
        } catch (Exception e) {
        }
        return resQuery;
    }

    /**
     * Lists items without a text search. The archive value goes straight to customSelect, so a
     * negative value drops the archive condition, while 0 or 1 keeps only rows with that flag;
     * pSortType 0 sorts descending, any other value ascending.
     */
    public ArrayList<ItemCard> filtered(int archive, int pSortBy, int pSortType, boolean pAvaliableImage, int currentPage, int countRows, long pCurrentExpoId) {
        String sortInFormat = prepareSortInDirection(pSortType);
        String sortBy = prepareSortByField(pSortBy);
        String avaliableImageQuery = prepareImageOnlyFilter(pAvaliableImage);
        ArrayList<ItemCard> listItem;
        listItem = customSelect(sortBy, sortInFormat, avaliableImageQuery, archive, currentPage, countRows, pCurrentExpoId);
        return listItem;
    }

    /**
     * Unlike filtered, the boolean archive flag always becomes 0 or 1, so archived and current
     * items are never listed together here.
     */
    public ArrayList<ItemCard> search(boolean archive, String pSearchString, int pSortBy, int pSortType, boolean pAvaliableImage, int currentPage, int countRows, long pCurrentExpoId) {
        String sortInFormat = prepareSortInDirection(pSortType);
        String sortBy = prepareSortByField(pSortBy);
        String avaliableImageQuery = prepareImageOnlyFilter(pAvaliableImage);
        String searchString = prepareSearchQuery(pSearchString);
        String innerQuery = "";
        // The two conditions are joined with AND only when both are present; & evaluates both
        // sides, which gives the same result here as && because neither side has an effect.
        if (!avaliableImageQuery.isEmpty() & !searchString.isEmpty()) {
            innerQuery = avaliableImageQuery + " AND ";
        } else {
            innerQuery = avaliableImageQuery;
        }
        // With only one condition present, the other is empty and appending it changes nothing.
        innerQuery += searchString;
        // A non-empty result is wrapped in parentheses, for example " ( i.image NOT LIKE
        // '%/images/no-image.jpg' AND i.search_string LIKE '%abc%' ) "; an empty one stays empty
        // so customSelect adds no condition.
        if (!innerQuery.isEmpty()) {
            innerQuery = " ( " + innerQuery + " ) ";
        }
        ArrayList<ItemCard> listItem;
        listItem = customSelect(sortBy, sortInFormat, innerQuery, archive ? 1 : 0, currentPage, countRows, pCurrentExpoId);
        return listItem;
    }

    /**
     * Assembles the SQL by string formatting. The implicit join keeps only items whose company_id
     * matches a Companies _id, and expo_id must equal pCurrentExpoId; pWhereSearch is inserted
     * verbatim, so it must already be valid SQL such as the prepare methods build.
     */
    private ArrayList<ItemCard> customSelect(String pOrderBy, String pSortIn, String pWhereSearch, int archiveStatus, int currentPage, int countRows, long pCurrentExpoId) {
        String query =
                "SELECT " + String.format(
                        "i.%s, i.%s, i.%s,i.%s, i.%s,  i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, ",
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
                        "datecheck",
                        "trash",
                        "archive",
                        "rating"
                )
                        +
                        String.format(
                                "c.%s AS %s, c.%s AS %s, c.%s AS %s,  c.%s AS %s, c.%s AS %s ",
                                "_id", companyIdKey,
                                "name", companyNameKey,
                                "name_en", companyNameEnKey,
                                "name_lang3", companyNameLang3Key,
                                "logo", companyLogoKey
                        )
                        + String.format("FROM %s AS i, %s AS c ", "Items", "Companies")

                        + String.format(
                        "WHERE i.%s = c.%s AND i.%s = %s",
                        "company_id", "_id",
                        "expo_id", String.valueOf(pCurrentExpoId)
                )

                ;
        // A negative archiveStatus skips the archive condition, so archived and current items are
        // both returned.
        if (archiveStatus >= 0)
            query += String.format(" AND i.%s=%d ",
                    "archive", archiveStatus
            );

        // The extra condition is wrapped again in parentheses so that an OR inside it stays
        // grouped under the surrounding AND chain.
        if (!pWhereSearch.isEmpty())
            query += String.format(
                    " AND (%s) ",
                    pWhereSearch
            );

        // An empty sort column or direction falls back to datecheck and DESC.
        query += String.format(
                " ORDER BY %s %s ",
                (pOrderBy.isEmpty()) ? "datecheck" : pOrderBy,
                (pSortIn.isEmpty()) ? "DESC" : pSortIn
        );
        // SQLite reads LIMIT a, b as offset a and count b, so currentPage is a number of rows to
        // skip: currentPage 20 with countRows 10 returns rows 21 to 30. A countRows of zero or
        // less returns every matching row.
        if (countRows > 0) {
            query += String.format("LIMIT %d, %d", currentPage, countRows);
        }
        DranomexHelper.logVerbose("ItemProvider", query);
        Cursor cursor = mDataBase.rawQuery(query, null);
        ArrayList<ItemCard> listItem = new ArrayList<ItemCard>();
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        if (!cursor.isAfterLast()) do {
            listItem.add(buildItemCardFromCursor(cursor));
        } while (cursor.moveToNext());
        cursor.close();
        return listItem;
    }

    /**
     * Reads each column by name, so the cursor must carry every Items column plus the company
     * aliases, as customSelect's select list does; trash and archive are true only for the stored
     * value 1, and activate runs after every setter.
     */
    private ItemCard buildItemCardFromCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String fullText = cursor.getString(cursor.getColumnIndex("fulltext"));
        String fullTextEn = cursor.getString(cursor.getColumnIndex("fulltext_en"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
        String dateCheck = cursor.getString(cursor.getColumnIndex("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));
        int archive = cursor.getInt(cursor.getColumnIndex("archive"));
        int rating = cursor.getInt(cursor.getColumnIndex("rating"));
        String companyName = cursor.getString(cursor.getColumnIndex(companyNameKey));
        String companyNameEn = cursor.getString(cursor.getColumnIndex(companyNameEnKey));
        String companyLogo = cursor.getString(cursor.getColumnIndex(companyLogoKey));

        String titleLang3 = cursor.getString(cursor.getColumnIndex("title_lang3"));
        String fulltextLang3 = cursor.getString(cursor.getColumnIndex("fulltext_lang3"));
        String companyNameLang3 = cursor.getString(cursor.getColumnIndex(companyNameLang3Key));

        ItemCard item = new ItemCard(mLang, id);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setTitleLang3(titleLang3);
        item.setFullText(fullText);
        item.setFullTextEn(fullTextEn);
        item.setFullTextLang3(fulltextLang3);
        item.setImage(image);
        item.setExpoId(expoId);
        item.setCompanyId(companyId);
        item.setDateCheck(dateCheck);
        item.setTrash(trash == 1);
        item.setArchive(archive == 1);
        item.setRating(rating);
        item.setCompanyLogo(companyLogo);
        item.setCompanyName(companyName);
        item.setCompanyNameEn(companyNameEn);
        item.setCompanyNameLang3(companyNameLang3);


        item.activate();
        return item;
    }

    /**
     * Same mapping as buildItemCardFromCursor without the company columns, so it works on the
     * plain Items rows that selectById fetches with all columns.
     */
    private Item buildItemFromCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndex("title_lang3"));
        String fullText = cursor.getString(cursor.getColumnIndex("fulltext"));
        String fullTextEn = cursor.getString(cursor.getColumnIndex("fulltext_en"));
        String fullTextLang3 = cursor.getString(cursor.getColumnIndex("fulltext_lang3"));

        String image = cursor.getString(cursor.getColumnIndex("image"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
        String dateCheck = cursor.getString(cursor.getColumnIndex("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));
        int archive = cursor.getInt(cursor.getColumnIndex("archive"));
        int rating = cursor.getInt(cursor.getColumnIndex("rating"));

        Item item = new Item(mLang, id);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setTitleLang3(titleLang3);
        item.setFullText(fullText);
        item.setFullTextEn(fullTextEn);
        item.setFullTextLang3(fullTextLang3);
        item.setImage(image);
        item.setExpoId(expoId);
        item.setCompanyId(companyId);
        item.setDateCheck(dateCheck);
        item.setTrash(trash == 1);
        item.setArchive(archive == 1);
        item.setRating(rating);

        item.activate();
        return item;
    }

    private ContentValues buildContentValuesFromItem(Item item) {

        ContentValues contentValues = new ContentValues();
        // An id of zero or less leaves _id out, so SQLite assigns a new key; a positive id makes
        // replace overwrite the row with that key.
        if (item.getId() > 0) {
            contentValues.put("_id", item.getId());
        }
        contentValues.put("title", item.getTitle());
        contentValues.put("title_en", item.getTitleEn());
        contentValues.put("title_lang3", item.getTitleLang3());
        contentValues.put("fulltext", item.getFullText());
        contentValues.put("fulltext_en", item.getFullTextEn());
        contentValues.put("fulltext_lang3", item.getFullTextLang3());
        contentValues.put("image", item.getImage());
        contentValues.put("expo_id", item.getExpoId());
        contentValues.put("company_id", item.getCompanyId());
        contentValues.put("datecheck", item.getDateCheckString());
        contentValues.put("trash", item.isTrash() ? 1 : 0);
        contentValues.put("archive", item.isArchive() ? 1 : 0);
        contentValues.put("rating", item.getRating());
        // This is the column that prepareSearchQuery matches with LIKE.
        contentValues.put("search_string", item.getSearchString());

        return contentValues;
    }

    /**
     * When requested, excludes items whose image path ends in /images/no-image.jpg, with the
     * leading % matching any prefix; returns the empty string otherwise.
     */
    private String prepareImageOnlyFilter(boolean pAvaliableImage) {
        String avaliableAdd = "";
        if (pAvaliableImage) {
            avaliableAdd = String.format(
                    "i.%s NOT LIKE '%s'",
                    "image",
                    "%/images/no-image.jpg"
            );
        }
        return avaliableAdd;
    }

    /**
     * Only 0 means descending; every other code, negatives included, gives ASC.
     */
    private String prepareSortInDirection(int pSortType) {
        return (pSortType == 0) ? "DESC" : "ASC";
    }
}
