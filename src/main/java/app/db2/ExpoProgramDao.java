/*
 * Stores program sessions in the ExpoProgramItems SQLite table and reads them back as Session
 * objects. toContentValues turns a Session into a row for every write, and fromCursor turns a row
 * back into a Session for every read, so the two must use the same column names. The list and
 * detail queries enrich each Session before returning it: speakers come from SpeakerDao, the venue
 * comes from the Companies columns read through CompanyDao, and favourite marks come from
 * FavProgramDao or the FavPrograms table. Most list methods then re-sort in memory with sortItems.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.format.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ExpoProgramDao {

    /**
     * Handle used directly and also passed to each SpeakerDao, CompanyDao and FavProgramDao that
     * the query methods create for a single call.
     */
    private SQLiteDatabase db;
    /**
     * Passed to every Session that fromCursor builds and to every helper DAO, so all objects from
     * one DAO share the same locale.
     */
    private String locale;

    public ExpoProgramDao(SQLiteDatabase db,String locale){
        this.db = db;
        this.locale = locale;
    }

    /**
     * Maps each stored Session property to its column; fromCursor reads back the same set of
     * names, so a column added here needs a matching read there.
     */
    private ContentValues toContentValues(Session p){
        ContentValues values = new ContentValues();

        values.put("_id",p.getItemId());
        values.put("exposition_id",p.getExpositionId());
        values.put("date_start",p.getDateStart());
        values.put("date_end",p.getDateEnd());

        values.put("name",p.getName());
        values.put("name_en",p.getNameEn());
        values.put("labels",p.getLabels());
        // getByExposition attaches a venue only when company_id is above zero.
        values.put("company_id",p.getCompanyId());

        values.put("description",p.getDescription());
        values.put("description_en",p.getDescriptionEn());


        values.put("hall_name",p.getHallName());
        values.put("prename",p.getPrename());
        values.put("prename_en",p.getPrenameEn());

        values.put("hall_en_name",p.getHallEnName());


        values.put("chat_alias",p.getChatAlias());
        values.put("cal_event_id",p.getCalEventId());
        values.put("link",p.getLink());
        // Written as 1 or 0, because fromCursor and every published filter test for exactly 1.
        values.put("published",p.isPublished()?1:0);

        values.put("speakersList",p.getSpeakersList());
        values.put("questions_list",p.getQuestionsList());
        // The sort order is stored in type_id, which is the column the type filters in
        // hasPublishedOfType, getByExposition and getByCompany compare against.
        values.put("type_id",p.getSortOrder());

        values.put("image",p.getImage());

        values.put("className",p.getClassName());

        values.put("name_lang3",p.getNameLang3());

        values.put("description_lang3",p.getDescriptionLang3());
        values.put("prename_lang3",p.getPrenameLang3());

        values.put("hall_lang3_name",p.getHallLang3Name());
        values.put("avg_rating",p.getAvgRating());
        values.put("user_rating",p.getUserRating());
        values.put("rating_comment",p.getRatingComment());
        values.put("dirs",p.getDirs());

        return values;

    }

    /**
     * Reads the row the cursor currently points at and never moves it. getColumnIndexOrThrow
     * throws IllegalArgumentException for any absent column, so the cursor must carry every
     * ExpoProgramItems column, as the epi.* queries do; extra company_ columns are ignored here.
     */
    private Session fromCursor(Cursor c){
        long _id = c.getLong(c.getColumnIndexOrThrow("_id"));
        long exposition_id = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
        long date_start = c.getLong(c.getColumnIndexOrThrow("date_start"));
        long date_end = c.getLong(c.getColumnIndexOrThrow("date_end"));

        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String name_en = c.getString(c.getColumnIndexOrThrow("name_en"));
        String prename = c.getString(c.getColumnIndexOrThrow("prename"));
        String prename_en = c.getString(c.getColumnIndexOrThrow("prename_en"));
        String labels = c.getString(c.getColumnIndexOrThrow("labels"));
        long company_id = c.getLong(c.getColumnIndexOrThrow("company_id"));
        String description = c.getString(c.getColumnIndexOrThrow("description"));
        String description_en = c.getString(c.getColumnIndexOrThrow("description_en"));
        String hall_name = c.getString(c.getColumnIndexOrThrow("hall_name"));
        String hall_en_name = c.getString(c.getColumnIndexOrThrow("hall_en_name"));
        String chat_alias = c.getString(c.getColumnIndexOrThrow("chat_alias"));
        String link = c.getString(c.getColumnIndexOrThrow("link"));
        String speakersList = c.getString(c.getColumnIndexOrThrow("speakersList"));
        String questions_list = c.getString(c.getColumnIndexOrThrow("questions_list"));
        String name_lang3 = c.getString(c.getColumnIndexOrThrow("name_lang3"));
        String prename_lang3 = c.getString(c.getColumnIndexOrThrow("prename_lang3"));
        String description_lang3 = c.getString(c.getColumnIndexOrThrow("description_lang3"));
        String hall_lang3_name = c.getString(c.getColumnIndexOrThrow("hall_lang3_name"));
        String dirs = c.getString(c.getColumnIndexOrThrow("dirs"));
        float avg_rating = c.getFloat(c.getColumnIndexOrThrow("avg_rating"));
        float user_rating = c.getFloat(c.getColumnIndexOrThrow("user_rating"));
        String rating_comment = c.getString(c.getColumnIndexOrThrow("rating_comment"));
        // Only a stored value of exactly 1 counts as published; 0, NULL or any other number reads
        // as false.
        boolean published = c.getInt(c.getColumnIndexOrThrow("published"))==1;

        long cal_event_id = c.getLong(c.getColumnIndexOrThrow("cal_event_id"));
        int type_id = c.getInt(c.getColumnIndexOrThrow("type_id"));
        String image = c.getString(c.getColumnIndexOrThrow("image"));
        String className = c.getString(c.getColumnIndexOrThrow("className"));


        // The DAO's locale and the row id go into the constructor; every other field is set
        // afterwards.
        Session p = new Session(this.locale,_id);

        p.setExpositionId(exposition_id);
        p.setStartTime(date_start);
        p.setEndTime(date_end);
        p.setName(name);
        p.setNameEn(name_en);
        p.setPrename(prename);
        p.setPrenameEn(prename_en);
        p.setLabels(labels);
        p.setCompanyId(company_id);
        p.setDescription(description);
        p.setDescriptionEn(description_en);
        p.setHallName(hall_name);
        p.setHallEnName(hall_en_name);
        p.setChatAlias(chat_alias);
        p.setCalEventId(cal_event_id);
        p.setLink(link);
        p.setSortOrder(type_id);
        p.setPublished(published);
        p.setSpeakersList(speakersList);
        p.setQuestionsList(questions_list);
        p.setNameLang3(name_lang3);
        p.setPrenameLang3(prename_lang3);
        p.setDescriptionLang3(description_lang3);
        p.setHallLang3Name(hall_lang3_name);
        p.setAvgRating(avg_rating);
        p.setUserRating(user_rating);
        p.setRatingComment(rating_comment);
        p.setDirs(dirs);
        p.setImage(image);
        p.setClassName(className);
        // Called only after every setter has run, so it works on the fully populated session.
        p.buildSearchText();
        return p;

    }

    /**
     * Sorts the list in place by start time, earliest first, and breaks ties by localizedTitle
     * ignoring case. For example, two sessions at the same start titled "beta" and "Alpha" end up
     * with "Alpha" first. Collections.sort is stable, so pairs that still compare equal keep the
     * order the SQL ORDER BY gave them. The expoId argument is not read by the comparator.
     */
    private void sortItems( AppPrefs prefs,ArrayList list,long expoId){
        Collections.sort(list, (Session lhs, Session rhs) -> {

            try {

                if (lhs.getDateStart() < rhs.getDateStart()) return -1;
                else if (lhs.getDateStart() > rhs.getDateStart()) return 1;
                else return lhs.localizedTitle(prefs).compareToIgnoreCase(rhs.localizedTitle(prefs));
            }catch(Exception e){
                e.printStackTrace();
                return 0;
            }
        });
    }

    /**
     * Removes every program row of that exposition in one statement; the other tables are not
     * touched here.
     */
    public void deleteByExposition(long expoId){
        String args[] = { String.valueOf(expoId)};
        db.delete("ExpoProgramItems","exposition_id = ?",args);
    }

    /**
     * Counts published rows for the exposition; the result is false when the cursor has no row or
     * the count is zero.
     */
    public boolean hasPublished(long expoId){
        String query = "select count(*) from ExpoProgramItems as cnt where exposition_id= ? " +
                " AND published = ?";
        String[] args = { String.valueOf(expoId) , "1"};
        Cursor c = db.rawQuery(query,args);
        boolean result =  (c.moveToFirst() && c.getInt(0)>0);
        c.close();
        return result;
    }

    /**
     * Same count as hasPublished, also limited to one type_id.
     */
    public boolean hasPublishedOfType(long expoId,int typeId){
        String query = "select count(*) from ExpoProgramItems as cnt where exposition_id= ? " +
                " AND type_id = ? AND published = ?";
        String[] args = { String.valueOf(expoId), String.valueOf(typeId) , "1"};
        Cursor c = db.rawQuery(query,args);
        boolean result = (c.moveToFirst() && c.getInt(0)>0);
        c.close();
        return result;
    }

    /**
     * Because of CONFLICT_REPLACE, a row that clashes on a unique key such as _id is replaced
     * instead of causing an error. The return value is the row id, or -1 on failure.
     */
    public long insertIgnore(Session p){
        ContentValues values = toContentValues(p);
        return db.insertWithOnConflict("ExpoProgramItems",null,values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * replace() has the same delete-then-insert effect on a clash and the same row-id or -1
     * result.
     */
    public long save(Session p){
        ContentValues values = toContentValues(p);
        return db.replace("ExpoProgramItems",null,values);
    }

    /**
     * Reads the whole table into a map keyed by item id, without speakers, venue or favourite
     * marks. If two rows have the same id, the later one wins.
     */
    public HashMap getAllById(){
        Cursor c = db.query("ExpoProgramItems",null,null,null,null,null,null);

        HashMap result = new HashMap();
        if (c.moveToFirst()) {
            do {
                Session session = fromCursor(c);
                result.put(session.getItemId(),session);
            } while (c.moveToNext());
        }

        c.close();


        return result;
    }

    /**
     * Returns only sessions with a user rating above zero, in database order and without further
     * enrichment.
     */
    public ArrayList getRated(){
        Cursor c = db.query("ExpoProgramItems",null,"user_rating > ?",
                new String[]{"0"},null,null,null);

        ArrayList result = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Session session = fromCursor(c);
                result.add(session);
            } while (c.moveToNext());
        }

        c.close();


        return result;
    }

    /**
     * Lists published sessions of one company, optionally limited to one type. A negative typeId
     * means all types. expositionId is used only to mark favourites; the SQL itself does not
     * filter by exposition.
     */
    public ArrayList getByCompany(AppPrefs prefs,long expositionId,long companyId,int typeId){

        // The speaker map is loaded once per call and shared by all rows, instead of being queried
        // per session.
        HashMap speakersById = new SpeakerDao(db,locale).getSpeakersById();

        CompanyDao companyDao = new CompanyDao(db,locale);

        // Separate columns for company to avoid collision
        String sql = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.integration_key as company_integration_key, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.phone as company_phone, " +
                "c.persons_json as company_persons_json " +
                "FROM ExpoProgramItems as epi " +
                "LEFT JOIN Companies AS c ON epi.company_id = c._id " +
                "WHERE epi.company_id = ? "  + (typeId>=0?" AND epi.type_id = ?":"") +
                " AND epi." + "published" + " = ? " +
                " ORDER BY epi." + "date_start" + " ASC, " +
                "epi." + "name" + " ASC";
        // the type argument is only bound when the type filter is part of the query
        String[] args = typeId >= 0
                ? new String[]{
                        String.valueOf(companyId),
                        String.valueOf(typeId),
                        "1"
                }
                : new String[]{
                        String.valueOf(companyId),
                        "1"
                };
        // The extra placeholder and its bound argument both depend on the same typeId >= 0 test,
        // so their counts always match.
        Cursor c = db.rawQuery(sql, args);

        FavProgramDao favProgramDao = new FavProgramDao(db,locale);
        // Ids of the sessions marked as favourites for this exposition; each matching session gets
        // the exposition id added to its favourites.
        HashSet favProgramIds = favProgramDao.findProgramIds(expositionId);

        ArrayList result = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Session session = fromCursor(c);
                // Builds the company card from the company_-prefixed columns of the same joined
                // row.
                EventCard comp = companyDao.fromCursorWithPrefix(c, "company_");

                session.resolveSpeakers(speakersById);
                // The venue is attached only when the card's event id is above zero.
                if (comp.getEventId() > 0)session.setVenue(comp);

                if (favProgramIds.contains(session.getItemId())){
                    session.getFavorites().add(expositionId);
                }

                result.add(session);

            } while (c.moveToNext());
        }
        c.close();
        // The final order comes from sortItems, which compares localized titles, so the SQL name
        // ordering only decides ties.
        sortItems(prefs,result,expositionId);

        return result;

    }

    // JOIN with Companies table to fetch venue info
    public ArrayList getByExposition(AppPrefs prefs,long expositionId,int typeId){



        // Same enrichment as getByCompany, but rows are selected by exposition. Example: typeId -1
        // binds {expositionId, "1"}, while typeId 3 binds {expositionId, "3", "1"} to match the
        // extra type_id placeholder.
        HashMap speakersById = new SpeakerDao(db,locale).getSpeakersById();

        CompanyDao companyDao = new CompanyDao(db,locale);

        // Separate columns for company to avoid collision
        String sql = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.integration_key as company_integration_key, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.phone as company_phone, " +
                "c.persons_json as company_persons_json " +
                "FROM ExpoProgramItems as epi " +
                "LEFT JOIN Companies AS c ON epi.company_id = c._id " +
                "WHERE epi.exposition_id = ? "  + (typeId>=0?" AND epi.type_id = ?":"") +
                " AND epi." + "published" + " = ? " +
                " ORDER BY epi." + "date_start" + " ASC, " +
                "epi." + "name" + " ASC";
        // the type argument is only bound when the type filter is part of the query
        String[] args = typeId >= 0
                ? new String[]{
                        String.valueOf(expositionId),
                        String.valueOf(typeId),
                        "1"
                }
                : new String[]{
                        String.valueOf(expositionId),
                        "1"
                };
        Cursor c = db.rawQuery(sql, args);

        FavProgramDao favProgramDao = new FavProgramDao(db,locale);
        HashSet favProgramIds = favProgramDao.findProgramIds(expositionId);

        ArrayList result = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Session session = fromCursor(c);

                session.resolveSpeakers(speakersById);

                // The company card is parsed only for rows that reference a company; otherwise the
                // session keeps no venue.
                if (session.getCompanyId() > 0) {
                    EventCard comp = companyDao.fromCursorWithPrefix(c, "company_");
                    session.setVenue(comp);
                }

                if (favProgramIds.contains(session.getItemId())){
                    session.getFavorites().add(expositionId);
                }

                result.add(session);

            } while (c.moveToNext());
        }
        c.close();
        // Re-sorts by start time and then by localized title in the user's language.
        sortItems(prefs,result,expositionId);

        return result;
    }

    // JOIN with Companies table to fetch venue info
    public Session getById(long itemId,long expositionId){

        // Loads one session by id with speakers, venue and favourite mark; the published flag is
        // not checked. expositionId serves only the favourites lookup. The method returns null
        // when no row has that id.
        HashMap speakersById = new SpeakerDao(db,locale).getSpeakersById();

        CompanyDao companyDao = new CompanyDao(db,locale);

        // Separate columns for company to avoid collision
        String sql = "SELECT epi.*, " +
                "c._id as company__id, " +
                "c.name as company_name, " +
                "c.name_en as company_name_en, " +
                "c.name_lang3 as company_name_lang3, " +
                "c.short_name as company_short_name, " +
                "c.short_name_en as company_short_name_en, " +
                "c.short_name_lang3 as company_short_name_lang3, " +
                "c.description as company_description, " +
                "c.description_en as company_description_en, " +
                "c.description_lang3 as company_description_lang3, " +
                "c.short_desc as company_short_desc, " +
                "c.short_desc_en as company_short_desc_en, " +
                "c.short_desc_lang3 as company_short_desc_lang3, " +
                "c.image as company_image, " +
                "c.logo as company_logo, " +
                "c.website as company_website, " +
                "c.email as company_email, " +
                "c.contacts as company_contacts, " +
                "c.contacts_en as company_contacts_en, " +
                "c.country_id as company_country_id, " +
                "c.contacts_en as company_contacts_en, " +
                "c.contacts_lang3 as company_contacts_lang3, " +
                "c.integration_key as company_integration_key, " +
                "c.link_pres as company_link_pres, " +
                "c.link_video as company_link_video, " +
                "c.is_favorite as company_is_favorite, " +
                "c.phone as company_phone, " +
                "c.persons_json as company_persons_json "+
                "FROM ExpoProgramItems as epi " +
                "LEFT JOIN Companies AS c ON epi.company_id = c._id " +
                "WHERE epi._id = ? "  +
                " ORDER BY epi." + "date_start" + " ASC, " +
                "epi." + "name" + " ASC";
        String[] args = {
                String.valueOf(itemId)
        };
        Cursor c = db.rawQuery(sql, args);

        FavProgramDao favProgramDao = new FavProgramDao(db,locale);
        HashSet favProgramIds = favProgramDao.findProgramIds(expositionId);

        Session result = null;
        // Only the first row is used; an _id lookup yields at most one row when _id is unique.
        if (c.moveToFirst()) {

                Session session = fromCursor(c);

                session.resolveSpeakers(speakersById);

            // A failure while reading the company columns is printed and skipped, so the session
            // is still returned without a venue.
            try {
                EventCard comp = companyDao.fromCursorWithPrefix(c, "company_");
                if (comp.getEventId() > 0)
                    session.setVenue(comp);
            }catch (Exception e){ e.printStackTrace();}
                if (favProgramIds.contains(session.getItemId())){
                    session.getFavorites().add(expositionId);
                }

                result = session;

        }
        c.close();

        return result;
    }

    /**
     * Lists published sessions whose speakersList contains speakerId as a whole word, across all
     * expositions. expositionId only drives the favourite marks.
     */
    public ArrayList getSpeakerItems(AppPrefs prefs, long expositionId, long speakerId){

        SpeakerDao speakerDao = new SpeakerDao(db,locale);

        // The Java escapes become \b word boundaries in SQL. With speakersList "12,345", speakerId
        // 345 matches, but 34 does not, because the 5 that follows is neither a boundary nor the
        // end of the string. speakerId is a long, so only digits and a minus sign can enter the
        // pattern.
        String where = "published =? AND speakersList REGEXP '(^|.*\\b)" + speakerId+"(\\b.*|$)'";
        String args[] = {"1"};
        Cursor c = db.query("ExpoProgramItems",null,where,args,null,null,"date_start ASC, name ASC");

        HashMap speakersById = speakerDao.getSpeakersById();

        FavProgramDao favProgramDao = new FavProgramDao(db,locale);

        HashSet favProgramIds = favProgramDao.findProgramIds(expositionId);


        ArrayList result = new ArrayList();

        if (c.moveToFirst()) {
            do {

                    Session session = fromCursor(c);
                    session.resolveSpeakers(speakersById);
                    if (favProgramIds.contains(session.getItemId())){
                        session.getFavorites().add(expositionId);
                    }

                    String title = session.localizedTitle(prefs);
                    // Sessions whose localized title equals this fixed Russian title, ignoring
                    // case, are left out; a null title is always kept.
                    if(title==null || !title.equalsIgnoreCase("Представление экспертов")) result.add(session);

            } while (c.moveToNext());
        }

        c.close();


        // Overrides the SQL order with start time and then localized title.
        sortItems(prefs, result,expositionId);
        return result;

    }

    /**
     * Builds a map from item id to exposition id using only those two columns, without building
     * Session objects.
     */
    public HashMap getExpositionIdsById(){
        Cursor  c = db.query("ExpoProgramItems",
                new String[]{"exposition_id","_id"},
                null,null,null,null,null);
        HashMap result = new HashMap();
        if (c.moveToFirst()) {
            do {
                long expoId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
                long itemId = c.getLong(c.getColumnIndexOrThrow("_id"));
                result.put(itemId,expoId);
            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * Returns every favourited session keyed by item id, each marked as a favourite of its own
     * exposition; speakers are not resolved here.
     */
    public HashMap getFavoriteItems(){

        String query = "SELECT epi.* FROM FavPrograms AS fp " +
                "LEFT JOIN ExpoProgramItems AS epi " +
                "ON fp.expo_program_id = epi._id";

        Cursor c = db.rawQuery(query,null);
        HashMap items = new HashMap();

        if (c.moveToFirst()) {
            do {
                Session item = fromCursor(c);
                // Uses the session's own exposition id, since this query spans all expositions.
                item.getFavorites().add(item.getExpositionId());
                items.put(item.getItemId(),item);
            } while (c.moveToNext());
        }

        c.close();

        return items;

    }

    /**
     * Favourited sessions of one exposition, with speakers resolved and each marked as a favourite
     * of that exposition, sorted by sortItems.
     */
    public ArrayList getFavoriteByExposition(AppPrefs prefs, long expositionId){

        HashMap speakersById = new SpeakerDao(db,locale).getSpeakersById();

        String query = "SELECT epi.* FROM FavPrograms AS fp " +
                "LEFT JOIN ExpoProgramItems AS epi " +
                "ON fp.expo_program_id = epi._id" +
                " WHERE epi.exposition_id = ?";

        String args[] = {String.valueOf(expositionId)};

        Cursor c = db.rawQuery(query,args);
        ArrayList items = new ArrayList();

        if (c.moveToFirst()) {
            do {
                Session item = fromCursor(c);
                item.resolveSpeakers(speakersById);
                item.getFavorites().add(expositionId);
                items.add(item);
            } while (c.moveToNext());
        }

        c.close();

        sortItems(prefs,items,expositionId);

        return items;
    }

    public ArrayList getFavoriteByExpoAndType(AppPrefs prefs,long expoId,long typeId){

        HashMap speakersById = new SpeakerDao(db,locale).getSpeakersById();

        // The same expoId is bound twice, so the favourite record and the session must both belong
        // to that exposition; the type is matched on type_id.
        String whereClause =" WHERE fp.expo_id = ? "+
                "AND epi.exposition_id = ? "+
                "AND epi.type_id = ?";

        String query = "SELECT epi.* FROM FavPrograms AS fp " +
                "LEFT JOIN ExpoProgramItems AS epi " +
                "ON fp.expo_program_id = epi._id" +
                whereClause;

        String args[] = {
                String.valueOf(expoId),
                String.valueOf(expoId),
                String.valueOf(typeId)
        };

        Cursor c = db.rawQuery(query,args);
        ArrayList items = new ArrayList();

        if (c.moveToFirst()) {
            do {
                Session item = fromCursor(c);
                item.resolveSpeakers(speakersById);
                item.getFavorites().add(expoId);
                items.add(item);
            } while (c.moveToNext());
        }

        c.close();

        sortItems(prefs,items,expoId);

        return items;

    }

    /**
     * Overwrites every column of the row with the session's id and returns the number of rows
     * changed, which is 0 when no such row exists.
     */
    public int update(Session p){
        ContentValues values = toContentValues(p);
        String where = "_id = ?";
        String args[] = {String.valueOf(p.getItemId())};
        int result = db.update("ExpoProgramItems",values,where,args);
        return result;
    }

}
