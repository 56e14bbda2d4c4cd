/*
 * Stores and reads exhibitor rows of an SQLite Exhibitors table, where each row ties a company to
 * an exposition with a stand number, a scheme position and an order level. Writes go through
 * buildContentValuesFromExhibitor and reads through buildExhibitorFromCursor, so the exhibitor
 * column names live in those two helpers. The joined queries pair each exhibitor with a Company
 * built by a CompanyProvider that shares this provider's database and language, and some of them
 * also fill in favourite and rubricator data. The caller supplies the database handle, and this
 * class never opens or closes it.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ExhibitorProvider {
    /**
     * Handed on to every CompanyProvider this class creates, so joined reads use the same
     * database.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Read here only to pass on to CompanyProvider.
     */
    private String mLang;

    public ExhibitorProvider(SQLiteDatabase database, String lang) {
        mDataBase = database;
        mLang = lang;
    }

    public long insertOrReplace(Exhibitor exhibitor) throws SQLException {
        ContentValues values = buildContentValuesFromExhibitor(exhibitor);
        // Unlike replace, insertWithOnConflict lets a constraint error surface as SQLException; on
        // a key clash the old row is deleted and the new one inserted.
        return mDataBase.insertWithOnConflict("Exhibitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(Exhibitor exhibitor) {
        ContentValues values = buildContentValuesFromExhibitor(exhibitor);
        // Matches by _id and returns the number of rows changed, which is 0 when no row has that
        // id.
        return mDataBase.update("Exhibitors", values, "_id = ?", new String[]{String.valueOf(exhibitor.getId())});
    }

    public long replace(Exhibitor exhibitor) {
        ContentValues values = buildContentValuesFromExhibitor(exhibitor);
        // SQLiteDatabase.replace catches SQLException and returns -1 instead of throwing.
        return mDataBase.replace("Exhibitors", null, values);
    }

    public int deleteAll() {
        return mDataBase.delete("Exhibitors", null, null);
    }

    public void delete(long exhibitorId) {
        mDataBase.delete("Exhibitors", "_id = ?", new String[]{String.valueOf(exhibitorId)});
    }

    public void deleteByExpoId(long expositionId) {
        mDataBase.delete("Exhibitors", "exposition_id = ?", new String[]{String.valueOf(expositionId)});
    }

    public Exhibitor select(long expoId, long companyId) {
        Cursor cursor = mDataBase.query("Exhibitors", null, "exposition_id = ? AND company_id = ?"
                , new String[]{String.valueOf(expoId), String.valueOf(companyId)}, null, null, "_id");
        Exhibitor exhibitor = null;
        if (cursor.moveToFirst()) {
            // Only the first row is read, which with the _id ordering is the lowest-id match; null
            // is returned when nothing matches.
            exhibitor = buildExhibitorFromCursor(cursor);
        }
        cursor.close();
        return exhibitor;
    }

    public HashSet<Long> selectCompanyIdsToDownload() {
        // Collects company ids that exhibitors refer to but that have no row in Companies; the set
        // drops repeats when one company exhibits at several expositions.
        String sql = "SELECT e.company_id as compId FROM Exhibitors AS e LEFT JOIN Companies AS c ON e.company_id = c._id " +
                "WHERE c._id is null";
        Cursor cursor = mDataBase.rawQuery(sql, null);
        HashSet<Long> companyIds = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                companyIds.add(cursor.getLong(cursor.getColumnIndex("compId")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return companyIds;
    }

    /**
     * The map is keyed by company id, so when a company has several exhibitor rows in the
     * exposition, the row read last replaces the others; exhibitors without a Companies row are
     * dropped by the inner join.
     */
    public HashMap<Long, Exhibitor> selectHashMapByExpoId(long expoId) {
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        HashMap<Long, Exhibitor> exhibitors = new HashMap<>();
        // Both tables have an _id column, so the exhibitor's _id is selected as exhibitor_id and
        // only the company's _id is left under the name _id.
        String sql = "SELECT e._id AS exhibitor_id, e.company_id, e.exposition_id, e.space_number, e.scheme_pos, e.order_level, c.* " +
                "FROM Exhibitors AS e INNER JOIN Companies AS c ON c._id = e.company_id " +
                "WHERE e.exposition_id = " + expoId + " ORDER BY c.name DESC";
        Cursor cursor = mDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // Reads the aliased exhibitor_id, so the company's _id from c.* is not taken as
                // the exhibitor's id.
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor, "exhibitor_id");
                Company company = companyProvider.buildCompanyFromCursor(cursor);
                exhibitor.setCompany(company);
                exhibitors.put(company.getId(), exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    public ArrayList<Exhibitor> selectFavoritesByExpoId(long expoId) {
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        // Starts from this expo's favourites; the inner join on Companies and the exposition
        // filter drop favourites that have no exhibitor row in this expo.
        String sql = "SELECT e._id AS exhibitor_id, e.company_id, e.exposition_id, e.space_number, e.scheme_pos, e.order_level, c.* " +
                "FROM FavCompanies as fc LEFT JOIN Exhibitors AS e ON fc.company_id = e.company_id" +
                " INNER JOIN Companies AS c ON c._id = e.company_id " +
                "WHERE fc.expo_id = " + expoId + " AND e.exposition_id = " + expoId + " ORDER BY c.name DESC";
        Cursor cursor = mDataBase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor, "exhibitor_id");
                Company company = companyProvider.buildCompanyFromCursor(cursor);
                // Every row came from FavCompanies for this expo, so the expo is marked as a
                // favourite without reading a column.
                company.getFavoriteExpoIds().add(expoId);
                exhibitor.setCompany(company);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    public ArrayList<Exhibitor> selectExhibitorsWithSchemePos(long expositionId) {
        // Only exhibitors that already have a scheme position, highest id first.
        Cursor cursor = mDataBase.query("Exhibitors", null, "exposition_id = ? " +
                        "AND scheme_pos NOT null ",
                new String[]{String.valueOf(expositionId)}, null, null, "_id DESC");
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    public boolean hasSchemePos(long expositionId) {
        // count(*) yields a single row whose value is read by index 0; cnt is only a table alias.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Exhibitors as cnt " +
                "where exposition_id =? " +
                "AND scheme_pos NOT null ", new String[]{String.valueOf(expositionId)});
        boolean has = false;
        if (cursor.moveToFirst()) {
            has = cursor.getInt(0) > 0;
        }
        cursor.close();
        return has;
    }

    public boolean hasExhibitors(long expositionId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from Exhibitors as cnt " +
                "where exposition_id =?", new String[]{String.valueOf(expositionId)});
        boolean has = false;
        if (cursor.moveToFirst()) {
            has = cursor.getInt(0) > 0;
        }
        cursor.close();
        return has;
    }

    /**
     * Rows are ordered by order_level, highest first, then by short_name, and each exhibitor comes
     * back with its company, rubricator groups and favourite flag for this expo.
     */
    public ArrayList<Exhibitor> selectByExpoId(long expoId, HashMap<Long, ArrayList<Rubricator>> rubricators) {
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);

        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        // The left join on FavCompanies is limited to this expo, so each exhibitor gives one row.
        // isFavorite is null when the company is not a favourite for this expo.
        String sql = "SELECT e._id AS exhibitor_id, e.company_id, e.exposition_id, e.space_number, e.scheme_pos, e.order_level, c.*, fc. expo_id as isFavorite " +
                "FROM Exhibitors AS e INNER JOIN Companies AS c ON c._id = e.company_id " +
                "LEFT JOIN FavCompanies AS fc ON e.company_id = fc.company_id AND fc.expo_id = " + expoId + " " +
                "WHERE e.exposition_id = " + expoId + " ORDER BY e.order_level DESC, c.short_name ASC";
        Cursor cursor = mDataBase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor, "exhibitor_id");
                Company company = companyProvider.buildCompanyFromCursor(cursor);
                // rubricators maps a company id to its rubricator entries; a company missing from
                // the map ends up with an empty rubricator map.
                ArrayList<Rubricator> currRubs = rubricators.get(company.getId());
                exhibitor.getRubricators().clear();
                if (currRubs != null) {
                    // Directory ids are grouped under their parent id, so entries (pid 1, id 10),
                    // (pid 1, id 11) and (pid 2, id 20) give {1: {10, 11}, 2: {20}}.
                    for (Rubricator rubricator : currRubs) {
                        HashSet<Long> directories = exhibitor.getRubricators().get(rubricator.getDirectoryPid());
                        if (directories == null) {
                            directories = new HashSet<>();
                            exhibitor.getRubricators().put(rubricator.getDirectoryPid(), directories);
                        }
                        directories.add(rubricator.getDirectoryId());
                    }
                }
                // With SQLite a null column reads back as 0, so non-favourite rows fail the > 0
                // test and add nothing.
                long tmpId = cursor.getLong(cursor.getColumnIndex("isFavorite"));
                if (tmpId > 0) {
                    company.getFavoriteExpoIds().add(tmpId);
                }
                exhibitor.setCompany(company);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exhibitors;
    }

    public ArrayList<Exhibitor> selectByCompanyId(long companyId) {
        // All expositions this company exhibits at, highest id first, with no company attached.
        Cursor cursor = mDataBase.query("Exhibitors", null, "company_id = ? ",
                new String[]{String.valueOf(companyId)}, null, null, "_id DESC");
        ArrayList<Exhibitor> newsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor);
                newsList.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newsList;
    }

    private Exhibitor buildExhibitorFromCursor(Cursor cursor) {
        // Plain Exhibitors queries keep the exhibitor id under _id.
        return buildExhibitorFromCursor(cursor, "_id");
    }

    /**
     * idColumn lets joined queries pass the alias exhibitor_id; the other five columns must be
     * present under their plain names.
     */
    private Exhibitor buildExhibitorFromCursor(Cursor cursor, String idColumn) {

        long id = cursor.getLong(cursor.getColumnIndex(idColumn));
        long companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        String spaceNumber = cursor.getString(cursor.getColumnIndex("space_number"));
        String schemePos = cursor.getString(cursor.getColumnIndex("scheme_pos"));
        int orderLevel = cursor.getInt(cursor.getColumnIndex("order_level"));
        Exhibitor exhibitor = new Exhibitor(id, companyId, expositionId, spaceNumber, schemePos, orderLevel);
        // Every exhibitor built from a row is activated before it is returned.
        exhibitor.activate();
        return exhibitor;
    }

    private ContentValues buildContentValuesFromExhibitor(Exhibitor exhibitor) {
        ContentValues values = new ContentValues();

        // A null id leaves _id out of the values, so the table supplies it on insert.
        if (exhibitor.getId() != null) {
            values.put("_id", exhibitor.getId());
        }
        values.put("company_id", exhibitor.getCompanyId());
        values.put("exposition_id", exhibitor.getExpositionId());
        values.put("space_number", exhibitor.getSpaceNumber());
        values.put("scheme_pos", exhibitor.getSchemePos());
        values.put("order_level", exhibitor.getOrderLevel());

        return values;
    }

}
