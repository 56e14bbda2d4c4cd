/*
 * Builds and maintains the SQLite schema of one local database file per exposition title, and
 * hands out writable connections through a private SQLiteOpenHelper subclass. Android calls
 * onCreate on a file with no schema and onUpgrade when the stored version is below 221, and both
 * reach the same createXxx helpers, each of which issues one CREATE TABLE statement. Thirty-nine
 * tables are dropped and created as a group. ManagerMeets, ManagerMeetsExt, Registrations and
 * AutoprintCart sit outside that group, so an upgrade keeps their rows. If an upgrade throws
 * SQLException, the whole schema, kept tables included, is rebuilt unless FeatureFlags asks to
 * keep the database. Callers get a connection with getDatabase and release it with close.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.config.FeatureFlags;

/**
 * Each instance owns its own helper, so two instances whose titles lowercase to the same string
 * open the same file through separate helpers.
 */
public class ExpoDatabase {
    /**
     * Set once in the constructor. The helper opens the file lazily, so no disk work happens until
     * getDatabase is first called.
     */
    private final SchemaHelper helper;

    public ExpoDatabase(Context context, String expoTitle) {
        // Lowercasing uses the default locale, so the title "Expo" maps to the file "expo.sqlite",
        // and "EXPO" maps to the same file. A null title throws NullPointerException here.
        String dbName = expoTitle.toLowerCase() + ".sqlite";
        // Raising this number makes the helper call onUpgrade on existing files, which here drops
        // and rebuilds the 39 grouped tables and loses their rows. A file stored with a higher
        // number makes the open go to onDowngrade, which throws.
        int databaseVersion = 221;
        // A null factory selects the default cursor implementation.
        helper = new SchemaHelper(context, dbName, null, databaseVersion);
    }

    /**
     * Closes any connection the helper holds. A later getDatabase call reopens the file, and
     * because the stored version then matches, it runs neither onCreate nor onUpgrade. This lock
     * is taken only by close; getDatabase does not take it.
     */
    public synchronized void close() {
        helper.close();
    }

    /**
     * The first call creates or opens the file and runs onCreate or onUpgrade before it returns,
     * so it can be slow and can throw if the file cannot be opened. Later calls return the
     * helper's cached connection until close.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Static, so it holds no reference to the outer ExpoDatabase. All schema SQL lives here, and
     * it is reached only through the helper callbacks.
     */
    private static class SchemaHelper extends SQLiteOpenHelper {

        SchemaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * The pair of ids and user_id may appear only once, so inserting the same pair again fails
         * with a constraint error unless the insert names a conflict strategy. SQLite treats NULLs
         * as distinct, so rows with a null in either column never collide.
         */
        private void createChatMsgReadTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ChatMsgRead (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, ids TEXT,CONSTRAINT setIds UNIQUE (ids,user_id))");
        }

        /**
         * Kept across upgrades, because only onCreate and recreateDatabase create or drop it.
         * meet_id becomes -1 when an insert omits it. AUTOINCREMENT on _id means local ids are
         * never reused after deletes.
         */
        private void createManagerMeetsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ManagerMeets (_id INTEGER PRIMARY KEY AUTOINCREMENT, meet_id INTEGER DEFAULT -1, in_update INTEGER, exposition_id INTEGER, date INTEGER, status TEXT, cart_guid TEXT, company_id INTEGER, meet_num TEXT, other_manager INTEGER, search_text TEXT, order_by_title TEXT, is_archived INTEGER, created_local INTEGER, trash INTEGER)");
        }

        /**
         * Kept across upgrades like ManagerMeets, and api_meet_ext_id likewise defaults to -1.
         * internal_meet_id has no foreign key, so callers alone keep it pointing at a meet row.
         */
        private void createManagerMeetsExtTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ManagerMeetsExt (_id INTEGER PRIMARY KEY AUTOINCREMENT, api_meet_ext_id INTEGER DEFAULT -1, internal_meet_id INTEGER, type INTEGER, date_created INTEGER, date_check INTEGER, msg TEXT, filepath TEXT, trash INTEGER, author_id INTEGER, search_text TEXT, order_by_title TEXT)");
        }

        /**
         * An _id without AUTOINCREMENT is an alias of the rowid. An insert that supplies _id keeps
         * that value, and one that omits it gets one more than the current maximum.
         */
        private void createMobAppImagesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE MobAppImages (_id INTEGER PRIMARY KEY, exposition_id INTEGER, type_id INTEGER, order_id INTEGER, trash INTEGER, title TEXT, title_en TEXT, image TEXT, title_lang3 TEXT, image_lang3 TEXT, image_en TEXT, link TEXT, action_col TEXT, goto_id INTEGER, goto_link INTEGER, goto_news_id INTEGER, goto_program_id INTEGER)");
        }

        private void createNewsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE News (_id INTEGER PRIMARY KEY, exposition_id INTEGER, publish_up INTEGER, title TEXT, fulltext TEXT, image TEXT, isorgnews INTEGER, lang TEXT)");
        }

        private void createChatMsgTable(SQLiteDatabase db) {
            // Two keys coexist here. _id numbers rows locally, while the UNIQUE constraint lets a
            // given id be stored only once. Rows with a null id are exempt, since SQLite treats
            // NULLs as distinct.
            db.execSQL("CREATE TABLE ChatMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, expoId INTEGER, fromUser INTEGER, toUser INTEGER, message TEXT, sent INTEGER, read INTEGER, lastname TEXT, firstname TEXT, secondname TEXT, company TEXT, post TEXT, action_col TEXT, goto_id INTEGER, trash INTEGER, published INTEGER, read_date INTEGER, to_upload INTEGER, avagar TEXT, CONSTRAINT api_id UNIQUE (id))");
        }

        private void createNoveltyTable(SQLiteDatabase db) {
            // Lower-case keywords and type names behave exactly like upper-case ones in SQLite, so
            // this table follows the same rules as the others.
            db.execSQL("CREATE TABLE Novelty (_id integer primary key autoincrement, company_id integer, exposition_id integer, category_id integer, country_id integer, archive_id integer, firm_name text, firm_name_en text, firm_name_lang3 text, brand_name text, brand_name_en text, brand_name_lang3 text, product_name text, product_name_en text, product_name_lang3 text, description text, description_en text, description_lang3 text, image text, status text, rating_ru integer, rating_en integer, ordering integer, published integer, modified text, number_stand text, number_stand_en text, number_stand_lang3 text, search_text text)");
        }

        private void createParamsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Params (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        }

        private void createPointRecordsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE PointRecords (_id INTEGER PRIMARY KEY, cart_guid TEXT, points INTEGER, exposition_id INTEGER, type_id INTEGER, description TEXT, created TEXT, user_id INTEGER)");
        }

        private void createPrintTasksTable(SQLiteDatabase db) {
            // Uniqueness spans all four columns together, so the same cartKey12 can appear twice
            // for one expoId when fullName or company differ.
            db.execSQL("CREATE TABLE PrintTasks (_id INTEGER PRIMARY KEY autoincrement, fullName TEXT, company TEXT, cartKey12 TEXT, firstName TEXT, secondName TEXT, lastName TEXT, visitorStatus TEXT, isRegistrationPrint INTEGER, expoId INTEGER, CONSTRAINT cart_guid_unique UNIQUE (expoId,cartKey12,fullName,company))");
        }

        private void createProfilesTable(SQLiteDatabase db) {
            // Every text column is NOT NULL with no default, so an insert that omits any of them
            // fails. Only exposition_id falls back to 0. The trailing semicolon is accepted
            // because the string holds one statement.
            db.execSQL("create table Profiles (_id integer primary key autoincrement, card_key text not null, datecheck text not null, firstname text not null, secondname text not null, lastname text not null, email text not null, exposition_id integer default 0, mobile_phone text not null, city text not null, company text not null, phone text not null, post text not null, email_biz text not null, website text not null, language text not null);");
        }

        private void createCodeUserProfilesTable(SQLiteDatabase db) {
            // A code may appear once per expo_id, while the same code under another expo_id is
            // allowed.
            db.execSQL("CREATE TABLE CodeUserProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, expo_id INTEGER, code TEXT, message TEXT, full_name TEXT, post TEXT, company TEXT, search_text TEXT, visitor_status_id INTEGER, CONSTRAINT expo_code UNIQUE (expo_id,code))");
        }

        private void createProgramQuestionsTable(SQLiteDatabase db) {
            // program_id and speaker_id are NOT NULL. program_question_id may appear only once in
            // the whole table, not once per program.
            db.execSQL("CREATE TABLE ProgramQuestions (_id integer primary key autoincrement, program_question_id integer not null, program_id integer not null, speaker_id integer not null, user_id integer, created integer, status integer, pid_question integer, questionText text, author_name text,  CONSTRAINT programQuestionId UNIQUE (program_question_id))");
        }

        private void createRegistrationsTable(SQLiteDatabase db) {
            // IF NOT EXISTS lets onUpgrade call this on a file that already has the table, because
            // dropAllTables leaves Registrations in place. A plain CREATE would throw there and
            // send onUpgrade into its error path.
            db.execSQL("CREATE TABLE IF NOT EXISTS Registrations (_id INTEGER PRIMARY KEY autoincrement, exposition_id INTEGER, datecheck TEXT, card_key TEXT, language TEXT, is_sent INTEGER, params TEXT, CONSTRAINT unique_key UNIQUE (card_key,exposition_id))");
        }

        private void createRubricatorsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Rubricators (_id INTEGER PRIMARY KEY, exposition_id INTEGER, company_id INTEGER, directory_id INTEGER, value TEXT, value_en TEXT, value_lang3 TEXT, directory_pid INTEGER)");
        }

        private void createSchemeObjectsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE SchemeObjects (id INTEGER PRIMARY KEY, companyId INTEGER, coords TEXT, descriptionRu TEXT, descriptionEn TEXT, descriptionLang3 TEXT, expositionId INTEGER, level INTEGER, picture TEXT, title TEXT, titleEn TEXT, titleLang3 TEXT, typeId INTEGER, searchText TEXT)");
        }

        private void createCompGalleryTable(SQLiteDatabase db) {
            // comp_id becomes 0 when an insert omits it. modified is stored as text, so ordering
            // by it is lexical.
            db.execSQL("CREATE TABLE CompGallery (_id INTEGER PRIMARY KEY, comp_id INTEGER DEFAULT 0, url text, status text, title text, title_en text, title_lang3 text, modified text)");
        }

        private void createSetMeetStatusesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE SetMeetStatuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, internal_meet_id INTEGER, status_id INTEGER, message TEXT, datecheck INTEGER)");
        }

        private void createSpeakersTable(SQLiteDatabase db) {
            // Keyed by id with no _id column, like SchemeObjects, Surveys, Visitors and Faq. Most
            // numeric flags default to 0, so a row inserted with only its text fields reads as
            // unpublished and not favourite.
            db.execSQL("CREATE TABLE Speakers (id INTEGER PRIMARY KEY, exposition_id INTEGER DEFAULT 0, name text, name_en text, description text, description_en text, image text, name_lang3 text, description_lang3 text, search_text TEXT, user_id integer default 0,published integer default 0,type_id INTEGER DEFAULT 0, category_id INTEGER DEFAULT 0, country_id INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, order_id integer default 0)");
        }

        private void createCompaniesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Companies (_id INTEGER PRIMARY KEY, name TEXT, name_en TEXT, short_name TEXT, short_name_en TEXT, description TEXT, description_en TEXT, short_desc TEXT, short_desc_en TEXT, image TEXT, logo TEXT, website TEXT, email TEXT, phone TEXT, contacts TEXT, contacts_en TEXT, link_pres TEXT, link_video TEXT, country_id INTEGER default 0, integration_key TEXT, persons_json TEXT, name_lang3 TEXT, short_name_lang3 TEXT, description_lang3 TEXT, short_desc_lang3 TEXT, contacts_lang3 TEXT, is_favorite INTEGER DEFAULT 0)");
        }

        private void createStatTable(SQLiteDatabase db) {
            // dt is an integer column, whereas JournalSg keeps its timestamp as text. SQLite
            // compares those types differently, so range filters must use each table's own form.
            db.execSQL("CREATE TABLE Stat (_id INTEGER PRIMARY KEY autoincrement, actionKey TEXT, dt INTEGER, viewKey TEXT, viewId INTEGER, viewId2 INTEGER)");
        }

        private void createSurveyAnswersTable(SQLiteDatabase db) {
            // answer_values, answer_value_other and lang are NOT NULL with no default, so callers
            // must supply them; an empty string satisfies the constraint. transferred starts at 0.
            // The three literals are joined into one statement.
            db.execSQL("create table survey_answers (_id integer primary key autoincrement, expo_id integer default null, company_id integer default 0, survey_id integer not null default 0, card_key text,"
                    + " question_id integer default null, answer_values text not null, answer_value_other text not null,"
                    + " timestamp integer default 0, agreement text default null, manager_id integer default 0, meet_num text, system_value text default null, lang text not null, transferred integer default 0);");
        }

        private void createDirectoriesTable(SQLiteDatabase db) {
            // published defaults to 1, unlike most tables here, so a directory row inserted
            // without that column counts as published.
            db.execSQL("CREATE TABLE Directories (_id INTEGER PRIMARY KEY, parent_id INTEGER, in_update INTEGER, alias TEXT, title TEXT, title_lang3 TEXT, published INTEGER default 1, ordering INTEGER default 0, trash INTEGER default 0, title_en TEXT)");
        }

        private void createSurveyQuestionsTable(SQLiteDatabase db) {
            // question_id is the rowid alias and is supplied by the caller. type, title and
            // question_values must be present, while the flag columns fall back to 0.
            db.execSQL("CREATE TABLE Survey_questions (question_id integer PRIMARY KEY, survey_id integer not null default 0, title text not null, title_en text, title_lang3 text, question_values text not null, question_values_en TEXT, question_values_lang3 TEXT, answer_other integer not null default 0, ordering integer not null default 0, required integer not null default 0, mapping_rules text, type text not null, auto_next integer not null default 0, is_passed integer default 0, sr_formid integer not null default 0)");
        }

        private void createExhibitorsTable(SQLiteDatabase db) {
            // A company_id may appear only once per exposition_id. Both columns are NOT NULL, so
            // the null exemption of UNIQUE does not apply here.
            db.execSQL(
                    "create table Exhibitors (_id integer primary key autoincrement,"
                            + " company_id integer not null, exposition_id integer not null,"
                            + " space_number text, scheme_pos text, order_level integer DEFAULT 0, link_company_ids text,"
                            + " CONSTRAINT expo_code UNIQUE (company_id,exposition_id)"
                            + ")");
        }

        private void createSurveysTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Surveys (id INTEGER PRIMARY KEY, title text, title_en text, exposition_id INTEGER, dt_start TEXT, dt_end TEXT, published INTEGER not null default 0, trash INTEGER not null default 0, company_id INTEGER, last_msg TEXT, last_msg_en TEXT, title_lang3 text, last_msg_lang3 TEXT, passed INTEGER not null default 0, view_start_mp INTEGER not null default 0, is_visitor_mode INTEGER default 0)");
        }

        private void createVisitorAvalsTable(SQLiteDatabase db) {
            // Holds at most one row per pair of cart_id and anket_id. A second insert for the same
            // pair fails unless the insert names a conflict strategy.
            db.execSQL(
                    "create table VisitorAvals (_id integer primary key autoincrement,"
                            + " cart_id integer not null, anket_id integer not null,"
                            + " value text, value_other text,"
                            + " CONSTRAINT cart_anket UNIQUE (cart_id,anket_id)"
                            + ")");
        }

        private void createVisitorsTable(SQLiteDatabase db) {
            // cart_guid is unique within an exposition_id. A null cart_guid never collides,
            // because SQLite treats NULLs as distinct.
            db.execSQL("CREATE TABLE Visitors (id INTEGER PRIMARY KEY, user_id INTEGER, exposition_id INTEGER, visitor_status_id INTEGER, lastname TEXT, firstname TEXT, secondname TEXT, company TEXT, post TEXT, lastname_en TEXT, firstname_en TEXT, secondname_en TEXT, company_en TEXT, post_en TEXT, lastname_lang3 TEXT, firstname_lang3 TEXT, secondname_lang3 TEXT, company_lang3 TEXT, post_lang3 TEXT, email TEXT, mobilephone TEXT, country TEXT, city TEXT, avatar TEXT, whatsapp TEXT, phone TEXT, telegram TEXT, view_contacts TEXT, search_text TEXT, speclabel TEXT, speclabel2 TEXT, speclabel3 TEXT, cart_guid TEXT, visited INTEGER default 0, trash INTEGER,order_id INTEGER, CONSTRAINT cart_guid_unique UNIQUE (exposition_id,cart_guid))");
        }

        /**
         * Drops exactly the 39 tables that createAllTables creates, each with IF EXISTS, so a
         * table that is already missing is skipped. The two lists must change together: a table
         * created but not dropped makes the next upgrade fail with an already-exists error and
         * land in onUpgrade's catch block. The four tables absent here are the ones upgrades keep.
         */
        private void dropAllTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS Broadcasts");
            db.execSQL("DROP TABLE IF EXISTS Rubricators");
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");

            db.execSQL("DROP TABLE IF EXISTS Survey_questions");
            db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
            db.execSQL("DROP TABLE IF EXISTS " + "survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS " + "support_request");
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
            db.execSQL("DROP TABLE IF EXISTS " + "VisitorAvals");
            db.execSQL("DROP TABLE IF EXISTS " + "Ankets");
            db.execSQL("DROP TABLE IF EXISTS appointments");
            db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");
            db.execSQL("DROP TABLE IF EXISTS Novelty");
            db.execSQL("DROP TABLE IF EXISTS ChatMsgRead");
            db.execSQL("DROP TABLE IF EXISTS SchemeObjects");
            db.execSQL("DROP TABLE IF EXISTS Stat");
            db.execSQL("DROP TABLE IF EXISTS PointRecords");
            db.execSQL("DROP TABLE IF EXISTS PrintTasks");
            db.execSQL("DROP TABLE IF EXISTS " + "JournalSg");
        }

        /**
         * No table declares a foreign key, so this order has no effect on success. No statement
         * uses IF NOT EXISTS, so every table must be absent beforehand. onCreate ensures that on a
         * new file, and dropAllTables ensures it on upgrade.
         */
        private void createAllTables(SQLiteDatabase db) {

            createChatMsgTable(db);
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createSetMeetStatusesTable(db);
            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfilesTable(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db);
            createSupportRequestTable(db);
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
            createProgramQuestionsTable(db);
            createNoveltyTable(db);
            createChatMsgReadTable(db);
            createSchemeObjectsTable(db);
            createStatTable(db);
            createPointRecordsTable(db);
            createPrintTasksTable(db);
            createJournalSgTable(db);
        }

        /**
         * Drops the grouped tables plus the four that upgrades normally keep, then reuses onCreate
         * so the rebuilt schema matches a fresh install. Every drop uses IF EXISTS, so this works
         * whatever state the failed upgrade left. All rows in every table are lost.
         */
        private void recreateDatabase(SQLiteDatabase db) {
            dropAllTables(db);
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
            db.execSQL("DROP TABLE IF EXISTS Registrations");
            db.execSQL("DROP TABLE IF EXISTS AutoprintCart");
            onCreate(db);
        }


        /**
         * The key column is named id and uses AUTOINCREMENT, so ids are never reused after
         * deletes.
         */
        private void createSupportRequestTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE support_request ("
                            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "message TEXT)"
            );
        }

        private void createAddVisitsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE AddVisits (_id INTEGER PRIMARY KEY autoincrement, cardkey TEXT, datecheck TEXT, expoId INTEGER, compId INTEGER, standId INTEGER, items TEXT)");
        }

        private void createExpoGalleryTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoGallery (_id INTEGER PRIMARY KEY, expo_id INTEGER DEFAULT 0, url text, status text, title text, title_en text, title_lang3 text, group_name text, modified text)");
        }

        private void createAnketsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Ankets (_id INTEGER PRIMARY KEY, exposition_id INTEGER DEFAULT 0, name TEXT, title TEXT, title_en TEXT, title_lang3 TEXT, type INTEGER DEFAULT 0, isother INTEGER DEFAULT 0, mask TEXT, ordering INTEGER DEFAULT 0, required INTEGER DEFAULT 0, sr_formid INTEGER DEFAULT 0, sr_hide INTEGER DEFAULT 0, sr_mapping_rules TEXT, directory_id INTEGER DEFAULT 0)");
        }

        private void createExpoProgramItemsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoProgramItems (_id INTEGER PRIMARY KEY, exposition_id INTEGER, date_start INTEGER, date_end INTEGER, prename TEXT, prename_en TEXT, name TEXT, name_en TEXT, labels TEXT, company_id INTEGER, description TEXT, description_en TEXT, hall_name TEXT, hall_en_name TEXT, chat_alias TEXT, cal_event_id INTEGER, is_favorite INTEGER DEFAULT 0, published INTEGER DEFAULT 0, type_id INTEGER DEFAULT 0, image TEXT, className TEXT, speakersList TEXT, questions_list TEXT, prename_lang3 TEXT, name_lang3 TEXT, description_lang3 TEXT, hall_lang3_name TEXT, dirs TEXT, avg_rating REAL DEFAULT 0, user_rating REAL DEFAULT 0, rating_comment TEXT, link TEXT)");
        }

        private void createExpositionsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Expositions (_id INTEGER PRIMARY KEY, in_update INTEGER, name TEXT, name_en TEXT, short_name TEXT, short_name_en TEXT, description TEXT, description_en TEXT, image_url TEXT, image_en_url TEXT, logo_url TEXT, date_start INTEGER, date_finish INTEGER, manager_comp_id INTEGER, city TEXT, address TEXT, contacts TEXT, contacts_en TEXT, dop_link TEXT, website TEXT, company_id INTEGER, is_visitor INTEGER, layout_expo TEXT, visitor_code TEXT, driving_directions TEXT, rubricators TEXT, rubr_novelty TEXT, rubr_program TEXT, layout_regions TEXT, desc_ru TEXT, desc_html TEXT, chat_visitor TEXT, chat_exhibitor TEXT, contact_info TEXT, contact_info_en TEXT, language_params TEXT, app_life_status INTEGER, menu_params TEXT, additional_info TEXT, additional_info_en TEXT, additional_info_2 TEXT, additional_info_2_en TEXT, additional_info_3 TEXT, additional_info_3_en TEXT, additional_info_4 TEXT, additional_info_4_en TEXT, additional_info_5 TEXT, additional_info_5_en TEXT, additional_info_6 TEXT, additional_info_6_en TEXT, lang1 TEXT, lang2 TEXT, lang3 TEXT, name_lang3 TEXT, short_name_lang3 TEXT, description_lang3 TEXT, image_lang3_url TEXT, contacts_lang3 TEXT, desc_html_lang3 TEXT, contact_info_lang3 TEXT, additional_info_lang3 TEXT, additional_info_2_lang3 TEXT, additional_info_3_lang3 TEXT, additional_info_4_lang3 TEXT, additional_info_5_lang3 TEXT, additional_info_6_lang3 TEXT, reference_scheme_mp_ru TEXT, reference_scheme_mp_en TEXT, reference_scheme_mp_lang3 TEXT, is_next INTEGER DEFAULT 0)");
        }

        private void createAppointmentsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE appointments (_id integer PRIMARY KEY, user_id integer not null, staff_id integer not null, date_start text, starting_time integer, ending_time integer, s_time text, e_time text, name text, keyring text, is_published integer, is_checkout integer, status_staff integer, status_user integer, expo_id integer, target_id integer, service_id integer, sysmsg text, sysmsg_en text, sysmsg_lang3 text, comments text, address text, created_local integer, status_local integer)");
        }

        private void createFaqTable(SQLiteDatabase db) {
            // ordering is declared text, so numbers stored in it are converted to text and
            // compared as text: "10" sorts before "9".
            db.execSQL("CREATE TABLE Faq"
                    + " (id INTEGER PRIMARY KEY, "
                    + "title" + " text, "
                    + "title_en" + " text, "
                    + "faq" + " text, "
                    + "faq_en" + " text, "
                    + "type_id" + " INTEGER DEFAULT 0, "
                    + "title_lang3" + " text, "
                    + "faq_lang3" + " text, "
                    + "app" + " text, "
                    + "ordering" + " text"
                    + ")");
        }

        private void createAttachesTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Attaches"
                    + " (_id INTEGER PRIMARY KEY"
                    + ", item_id INTEGER NOT NULL"
                    + ", filename TEXT"
                    + ", link TEXT"
                    + ", title TEXT"
                    + ", title_en TEXT"
                    + ", title_lang3 TEXT"
                    + ", hits INTEGER DEFAULT 0"
                    + ", size_kb INTEGER DEFAULT 0"
                    + ")");
        }

        private void createAutoprintCartTable(SQLiteDatabase db) {
            // Uses IF NOT EXISTS for the same reason as Registrations. The pair of card_guid and
            // datecheck may appear only once.
            db.execSQL("CREATE TABLE IF NOT EXISTS AutoprintCart (_id INTEGER PRIMARY KEY autoincrement, expo_id INTEGER, card_guid TEXT, lang TEXT, printzone INTEGER, datecheck TEXT, CONSTRAINT unique_key UNIQUE (card_guid,datecheck))");
        }

        private void createFavCompaniesTable(SQLiteDatabase db) {
            // company_id has TEXT affinity, so an integer 5 is stored as '5', and the uniqueness
            // check with expo_id holds whichever form the caller binds. Rows whose expo_id is null
            // never conflict.
            db.execSQL("create table FavCompanies (_id integer primary key autoincrement, id integer default null, expo_id integer default null, company_id text not null,trash INTEGER,CONSTRAINT expo_id_to_company_id UNIQUE (expo_id,company_id))");
        }

        private void createFavProgramsTable(SQLiteDatabase db) {
            // Follows the same pattern as FavCompanies: expo_program_id is stored as text, and
            // uniqueness with expo_id skips rows whose expo_id is null.
            db.execSQL("create table FavPrograms (_id integer primary key autoincrement, id integer default null, expo_id integer default null, expo_program_id text not null,trash INTEGER,CONSTRAINT expo_id_to_expo_program_id UNIQUE (expo_id,expo_program_id))");
        }

        private void createItemsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Items (_id INTEGER PRIMARY KEY, expo_id INTEGER NOT NULL, company_id INTEGER NOT NULL, title TEXT, title_en TEXT, fulltext TEXT, fulltext_en TEXT, image TEXT, datecheck TEXT, title_lang3 TEXT, fulltext_lang3 TEXT, trash INTEGER DEFAULT 0, archive INTEGER DEFAULT 0, rating TEXT, search_string TEXT)");
        }

        private void createJournalSgTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + "JournalSg"
                    + " (_id INTEGER PRIMARY KEY autoincrement, "
                    + "card_guid TEXT, "
                    + "timestamp" + " TEXT, "
                    + "action_id INTEGER"
                    + ")");
        }

        private void createBroadcastsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Broadcasts (_id INTEGER PRIMARY KEY, exposition_id INTEGER, name TEXT, name_en TEXT, link TEXT, link_en TEXT, dt_start INTEGER, dt_end INTEGER, ordering INTEGER, name_lang3 TEXT, link_lang3 TEXT, page_link TEXT)");
        }

        /**
         * Runs once, on a file with no schema. The helper wraps it in a transaction and records
         * version 221 only if it returns normally, so an exception leaves the file empty and the
         * next open tries again. Since no table references another, the creation order is not
         * critical.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createManagerMeetsTable(db);
            createManagerMeetsExtTable(db);
            createAllTables(db);
            createRegistrationsTable(db);
            createAutoprintCartTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The base implementation throws SQLiteException, so opening a file stored with a
            // version above 221 fails in getDatabase and leaves the schema unchanged.
            super.onDowngrade(db, oldVersion, newVersion);
        }

        /**
         * Runs whenever the stored version is below 221, however large the gap, with no steps per
         * version: the grouped tables are rebuilt empty. Because the SQLException is caught and
         * the method returns normally, the helper commits and records version 221 even after a
         * failure, so this method does not run again for that file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                dropAllTables(db);
                createAllTables(db);
                // Both statements use IF NOT EXISTS, so they add these tables to files that lack
                // them and leave existing ones with their rows. ManagerMeets and ManagerMeetsExt
                // are not created here, because they are never dropped on this path.
                createRegistrationsTable(db);
                createAutoprintCartTable(db);
            } catch (SQLException e) {
                // Only the stack trace is reported. The exception does not reach the caller of
                // getDatabase.
                e.printStackTrace();
                // When the flag returns true, the schema stays as the failing statement left it:
                // tables dropped before the failure are gone, and tables later in the list may not
                // exist.
                if (!FeatureFlags.keepDatabaseOnUpgradeError()) {
                    // drop everything, including the kept tables, and build the schema anew
                    recreateDatabase(db);
                }
            }
        }

    }
}
