/*
 * Converts ExpoConfig objects to and from rows of the SQLite table Expositions for one owner.
 * toContentValues flattens every field into column values for insert (replace on conflict) and
 * update, and readExposition rebuilds an object from the cursor's current row, reading each column
 * by name and calling buildSearchIndex last. Each query method opens a cursor, walks it from the
 * first row, passes each row through readExposition and closes the cursor before returning a list,
 * map or count. The caller supplies the database handle and every method shares it; the class
 * itself never opens or closes the database.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ExpositionDao {

    /**
     * Handle supplied by the caller; each method runs its statement on it directly and opens no
     * transaction of its own.
     */
    private SQLiteDatabase database;

    /**
     * Not written to any column; readExposition passes it to each ExpoConfig it builds, so every
     * object read carries this DAO's owner whatever row it came from.
     */
    private String ownerId;

    public ExpositionDao(SQLiteDatabase db, String ownerId) {
        database = db;
        this.ownerId = ownerId;
    }

    /**
     * Writes the same column set that readExposition reads; a column added to one must be added to
     * the other, since readExposition looks each one up with getColumnIndexOrThrow and fails when
     * a column is missing.
     */
    private ContentValues toContentValues(ExpoConfig expo) {

        ContentValues cv = new ContentValues();
        // The object's own id goes into _id; update matches on that same value, so there this put
        // rewrites _id with what it already holds.
        cv.put("_id", expo.getId());
        // A boolean is stored as 1 or 0, and readExposition turns it back into a boolean by
        // comparing with 1.
        cv.put("in_update", expo.isInUpdate());

        cv.put("name", expo.getName());
        cv.put("name_en", expo.getNameEn());

        cv.put("short_name", expo.getShortName());
        cv.put("short_name_en", expo.getShortNameEn());

        cv.put("description", expo.getDescription());
        cv.put("description_en", expo.getDescriptionEn());

        cv.put("image_url", expo.getImageUrl());
        cv.put("image_en_url", expo.getImageEnUrl());

        cv.put("logo_url", expo.getLogoUrl());

        // Both dates are read back with getLong, so whatever the getters return must fit a long to
        // survive the round trip.
        cv.put("date_start", expo.getDateStart());
        cv.put("date_finish", expo.getDateFinish());

        cv.put("manager_comp_id", expo.getManagerCompId());

        cv.put("is_next", expo.getIsNext());
        cv.put("city", expo.getCity());
        cv.put("address", expo.getAddress());
        cv.put("contacts", expo.getContacts());
        cv.put("contacts_en",expo.getContactsEn());
        cv.put("website", expo.getWebsite());

        cv.put("company_id", expo.getCompanyId());
        cv.put("is_visitor", expo.getIsVisitor());

        cv.put("dop_link", expo.getDopLink());

        cv.put("layout_expo", expo.getLayoutExpo());

        cv.put("driving_directions", expo.getDrivingDirections());

        // readExposition reads this column back through setTicketId, so the value taken from
        // getVisitorCode on write returns to the object as its ticket id.
        cv.put("visitor_code", expo.getVisitorCode());

        cv.put("rubricators", expo.getRubricatorsText());
        cv.put("rubr_novelty", expo.getRubrNovelty());
        cv.put("rubr_program", expo.getRubrProgram());

        cv.put("layout_regions", expo.getLayoutRegions());



        cv.put("desc_ru", expo.getDescRu());
        cv.put("desc_html", expo.getDescHtml());

        cv.put("chat_exhibitor", expo.getChatExhibitor());
        cv.put("chat_visitor", expo.getChatVisitor());


        cv.put("app_life_status", expo.getAppLifeStatus());


        cv.put("language_params", expo.getLanguageParams());
        cv.put("menu_params", expo.getMenuParams());



        // contact_info, contact_info_en and contact_info_lang3 hold the triple localizeImage reads.
        cv.put("contact_info", expo.getContactInfo());
        cv.put("contact_info_en", expo.getContactInfoEn());

        // additional_info and additional_info_en hold the first info page (localizeAdditionalInfo).
        cv.put("additional_info", expo.getAdditionalInfo());
        cv.put("additional_info_en", expo.getAdditionalInfoEn());

        cv.put("additional_info_2", expo.getAdditionalInfo2());
        cv.put("additional_info_2_en", expo.getAdditionalInfo2En());

        cv.put("additional_info_3", expo.getAdditionalInfo3());
        cv.put("additional_info_3_en", expo.getAdditionalInfo3En());

        cv.put("additional_info_4", expo.getAdditionalInfo4());
        cv.put("additional_info_4_en", expo.getAdditionalInfo4En());

        cv.put("additional_info_5", expo.getAdditionalInfo5());
        cv.put("additional_info_5_en", expo.getAdditionalInfo5En());

        cv.put("additional_info_6", expo.getAdditionalInfo6());
        cv.put("additional_info_6_en", expo.getAdditionalInfo6En());


        // The block below repeats each paired text with a third-language column, matching the
        // lang3 reads at the end of readExposition.
        cv.put("lang1", expo.getLang1());
        cv.put("lang2", expo.getLang2());
        cv.put("lang3", expo.getLang3());

        cv.put("name_lang3", expo.getNameLang3());
        cv.put("short_name_lang3", expo.getShortNameLang3());
        cv.put("description_lang3", expo.getDescriptionLang3());

        cv.put("image_lang3_url", expo.getImageLang3Url());
        cv.put("contacts_lang3", expo.getContactsLang3());

        cv.put("desc_html_lang3", expo.getDescHtmlLang3());


        cv.put("contact_info_lang3", expo.getContactInfoLang3());

        cv.put("additional_info_lang3", expo.getAdditionalInfoLang3());
        cv.put("additional_info_2_lang3", expo.getAdditionalInfo2Lang3());
        cv.put("additional_info_3_lang3", expo.getAdditionalInfo3Lang3());
        cv.put("additional_info_4_lang3", expo.getAdditionalInfo4Lang3());
        cv.put("additional_info_5_lang3", expo.getAdditionalInfo5Lang3());
        cv.put("additional_info_6_lang3", expo.getAdditionalInfo6Lang3());


        // Three reference scheme columns, one per language, read back as a group at the end of
        // readExposition.
        cv.put("reference_scheme_mp_ru", expo.getReferenceSchemeMpRu());
        cv.put("reference_scheme_mp_en", expo.getReferenceSchemeMpEn());
        cv.put("reference_scheme_mp_lang3", expo.getReferenceSchemeMpLang3());

        return cv;
    }


    /**
     * Reads the row the cursor currently points at, so callers must position it first; reading
     * while the cursor sits before its first row throws. Columns are found by name, so their order
     * in the table does not matter.
     */
    private ExpoConfig readExposition(Cursor cursor) {

        long _rowId        = cursor.getLong(   cursor.getColumnIndexOrThrow("_id"));
        // Only the stored value 1 counts as true; 0 or any other number gives false.
        boolean _inUpdate     = cursor.getInt(cursor.getColumnIndexOrThrow("in_update")) == 1;

        String _name   = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String _nameEn    = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
        String _shortName     = cursor.getString(cursor.getColumnIndexOrThrow("short_name"));
        String _shortNameEn    = cursor.getString(cursor.getColumnIndexOrThrow("short_name_en"));
        String _description     = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        String _descriptionEn       = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
        String _imageUrl    = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        String _imageEnUrl    = cursor.getString(cursor.getColumnIndexOrThrow("image_en_url"));
        String _logoUrl    = cursor.getString(cursor.getColumnIndexOrThrow("logo_url"));

        long _dateStart   = cursor.getLong(cursor.getColumnIndexOrThrow("date_start"));
        long _dateFinish     = cursor.getLong(cursor.getColumnIndexOrThrow("date_finish"));

        int _isNext       = cursor.getInt(cursor.getColumnIndexOrThrow("is_next"));
        int _managerCompId    = cursor.getInt(cursor.getColumnIndexOrThrow("manager_comp_id"));

        String _city   = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        String _address    = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        String _contacts   = cursor.getString(cursor.getColumnIndexOrThrow("contacts"));
        String _contactsEn  = cursor.getString(cursor.getColumnIndexOrThrow("contacts_en"));
        String _website    = cursor.getString(cursor.getColumnIndexOrThrow("website"));

        long _companyId  = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
        int _isVisitor       = cursor.getInt(cursor.getColumnIndexOrThrow("is_visitor"));

        int _appLifeStatus      = cursor.getInt(cursor.getColumnIndexOrThrow("app_life_status"));

        String _dopLink    = cursor.getString(cursor.getColumnIndexOrThrow("dop_link"));
        String _layoutExpo     = cursor.getString(cursor.getColumnIndexOrThrow("layout_expo"));
        String _drivingDirections   = cursor.getString(cursor.getColumnIndexOrThrow("driving_directions"));
        String _visitorCode     = cursor.getString(cursor.getColumnIndexOrThrow("visitor_code"));
        String _rubricators   = cursor.getString(cursor.getColumnIndexOrThrow("rubricators"));
        String _rubrNovelty    = cursor.getString(cursor.getColumnIndexOrThrow("rubr_novelty"));
        String _rubrProgram      = cursor.getString(cursor.getColumnIndexOrThrow("rubr_program"));

        String _layoutRegions    = cursor.getString(cursor.getColumnIndexOrThrow("layout_regions"));

        String _descRu   = cursor.getString(cursor.getColumnIndexOrThrow("desc_ru"));
        String _descHtml  = cursor.getString(cursor.getColumnIndexOrThrow("desc_html"));
        String _chatExhibitor   = cursor.getString(cursor.getColumnIndexOrThrow("chat_exhibitor"));
        String _chatVisitor   = cursor.getString(cursor.getColumnIndexOrThrow("chat_visitor"));

        String _contactInfo   = cursor.getString(cursor.getColumnIndexOrThrow("contact_info"));
        String _contactInfoEn   = cursor.getString(cursor.getColumnIndexOrThrow("contact_info_en"));
        String _menuParams     = cursor.getString(cursor.getColumnIndexOrThrow("menu_params"));
        String _languageParams  = cursor.getString(cursor.getColumnIndexOrThrow("language_params"));


        String _additionalInfo  = cursor.getString(cursor.getColumnIndexOrThrow("additional_info"));
        String _additionalInfoEn   = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_en"));

        String _additionalInfo2 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2"));
        String _additionalInfo2En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2_en"));

        String _additionalInfo3 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3"));
        String _additionalInfo3En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3_en"));

        String _additionalInfo4 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4"));
        String _additionalInfo4En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4_en"));

        String _additionalInfo5 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5"));
        String _additionalInfo5En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5_en"));

        String _additionalInfo6 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6"));
        String _additionalInfo6En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6_en"));

        String _referenceSchemeMpRu    = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_ru"));
        String _referenceSchemeMpEn  = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_en"));
        String _referenceSchemeMpLang3  = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_lang3"));



        // The object is created from the DAO's ownerId and the row id; every other field is filled
        // by the setters below.
        ExpoConfig expo = new ExpoConfig(ownerId, _rowId);


        expo.setName(_name);
        expo.setNameEn(_nameEn);
        expo.setShortName(_shortName);
        expo.setShortNameEn(_shortNameEn);
        expo.setDescription(_description);
        expo.setDescriptionEn(_descriptionEn);

        expo.setCompanyId(_companyId);
        expo.setImageUrl(_imageUrl);
        expo.setImageEnUrl(_imageEnUrl);
        expo.setLogoUrl(_logoUrl);


        expo.setDateStart(_dateStart);
        expo.setDateFinish(_dateFinish);
        expo.setIsNext(_isNext);
        expo.setManagerCompId(_managerCompId);
        expo.setIsVisitor(_isVisitor);


        expo.setCity(_city);

        expo.setAppLifeStatus(_appLifeStatus);


        expo.setAddress(_address);
        expo.setContacts(_contacts);
        expo.setContactsEn(_contactsEn);
        expo.setWebsite(_website);


        expo.setDopLink(_dopLink);

        expo.setInUpdate(_inUpdate);

        expo.setLayoutExpo(_layoutExpo);

        expo.setDrivingDirections(_drivingDirections);
        // Reverse of the visitor_code put in toContentValues.
        expo.setTicketId(_visitorCode);

        expo.setRubricatorsText(_rubricators);
        expo.setRubrProgram(_rubrProgram);
        expo.setRubrNovelty(_rubrNovelty);

        expo.setLayoutRegions(_layoutRegions);

        expo.setDescRu(_descRu);
        expo.setDescHtml(_descHtml);


        expo.setChatExhibitor(_chatExhibitor);
        expo.setChatVisitor(_chatVisitor);

        expo.setContactInfo(_contactInfo);
        expo.setContactInfoEn(_contactInfoEn);

        expo.setMenuParams(_menuParams);
        expo.setLanguageParams(_languageParams);

        expo.setAdditionalInfo(_additionalInfo);
        expo.setAdditionalInfoEn(_additionalInfoEn);

        expo.setAdditionalInfo2(_additionalInfo2);
        expo.setAdditionalInfo2En(_additionalInfo2En);

        expo.setAdditionalInfo3(_additionalInfo3);
        expo.setAdditionalInfo3En(_additionalInfo3En);

        expo.setAdditionalInfo4(_additionalInfo4);
        expo.setAdditionalInfo4En(_additionalInfo4En);

        expo.setAdditionalInfo5(_additionalInfo5);
        expo.setAdditionalInfo5En(_additionalInfo5En);

        expo.setAdditionalInfo6(_additionalInfo6);
        expo.setAdditionalInfo6En(_additionalInfo6En);

        // The remaining columns are read straight into their setters instead of into locals first;
        // the result is the same.
        expo.setLang1  (cursor.getString(cursor.getColumnIndexOrThrow("lang1")));
        expo.setLang2  (cursor.getString(cursor.getColumnIndexOrThrow("lang2")));
        expo.setLang3  (cursor.getString(cursor.getColumnIndexOrThrow("lang3")));
        expo.setNameLang3  (cursor.getString(cursor.getColumnIndexOrThrow("name_lang3")));
        expo.setShortNameLang3  (cursor.getString(cursor.getColumnIndexOrThrow("short_name_lang3")));

        expo.setDescriptionLang3  (cursor.getString(cursor.getColumnIndexOrThrow("description_lang3")));

        expo.setImageLang3Url  (cursor.getString(cursor.getColumnIndexOrThrow("image_lang3_url")));
        expo.setContactsLang3  (cursor.getString(cursor.getColumnIndexOrThrow("contacts_lang3")));

        expo.setDescHtmlLang3  (cursor.getString(cursor.getColumnIndexOrThrow("desc_html_lang3")));


        expo.setContactInfoLang3  (cursor.getString(cursor.getColumnIndexOrThrow("contact_info_lang3")));

        expo.setAdditionalInfoLang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_lang3")));
        expo.setAdditionalInfo2Lang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2_lang3")));
        expo.setAdditionalInfo3Lang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3_lang3")));
        expo.setAdditionalInfo4Lang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4_lang3")));
        expo.setAdditionalInfo5Lang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5_lang3")));
        expo.setAdditionalInfo6Lang3  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6_lang3")));


        expo.setReferenceSchemeMpRu  (_referenceSchemeMpRu);
        expo.setReferenceSchemeMpEn  (_referenceSchemeMpEn);
        expo.setReferenceSchemeMpLang3  (_referenceSchemeMpLang3);


        // Runs after every setter has been called, so it sees the fully populated object.
        expo.buildSearchIndex();


        return expo;
    }

    /**
     * Removes the row with this _id; when no row matches, nothing changes and no error is raised.
     */
    public void deleteById(long id) {

        database.delete("Expositions",
                "_id" + " = ?",
                new String[] {  String.valueOf(id)  });
    }

    /**
     * A null where clause deletes every row in Expositions.
     */
    public int deleteAll() {

        return database.delete("Expositions",
                null,
                null);
    }

    /**
     * True only when the table holds two or more rows: 0 or 1 rows give false. If the cursor
     * yields no row at all, the count is taken as 0.
     */
    public boolean hasMultiple() {

        int cnt;
        String sql = "select count(*) from Expositions as cnt";
        Cursor cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            cnt = cursor.getInt(0);
        } else {
            cnt = 0;
        }
        cursor.close();
        return cnt > 1;
    }

    /**
     * Replaces on conflict: a row that clashes with an existing one on a unique column removes the
     * old row before the new one goes in. Returns the new row id, or -1 if the insert failed.
     */
    public long insert(ExpoConfig expo) {

        ContentValues cv = toContentValues(expo);


        long id = database.insertWithOnConflict("Expositions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }


    /**
     * The parameter is matched against _id.
     */
    public ExpoConfig getById(long userId) {
        Cursor cursor = database.query(
                "Expositions",
                null,
                "_id" + " = ?",
                new String[] {  String.valueOf(userId)  },
                null,
                null,
                "_id");

        if(cursor.moveToFirst()) {
            int x = cursor.getCount();
        }

        // When no row matches, the cursor stays before its first row, readExposition throws, the
        // exception is printed and expo stays null; callers get null both for a missing id and for
        // a row that fails to read.
        ExpoConfig expo = null;
        try {
            expo = readExposition(cursor);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Closed after the try, so the cursor is released whether reading succeeded or threw an
        // Exception.
        cursor.close();
        return expo;
    }



    /**
     * Keeps rows where is_visitor equals 1 or manager_comp_id is above 0, earliest start date
     * first; other rows are left out entirely, and an empty table gives an empty list.
     */
    public ArrayList getVisibleList() {

        Date curDate = new Date();
        Cursor cursor = database.query(
                "Expositions",
                null,
                "is_visitor =? OR manager_comp_id > ?",
                new String[] { "1", "0"  },
                null,
                null,
                "date_start ASC");

        ArrayList list = new ArrayList<>();
        // moveToFirst guards the do-while so an empty result never reaches readExposition, which
        // would throw on an unpositioned cursor.
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                list.add(expo);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Keys are the ids narrowed to int: an id of 4294967297 becomes key 1. When two ids narrow to
     * the same int, the later row in date_start order overwrites the earlier one; apart from that
     * the sort has no effect, since HashMap keeps no order.
     */
    public HashMap getMapById() {
        Cursor cursor = database.query(
                "Expositions",
                null,
                null,
                null,
                null,
                null,
                "date_start ASC");

        HashMap list = new HashMap();
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                int key = (int) expo.getId();
                list.put(key, expo);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * All expositions keyed by their id narrowed to int, as getMapById.
     */
    public HashMap getExpositionsById() {
        return getMapById();
    }

    /**
     * Builds whole objects but keeps only each exposition's hasNoTickets() result. The key is
     * getId() boxed as its own type, not narrowed to int as in getMapById, so keys from the two
     * maps may differ in type and need not match each other.
     */
    public HashMap getNamesById() {
        Cursor cursor = database.query(
                "Expositions",
                null,
                null,
                null,
                null,
                null,
                "date_start ASC");

        HashMap list = new HashMap();
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                list.put(expo.getId(), expo.hasNoTickets());
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Rows whose app_life_status is not 1; a NULL status drops out too, since NULL != 1 is not
     * true in SQL. Rows with the higher is_visitor come first, then the higher manager_comp_id,
     * then the earliest date_start, and short_name breaks any tie left.
     */
    public ArrayList getExpositions() {

        Cursor cursor = database.query(
                "Expositions",
                null,
                "app_life_status != ? ",
                new String[] {  String.valueOf(1)  },
                null,
                null,
                "is_visitor DESC, manager_comp_id DESC, date_start ASC, short_name ASC");

        ArrayList list = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                list.add(expo);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Rows whose app_life_status is exactly 1, sorted the same way as getExpositions; with it,
     * this covers every row whose status is not NULL.
     */
    public ArrayList getInactiveList() {

        Cursor cursor = database.query(
                "Expositions",
                null,
                "app_life_status = ? ",
                new String[] {  String.valueOf(1)  },
                null,
                null,
                "is_visitor DESC, manager_comp_id DESC, date_start ASC, short_name ASC");

        ArrayList list = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                list.add(expo);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Counts rows whose app_life_status equals 1, the same rows getInactiveList returns. Only _id
     * is fetched, since only the number of rows is used, and no match gives 0.
     */
    public int countActive() {

        Cursor cursor = database.query(
                "Expositions",
                new String[] { "_id" },
                "app_life_status = ? ",
                new String[] {  String.valueOf(1)  },
                null,
                null,
                null);

        int count = 0;
        if(cursor.moveToFirst())
        {
            count = cursor.getCount();
        }

        cursor.close();

        return count;
    }

    /**
     * Rewrites every column of the row whose _id equals the object's id and returns how many rows
     * changed; 0 means no such row exists, and nothing is inserted then.
     */
    public int update(ExpoConfig expo) {
        ContentValues cv = toContentValues(expo);
        String where = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(expo.getId())};
        int count = database.update("Expositions", cv, where, whereArgs);
        return count;
    }

}
