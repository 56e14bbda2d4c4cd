/*
 * Creates, opens and versions the app's local SQLite database, which holds 34 tables in a fresh
 * install. The outer class wraps a private SQLiteOpenHelper subclass and passes it the file name
 * and schema version, then forwards the open and close calls to it. On first open the framework
 * calls onCreate, which runs one CREATE TABLE helper per table. On a version change it calls
 * onUpgrade, which either applies a few ALTER TABLE steps for known exact version pairs or drops
 * every table and builds the schema again, losing all local rows.
 */
package com.dranomex.cemat_russia.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DranomexDatabaseOpenHelper {

    /**
     * Stored by SQLiteOpenHelper as the file's user_version, and compared with it on every open.
     * Raising it triggers onUpgrade, but each branch there tests newVersion == 153. A new value
     * would match none of them and would send every existing install to recreate().
     */
    private static final int DATABASE_VERSION = 153;

    /**
     * The only helper instance for this wrapper. The connections returned by the getters below all
     * come from it, so close() here closes the connection those getters handed out.
     */
    private final DatabaseHelper mDatabaseHelper;

    public DranomexDatabaseOpenHelper(
            Context context,
            String databaseName
    ) {
        // The suffix is always added, so the caller passes a bare name: "expo" becomes the file
        // "expo.sqlite" in the app's default database folder.
        String dbFileName = databaseName + ".sqlite";
        // The null factory makes queries use the framework's default cursor type. Building the
        // helper does not open or create the file. That first happens in getWritableDatabase or
        // getReadableDatabase.
        mDatabaseHelper = new DatabaseHelper(
                context,
                dbFileName,
                null,
                DATABASE_VERSION
        );
    }

    /**
     * The first call on a new or older file runs onCreate or onUpgrade before returning. Any slow
     * schema work therefore lands on the thread that makes this call.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper normally returns the same writable connection here, and falls back to
     * read-only only when the file cannot be opened for writing. Version checks and upgrades run
     * here just as in getWritableDatabase.
     */
    public SQLiteDatabase getReadableDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * After this, the next getter call reopens the file. Cursors or database objects obtained
     * earlier must not be used once it returns.
     */
    public synchronized void close() {
        mDatabaseHelper.close();
    }

    /**
     * Keeps all schema SQL in one place. Each createX method issues one CREATE TABLE statement,
     * and onCreate, recreate and the first upgrade branch combine these methods.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(
                Context context,
                String name,
                SQLiteDatabase.CursorFactory factory,
                int version
        ) {
            // Only stores the arguments. The file is opened later, on the first get call.
            super(context, name, factory, version);
        }

        /**
         * The string constants repeat the table and column names written in
         * createFavProgramsTable. Renaming a column there means changing the matching constant by
         * hand, since nothing ties the two together.
         */
        public static abstract class FavPrograms {
            public static final String TABLE_NAME = "FavPrograms";
            public static final String ID = "_id";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
        }
        /**
         * Mirrors the literal names used in createFavCompaniesTable and, like FavPrograms, must be
         * kept in step with that SQL by hand.
         */
        public static abstract class FavCompanies {
            public static final String TABLE_NAME = "FavCompanies";
            public static final String ID = "_id";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String COMPANY_ID_COLUMN = "company_id";
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the file has no tables yet, inside a transaction opened by
            // SQLiteOpenHelper, so a thrown exception leaves no partial schema. No statement here
            // uses REFERENCES, so the call order does not matter. A new table must also get a DROP
            // line in recreate(), or the recreate path will fail with "table already exists".
            createChatMsgTable(db);
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createManagerMeetTable(db);
            createManagerMeetsExtTable(db);
            createSetMeetStatusesTable(db);
            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfiles(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db);
            createAddMessageTable(db);
            createExpoProgramItemsTable(db);
            createCompaniesTable(db);
            createExhibitorsTable(db);
            createItemsTable(db);
            createAttachesTable(db);
            createBroadcastsTable(db);
            createRubricatorsTable(db);
            createFavProgramsTable(db);
            createFavCompaniesTable(db);
            createNewsTable(db);
            createMobAppImagesTable(db);
            createSpeakersTable(db);
            createExpoGalleryTable(db);
            createCompGalleryTable(db);
            createVisitorsTable(db);
            createVisitorAvalsTable(db);
            createAddVisitsTable(db);
            createAnketsTable(db);
            createAppointmentsTable(db);
            createProgramQuestions(db);
        }

        private void createAddVisitsTable(SQLiteDatabase db) {
            // Every column except _id is nullable. Because of AUTOINCREMENT, an id is never handed
            // out again after its row is deleted.
            db.execSQL("CREATE TABLE AddVisits (_id INTEGER PRIMARY KEY autoincrement, cardkey TEXT, datecheck TEXT, expoId INTEGER, compId INTEGER, standId INTEGER, items TEXT)");
        }

        private void createCompGalleryTable(SQLiteDatabase db) {
            // Here _id is a plain INTEGER PRIMARY KEY (a rowid alias without AUTOINCREMENT), so an
            // insert may set the id explicitly. A second insert with the same id then fails unless
            // a replace conflict mode is used.
            db.execSQL("CREATE TABLE CompGallery (_id INTEGER PRIMARY KEY, comp_id INTEGER DEFAULT 0, url text, status text, title text, title_en text, title_lang3 text, modified text)");
        }

        private void createExpoGalleryTable(SQLiteDatabase db) {
            // Same layout as CompGallery plus group_name, keyed by expo_id instead of comp_id. The
            // text columns title, title_en and title_lang3 hold one caption per language.
            db.execSQL("CREATE TABLE ExpoGallery (_id INTEGER PRIMARY KEY, expo_id INTEGER DEFAULT 0, url text, status text, title text, title_en text, title_lang3 text, group_name text, modified text)");
        }

        private void createSpeakersTable(SQLiteDatabase db) {
            // The key column is named id, not _id. Flags such as published, is_favorite and the
            // numeric ids default to 0, so rows inserted without them read back as 0 rather than
            // NULL.
            db.execSQL("CREATE TABLE Speakers (id INTEGER PRIMARY KEY, exposition_id INTEGER DEFAULT 0, name text, name_en text, description text, description_en text, image text, name_lang3 text, description_lang3 text, search_text TEXT, user_id integer default 0,published integer default 0,type_id INTEGER DEFAULT 0, category_id INTEGER DEFAULT 0, country_id INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, order_id integer default 0)");
        }

        private void createVisitorsTable(SQLiteDatabase db) {
            // Every person field (lastname, firstname, secondname, company, post) has a base, an
            // _en and a _lang3 column. None of the columns has a default, so anything omitted on
            // insert is NULL.
            db.execSQL("CREATE TABLE Visitors (id INTEGER PRIMARY KEY, user_id INTEGER, exposition_id INTEGER, " +
                    "visitor_status_id INTEGER, lastname TEXT, firstname TEXT, secondname TEXT, company TEXT, post TEXT, " +
                    "lastname_en TEXT, firstname_en TEXT, secondname_en TEXT, company_en TEXT, post_en TEXT, lastname_lang3 TEXT, " +
                    "firstname_lang3 TEXT, secondname_lang3 TEXT, company_lang3 TEXT, post_lang3 TEXT, email TEXT, mobilephone TEXT, " +
                    "country TEXT, city TEXT, avatar TEXT, whatsapp TEXT, phone TEXT, telegram TEXT, view_contacts TEXT, search_text TEXT," +
                    " trash INTEGER,order_id INTEGER)");
        }

        private void createFavProgramsTable(SQLiteDatabase db) {
            // The UNIQUE pair makes a second insert of the same (expo_id, expo_program_id) fail.
            // SQLite treats NULLs as distinct, though, so two rows with a NULL expo_id and the
            // same program id are both accepted. expo_program_id is TEXT NOT NULL, so an insert
            // without it fails.
            db.execSQL("create table FavPrograms (_id integer primary key autoincrement, id integer default null, " +
                    "expo_id integer default null, expo_program_id text not null,trash INTEGER," +
                    "CONSTRAINT expo_id_to_expo_program_id UNIQUE (expo_id,expo_program_id))");
        }
        private void createFavCompaniesTable(SQLiteDatabase db) {
            // Same shape and rules as FavPrograms, with company_id as the TEXT NOT NULL half of
            // the UNIQUE pair. A repeated (expo_id, company_id) insert raises a constraint error.
            db.execSQL("create table FavCompanies (_id integer primary key autoincrement, id integer default null, " +
                    "expo_id integer default null, company_id text not null,trash INTEGER," +
                    "CONSTRAINT expo_id_to_company_id UNIQUE (expo_id,company_id))");
        }

        private void createSurveyAnswersTable(SQLiteDatabase db) {
            // The NOT NULL columns answer_values, answer_value_other and lang have no default, so
            // an insert must supply all three. survey_id has a default of 0 and can be left out.
            // The trailing semicolon inside the string is accepted by execSQL.
            db.execSQL("create table survey_answers (_id integer primary key autoincrement, " +
                    "expo_id integer default null, company_id integer default 0," +
                    " survey_id integer not null default 0, card_key text, question_id integer default null," +
                    " answer_values text not null, answer_value_other text not null, " +
                    "timestamp integer default 0, agreement text default null, " +
                    "manager_id integer default 0, meet_num text, system_value text default null, " +
                    "lang text not null, transferred integer default 0);");
        }

        private void createCodeUserProfiles(SQLiteDatabase db) {
            // One row per (expo_id, code) pair. A duplicate pair is rejected unless the insert
            // uses a replace or ignore conflict mode. As usual, NULL expo_id values never collide.
            db.execSQL("CREATE TABLE CodeUserProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, expo_id INTEGER, code TEXT, message TEXT, full_name TEXT, post TEXT, company TEXT," +
                    " search_text TEXT, visitor_status_id INTEGER, CONSTRAINT expo_code UNIQUE (expo_id,code))");
        }


        private void createManagerMeetTable(SQLiteDatabase db) {
            // meet_id defaults to -1, so a row inserted without a meet_id gets -1 instead of NULL.
            // Queries that look for such rows must compare with -1.
            db.execSQL("CREATE TABLE ManagerMeets (_id INTEGER PRIMARY KEY AUTOINCREMENT, meet_id INTEGER DEFAULT -1, in_update INTEGER, exposition_id INTEGER, date INTEGER, status TEXT, cart_guid TEXT, company_id INTEGER, meet_num TEXT, other_manager INTEGER, search_text TEXT, order_by_title TEXT, is_archived INTEGER, created_local INTEGER, trash INTEGER)");
        }

        private void createManagerMeetsExtTable(SQLiteDatabase db) {
            // api_meet_ext_id defaults to -1 in the same way as ManagerMeets.meet_id.
            // internal_meet_id carries no constraint, so nothing in the schema checks that it
            // matches a ManagerMeets row.
            db.execSQL("CREATE TABLE ManagerMeetsExt (_id INTEGER PRIMARY KEY AUTOINCREMENT, api_meet_ext_id INTEGER DEFAULT -1, internal_meet_id INTEGER, type INTEGER, date_created INTEGER, date_check INTEGER, msg TEXT, filepath TEXT, trash INTEGER, author_id INTEGER, search_text TEXT, order_by_title TEXT)");
        }

        private void createSetMeetStatusesTable(SQLiteDatabase db) {
            // Has no default or constraint apart from the autoincrement key. internal_meet_id is
            // linked to ManagerMeets only by convention.
            db.execSQL("CREATE TABLE SetMeetStatuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_meet_id INTEGER, status_id INTEGER, message TEXT, datecheck INTEGER)");
        }


        private void createAddMessageTable(SQLiteDatabase db) {
            // Table name and class method name differ: the method says AddMessage but the table is
            // support_request, and the DROP statements use that table name.
            db.execSQL("CREATE TABLE support_request (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
        }

        private void createChatMsgTable(SQLiteDatabase db) {
            // The plain INTEGER PRIMARY KEY lets inserted rows keep a caller-supplied _id. The
            // column names are used exactly as written, so queries must spell them the same way.
            db.execSQL("CREATE TABLE ChatMsg (_id INTEGER PRIMARY KEY, expoId INTEGER, fromUser INTEGER, " +
                    "toUser INTEGER, message TEXT, sent INTEGER, read INTEGER, lastname TEXT, firstname TEXT, " +
                    "secondname TEXT, company TEXT, post TEXT, avagar TEXT)");
        }

        private void createDirectoriesTable(SQLiteDatabase db) {
            // parent_id points to another row of this table, which gives a tree. published
            // defaults to 1 and trash to 0, so a row inserted without them counts as published and
            // not trashed.
            db.execSQL("CREATE TABLE Directories (_id INTEGER PRIMARY KEY, parent_id INTEGER, in_update INTEGER," +
                    " alias TEXT, title TEXT, title_lang3 TEXT, published INTEGER default 1, trash INTEGER " +
                    "default 0, title_en TEXT)");
        }

        private void createRubricatorsTable(SQLiteDatabase db) {
            // Each row links a company in an exposition to a directory entry (directory_id, with
            // directory_pid for its parent) and holds the value in three languages.
            db.execSQL("CREATE TABLE Rubricators (_id INTEGER PRIMARY KEY, exposition_id INTEGER, " +
                    "company_id INTEGER, directory_id INTEGER, value TEXT, value_en TEXT, value_lang3 TEXT," +
                    " directory_pid INTEGER)");
        }

        private void createNewsTable(SQLiteDatabase db) {
            // publish_up is INTEGER while title and fulltext are TEXT. Unlike most tables here,
            // the language is held in the lang column per row instead of in _en and _lang3
            // columns.
            db.execSQL("CREATE TABLE News (_id INTEGER PRIMARY KEY, exposition_id INTEGER, " +
                    "publish_up INTEGER, title TEXT, fulltext TEXT, image TEXT, isorgnews INTEGER, lang TEXT)");
        }

        private void createMobAppImagesTable(SQLiteDatabase db) {
            // The goto_link column is declared INTEGER, and by SQLite type affinity a
            // numeric-looking value stored there is kept as a number. Text that does not look
            // numeric is still stored as text.
            db.execSQL("CREATE TABLE MobAppImages (_id INTEGER PRIMARY KEY, exposition_id INTEGER," +
                    " type_id INTEGER, order_id INTEGER, trash INTEGER, title TEXT, title_en TEXT, image TEXT," +
                    " title_lang3 TEXT, image_lang3 TEXT, image_en TEXT, link TEXT, action_col TEXT," +
                    " goto_id INTEGER, goto_link INTEGER, goto_news_id INTEGER, goto_program_id INTEGER)");
        }

        private void createBroadcastsTable(SQLiteDatabase db) {
            // dt_start and dt_end are INTEGER columns. ordering is also an integer, so sorting by
            // it is numeric.
            db.execSQL("CREATE TABLE Broadcasts (_id INTEGER PRIMARY KEY, exposition_id INTEGER, " +
                    "name TEXT, name_en TEXT, link TEXT, link_en TEXT, " +
                    "dt_start INTEGER, dt_end INTEGER, ordering INTEGER, " +
                    "name_lang3 TEXT, link_lang3 TEXT, page_link TEXT)");
        }

        private void createExpositionsTable(SQLiteDatabase db) {
            // The widest table. Most text fields come as a base column, an _en column and a _lang3
            // column. is_next is the only column with a default (0).
            db.execSQL("CREATE TABLE Expositions (_id INTEGER PRIMARY KEY, in_update INTEGER, " +
                    "name TEXT, name_en TEXT, short_name TEXT, short_name_en TEXT, " +
                    "description TEXT, description_en TEXT, image_url TEXT, image_en_url TEXT, " +
                    "logo_url TEXT, date_start INTEGER, date_finish INTEGER, manager_comp_id INTEGER," +
                    " city TEXT, address TEXT, contacts TEXT, contacts_en TEXT, " +
                    "dop_link TEXT, website TEXT, company_id INTEGER, is_visitor INTEGER, " +
                    "layout_expo TEXT, visitor_code TEXT, driving_directions TEXT, " +
                    "rubricators TEXT, layout_regions TEXT, desc_ru TEXT, desc_html TEXT, " +
                    "chat_visitor TEXT, chat_exhibitor TEXT, " +
                    "contact_info TEXT, contact_info_en TEXT, language_params TEXT, " +
                    "app_life_status INTEGER, menu_params TEXT, " +
                    "additional_info TEXT, additional_info_en TEXT, " +
                    "additional_info_2 TEXT, additional_info_2_en TEXT, " +
                    "additional_info_3 TEXT, additional_info_3_en TEXT, " +
                    "additional_info_4 TEXT, additional_info_4_en TEXT, " +
                    "additional_info_5 TEXT, additional_info_5_en TEXT, " +
                    "additional_info_6 TEXT, additional_info_6_en TEXT, " +
                    "lang1 TEXT, lang2 TEXT, lang3 TEXT, name_lang3 TEXT, " +
                    "short_name_lang3 TEXT, description_lang3 TEXT, image_lang3_url TEXT, " +
                    "contacts_lang3 TEXT, desc_html_lang3 TEXT, contact_info_lang3 TEXT, " +
                    "additional_info_lang3 TEXT, additional_info_2_lang3 TEXT, " +
                    "additional_info_3_lang3 TEXT, additional_info_4_lang3 TEXT, " +
                    "additional_info_5_lang3 TEXT, additional_info_6_lang3 TEXT, " +
                    "is_next INTEGER DEFAULT 0)");
        }

        private void createCompaniesTable(SQLiteDatabase db) {
            // country_id and is_favorite default to 0. persons_json is a plain TEXT column and is
            // not parsed or checked by SQLite.
            db.execSQL("CREATE TABLE Companies (_id INTEGER PRIMARY KEY, name TEXT, name_en TEXT, " +
                    "short_name TEXT, short_name_en TEXT, " +
                    "description TEXT, description_en TEXT, " +
                    "short_desc TEXT, short_desc_en TEXT, image TEXT, logo TEXT, " +
                    "website TEXT, email TEXT, contacts TEXT, contacts_en TEXT, " +
                    "link_pres TEXT, link_video TEXT, country_id INTEGER default 0, " +
                    "persons_json TEXT, name_lang3 TEXT, short_name_lang3 TEXT, " +
                    "description_lang3 TEXT, short_desc_lang3 TEXT, contacts_lang3 TEXT, is_favorite INTEGER DEFAULT 0)");
        }

        private void createExpoProgramItemsTable(SQLiteDatabase db) {
            // avg_rating and user_rating are REAL with default 0. Installs upgraded from 150 get
            // the same three rating columns through ALTER TABLE, so both paths end with the same
            // column names.
            db.execSQL("CREATE TABLE ExpoProgramItems (_id INTEGER PRIMARY KEY, exposition_id INTEGER, " +
                    "date_start INTEGER, date_end INTEGER, prename TEXT, prename_en TEXT, " +
                    "name TEXT, name_en TEXT, labels TEXT, company_id INTEGER, description TEXT," +
                    " description_en TEXT, hall_name TEXT, hall_en_name TEXT, chat_alias TEXT," +
                    " cal_event_id INTEGER, is_favorite INTEGER DEFAULT 0, published INTEGER DEFAULT 0, " +
                    "type_id INTEGER DEFAULT 0, image TEXT, className TEXT, " +
                    "speakersList TEXT, questions_list TEXT, prename_lang3 TEXT, name_lang3 TEXT, description_lang3 TEXT, " +
                    "hall_lang3_name TEXT, avg_rating REAL DEFAULT 0, user_rating REAL DEFAULT 0, rating_comment TEXT, link TEXT)");
        }

        private void createSurveyQuestionsTable(SQLiteDatabase db) {
            // The key column is question_id, not _id. title, question_values and type are NOT NULL
            // with no default and must be given on insert. The other NOT NULL integer columns fall
            // back to 0.
            db.execSQL("CREATE TABLE Survey_questions (question_id integer PRIMARY KEY, survey_id integer not null default 0, " +
                    "title text not null, title_en text, title_lang3 text, question_values text not null, question_values_en TEXT, question_values_lang3 TEXT, " +
                    "answer_other integer not null default 0, ordering integer not null default 0, " +
                    "required integer not null default 0, mapping_rules text, type text not null, auto_next integer not null default 0, is_passed integer default 0, sr_formid integer not null default 0)");
        }

        private void createSurveysTable(SQLiteDatabase db) {
            // view_start_mp is NOT NULL DEFAULT 0 here, matching the ALTER TABLE run for installs
            // at 150, 151 and 152.
            db.execSQL("CREATE TABLE Surveys (id INTEGER PRIMARY KEY, title text, title_en text, " +
                    "exposition_id INTEGER, dt_start TEXT, dt_end TEXT, " +
                    "published INTEGER not null default 0, trash INTEGER not null default 0, " +
                    "company_id INTEGER, last_msg TEXT, last_msg_en TEXT, title_lang3 text, last_msg_lang3 TEXT," +
                    " passed INTEGER not null default 0, view_start_mp INTEGER not null default 0, is_visitor_mode INTEGER default 0)");
        }


        private void createFaqTable(SQLiteDatabase db) {
            // The ordering column is declared TEXT. Sorting by it compares strings, so "10" sorts
            // before "9".
            db.execSQL("CREATE TABLE Faq (id INTEGER PRIMARY KEY, title text, title_en text, faq text, faq_en text, type_id INTEGER DEFAULT 0, title_lang3 text, faq_lang3 text, app text, ordering text)");
        }

        private void createVisitorAvalsTable(SQLiteDatabase db) {
            // One value per (cart_id, anket_id) pair. Both are NOT NULL, so the UNIQUE pair is
            // always enforced, and a repeat insert fails unless it replaces the existing row.
            db.execSQL("create table VisitorAvals (_id integer primary key autoincrement, " +
                    "cart_id integer not null, anket_id integer not null, value text, value_other text, " +
                    "CONSTRAINT cart_anket UNIQUE (cart_id,anket_id))");
        }

        private void createExhibitorsTable(SQLiteDatabase db) {
            // The UNIQUE (company_id, exposition_id) pair allows one stand record per company per
            // exposition. Both columns are NOT NULL, so the check applies to every row.
            db.execSQL("create table Exhibitors (_id integer primary key autoincrement, " +
                    "company_id integer not null, exposition_id integer not null, space_number text, " +
                    "scheme_pos text, order_level integer DEFAULT 0, " +
                    "CONSTRAINT expo_code UNIQUE (company_id,exposition_id))");
        }

        private void createProfilesTable(SQLiteDatabase db) {
            // Every column except _id and exposition_id is NOT NULL without a default. An insert
            // that leaves out any of them, even email_biz or website, throws a constraint error.
            db.execSQL("create table Profiles (_id integer primary key autoincrement, " +
                    "card_key text not null, datecheck text not null, firstname text not null, " +
                    "secondname text not null, lastname text not null, email text not null, exposition_id integer default 0, " +
                    "mobile_phone text not null, city text not null, company text not null, " +
                    "phone text not null, post text not null, email_biz text not null, " +
                    "website text not null, language text not null);");
        }

        private void createParamsTable(SQLiteDatabase db) {
            // A simple name/value store with no UNIQUE on name. Writing the same name twice
            // creates two rows, so callers must update or delete before inserting.
            db.execSQL("CREATE TABLE Params (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        }

        private void createItemsTable(SQLiteDatabase db) {
            // expo_id and company_id are NOT NULL. trash and archive default to 0, so new rows
            // count as live unless set otherwise.
            db.execSQL("CREATE TABLE Items (_id INTEGER PRIMARY KEY, " +
                    "expo_id INTEGER NOT NULL, company_id INTEGER NOT NULL, " +
                    "title TEXT, title_en TEXT, fulltext TEXT, fulltext_en TEXT, " +
                    "image TEXT, datecheck TEXT, title_lang3 TEXT, fulltext_lang3 TEXT, " +
                    "trash INTEGER DEFAULT 0, archive INTEGER DEFAULT 0, rating TEXT, search_string TEXT)");
        }

        private void createAnketsTable(SQLiteDatabase db) {
            // type, isother, ordering, required, sr_formid, sr_hide and directory_id all default
            // to 0. Numeric flags left out of an insert therefore read as 0.
            db.execSQL("CREATE TABLE Ankets (_id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER DEFAULT 0, name TEXT, title TEXT, title_en TEXT, title_lang3 TEXT, " +
                    "type INTEGER DEFAULT 0, isother INTEGER DEFAULT 0, " +
                    "mask TEXT, ordering INTEGER DEFAULT 0, required INTEGER DEFAULT 0, " +
                    "sr_formid INTEGER DEFAULT 0, sr_hide INTEGER DEFAULT 0, " +
                    "sr_mapping_rules TEXT, directory_id INTEGER DEFAULT 0)");
        }

        private void createAttachesTable(SQLiteDatabase db) {
            // item_id is NOT NULL and is the only link to a parent row. hits and size_kb start at
            // 0.
            db.execSQL("CREATE TABLE Attaches (_id INTEGER PRIMARY KEY, item_id INTEGER NOT NULL, " +
                    "filename TEXT, link TEXT, title TEXT, title_en TEXT, title_lang3 TEXT, hits INTEGER DEFAULT 0, " +
                    "size_kb INTEGER DEFAULT 0)");
        }

        private void createProgramQuestions(SQLiteDatabase db) {
            // The UNIQUE constraint on program_question_id gives one local row per question.
            // Upgrades from 150 and 151 drop and rebuild this table, so the stored questions are
            // lost there too.
            db.execSQL("CREATE TABLE ProgramQuestions (_id integer primary key autoincrement, " +
                    "program_question_id integer not null, " +
                    "program_id integer not null, speaker_id integer not null, " +
                    "user_id integer, created integer, status integer, pid_question integer, questionText text, author_name text, " +
                    " CONSTRAINT programQuestionId UNIQUE (program_question_id))");
        }

        private void createAppointmentsTable(SQLiteDatabase db) {
            // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. user_id and staff_id are
            // NOT NULL. The date is held both as text (date_start, s_time, e_time) and as integers
            // (starting_time, ending_time).
            db.execSQL("CREATE TABLE appointments (_id integer PRIMARY KEY, user_id integer not null, staff_id integer not null, " +
                    "date_start text, starting_time integer, ending_time integer, s_time text, e_time text, " +
                    "name text, keyring text," +
                    " is_published integer, is_checkout integer, status_staff integer, status_user integer, " +
                    "expo_id integer, target_id integer, service_id integer, sysmsg text, sysmsg_en text, sysmsg_lang3 text, " +
                    "comments text, address text, created_local integer, status_local integer)");
        }

        private void recreate(SQLiteDatabase db) {
            // Drops exactly the 34 tables built in onCreate, so the following onCreate call does
            // not hit "table already exists". IF EXISTS lets it also run on files where some of
            // these tables were never made.
            db.execSQL("DROP TABLE IF EXISTS Broadcasts");
            db.execSQL("DROP TABLE IF EXISTS Rubricators");
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
            db.execSQL("DROP TABLE IF EXISTS Survey_questions");
            db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
            db.execSQL("DROP TABLE IF EXISTS survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS support_request");
            db.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
            db.execSQL("DROP TABLE IF EXISTS Companies");
            db.execSQL("DROP TABLE IF EXISTS Exhibitors");
            db.execSQL("DROP TABLE IF EXISTS Items");
            db.execSQL("DROP TABLE IF EXISTS Attaches");
            db.execSQL("DROP TABLE IF EXISTS ChatMsg");
            db.execSQL("DROP TABLE IF EXISTS FavPrograms");
            db.execSQL("DROP TABLE IF EXISTS FavCompanies");
            db.execSQL("DROP TABLE IF EXISTS News");
            db.execSQL("DROP TABLE IF EXISTS MobAppImages");
            db.execSQL("DROP TABLE IF EXISTS Speakers");
            db.execSQL("DROP TABLE IF EXISTS ExpoGallery");
            db.execSQL("DROP TABLE IF EXISTS CompGallery");
            db.execSQL("DROP TABLE IF EXISTS Visitors");
            db.execSQL("DROP TABLE IF EXISTS AddVisits");
            db.execSQL("DROP TABLE IF EXISTS VisitorAvals");
            db.execSQL("DROP TABLE IF EXISTS Ankets");
            db.execSQL("DROP TABLE IF EXISTS appointments");
            db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");
            // Rebuilds the full schema, so every local row, including favorites and unsent
            // answers, is gone after this call.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The base implementation throws, so opening a file whose stored version is above
            // DATABASE_VERSION fails instead of being recreated.
            super.onDowngrade(db, oldVersion, newVersion);
        }

        /**
         * Called by SQLiteOpenHelper when the file on disk has a lower user_version than
         * DATABASE_VERSION. Each branch matches an exact (oldVersion, newVersion) pair, not a
         * range, so a step such as 149 to 153 matches none of them and falls through to
         * recreate(). Any pair not listed here loses all local data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Everything in this block runs in the transaction that SQLiteOpenHelper opened for
            // the upgrade. The catch below recreates the schema within that same transaction.
            try {

                // Drops and rebuilds 32 tables. ManagerMeets and ManagerMeetsExt are neither
                // dropped nor created here, so whatever those two tables held at version 88 is
                // kept as it was.
                if (oldVersion == 88 && newVersion == 153) {
                    db.execSQL("DROP TABLE IF EXISTS Broadcasts");
                    db.execSQL("DROP TABLE IF EXISTS Rubricators");
                    db.execSQL("DROP TABLE IF EXISTS Directories");
                    db.execSQL("DROP TABLE IF EXISTS Expositions");
                    db.execSQL("DROP TABLE IF EXISTS Params");
                    db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
                    db.execSQL("DROP TABLE IF EXISTS Survey_questions");
                    db.execSQL("DROP TABLE IF EXISTS Surveys");
                    db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
                    db.execSQL("DROP TABLE IF EXISTS survey_answers");
                    db.execSQL("DROP TABLE IF EXISTS Profiles");
                    db.execSQL("DROP TABLE IF EXISTS Faq");
                    db.execSQL("DROP TABLE IF EXISTS support_request");
                    db.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
                    db.execSQL("DROP TABLE IF EXISTS Companies");
                    db.execSQL("DROP TABLE IF EXISTS Exhibitors");
                    db.execSQL("DROP TABLE IF EXISTS Items");
                    db.execSQL("DROP TABLE IF EXISTS Attaches");
                    db.execSQL("DROP TABLE IF EXISTS ChatMsg");
                    db.execSQL("DROP TABLE IF EXISTS FavPrograms");
                    db.execSQL("DROP TABLE IF EXISTS FavCompanies");
                    db.execSQL("DROP TABLE IF EXISTS News");
                    db.execSQL("DROP TABLE IF EXISTS MobAppImages");
                    db.execSQL("DROP TABLE IF EXISTS Speakers");
                    db.execSQL("DROP TABLE IF EXISTS ExpoGallery");
                    db.execSQL("DROP TABLE IF EXISTS CompGallery");
                    db.execSQL("DROP TABLE IF EXISTS Visitors");
                    db.execSQL("DROP TABLE IF EXISTS AddVisits");
                    db.execSQL("DROP TABLE IF EXISTS VisitorAvals");
                    db.execSQL("DROP TABLE IF EXISTS Ankets");
                    db.execSQL("DROP TABLE IF EXISTS appointments");
                    db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");

                    // Same sequence as onCreate without createManagerMeetTable and
                    // createManagerMeetsExtTable. If either of those tables did not exist at
                    // version 88, it will still be missing after this branch.
                    createChatMsgTable(db);
                    createDirectoriesTable(db);
                    createExpositionsTable(db);
                    createParamsTable(db);
                    createSetMeetStatusesTable(db);
                    createSurveyQuestionsTable(db);
                    createSurveysTable(db);
                    createCodeUserProfiles(db);
                    createSurveyAnswersTable(db);
                    createProfilesTable(db);
                    createFaqTable(db);
                    createAddMessageTable(db);
                    createExpoProgramItemsTable(db);
                    createCompaniesTable(db);
                    createExhibitorsTable(db);
                    createItemsTable(db);
                    createAttachesTable(db);
                    createBroadcastsTable(db);
                    createRubricatorsTable(db);
                    createFavProgramsTable(db);
                    createFavCompaniesTable(db);
                    createNewsTable(db);
                    createMobAppImagesTable(db);
                    createSpeakersTable(db);
                    createExpoGalleryTable(db);
                    createCompGalleryTable(db);
                    createVisitorsTable(db);
                    createVisitorAvalsTable(db);
                    createAddVisitsTable(db);
                    createAnketsTable(db);
                    createAppointmentsTable(db);
                    createProgramQuestions(db);

                }  else if (oldVersion == 150 && newVersion == 153) {
                    // SQLite's ALTER TABLE ADD can add only one column per statement, hence one
                    // call per column. If a column already exists, execSQL throws SQLException,
                    // which sends control to the catch and to a full recreate.
                    db.execSQL("ALTER TABLE ExpoProgramItems ADD avg_rating REAL default 0");
                    db.execSQL("ALTER TABLE ExpoProgramItems ADD user_rating REAL default 0");
                    db.execSQL("ALTER TABLE ExpoProgramItems ADD rating_comment TEXT");
                    db.execSQL("ALTER TABLE Speakers ADD country_id INTEGER default 0");
                    db.execSQL("ALTER TABLE Speakers ADD is_favorite INTEGER default 0");
                    // Rebuilt instead of altered, which gives the table its current columns and
                    // UNIQUE constraint but discards its rows.
                    db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");
                    createProgramQuestions(db);
                    // SQLite accepts a NOT NULL column in ALTER TABLE only because a non-null
                    // default is given. Existing survey rows read back 0.
                    db.execSQL("ALTER TABLE Surveys ADD view_start_mp INTEGER not null default 0");

                } else if (oldVersion == 151 && newVersion == 153) {
                    // For a 151 install: ProgramQuestions is emptied and rebuilt, then Surveys
                    // gains view_start_mp with 0 in every existing row. Other tables keep their
                    // data.
                    db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");
                    createProgramQuestions(db);
                    db.execSQL("ALTER TABLE Surveys ADD view_start_mp INTEGER not null default 0");


                } else if (oldVersion == 152 && newVersion == 153) {
                    // For a 152 install this is the whole upgrade, one added column with all other
                    // data kept.
                    db.execSQL("ALTER TABLE Surveys ADD view_start_mp INTEGER not null default 0");


                } else {
                    // Reached for any other version pair, such as 149 to 153 or 88 to a future
                    // number. This drops everything and calls onCreate.
                    recreate(db);
                }
            } catch (SQLException e) {
                // Only SQLException is caught, and the trace is printed to standard error. Another
                // runtime exception would leave onUpgrade and abort opening the file.
                e.printStackTrace();
                // After a failed step some ALTER statements may already have run. Dropping every
                // table and running onCreate gives a schema that matches the current CREATE
                // statements, whatever state the failure left.
                recreate(db);
            }
        }
    }
}
