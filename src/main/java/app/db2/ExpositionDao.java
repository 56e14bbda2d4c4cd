package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ExpositionDao {

    private SQLiteDatabase database;

    private String ownerId;

    public ExpositionDao(SQLiteDatabase db, String ownerId) {
        database = db;
        this.ownerId = ownerId;
    }

    /**
     * Column names and getter names differ throughout, so each pairing here has to match the one
     * readExposition uses for the same column or values will come back in other fields.
     */
    private ContentValues toContentValues(ExpoConfig expo) {

        ContentValues cv = new ContentValues();
        // The primary key comes from the object, so with CONFLICT_REPLACE in insert a second save
        // of the same id replaces the stored row.
        cv.put("_id", expo.getUserId());
        // The boolean is stored as 1 or 0; readExposition treats exactly 1 as true.
        cv.put("in_update", expo.isTest());

        cv.put("name", expo.getFirstName());
        cv.put("name_en", expo.getLastName());

        cv.put("short_name", expo.getCompany());
        cv.put("short_name_en", expo.getPosition());

        cv.put("description", expo.getAddress());
        cv.put("description_en", expo.getPhone());

        cv.put("image_url", expo.getNickname());
        cv.put("image_en_url", expo.getJobTitle());

        cv.put("logo_url", expo.getSubtitle());

        cv.put("date_start", expo.getStartMillis());
        cv.put("date_finish", expo.getEndMillis());

        cv.put("manager_comp_id", expo.getTicketCount());

        cv.put("is_next", expo.getCapacity());
        cv.put("city", expo.getVenueName());
        cv.put("address", expo.getHallName());
        cv.put("contacts", expo.getOrganizer());
        cv.put("contacts_en",expo.getRoomNumber());
        cv.put("website", expo.getEventLocation());

        cv.put("company_id", expo.getLastSync());
        cv.put("is_visitor", expo.getViewMode());

        cv.put("dop_link", expo.getNotes());

        cv.put("layout_expo", expo.getPdfUrl());

        cv.put("driving_directions", expo.getMapUrl());

        cv.put("visitor_code", expo.getTicketId());

        cv.put("rubricators", expo.getLogoUrl());
        cv.put("rubr_novelty", expo.getTimezone());
        cv.put("rubr_program", expo.getFooter());

        cv.put("layout_regions", expo.getScheduleText());



        // desc_ru and desc_html are read back into setExhibitorName and setBoothNumber, the
        // setters matching these getters.
        cv.put("desc_ru", expo.getExhibitorName());
        cv.put("desc_html", expo.getBoothNumber());

        cv.put("chat_exhibitor", expo.getStatus());
        cv.put("chat_visitor", expo.getBrand());


        cv.put("app_life_status", expo.getSortOrder());


        cv.put("language_params", expo.getHelpText());
        cv.put("menu_params", expo.getRawConfig());



        // contact_info, contact_info_en and contact_info_lang3 hold the triple localizeImage reads.
        cv.put("contact_info", expo.getImageUrl());
        cv.put("contact_info_en", expo.getJsonImages());

        // additional_info and additional_info_en hold the first info page (localizeSessionsUrl).
        cv.put("additional_info", expo.getSessionsUrl());
        cv.put("additional_info_en", expo.getTicketsUrl());

        cv.put("additional_info_2", expo.getFormUrl());
        cv.put("additional_info_2_en", expo.getPdfFileUrl());

        cv.put("additional_info_3", expo.getDeadlineText());
        cv.put("additional_info_3_en", expo.getContactUrl());

        cv.put("additional_info_4", expo.getExhibitorsUrl());
        cv.put("additional_info_4_en", expo.getNewsUrl());

        cv.put("additional_info_5", expo.getScheduleUrl());
        cv.put("additional_info_5_en", expo.getEventUrl());

        cv.put("additional_info_6", expo.getChatUrl());
        cv.put("additional_info_6_en", expo.getRouteUrl());


        cv.put("lang1", expo.getApiUrl());
        cv.put("lang2", expo.getPricingUrl());
        cv.put("lang3", expo.getSupportUrl());

        cv.put("name_lang3", expo.getMiddleName());
        cv.put("short_name_lang3", expo.getCity());
        cv.put("description_lang3", expo.getWebsite());

        cv.put("image_lang3_url", expo.getDepartment());
        cv.put("contacts_lang3", expo.getEmail());

        cv.put("desc_html_lang3", expo.getFax());


        cv.put("contact_info_lang3", expo.getVkUrl());

        cv.put("additional_info_lang3", expo.getTwitterUrl());
        cv.put("additional_info_2_lang3", expo.getInstagramUrl());
        cv.put("additional_info_3_lang3", expo.getYoutubeUrl());
        cv.put("additional_info_4_lang3", expo.getSurveysUrl());
        cv.put("additional_info_5_lang3", expo.getBannerUrl());
        cv.put("additional_info_6_lang3", expo.getMapImageUrl());


        cv.put("reference_scheme_mp_ru", expo.getAgendaUrl());
        cv.put("reference_scheme_mp_en", expo.getAboutUrl());
        cv.put("reference_scheme_mp_lang3", expo.getRoutesUrl());

        return cv;
    }


    /**
     * Builds an ExpoConfig from the cursor's current row; the cursor must already point at a row.
     * Every column is looked up by name, so a missing column throws IllegalArgumentException.
     */
    private ExpoConfig readExposition(Cursor cursor) {

        // The row id becomes the ExpoConfig id and, in getMapById, its map key.
        long _userId        = cursor.getLong(   cursor.getColumnIndexOrThrow("_id"));
        boolean _isTest     = cursor.getInt(cursor.getColumnIndexOrThrow("in_update")) == 1;

        String _firstName   = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String _lastName    = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
        String _company     = cursor.getString(cursor.getColumnIndexOrThrow("short_name"));
        String _position    = cursor.getString(cursor.getColumnIndexOrThrow("short_name_en"));
        String _address     = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        String _phone       = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
        String _nickname    = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        String _jobTitle    = cursor.getString(cursor.getColumnIndexOrThrow("image_en_url"));
        String _subtitle    = cursor.getString(cursor.getColumnIndexOrThrow("logo_url"));

        long _startMillis   = cursor.getLong(cursor.getColumnIndexOrThrow("date_start"));
        long _endMillis     = cursor.getLong(cursor.getColumnIndexOrThrow("date_finish"));

        int _capacity       = cursor.getInt(cursor.getColumnIndexOrThrow("is_next"));
        int _ticketCount    = cursor.getInt(cursor.getColumnIndexOrThrow("manager_comp_id"));

        String _venueName   = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        String _hallName    = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        String _organizer   = cursor.getString(cursor.getColumnIndexOrThrow("contacts"));
        String _roomNumber  = cursor.getString(cursor.getColumnIndexOrThrow("contacts_en"));
        String _eventLoc    = cursor.getString(cursor.getColumnIndexOrThrow("website"));

        // company_id holds what toContentValues took from getLastSync, and it is restored through
        // setLastSync.
        long _hasNoTickets  = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
        int _viewMode       = cursor.getInt(cursor.getColumnIndexOrThrow("is_visitor"));

        int _sortOrder      = cursor.getInt(cursor.getColumnIndexOrThrow("app_life_status"));

        String _servText    = cursor.getString(cursor.getColumnIndexOrThrow("dop_link"));
        String _pdfLink     = cursor.getString(cursor.getColumnIndexOrThrow("layout_expo"));
        String _placeLink   = cursor.getString(cursor.getColumnIndexOrThrow("driving_directions"));
        String _regCode     = cursor.getString(cursor.getColumnIndexOrThrow("visitor_code"));
        String _rawConfig   = cursor.getString(cursor.getColumnIndexOrThrow("rubricators"));
        String _timezone    = cursor.getString(cursor.getColumnIndexOrThrow("rubr_novelty"));
        String _footer      = cursor.getString(cursor.getColumnIndexOrThrow("rubr_program"));

        String _scheduleText    = cursor.getString(cursor.getColumnIndexOrThrow("layout_regions"));

        String _exhibitorName   = cursor.getString(cursor.getColumnIndexOrThrow("desc_ru"));
        String _visitorMessage  = cursor.getString(cursor.getColumnIndexOrThrow("desc_html"));
        String _adminRus   = cursor.getString(cursor.getColumnIndexOrThrow("chat_exhibitor"));
        String _adminEng   = cursor.getString(cursor.getColumnIndexOrThrow("chat_visitor"));

        String _vkLink   = cursor.getString(cursor.getColumnIndexOrThrow("contact_info"));
        String _imageLink   = cursor.getString(cursor.getColumnIndexOrThrow("contact_info_en"));
        // menu_params and language_params were written from getRawConfig and getHelpText and go
        // back to setRawConfig and setHelpText.
        String _helpText     = cursor.getString(cursor.getColumnIndexOrThrow("menu_params"));
        String _helpContent  = cursor.getString(cursor.getColumnIndexOrThrow("language_params"));


        String _sessionsUrl  = cursor.getString(cursor.getColumnIndexOrThrow("additional_info"));
        String _ticketsLink   = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_en"));

        String _formLink = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2"));
        String _pdfFileLink = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2_en"));

        String _additionalInfo3 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3"));
        String _additionalInfo3En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3_en"));

        String _additionalInfo4 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4"));
        String _additionalInfo4En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4_en"));

        String _additionalInfo5 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5"));
        String _additionalInfo5En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5_en"));

        String _additionalInfo6 = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6"));
        String _additionalInfo6En = cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6_en"));

        String _additionalInfo7    = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_ru"));
        String _additionalInfo7En  = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_en"));
        String _additionalInfo7Lang3  = cursor.getString(cursor.getColumnIndexOrThrow("reference_scheme_mp_lang3"));



        // ownerId is given by this DAO, not read from the row, so each loaded object carries the
        // owner this DAO was built with.
        ExpoConfig expo = new ExpoConfig(ownerId, _userId);


        expo.setFirstName(_firstName);
        expo.setLastName(_lastName);
        expo.setCompany(_company);
        expo.setPosition(_position);
        expo.setAddress(_address);
        expo.setPhone(_phone);

        // image_url and image_en_url were written from getNickname and getJobTitle.
        expo.setLastSync(_hasNoTickets);
        expo.setNickname(_nickname);
        expo.setJobTitle(_jobTitle);
        expo.setSubtitle(_subtitle);


        expo.setStartMillis(_startMillis);
        expo.setEndMillis(_endMillis);
        expo.setCapacity(_capacity);
        expo.setTicketCount(_ticketCount);
        expo.setViewMode(_viewMode);


        expo.setVenueName(_venueName);

        expo.setSortOrder(_sortOrder);


        expo.setHallName(_hallName);
        expo.setOrganizer(_organizer);
        expo.setRoomNumber(_roomNumber);
        expo.setEventLocation(_eventLoc);


        expo.setNotes(_servText);

        expo.setTest(_isTest);

        expo.setPdfUrl(_pdfLink);

        expo.setMapUrl(_placeLink);
        expo.setTicketId(_regCode);

        // rubricators was written from getLogoUrl.
        expo.setLogoUrl(_rawConfig);
        expo.setFooter(_footer);
        expo.setTimezone(_timezone);

        expo.setScheduleText(_scheduleText);

        expo.setExhibitorName(_exhibitorName);
        expo.setBoothNumber(_visitorMessage);


        expo.setStatus(_adminRus);
        expo.setBrand(_adminEng);

        expo.setImageUrl(_vkLink);
        expo.setJsonImages(_imageLink);

        expo.setRawConfig(_helpText);
        expo.setHelpText(_helpContent);

        expo.setSessionsUrl(_sessionsUrl);
        expo.setTicketsUrl(_ticketsLink);

        expo.setFormUrl(_formLink);
        expo.setPdfFileUrl(_pdfFileLink);

        expo.setDeadlineText(_additionalInfo3);
        expo.setContactUrl(_additionalInfo3En);

        expo.setExhibitorsUrl(_additionalInfo4);
        expo.setNewsUrl(_additionalInfo4En);

        expo.setScheduleUrl(_additionalInfo5);
        expo.setEventUrl(_additionalInfo5En);

        expo.setChatUrl(_additionalInfo6);
        expo.setRouteUrl(_additionalInfo6En);

        expo.setApiUrl  (cursor.getString(cursor.getColumnIndexOrThrow("lang1")));
        expo.setPricingUrl  (cursor.getString(cursor.getColumnIndexOrThrow("lang2")));
        expo.setSupportUrl  (cursor.getString(cursor.getColumnIndexOrThrow("lang3")));
        expo.setMiddleName  (cursor.getString(cursor.getColumnIndexOrThrow("name_lang3")));
        expo.setCity  (cursor.getString(cursor.getColumnIndexOrThrow("short_name_lang3")));

        expo.setWebsite  (cursor.getString(cursor.getColumnIndexOrThrow("description_lang3")));

        expo.setDepartment  (cursor.getString(cursor.getColumnIndexOrThrow("image_lang3_url")));
        expo.setEmail  (cursor.getString(cursor.getColumnIndexOrThrow("contacts_lang3")));

        expo.setFax  (cursor.getString(cursor.getColumnIndexOrThrow("desc_html_lang3")));


        expo.setVkUrl  (cursor.getString(cursor.getColumnIndexOrThrow("contact_info_lang3")));

        expo.setTwitterUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_lang3")));
        expo.setInstagramUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_2_lang3")));
        expo.setYoutubeUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_3_lang3")));
        expo.setSurveysUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_4_lang3")));
        expo.setBannerUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_5_lang3")));
        expo.setMapImageUrl  (cursor.getString(cursor.getColumnIndexOrThrow("additional_info_6_lang3")));


        expo.setAgendaUrl  (_additionalInfo7);
        expo.setAboutUrl  (_additionalInfo7En);
        expo.setRoutesUrl  (_additionalInfo7Lang3);


        // Runs only after every setter, so the search index sees the fully loaded fields.
        expo.buildSearchIndex();


        return expo;
    }

    public void deleteById(long id) {

        database.delete("Expositions",
                "_id" + " = ?",
                new String[] {  String.valueOf(id)  });
    }

    public int deleteAll() {

        return database.delete("Expositions",
                null,
                null);
    }

    /**
     * True only when the table holds two or more rows; an empty result counts as zero.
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

    public long insert(ExpoConfig expo) {

        ContentValues cv = toContentValues(expo);


        // CONFLICT_REPLACE deletes any row with the same _id and inserts a new one, so an existing
        // row is overwritten as a whole.
        long id = database.insertWithOnConflict("Expositions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }


    /**
     * Returns null if no row matches: readExposition then fails on the cursor, which is still
     * before its first row, and the exception is caught here.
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

        ExpoConfig expo = null;
        try {
            expo = readExposition(cursor);
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return expo;
    }



    /**
     * Rows qualify when is_visitor is 1 or manager_comp_id is above zero, with the earliest start
     * date first.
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
        if(cursor.moveToFirst()) {
            do {
                ExpoConfig expo = readExposition(cursor);
                list.add(expo);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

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
                // The long id is cast to int, so ids above Integer.MAX_VALUE wrap; an equal key
                // overwrites the entry stored before it.
                int key = (int) expo.getUserId();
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
     * The key is the full long id and the value is hasNoTickets, even though the method name says
     * names.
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
                list.put(expo.getUserId(), expo.hasNoTickets());
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Rows with app_life_status 1 go to getInactiveList and every other value comes here. Rows
     * where is_visitor and manager_comp_id are highest are listed first, then the earliest start
     * date, then the short name.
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
     * This counts rows with app_life_status 1, the same filter as getInactiveList.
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
     * Matches only on _id; returns the number of rows changed, 0 when no row has that id.
     */
    public int update(ExpoConfig expo) {
        ContentValues cv = toContentValues(expo);
        String where = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(expo.getUserId())};
        int count = database.update("Expositions", cv, where, whereArgs);
        return count;
    }

}
