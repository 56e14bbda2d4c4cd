/*
 * Loads meeting cards as LocalMeet objects from SQLite for list screens. getMeets and searchMeets
 * turn UI indexes into a sort column, a direction and an extra SQL filter, then call queryMeets,
 * while hasMeets only counts ManagerMeets rows. queryMeets runs one joined query over
 * ManagerMeets, Expositions and CodeUserProfiles and maps rows with readMeetCard. When the journal
 * feature flag is on, it hands off to queryVisitorMeets instead, which merges journal rows with
 * visitor meets, maps both through readJournalMeetCard and sorts the merged list in memory. The
 * row readers catch every exception and return a partly filled LocalMeet rather than failing.
 */
package app.db2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.config.FeatureFlags;
import logging.Logger;

public class MeetCardRepository {
    private SQLiteDatabase db;
    /**
     * Passed into every LocalMeet, and used by sortColumn to choose between order_by_title and
     * order_by_title_en.
     */
    private String language;

    public MeetCardRepository(SQLiteDatabase db, String language) {
        this.db = db;
        this.language = language;
    }

    /**
     * Expects the column names produced by queryMeets. All reads happen before any setter inside
     * one try, so a single missing column leaves the item with only its constructor defaults.
     */
    private LocalMeet readMeetCard(Cursor cursor) {
        LocalMeet item = new LocalMeet(language, 0L);
        try {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            long meetId = cursor.getLong(cursor.getColumnIndexOrThrow("meet_id"));
            // Only the stored value 1 marks the meet as being updated. Every other value reads as
            // false.
            boolean meetUpdating = cursor.getInt(cursor.getColumnIndexOrThrow("in_update")) == 1;
            long exhibitionId = cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
            String exhibition = cursor.getString(cursor.getColumnIndexOrThrow("exposition_name"));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            String fullName = cursor.getString(cursor.getColumnIndexOrThrow("full_name"));
            String post = cursor.getString(cursor.getColumnIndexOrThrow("post"));
            String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            String meetNum = cursor.getString(cursor.getColumnIndexOrThrow("meet_num"));
            String otherManager = cursor.getString(cursor.getColumnIndexOrThrow("other_manager"));
            String cartGuid = cursor.getString(cursor.getColumnIndexOrThrow("cart_guid"));


            item.setId(id);
            item.setMeetId(meetId);
            item.setExpositionId(exhibitionId);
            item.setExpositionName(exhibition);
            item.setDate(date);
            item.setStatus(status);
            item.setMeetNum(meetNum);
            item.setOtherManager(otherManager);
            item.setFullName(fullName);
            item.setPost(post);
            item.setCompany(company);

            if(FeatureFlags.hasJournal()){
                item.setCartGuid(cartGuid);
            }

            item.setInUpdate(meetUpdating);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Serves both queries in queryVisitorMeets. The journal select has _id, card_guid, timestamp
     * and action_id, and the visitors select lacks them. Those four columns are therefore checked
     * with getColumnIndex and fall back to -1, null, 0 and 1, while the remaining columns exist in
     * both selects and are required.
     */
    private LocalMeet readJournalMeetCard(Cursor cursor) {
        LocalMeet item = new LocalMeet(language, 0L);

        try{
            int meetId = cursor.getColumnIndex("_id") >= 0
                    ? cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    : -1;

            String manualGuid = cursor.getColumnIndex("card_guid") >= 0
                    ? cursor.getString(cursor.getColumnIndexOrThrow("card_guid"))
                    : null;

            long timestamp =  cursor.getColumnIndex("timestamp") >= 0
                    ? cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                    : 0L;

            // Visitor rows get action 1, a value no journal row in the result can carry, because
            // the journal query excludes action_id 1.
            int action = cursor.getColumnIndex("action_id") >= 0
                    ? cursor.getInt(cursor.getColumnIndexOrThrow("action_id"))
                    : 1;

            String digitalCartGuid = cursor.getString(cursor.getColumnIndexOrThrow("meet_card_guid"));

            long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("visitor_id"));
            int visitorStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("visitor_status_id"));

            String fullName = cursor.getString(cursor.getColumnIndexOrThrow("full_name"));
            String userPost = cursor.getString(cursor.getColumnIndexOrThrow("post"));

            //здесь поле company  хранит данные из поля "company" из профиля посетителя
            String visitorCompany = cursor.getColumnIndexOrThrow("v_company") >= 0
                    ? cursor.getString(cursor.getColumnIndexOrThrow("v_company"))
                    : null;

            //а здесь поле company  хранит данные из поля "company" из профиля пользователя, если такое есть
            String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));

            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

            String firstName = cursor.getString(cursor.getColumnIndexOrThrow("v_firstname"));
            String secondName = cursor.getString(cursor.getColumnIndexOrThrow("v_secondname"));
            String thirdName = cursor.getString(cursor.getColumnIndexOrThrow("v_lastname"));

            // Empty or null name parts become "" and trim removes only the outer spaces. For
            // example, first "A", second null and last "C" give "A  C", with two inner spaces.
            String visitorFullName = String.format(Locale.ENGLISH, "%s %s %s", TextUtils.isEmpty(firstName) ? "" : firstName,
                    TextUtils.isEmpty(secondName) ? "" : secondName,
                    TextUtils.isEmpty(thirdName) ? "" : thirdName
            ).trim();

            item.setId(-1);
            item.setMeetId(-1);

            item.setDate(date);
            item.setVisitorStatusId(visitorStatusId);

            // The user profile's full name is used unless it is empty or a lone dash, in which
            // case the name built from the visitor parts is used. Company likewise falls back from
            // the profile's value to the visitor's.
            String outFullName = TextUtils.isEmpty(fullName) || "-".equalsIgnoreCase(fullName) ? visitorFullName : fullName;
            String outCompany =  TextUtils.isEmpty(company) ? visitorCompany : company;

            item.setFullName(outFullName);
            item.setPost(userPost);
            item.setCompany(outCompany);

            // The guid from the ManagerMeets join takes precedence over the journal's own
            // card_guid. Visitor rows have no card_guid column, so they rely on meet_card_guid
            // alone.
            String meetCardGuid = TextUtils.isEmpty(digitalCartGuid) ? manualGuid: digitalCartGuid;
            item.setCartGuid(meetCardGuid);

            item.setTimestamp(timestamp);
            item.setActionId(action);

            item.setInUpdate(false);

        }catch(Exception e){
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds SQL by concatenating text. The exposition id, archive flag, extraFilter, sort column
     * and direction are all spliced in as SQL, so extraFilter and sortColumn must be fragments
     * built inside this class. With the journal flag set, the call goes to queryVisitorMeets,
     * which takes no isArchived, offset or maxCount.
     */
    private ArrayList queryMeets(Long exposition_id, String sortColumn, String direction, String extraFilter, int isArchived, int offset, int maxCount){
        if(FeatureFlags.hasJournal()){
            return queryVisitorMeets(exposition_id, sortColumn, direction, extraFilter);
        }
        // Expositions are joined through the WHERE clause, and CodeUserProfiles through a LEFT
        // JOIN on cart_guid = code, so meets without a matching profile still appear, with null
        // user columns. Two result columns are named exposition_id, m.exposition_id and the e._id
        // alias. The WHERE clause makes them equal, so readMeetCard gets the same value whichever
        // one it finds.
        String query = "SELECT " +
                String.format("m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "m.%s, " +
                                "u.%s, " +
                                "u.%s, " +
                                "u.%s, ",
                        "_id",
                        "meet_id",
                        "in_update",
                        "exposition_id",
                        "date",
                        "status",
                        "cart_guid",
                        "company_id",
                        "meet_num",
                        "other_manager",
                        "is_archived",
                        "full_name",
                        "post",
                        "company"
                ) +
                String.format("e.%s AS %s, " +
                                "e.%s AS %s, " +
                                "e.%s AS %s, " +
                                "e.%s AS %s, ",
                        "_id", "exposition_id",
                        "short_name", "exposition_name",
                        "short_name_en", "exposition_name_en",
                        "short_name_lang3", "exposition_name_lang3"
                ) +
                String.format("u.%s AS %s ",
                        "message", "message"
                ) +
                String.format("FROM %s AS m, %s AS e left join %s AS u on m.%s = u.%s ",
                        "ManagerMeets", "Expositions", "CodeUserProfiles", "cart_guid", "code"
                );
        // A null exposition id lists meets from all expositions. Rows with trash = 1 are excluded
        // in both branches.
        if(exposition_id != null){
            query += String.format("WHERE e.%s = %s AND m.%s = e.%s AND m.%s != %s",
                    "_id", exposition_id,
                    "exposition_id", "_id",
                    "trash", "1"
            );
        }else{
            query += String.format("WHERE m.%s = e.%s AND m.%s != %s",
                    "exposition_id", "_id",
                    "trash", "1"
            );
        }
        // A negative isArchived, such as -1, skips this condition, so archived and non-archived
        // meets are returned together.
        if(isArchived >= 0){
            query += String.format(Locale.US,
                    " AND m.%s = %d ",
                    "is_archived", isArchived
            );
        }
        if(!extraFilter.isEmpty()){
            query += String.format(Locale.US," AND (%s) ", extraFilter);
        }
        // An empty sort column falls back to date, and an empty direction to DESC, which puts the
        // newest meets first.
        if(sortColumn.isEmpty()){
            sortColumn = "date";
        }
        if(direction.isEmpty()){
            direction = "DESC";
        }
        query += String.format(Locale.US, " ORDER BY %s %s ", sortColumn, direction);

        // Uses SQLite's two-argument LIMIT form, offset then count. For example, offset 40 and
        // maxCount 20 return rows 41 to 60. A maxCount of 0 or less returns every row and ignores
        // offset.
        if(maxCount > 0){
            query += String.format(Locale.US, "LIMIT %d, %d", offset, maxCount);
        }

        Logger.log("MEETCARD_PROVIDER", query);
        Cursor cursor = db.rawQuery(query, null);

        ArrayList resultList = new ArrayList<>();
        // If the result is empty, isAfterLast is true right after moveToFirst, so nothing is read
        // and an empty list is returned.
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                resultList.add(readMeetCard(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return resultList;
    }

    /**
     * Merges two queries. The first takes journal entries from JournalSg and joins meets, visitors
     * and profiles through either the journal's card_guid or the meet's cart_guid. The second
     * takes ManagerMeets rows that have a Visitors match. Both cursors feed readJournalMeetCard
     * into one list, and the final order comes from the in-memory sort at the end, not from either
     * ORDER BY.
     */
    private ArrayList queryVisitorMeets(Long expositionId, String sortColumn, String direction, String extraFilter){

        String query = "SELECT " +
                String.format("j.%s, " +
                                "j.%s, " +
                                "j.%s, " +
                                "j.%s, " +
                                "v.%s as visitor_id, " +
                                "v.%s, " +
                                "v.%s as v_firstname, " +
                                "v.%s as v_secondname, " +
                                "v.%s as v_lastname, " +
                                "v.%s as v_company, " +
                                "u.%s, " +
                                "u.%s, " +
                                "u.%s, " +
                                "m.%s, " +
                                "m.%s as meet_card_guid ",
                        "_id",
                        "card_guid",
                        "action_id",
                        "timestamp",
                        "id",
                        "visitor_status_id",
                        "firstname",
                        "secondname",
                        "lastname",
                        "company",
                        "full_name",
                        "post",
                        "company",
                        "date",
                        "cart_guid"
                ) +
                String.format("FROM %s as j left JOIN %s as m on j.%s = m.%s left join %s AS v on j.%s = v.%s OR m.%s = v.%s left join %s AS u on " +
                                "j.%s = u.%s OR m.%s = u.%s ",
                        "JournalSg",
                        "ManagerMeets",
                        "card_guid", "cart_guid",
                        "Visitors",
                        "card_guid",
                        "cart_guid",
                        "cart_guid",
                        "cart_guid",
                        "CodeUserProfiles",
                        "card_guid",
                        "code",
                        "cart_guid",
                        "code"
                );

        // The exposition conditions are bracketed, so the action_id filter applies to every row.
        // A null exposition id matches all expositions.
        query += String.format("WHERE (v.%s = %s OR m.%s = %s OR %s IS NULL) AND j.%s != %s",
                "exposition_id", expositionId,
                "exposition_id", expositionId,
                expositionId,
                "action_id", 1
        );
        // The same extraFilter is appended to the visitors query below, where only the m, v and u
        // aliases exist.
        if(!extraFilter.isEmpty()){
            query += String.format(Locale.US," AND (%s) ", extraFilter);
        }
        query += String.format(Locale.US, " ORDER BY %s %s ", "timestamp", "DESC");

        Logger.log("MEETCARD_PROVIDER", query);

        Cursor journalMeetsCursor = db.rawQuery(query, null);

        ArrayList<LocalMeet> resultList = new ArrayList<>();
        journalMeetsCursor.moveToFirst();

        if (!journalMeetsCursor.isAfterLast()) {
            do {
                 resultList.add(readJournalMeetCard(journalMeetsCursor));
            } while (journalMeetsCursor.moveToNext());
        }

        // Selects meets with their visitor and profile data, filtered by m.exposition_id only. Its
        // columns match the journal select except for the four journal-only columns that
        // readJournalMeetCard fills with defaults.
        String visitorsQuery = "SELECT " +
                String.format("v.%s as visitor_id, " +
                                "v.%s, " +
                                "v.%s as v_firstname, " +
                                "v.%s as v_secondname, " +
                                "v.%s as v_lastname, " +
                                "v.%s as v_company, " +
                                "u.%s, " +
                                "u.%s, " +
                                "u.%s, " +
                                "m.%s, " +
                                "m.%s as meet_card_guid ",
                        "id",
                        "visitor_status_id",
                        "firstname",
                        "secondname",
                        "lastname",
                        "company",
                        "full_name",
                        "post",
                        "company",
                        "date",
                        "cart_guid"
                ) +
                String.format("FROM %s as m left join %s AS v on m.%s = v.%s left join %s AS u on m.%s = u.%s ",
                        "ManagerMeets",
                        "Visitors",
                        "cart_guid",
                        "cart_guid",
                        "CodeUserProfiles",
                        "cart_guid",
                        "code"
                );
        // Requiring v.id to be non-null turns the left join to Visitors into a match-only join:
        // meets without a visitor are dropped.
        visitorsQuery += String.format("WHERE v.%s is not null " +
                                "AND (m.%s = %s OR %s IS NULL) ",
                "id",
                "exposition_id", expositionId,
                expositionId

        );
        if(!extraFilter.isEmpty()){
            visitorsQuery += String.format(Locale.US," AND (%s) ", extraFilter);
        }
        visitorsQuery += String.format(Locale.US, " ORDER BY %s %s ", "date", "DESC");


        Logger.log("MEETCARD_PROVIDER", visitorsQuery);

        Cursor visitorsMeetsCursor = db.rawQuery(visitorsQuery, null);

        visitorsMeetsCursor.moveToFirst();
        if (!visitorsMeetsCursor.isAfterLast()) {
            do {
                 resultList.add(readJournalMeetCard(visitorsMeetsCursor));
            } while (visitorsMeetsCursor.moveToNext());
        }

        visitorsMeetsCursor.close();
        // Sorts newest first by the later of date and timestamp. For example, a journal row with
        // date 0 and timestamp 500 ranks above a visitor row with date 400 and timestamp 0.
        // Collections.sort is stable, so rows that tie keep their journal-then-visitor order.
        Collections.sort(resultList, (o1, o2) -> {
            Long  time1 = Math.max(o1.getDate(), o1.getTimestamp());
            Long  time2 = Math.max(o2.getDate(), o2.getTimestamp());

            return time2.compareTo(time1);
        });


        journalMeetsCursor.close();
        return resultList;
    }

    /**
     * Returns a SQL fragment that drops rows whose p.image_url ends with the no-image path, or an
     * empty string, which queryMeets treats as no extra filter.
     */
    private String imageFilter(boolean imageFilter){
        return(imageFilter
                ? "p.image_url NOT LIKE '%/images/no-image.jpg'"
                : ""
        );
    }

    /**
     * Matches the upper-cased text anywhere in search_text on either the meet or the profile. For
     * example, ab'c becomes '%AB''C%'. A null searchString throws inside the try, and the method
     * returns "", which adds no restriction.
     */
    private String searchFilter(String searchString){
        try {
            if(!searchString.isEmpty()){
                // single quotes are doubled so the text stays inside the SQL literal
                String search = "%" + searchString.toUpperCase().replace("'", "''") + "%";
                String result = String.format(
                        "(m.%s LIKE '%s' OR u.%s LIKE '%s')",
                        "search_text", search,
                        "search_text", search
                );
                return result;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Index 0 sorts by date. Any other index sorts by title: order_by_title when language is RU in
     * any letter case, order_by_title_en otherwise.
     */
    private String sortColumn(int sortColumnIndex) {
        return (sortColumnIndex == 0
                ? "date"
                : language.equalsIgnoreCase("RU")
                    ? "order_by_title"
                    : "order_by_title_en"
        );
    }

    /**
     * Index 0 gives DESC. Every other value, negatives included, gives ASC.
     */
    private String sortOrder(int sortOrderIndex) {
        return (sortOrderIndex == 0
                ? "DESC" //"Новые сверху", "New first"
                : "ASC" //"Старые сверху", "Old first"
        );
    }
    
    /**
     * Only the image fragment becomes the extra filter here. archivedValue below 0 drops the
     * archive condition, and a limit of 0 or below turns paging off.
     */
    public ArrayList getMeets(Long expositionId, int archivedValue, int sortColumnIndex, int sortOrderIndex, boolean imageFilter, int offset, int limit) {
        String direction = sortOrder(sortOrderIndex);
        String sortColumn = sortColumn(sortColumnIndex);
        String imageFilterString = imageFilter(imageFilter);
        return queryMeets(expositionId, sortColumn, direction, imageFilterString, archivedValue, offset, limit);
    }

    /**
     * Counts every ManagerMeets row of the exposition, trashed and archived rows included, unlike
     * queryMeets, which hides trash = 1. The alias cnt names the table, not the count column.
     */
    public boolean hasMeets(long expositionId) {
        Cursor cursor = db.rawQuery("select count(*) from ManagerMeets as cnt where exposition_id=" + expositionId, null);
        boolean result = false;
        if(cursor.moveToFirst()){
            result = cursor.getInt(0) > 0;
        }
        cursor.close();
        return result;
    }

    public ArrayList searchMeets(Long expositionId, int archivedValue, String search, int sortColumnIndex, int sortOrderIndex, boolean imageFilter, int offset, int limit) {
        String direction = sortOrder(sortOrderIndex);
        String sortColumn = sortColumn(sortColumnIndex);
        String imageFilterString = imageFilter(imageFilter);
        String searchFilterString = searchFilter(search);

        String extraFilter = imageFilterString;
        // The non-short-circuit & evaluates both isEmpty calls. On plain booleans it gives the
        // same result as &&.
        if(!imageFilterString.isEmpty() & !searchFilterString.isEmpty()){
            extraFilter = imageFilterString + " AND ";
        }
        extraFilter += searchFilterString;
        // Wraps the combined fragment in parentheses only when it is non-empty. If both parts are
        // empty, extraFilter stays "", and queryMeets adds no condition.
        if(!extraFilter.isEmpty()){
            extraFilter = " ( " + extraFilter + " ) ";
        }
        return queryMeets(expositionId, sortColumn, direction, extraFilter, archivedValue, offset, limit);
    }
}
