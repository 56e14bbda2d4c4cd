/*
 * Keeps the Visitors table of an SQLite database in step with Visitor objects, turning each row
 * into a Visitor and each Visitor back into column values. Reads filter by exposition, leave out
 * rows whose trash flag is set, and split rows by visitor status: the sales-reps status is either
 * the only one kept or the one left out. Text search matches a substring of the search_text
 * column, which is filled only when writing, from the Visitor's search string. Looking up a single
 * visitor by id also attaches its avals, loaded through VisitorAvalProvider with the same database
 * and language.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranomex.cemat_russia.contracts.AppContract;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitorProvider {

    /**
     * Status id that marks sales reps. The exposition lists leave out rows with this status, while
     * selectSalesRepsByExpoId returns only these rows.
     */
    public static final int VISITOR_STATUS_ID_SALES_REPS = 518;

    private SQLiteDatabase mDataBase;
    /**
     * Language code that is passed only to VisitorAvalProvider in selectByVisitorId; rows of this
     * table are read the same way whatever it holds.
     */
    private String mLang;

    public VisitorProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique key (such as id) is deleted and the
     * new one inserted. The result is the new row id, or -1 on failure.
     */
    public long insertOrReplace(Visitor visitor) {
        ContentValues values = buildContentValuesFromVisitor(visitor);
        return mDataBase.insertWithOnConflict("Visitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Has the same effect as insertOrReplace through the SQLiteDatabase.replace shortcut: a
     * clashing row is replaced and the row id, or -1, is returned.
     */
    public long replace(Visitor visitor) {
        ContentValues values = buildContentValuesFromVisitor(visitor);
        return mDataBase.replace("Visitors", null, values);
    }

    public int deleteAll() {
        // A null where clause removes every row in the table.
        return mDataBase.delete("Visitors", null, null);
    }

    public Visitor selectByUserId(long userId) {

        Visitor visitor = null;

        // Rows are ordered by id and only the first is read, so if several rows share a user id,
        // the one with the lowest id wins. Avals are not loaded here, unlike in selectByVisitorId.
        // The result is null when nothing matches.
        Cursor cursor = mDataBase.query("Visitors", null, "user_id = ?", new String[]{
                String.valueOf(userId)}, null, null, "id ASC");

        if (cursor.moveToFirst()) {
            visitor = buildVisitorFromCursor(cursor);
        }

        cursor.close();
        return visitor;
    }

    public Visitor selectByVisitorId(long id) {

        Visitor visitor = null;

        Cursor cursor = mDataBase.query("Visitors", null, "id = ?", new String[]{
                String.valueOf(id)}, null, null, "id ASC");

        if (cursor.moveToFirst()) {
            visitor = buildVisitorFromCursor(cursor);
            // Avals are attached only when a row was found, keyed by the visitor's own id, which
            // the avals table stores as cart_id.
            VisitorAvalProvider visitorAvalProvider = new VisitorAvalProvider(mDataBase,mLang);
            visitor.setAvals(visitorAvalProvider.selectByCartId(visitor.getId()));
        }

        cursor.close();
        return visitor;
    }

    /**
     * Lists visitors of exposition id that are not trashed and not sales reps, narrowed by aval
     * values and/or a search text. At most 200 rows are returned, sorted by first, second and last
     * name.
     */
    public ArrayList<Visitor> selectAvals(long id, String avalsQuery, String searchQuery) {
        Cursor cursor;
        ArrayList<Visitor> visitors = new ArrayList<>();
        // In Innoprom mode, a call with neither filter returns an empty list instead of every
        // visitor of the exposition.
        if (AppContract.isInnopromMode() && TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(avalsQuery))
            return visitors;

        String queryAvals = "";
        if (!TextUtils.isEmpty(avalsQuery)) {
            // avalsQuery is put into the SQL text as it stands, as the body of an IN list. For
            // example, "3,7" gives " AND VA.value IN (3,7) ", which keeps only visitors with at
            // least one aval whose value is 3 or 7.
            queryAvals = " AND VA.value IN (" + avalsQuery + ") ";
        }

        if (!TextUtils.isEmpty(searchQuery)) {
            // The % wildcards on both sides make LIKE match the text anywhere in search_text. For
            // example, "ivan" becomes "%ivan%".
            searchQuery = "%" + searchQuery + "%";
            // The LEFT JOIN yields one row per aval of a visitor, and GROUP BY V.id folds them
            // back into one row per visitor. Without it, the same visitor could appear several
            // times and use up the 200-row limit.
            cursor = mDataBase.rawQuery("SELECT V.* FROM Visitors AS V " +
                            "LEFT JOIN VisitorAvals AS VA ON V.id = VA.cart_id " +
                            "WHERE  V.trash = ? " +
                            "AND visitor_status_id != ? " +
                            " AND  V.exposition_id = ? " + queryAvals +
                            " AND ( V.search_text like ? ) " +
                            "GROUP BY V.id " +
                            " ORDER BY V.firstname ASC, V.secondname ASC, V.lastname ASC LIMIT 200",
                    new String[]{"0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), String.valueOf(id), searchQuery});
        } else {

            // Same query as the search branch without the search_text condition, so it has one
            // bound argument fewer.
            cursor = mDataBase.rawQuery("SELECT V.* FROM Visitors AS V " +
                            "LEFT JOIN VisitorAvals AS VA ON V.id = VA.cart_id " +
                            "WHERE  V.trash = ? " +
                            "AND visitor_status_id != ? " +
                            " AND V.exposition_id = ? " + queryAvals +
                            " GROUP BY V.id " +
                            " ORDER BY V.firstname ASC, V.secondname ASC, V.lastname ASC  LIMIT 200",
                    new String[]{"0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), String.valueOf(id)});
        }

        if (cursor.moveToFirst()) {
            do {
                Visitor visitor = buildVisitorFromCursor(cursor);
                visitors.add(visitor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return visitors;
    }

    /**
     * Returns only the non-trashed sales reps of an exposition, sorted by country first and then
     * by name. An empty or null search returns all of them.
     */
    public ArrayList<Visitor> selectSalesRepsByExpoId(long id, String search) {
        ArrayList<Visitor> visitors = new ArrayList<>();

        Cursor cursor;

        if (!TextUtils.isEmpty(search)) {
            search = "%" + search + "%";
            // The four placeholders are bound in order: exposition id, trash "0", the sales-reps
            // status, and the wildcard search text.
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id = ?  AND search_text like ?", new String[] {
                    String.valueOf(id), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), search}, null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
        } else {
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id = ? ", new String[] {
                    String.valueOf(id), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS)}, null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
        }

        if (cursor.moveToFirst()) {
            do {
                Visitor visitor = buildVisitorFromCursor(cursor);
                visitors.add(visitor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return visitors;
    }

    /**
     * Mirrors selectSalesRepsByExpoId but keeps every status except sales reps and sorts by name
     * only. Unlike selectAvals, it has no row limit and no aval filter.
     */
    public ArrayList<Visitor> selectByExpoId(long id, String search) {
        Cursor cursor;

        if (!TextUtils.isEmpty(search)) {
            search = "%" + search + "%";
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id != ?  AND search_text like ?", new String[] {
                    String.valueOf(id), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), search}, null, null, "firstname ASC, secondname ASC,lastname ASC");
        } else {
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id != ? ", new String[] {
                    String.valueOf(id), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS)}, null, null, "firstname ASC, secondname ASC,lastname ASC");
        }

        ArrayList<Visitor> visitors = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {
                Visitor visitor = buildVisitorFromCursor(cursor);

                visitors.add(visitor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return visitors;
    }

    public ArrayList<Visitor> selectAll() {

        // Reads every row, trashed ones included, sorted by order_id and then lastname.
        Cursor cursor = mDataBase.query("Visitors", null, null, null, null, null, "order_id, lastname");

        ArrayList<Visitor> visitors = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {
                Visitor visitor = buildVisitorFromCursor(cursor);
                visitors.add(visitor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return visitors;
    }

    /**
     * True when the exposition has at least one row that is neither trashed nor a sales rep, which
     * are the same conditions the exposition lists use.
     */
    public boolean hasVisitorsForExposition(long expositionId) {
        boolean hasVisitorsForExposition = false;

        String rawSqlQuery = "select count(*) from Visitors as cnt " +
                "where exposition_id= ?  and trash= ?  and visitor_status_id!= ? ";

        Cursor cursor = mDataBase.rawQuery(rawSqlQuery, new String[]{
                String.valueOf(expositionId),
                "0",
                String.valueOf(VISITOR_STATUS_ID_SALES_REPS)
        });
        if (cursor.moveToFirst()) {
            // The count is the single column of the single result row. Zero leaves the result
            // false.
            if (cursor.getInt(0) > 0) {
                hasVisitorsForExposition = true;
            }
        }
        cursor.close();
        return hasVisitorsForExposition;
    }

    /**
     * Same rows as selectAll, keyed by visitor id. A HashMap keeps no order, so the sort in the
     * query does not carry over to the result.
     */
    public HashMap<Long, Visitor> selectAllMap() {

        Cursor cursor = mDataBase.query("Visitors", null, null, null, null, null, "order_id, lastname");

        HashMap<Long, Visitor> visitors = new HashMap<>();

        if (cursor.moveToFirst()) {

            do {
                Visitor visitor = buildVisitorFromCursor(cursor);
                // If two rows had the same id, the later one would replace the earlier one in the
                // map.
                visitors.put(visitor.getId(), visitor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return visitors;
    }

    /**
     * Works on the row the cursor is on now and does not move it, so the callers' loops step
     * through the rows themselves. Columns are found by name, so it works both for query on
     * Visitors and for the SELECT V.* join.
     */
    private Visitor buildVisitorFromCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
        int visitorStatusId = cursor.getInt(cursor.getColumnIndex("visitor_status_id"));
        String lastName = cursor.getString(cursor.getColumnIndex("lastname"));
        String firstName = cursor.getString(cursor.getColumnIndex("firstname"));
        String secondName = cursor.getString(cursor.getColumnIndex("secondname"));
        String company = cursor.getString(cursor.getColumnIndex("company"));
        String post = cursor.getString(cursor.getColumnIndex("post"));
        String lastNameEn = cursor.getString(cursor.getColumnIndex("lastname_en"));
        String firstNameEn = cursor.getString(cursor.getColumnIndex("firstname_en"));
        String secondNameEn = cursor.getString(cursor.getColumnIndex("secondname_en"));
        String companyEn = cursor.getString(cursor.getColumnIndex("company_en"));
        String postEn = cursor.getString(cursor.getColumnIndex("post_en"));
        String lastNameLang3 = cursor.getString(cursor.getColumnIndex("lastname_lang3"));
        String firstNameLang3 = cursor.getString(cursor.getColumnIndex("firstname_lang3"));
        String secondNameLang3 = cursor.getString(cursor.getColumnIndex("secondname_lang3"));
        String companyLang3 = cursor.getString(cursor.getColumnIndex("company_lang3"));
        String postLang3 = cursor.getString(cursor.getColumnIndex("post_lang3"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String mobilePhone = cursor.getString(cursor.getColumnIndex("mobilephone"));
        String country = cursor.getString(cursor.getColumnIndex("country"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        String whatsApp = cursor.getString(cursor.getColumnIndex("whatsapp"));
        String telagram = cursor.getString(cursor.getColumnIndex("telegram"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String viewContacts = cursor.getString(cursor.getColumnIndex("view_contacts"));
        int orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        // Only the stored value 1 counts as trashed; any other value reads as false.
        boolean trash = (cursor.getInt(cursor.getColumnIndex("trash")) == 1);

        // The Visitor is built with the fixed language "RU" and then given the row's id once more
        // through setId before the other setters run.
        Visitor visitor = new Visitor("RU", id);
        visitor.setId(id);
        visitor.setUserId(userId);
        visitor.setExpositionId(expositionId);
        visitor.setVisitorStatusId(visitorStatusId);
        visitor.setLastName(lastName);
        visitor.setFirstName(firstName);
        visitor.setSecondName(secondName);
        visitor.setCompany(company);
        visitor.setPost(post);
        visitor.setLastNameEn(lastNameEn);
        visitor.setFirstNameEn(firstNameEn);
        visitor.setSecondNameEn(secondNameEn);
        visitor.setCompanyEn(companyEn);
        visitor.setPostEn(postEn);
        visitor.setLastNameLang3(lastNameLang3);
        visitor.setFirstNameLang3(firstNameLang3);
        visitor.setSecondNameLang3(secondNameLang3);
        visitor.setCompanyLang3(companyLang3);
        visitor.setPostLang3(postLang3);
        visitor.setEmail(email);
        visitor.setMobilePhone(mobilePhone);
        visitor.setCountry(country);
        visitor.setCity(city);
        visitor.setAvatar(avatar);
        visitor.setWhatsApp(whatsApp);
        visitor.setTelegram(telagram);
        visitor.setViewContacts(viewContacts);
        visitor.setOrderId(orderId);
        visitor.setPhone(phone);
        visitor.setTrash(trash);

        // activate is called last, after every field from the row has been set.
        visitor.activate();
        return visitor;
    }

    /**
     * Produces the column values used by insertOrReplace and replace. Because id is included,
     * writing a Visitor that already exists replaces its row instead of adding a second one.
     */
    private ContentValues buildContentValuesFromVisitor(Visitor visitor) {
        ContentValues values = new ContentValues();
        values.put("id", visitor.getId());
        values.put("user_id", visitor.getUserId());
        values.put("exposition_id", visitor.getExpositionId());
        values.put("visitor_status_id", visitor.getVisitorStatusId());
        values.put("lastname", visitor.getLastName());
        values.put("firstname", visitor.getFirstName());
        values.put("secondname", visitor.getSecondName());
        values.put("company", visitor.getCompany());
        values.put("post", visitor.getPost());
        values.put("lastname_en", visitor.getLastNameEn());
        values.put("firstname_en", visitor.getFirstNameEn());
        values.put("secondname_en", visitor.getSecondNameEn());
        values.put("company_en", visitor.getCompanyEn());
        values.put("post_en", visitor.getPostEn());
        values.put("lastname_lang3", visitor.getLastNameLang3());
        values.put("firstname_lang3", visitor.getFirstNameLang3());
        values.put("secondname_lang3", visitor.getSecondNameLang3());
        values.put("company_lang3", visitor.getCompanyLang3());
        values.put("post_lang3", visitor.getPostLang3());
        values.put("email", visitor.getEmail());
        values.put("mobilephone", visitor.getMobilePhone());
        values.put("country", visitor.getCountry());
        values.put("city", visitor.getCity());
        values.put("avatar", visitor.getAvatar());
        values.put("whatsapp", visitor.getWhatsApp());
        values.put("phone", visitor.getPhone());
        values.put("telegram", visitor.getTelegram());
        values.put("view_contacts", visitor.getViewContacts());
        values.put("order_id", visitor.getOrderId());
        // search_text is written here but never read back into a Visitor. It is the column that
        // every search filter in this class matches with LIKE, so it has to be rewritten whenever
        // the fields behind getSearchString change.
        values.put("search_text", visitor.getSearchString());
        values.put("trash", visitor.getTrash());

        return values;
    }

}
