/*
 * Reads and writes Exhibitors rows through a shared SQLiteDatabase and builds Exhibitor objects
 * from them. The join queries select the exhibitor columns a second time under an exh_ prefix.
 * This lets fromCursorWithPrefix read them even though Companies has clashing names such as _id.
 * The same cursor row is then handed to CompanyDao.fromCursor to build the attached EventCard.
 * Every method that opens a cursor closes it before returning. The tableName given to the
 * constructor is passed on only to CompanyDao; the Exhibitors table name is written into each
 * statement.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ExhibitorDao {
    private SQLiteDatabase database;
    private String tableName;

    public ExhibitorDao(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * The column names here must match those read back in fromCursorWithPrefix; _id is omitted
     * when the exhibitor has no rowId.
     */
    private ContentValues toContentValues(final Exhibitor exhibitor) {
        final ContentValues values = new ContentValues();
        if (exhibitor.getRowId() != null)
            values.put("_id", exhibitor.getRowId());
        values.put("company_id", exhibitor.getCompanyId());
        values.put("exposition_id",exhibitor.getExpositionId());
        values.put("space_number",exhibitor.getSpaceNumber());
        values.put("scheme_pos", exhibitor.getSchemePos());
        values.put("order_level", exhibitor.getOrderLevel());
        values.put("link_company_ids", exhibitor.getLinkCompanyIds());
        return values;
    }


    public Exhibitor fromCursor(Cursor cursor) {
        return fromCursorWithPrefix(cursor,"");
    }

    /**
     * Each column name is the prefix plus the plain column name, so with exh_ the id is read from
     * exh__id. getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, and
     * SQL NULLs in numeric columns come back as 0. The cursor must already be positioned on a row.
     */
    public Exhibitor fromCursorWithPrefix(Cursor cursor, String prefix) {

        final long rowId = cursor.getLong(
                cursor.getColumnIndexOrThrow(prefix + "_id"));

        final long companyId = cursor.getLong(
                cursor.getColumnIndexOrThrow(prefix + "company_id"));

        final long expositionId = cursor.getLong(
                cursor.getColumnIndexOrThrow(prefix + "exposition_id"));

        final String spaceNumber = cursor.getString(
                cursor.getColumnIndexOrThrow(prefix + "space_number"));

        final String schemePos = cursor.getString(
                cursor.getColumnIndexOrThrow(prefix + "scheme_pos"));

        final int orderLevel = cursor.getInt(
                cursor.getColumnIndexOrThrow(prefix + "order_level"));

        final String linkCompanyIds = cursor.getString(
                cursor.getColumnIndexOrThrow(prefix + "link_company_ids"));

        final Exhibitor exhibition = new Exhibitor(
                rowId,
                companyId,
                expositionId,
                spaceNumber,
                schemePos,
                orderLevel,
                linkCompanyIds
                );

        // Otherwise the search text is built lazily on the first getSearchText call.
        exhibition.buildSearchText();

        return exhibition;
    }

    /**
     * Empties the whole table and returns the number of rows removed.
     */
    public int deleteAll() {
        return database.delete("Exhibitors", null, null);
    }
    public void deleteByExpositionId(long expositionId) {
        database.delete("Exhibitors", "exposition_id = ?",
                new String[] { String.valueOf(expositionId) });
    }

    /**
     * True when at least one row has this exposition id; count(*) always yields one row, and cnt
     * only aliases the table.
     */
    public boolean existsInExposition(long expoId) {
        Cursor cursor = database.rawQuery("select count(*) from Exhibitors as cnt where exposition_id =?", new String[]{ String.valueOf(expoId)});
        long count = 0;
        if ( cursor.moveToFirst()){ count = cursor.getInt(0); }
        cursor.close();
        return (count > 0);
    }

    /**
     * Counts rows whose scheme_pos is not NULL; an empty string still counts as placed here.
     */
    public boolean hasSchemePlacement(long expoId) {
        Cursor cursor = database.rawQuery("select count(*) from Exhibitors as cnt where exposition_id =? AND scheme_pos NOT null ", new String[]{ String.valueOf(expoId)});
        long count = 0;
        if ( cursor.moveToFirst()){ count = cursor.getInt(0); }
        cursor.close();
        return (count > 0);
    }

    /**
     * With CONFLICT_REPLACE, a row that violates a uniqueness constraint replaces the existing one
     * instead of failing. The result is the new row id, or -1 on error.
     */
    public long insert(Exhibitor exhibition) {
        final ContentValues values = toContentValues(exhibition);
        return database.insertWithOnConflict("Exhibitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Ordering by _id makes the lowest-id row win when several match; returns null when none does.
     * No company info is attached.
     */
    public Exhibitor findByExpositionAndCompany(long expositionId, long companyId) {
        Cursor cursor = database.query("Exhibitors", null,
                "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(companyId)},
                null, null, "_id");
        Exhibitor result = null;
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Builds the full exhibitor list for one exposition. expoMeta maps a company event id to its
     * list of ExpositionMeta, and companies whose event id is in notRegisteredIds are skipped. The
     * INNER JOIN drops exhibitors without a Companies row. The LEFT JOIN finds favourites of this
     * same exposition. Rows come ordered by order_level descending, then short_name ascending.
     */
    public ArrayList<Exhibitor> loadWithCategories(long expositionId, HashMap expoMeta, HashSet notRegisteredIds) {
        final CompanyDao companyDao = new CompanyDao(database, tableName);

        final Cursor cursor = database.rawQuery(
                "SELECT e.*, c.*, e._id AS exh__id, e.company_id AS exh_company_id," +
                        " e.exposition_id AS exh_exposition_id, e.space_number AS exh_space_number," +
                        " e.scheme_pos AS exh_scheme_pos, e.order_level AS exh_order_level," +
                        " e.link_company_ids AS exh_link_company_ids, fc. expo_id as isFavorite" +
                        " FROM Exhibitors AS e" +
                        " INNER JOIN Companies AS c ON c._id = e.company_id" +
                        " LEFT JOIN FavCompanies AS fc ON e.company_id = fc.company_id" +
                        " AND fc.expo_id = e.exposition_id" +
                        " WHERE e.exposition_id = " + expositionId +
                        " ORDER BY e.order_level DESC, c.short_name ASC", null);
        final ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                final Exhibitor exhibitor = fromCursorWithPrefix(cursor, "exh_");
                final EventCard company = companyDao.fromCursor(cursor);

                // continue inside do-while jumps to the while test, so the cursor still advances
                // to the next row.
                if (notRegisteredIds.contains(company.getEventId())) continue;

                ArrayList<ExpositionMeta> metas = (ArrayList<ExpositionMeta>)expoMeta.get(company.getEventId());
                exhibitor.getCategories().clear();
                if (metas != null) {
                    // Categories are grouped by directory pid: metas (pid 10, id 1), (pid 10, id
                    // 2) and (pid 20, id 3) give {10: {1, 2}, 20: {3}}.
                    for (ExpositionMeta meta : metas) {
                        HashSet categories = (HashSet)exhibitor.getCategories().get(meta.getDirectoryPid());
                        if (categories == null) {
                            categories = new HashSet();
                            exhibitor.getCategories().put(meta.getDirectoryPid(), categories);
                        }
                        categories.add(meta.getDirectoryId());
                    }
                }
                // isFavorite holds fc.expo_id, or NULL when there is no favourite row, which
                // getLong reads as 0. The value added to favoriteIds is that exposition id.
                final long companyId = cursor.getLong(cursor.getColumnIndexOrThrow("isFavorite"));
                if (companyId > 0)
                    company.getFavoriteIds().add(companyId);
                exhibitor.setCompanyInfo(company);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    /**
     * Exhibitors of the exposition with a non-NULL scheme_pos, newest _id first, without company
     * info or categories.
     */
    public ArrayList<Exhibitor> getPlacedByExposition(long id) {
        Cursor cursor = database.query("Exhibitors",
                null,
                "exposition_id = ? AND scheme_pos NOT null ",
                new String[]{String.valueOf(id)},
                null,
                null,
                "_id DESC");
        ArrayList<Exhibitor> list = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Starts from the FavCompanies rows of the exposition and keeps only companies that are
     * exhibitors of that same exposition and have a Companies row. Results are sorted by company
     * name descending and carry no categories. Each is marked favourite by adding the exposition
     * id to favoriteIds.
     */
    public ArrayList<Exhibitor> getFavoritesByExposition(long expositionId) {
        final CompanyDao companyDao = new CompanyDao(database, tableName);
        final Cursor cursor = database.rawQuery(
                "SELECT e.*, c.*, e._id AS exh__id, e.company_id AS exh_company_id," +
                        " e.exposition_id AS exh_exposition_id, e.space_number AS exh_space_number," +
                        " e.scheme_pos AS exh_scheme_pos, e.order_level AS exh_order_level," +
                        " e.link_company_ids AS exh_link_company_ids" +
                        " FROM FavCompanies as fc" +
                        " LEFT JOIN Exhibitors AS e ON fc.company_id = e.company_id" +
                        " INNER JOIN Companies AS c ON c._id = e.company_id" +
                        " WHERE fc.expo_id = " + expositionId +
                        " AND e.exposition_id = " + expositionId +
                        " ORDER BY c.name DESC", null);
        final ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                final Exhibitor exhibitor = fromCursorWithPrefix(cursor, "exh_");
                final EventCard company = companyDao.fromCursor(cursor);
                company.getFavoriteIds().add(expositionId);
                exhibitor.setCompanyInfo(company);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    /**
     * Loads one exhibitor with its company card, or null when the company is not an exhibitor of
     * the exposition. The FavCompanies join here is not limited to this exposition, so several
     * rows may match. Only the first row is read, and neither categories nor favourites are filled
     * in.
     */
    public Exhibitor findDetailed(long expositionId, long companyId) {
        final CompanyDao companyDao = new CompanyDao(this.database, tableName);
        final Cursor cursor = this.database.rawQuery(
                "SELECT e.*, c.*, e._id AS exh__id, e.company_id AS exh_company_id," +
                        " e.exposition_id AS exh_exposition_id, e.space_number AS exh_space_number," +
                        " e.scheme_pos AS exh_scheme_pos, e.order_level AS exh_order_level," +
                        " e.link_company_ids AS exh_link_company_ids, fc. expo_id as isFavorite" +
                        " FROM Exhibitors AS e" +
                        " INNER JOIN Companies AS c ON c._id = e.company_id" +
                        " LEFT JOIN FavCompanies AS fc ON e.company_id = fc.company_id" +
                        " WHERE e.exposition_id = " + expositionId +
                        " AND c._id = " + companyId ,
                null);
        Exhibitor exhibitor = null;
        if (cursor.moveToFirst()) {
                exhibitor = fromCursorWithPrefix(cursor, "exh_");
                EventCard company = companyDao.fromCursor(cursor);
                exhibitor.setCompanyInfo(company);
        }
        cursor.close();
        return exhibitor;
    }

}
