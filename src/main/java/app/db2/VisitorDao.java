/*
 * Maps UserProfile objects to and from rows of the Visitors table and runs the lookups and
 * listings built on it. toValues and fromCursor pair each profile property with a column, and
 * fromCursor rebuilds the search key from the loaded fields. Writes go through insert or save, and
 * single lookups return the first matching row or null. Listings filter on exposition, trash 0 and
 * visitor status 518, which findVisitors excludes and searchByExposition requires. findById also
 * attaches extras read through VisitorAnswerDao on the same database, and each query closes its
 * cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.config.FeatureFlags;

public class VisitorDao {

    private SQLiteDatabase db;
    /**
     * Used only to build the VisitorAnswerDao in findById.
     */
    private String dbName;

    public VisitorDao(SQLiteDatabase db, String dbName) {
        this.db = db;
        this.dbName = dbName;
    }

    private ContentValues toValues(UserProfile profile) {
        ContentValues values = new ContentValues();
        // The id column holds getUserId, and fromCursor puts it back through both the constructor
        // and setUserId.
        values.put("id", Long.valueOf(profile.getUserId()));
        values.put("user_id", Long.valueOf(profile.getStartTime()));
        values.put("exposition_id", Long.valueOf(profile.getExpositionId()));
        values.put("visitor_status_id", profile.getVisitorStatusId());

        values.put("lastname", profile.getLastName());
        values.put("firstname", profile.getFirstName());
        values.put("secondname", profile.getSecondname());
        values.put("company", profile.getCompany());
        values.put("post", profile.getPost());

        values.put("lastname_en", profile.getLastnameEn());
        values.put("firstname_en", profile.getFirstnameEn());
        values.put("secondname_en", profile.getSecondnameEn());
        values.put("company_en", profile.getCompanyEn());
        values.put("post_en", profile.getPostEn());

        values.put("lastname_lang3", profile.getLastnameLang3());
        values.put("firstname_lang3", profile.getFirstnameLang3());
        values.put("secondname_lang3", profile.getSecondnameLang3());
        values.put("company_lang3", profile.getCompanyLang3());
        values.put("post_lang3", profile.getPostLang3());

        values.put("email", profile.getEmail());
        values.put("mobilephone", profile.getMobilePhone());
        // The country column is filled from getAddress and read back into setAddress, so the value
        // round-trips.
        values.put("country", profile.getAddress());
        values.put("city", profile.getCity());
        values.put("avatar", profile.getAvatar());
        values.put("whatsapp", profile.getWhatsapp());
        values.put("phone", profile.getPhone());
        values.put("telegram", profile.getTelegram());
        values.put("view_contacts", profile.getViewContacts());
        values.put("order_id", profile.getOrderId());
        // The LIKE filters in findVisitors and searchByExposition match this column, so a stale
        // key keeps a visitor out of search results until the row is saved again.
        values.put("search_text", profile.getSearchKey());

        // fromCursor treats only a stored 1 as trashed, and the listing queries keep only rows
        // whose trash is 0.
        values.put("trash", profile.getTrash());
        values.put("cart_guid", profile.getCartGuid());
        // Written as 1 or 0, and read back as true only for 1.
        values.put("visited", profile.isVisited() ? 1 : 0);

        values.put("speclabel", profile.getSpecLabel1());
        values.put("speclabel2", profile.getSpecLabel2());
        values.put("speclabel3", profile.getSpecLabel3());
        return values;
    }

    private UserProfile fromCursor(Cursor cursor) {
        // Read as long, as toValues writes it: a self-registered visitor's negative id can be
        // beyond the int range (month 22 in December).
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int expoId = cursor.getInt(cursor.getColumnIndexOrThrow("exposition_id"));
        int visitorStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("visitor_status_id"));

        String lastName = cursor.getString(cursor.getColumnIndexOrThrow("lastname"));
        String firstName = cursor.getString(cursor.getColumnIndexOrThrow("firstname"));
        String secondName = cursor.getString(cursor.getColumnIndexOrThrow("secondname"));
        String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
        String post = cursor.getString(cursor.getColumnIndexOrThrow("post"));

        String lastNameEn = cursor.getString(cursor.getColumnIndexOrThrow("lastname_en"));
        String firstNameEn = cursor.getString(cursor.getColumnIndexOrThrow("firstname_en"));
        String secondNameEn = cursor.getString(cursor.getColumnIndexOrThrow("secondname_en"));
        String companyEn = cursor.getString(cursor.getColumnIndexOrThrow("company_en"));
        String postEn = cursor.getString(cursor.getColumnIndexOrThrow("post_en"));

        String lastNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("lastname_lang3"));
        String firstNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("firstname_lang3"));
        String secondNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("secondname_lang3"));
        String companyLang3 = cursor.getString(cursor.getColumnIndexOrThrow("company_lang3"));
        String postLang3 = cursor.getString(cursor.getColumnIndexOrThrow("post_lang3"));

        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        String mobilePhone = cursor.getString(cursor.getColumnIndexOrThrow("mobilephone"));
        String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
        String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        String avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
        String whatsapp = cursor.getString(cursor.getColumnIndexOrThrow("whatsapp"));
        String telegram = cursor.getString(cursor.getColumnIndexOrThrow("telegram"));
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));

        String deviceId = cursor.getString(cursor.getColumnIndexOrThrow("cart_guid"));
        boolean isVisited = cursor.getInt(cursor.getColumnIndexOrThrow("visited")) == 1;
        String position = cursor.getString(cursor.getColumnIndexOrThrow("view_contacts"));
        // order_id is read as an int for setOrderId, while view_contacts is read as text.
        int attempts = cursor.getInt(cursor.getColumnIndexOrThrow("order_id"));
        boolean isTrash = cursor.getInt(cursor.getColumnIndexOrThrow("trash")) == 1;

        String spec1 = cursor.getString(cursor.getColumnIndexOrThrow("speclabel"));
        String spec2 = cursor.getString(cursor.getColumnIndexOrThrow("speclabel2"));
        String spec3 = cursor.getString(cursor.getColumnIndexOrThrow("speclabel3"));

        // Every loaded profile is built with the country argument RU; the stored country column
        // goes to setAddress instead.
        UserProfile profile = new UserProfile("RU", id);
        profile.setUserId(id);
        profile.setStartTime(userId);
        profile.setExpositionId(expoId);
        profile.setVisitorStatusId(visitorStatusId);

        profile.setLastName(lastName);
        profile.setFirstName(firstName);
        profile.setSecondname(secondName);
        profile.setCompany(company);
        profile.setPost(post);

        profile.setLastnameEn(lastNameEn);
        profile.setFirstnameEn(firstNameEn);
        profile.setSecondnameEn(secondNameEn);
        profile.setCompanyEn(companyEn);
        profile.setPostEn(postEn);

        profile.setLastnameLang3(lastNameLang3);
        profile.setFirstnameLang3(firstNameLang3);
        profile.setSecondnameLang3(secondNameLang3);
        profile.setCompanyLang3(companyLang3);
        profile.setPostLang3(postLang3);

        profile.setEmail(email);
        profile.setMobilePhone(mobilePhone);
        profile.setAddress(country);
        profile.setCity(city);
        profile.setAvatar(avatar);
        profile.setWhatsapp(whatsapp);
        profile.setTelegram(telegram);
        profile.setViewContacts(position);

        profile.setOrderId(attempts);
        profile.setPhone(phone);
        profile.setTrash(isTrash);
        profile.setCartGuid(deviceId);
        profile.setVisited(isVisited);
        
        profile.setSpecLabel1(spec1);
        profile.setSpecLabel2(spec2);
        profile.setSpecLabel3(spec3);

        // search_text is never read back; the key is recomputed from the fields just set, so it
        // follows the loaded names rather than the stored text.
        profile.computeSearchKey();

        return profile;
    }

    public int deleteAll() {
        // A null where clause removes every row of Visitors, for all expositions.
        return db.delete("Visitors", null, null);
    }
    
    public boolean hasActive(long expoId) {
        // Counts rows of this exposition with trash 0 and a status other than 518, all bound as
        // text parameters; the result is true when the count is at least one.
        Cursor cursor = db.rawQuery("select count(*) from Visitors as cnt where exposition_id= ?  and trash= ? " +
                " and visitor_status_id!= ? ", new String[]{String.valueOf(expoId), "0", String.valueOf(518)});
        boolean result = false;
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            result = count > 0;
        }
        cursor.close();
        return result;
    }

    public long insert(UserProfile profile) {
        ContentValues values = toValues(profile);
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is removed before
        // the insert; the new row id, or -1 on error, is returned, as with save.
        return db.insertWithOnConflict("Visitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long save(UserProfile profile) {
        ContentValues values = toValues(profile);
        return db.replace("Visitors", null, values);
    }

    public ArrayList findVisitors(long expoId, String tagIds, String query) {
        ArrayList list = new ArrayList();
        // In these modes nothing is listed until a search text or tag filter is given
        if ((FeatureFlags.isRestrictedMode() || FeatureFlags.isFilterRequired()) && TextUtils.isEmpty(query) && TextUtils.isEmpty(tagIds)) {
            // Returns an empty list, never null.
            return list;
        }

        String tagsWhere = "";
        ArrayList<String> tagArgs = new ArrayList<String>();
        // Each comma-separated tag is trimmed, stripped of one pair of wrapping single quotes,
        // skipped if it is then empty, and bound as its own parameter. Example: the text  'a', b
        // ,'' gives IN (?,?) with a and b.
        if (!TextUtils.isEmpty(tagIds)) {
            StringBuilder placeholders = new StringBuilder();
            for (String tag : tagIds.split(",")) {
                String value = tag.trim();
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (value.isEmpty()) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                tagArgs.add(value);
            }
            // Through the join to VisitorAvals, this keeps only visitors with an answer value in
            // the list, and GROUP BY V.id then shows each visitor once even when several values
            // match.
            tagsWhere = " AND VA.value IN (" + placeholders + ") ";
        }
        
        Cursor cursor;
        if (!TextUtils.isEmpty(query)) {
            // Placeholder order is trash, status, exposition, tag values, then the search pattern;
            // the args list below must be built in that order. Rows are sorted by last, first and
            // second name and capped at 500.
            String sql = "SELECT V.* FROM Visitors AS V LEFT JOIN VisitorAvals AS VA ON V.id = VA.cart_id " +
                    "WHERE  V.trash = ? AND visitor_status_id != ?  AND  V.exposition_id = ? " + tagsWhere + " AND ( V.search_text like ? ) " +
                    "GROUP BY V.id  ORDER BY V.lastname ASC, V.firstname ASC, V.secondname ASC LIMIT 500";
            
            ArrayList<String> args = new ArrayList<String>();
            args.add("0");
            args.add(String.valueOf(518));
            args.add(String.valueOf(expoId));
            args.addAll(tagArgs);
            // Wrapping the query in % gives a substring match; a % or _ inside the query also acts
            // as a wildcard.
            args.add("%" + query + "%");
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
        } else {
            // Same listing without the search clause, with the same sort and the same 500-row cap
            // as the branch above.
            String sql = "SELECT V.* FROM Visitors AS V LEFT JOIN VisitorAvals AS VA ON V.id = VA.cart_id " +
                    "WHERE  V.trash = ? AND visitor_status_id != ?  AND V.exposition_id = ? " + tagsWhere + " " +
                    "GROUP BY V.id  ORDER BY V.lastname ASC, V.firstname ASC, V.secondname ASC  LIMIT 500";
            
            ArrayList<String> args = new ArrayList<String>();
            args.add("0");
            args.add(String.valueOf(518));
            args.add(String.valueOf(expoId));
            args.addAll(tagArgs);
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
        }
        
        // Rows are converted in SQL order, and each goes through fromCursor, so the search key is
        // rebuilt for every visitor.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public UserProfile findByCartGuid(String guid) {
        // Only the first matching row is read, in no set order; a null guid becomes the text null
        // through String.valueOf.
        Cursor cursor = db.query("Visitors", null, "cart_guid = ? ", new String[]{String.valueOf(guid)}, null, null, null);
        UserProfile result = null;
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    public UserProfile findByEmail(String email, Long expositionId) {
        // Matches email and exposition together and returns the first row, or null when none
        // match.
        Cursor cursor = this.db.query("Visitors", null, "email = ? AND exposition_id = ?", new String[]{email, String.valueOf(expositionId)}, null, null, null);
        UserProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = fromCursor(cursor);
        }
        cursor.close();
        return profile;
    }

    public UserProfile findByUserId(long userId) {
        // When several rows share one user_id, ordering by id ascending makes the lowest id win.
        Cursor cursor = this.db.query("Visitors", null, "user_id = ?", new String[]{String.valueOf(userId)}, null, null, "id ASC");
        UserProfile result = null;
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    public UserProfile findById(long id) {
        Cursor cursor = db.query("Visitors", null, "id = ?", new String[]{String.valueOf(id)}, null, null, "id ASC");
        UserProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = fromCursor(cursor);
            // Only this finder loads extras; the other finders return profiles without them. The
            // key is getUserId, which fromCursor set from the id column.
            profile.setExtras(new VisitorAnswerDao(db, dbName).findByCartId(profile.getUserId()));
        }
        cursor.close();
        return profile;
    }

    public int countByExposition(long expoId) {
        // Counts every row of the exposition, trashed or not and of any status, unlike hasActive.
        Cursor cursor = db.rawQuery("select count(*) from Visitors as cnt where exposition_id=" + expoId, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList searchByExposition(long expoId, String query) {
        Cursor cursor;
        if (!TextUtils.isEmpty(query)) {
            // Unlike findVisitors, this requires status 518, has no tag filter and no row cap, and
            // sorts by country first, then by first, second and last name.
            cursor = db.query("Visitors", null,
                    "exposition_id = ? AND trash= ?  and visitor_status_id = ?  AND search_text like ?", 
                    new String[]{String.valueOf(expoId), "0", String.valueOf(518), "%" + query + "%"}, 
                    null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
        } else {
            cursor = db.query("Visitors", null,
                    "exposition_id = ? AND trash= ?  and visitor_status_id = ? ", 
                    new String[]{String.valueOf(expoId), "0", String.valueOf(518)}, 
                    null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
        }
        
        ArrayList list = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                // Rows keep the query's sort order in the list.
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
