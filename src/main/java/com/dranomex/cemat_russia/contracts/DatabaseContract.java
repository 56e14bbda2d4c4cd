/*
 * Defines the names of database tables and their columns as string constants, with one nested
 * class per table, so SQL and cursor code can share one spelling of each name instead of repeating
 * literals. Each nested class holds a TABLE_NAME, or inherits one, plus one constant per column;
 * nothing here keeps state or runs logic, and the outer class cannot be instantiated. Several
 * nested classes implement Android's BaseColumns and so also expose the inherited _ID ("_id") and
 * _COUNT ("_count") names. MeetCards extends ManagerMeets to reuse its table and column names and
 * adds a few of its own.
 */
package com.dranomex.cemat_russia.contracts;

import android.provider.BaseColumns;

/**
 * Being final, the class cannot be subclassed. Every constant in it and its nested classes is a
 * static final String set from a literal, so Java copies each value into every class that uses it
 * at compile time. After changing a literal, recompile every caller, or it keeps using the old
 * name.
 */
public final class DatabaseContract {
    // to prevent someone from accidentally instantiating the contract class, give it an empty constructor.
    private DatabaseContract() {}

    /* Inner class that defines the table contents */
    public static abstract class Expositions {
        /**
         * Text columns of this table mostly come in three forms: a base name with no suffix, an
         * _en name and a _lang3 name, as with NAME, NAME_EN and NAME_LANG3 mapping to "name",
         * "name_en" and "name_lang3". The nested class is abstract only so it cannot be
         * instantiated; it has no instance members.
         */
        public static final String TABLE_NAME = "Expositions";

        /**
         * This is the same literal as BaseColumns._ID, although Expositions does not implement
         * BaseColumns. Android's CursorAdapter needs a column with exactly this name, so keep the
         * value if rows of this table are bound through one.
         */
        public static final String ID = "_id";
        public static final String LOGO_URL = "logo_url";

        /**
         * Missing space before the literal has no effect; the value is still "manager_comp_id".
         */
        public static final String MANAGER_COMP_ID ="manager_comp_id";
        public static final String COMPANY_ID = "company_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String CONTACT_INFO = "contact_info";
        public static final String DATE_START = "date_start";
        public static final String DATE_FINISH = "date_finish";
        public static final String WEBSITE = "website";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String IMAGE_URL = "image_url";
        public static final String IS_NEXT = "is_next";
        public static final String IS_VISITOR = "is_visitor";
        public static final String APP_LIFE_STATUS = "app_life_status";
        public static final String IN_UPDATE = "in_update";
        public static final String ADDITIONAL_INFO = "additional_info";
        public static final String ADDITIONAL_INFO_2 = "additional_info_2";
        public static final String MENU_PARAMS = "menu_params";
        public static final String LAYOUT_EXPO = "layout_expo";
        public static final String LAYOUT_REGIONS = "layout_regions";
        public static final String CHAT_EXHIBITOR = "chat_exhibitor";
        public static final String CHAT_VISITOR = "chat_visitor";
        public static final String DOP_LINK = "dop_link";
        public static final String LANG1 = "lang1";
        public static final String LANG2 = "lang2";
        public static final String LANG3 = "lang3";
        public static final String NAME_EN = "name_en";
        public static final String NAME_LANG3 = "name_lang3";
        /**
         * The stored names do not follow the field names. DESC_HTML_RU is "desc_ru" and
         * DESC_HTML_EN is "desc_html", so look these columns up through the constants rather than
         * deriving the names from the fields.
         */
        public static final String DESC_HTML_RU = "desc_ru";
        public static final String DESC_HTML_EN = "desc_html";
        public static final String DESC_HTML_LANG3 = "desc_html_lang3";
        /**
         * Additional info runs from ADDITIONAL_INFO through ADDITIONAL_INFO_6. Each number has _en
         * and _lang3 variants below, as with "additional_info_3", "additional_info_3_en" and
         * "additional_info_3_lang3".
         */
        public static final String ADDITIONAL_INFO_3 = "additional_info_3";
        public static final String ADDITIONAL_INFO_4 = "additional_info_4";
        public static final String ADDITIONAL_INFO_5 = "additional_info_5";
        public static final String ADDITIONAL_INFO_6 = "additional_info_6";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String DESCRIPTION_LANG3 = "description_lang3";
        public static final String ADDITIONAL_INFO_EN = "additional_info_en";
        public static final String ADDITIONAL_INFO_LANG3 = "additional_info_lang3";
        public static final String ADDITIONAL_INFO_2_EN = "additional_info_2_en";
        public static final String ADDITIONAL_INFO_2_LANG3 = "additional_info_2_lang3";
        public static final String ADDITIONAL_INFO_3_EN = "additional_info_3_en";
        public static final String ADDITIONAL_INFO_3_LANG3 = "additional_info_3_lang3";
        public static final String ADDITIONAL_INFO_4_EN = "additional_info_4_en";
        public static final String ADDITIONAL_INFO_4_LANG3 = "additional_info_4_lang3";
        public static final String ADDITIONAL_INFO_5_EN = "additional_info_5_en";
        public static final String ADDITIONAL_INFO_5_LANG3 = "additional_info_5_lang3";
        public static final String ADDITIONAL_INFO_6_EN = "additional_info_6_en";
        public static final String ADDITIONAL_INFO_6_LANG3 = "additional_info_6_lang3";
        public static final String CONTACT_INFO_EN = "contact_info_en";
        public static final String CONTACT_INFO_LANG3 = "contact_info_lang3";
        public static final String LANGUAGE_PARAMS = "language_params";
        public static final String IMAGE_EN_URL = "image_en_url";
        public static final String IMAGE_LANG3_URL = "image_lang3_url";
        public static final String SHORT_NAME = "short_name";
        public static final String SHORT_NAME_EN = "short_name_en";
        public static final String SHORT_NAME_LANG3 = "short_name_lang3";
        public static final String RUBRICATORS = "rubricators";
        public static final String CONTACTS = "contacts";
        public static final String CONTACTS_EN = "contacts_en";
        public static final String CONTACTS_LANG3 = "contacts_lang3";
        public static final String DRIVING_DIRECTIONS = "driving_directions";
        public static final String VISITOR_CODE = "visitor_code";
    }

    /**
     * Rows of this table carry both a company key and an exposition key. Title and full text each
     * come in base, _en and _lang3 forms.
     */
    public static abstract class Items {
        public static final String TABLE_NAME = "Items";

        public static final String ID = "_id";
        public static final String TITLE = "title";
        /**
         * The literal has no underscore ("fulltext") even though the field name has one.
         * DATE_CHECK below is stored the same way, as "datecheck".
         */
        public static final String FULL_TEXT = "fulltext";
        public static final String DATE_CHECK = "datecheck";
        public static final String IMAGE = "image";
        public static final String COMPANY_ID = "company_id";
        /**
         * This table spells its exposition column "expo_id", while Ankets, Exhibitors and others
         * use "exposition_id". Use each table's own constant when matching rows across tables.
         */
        public static final String EXPO_ID = "expo_id";
        public static final String SEARCH_STRING = "search_string";
        public static final String ARCHIVE = "archive";
        public static final String TRASH = "trash";
        public static final String TITLE_EN = "title_en";
        public static final String TITLE_LANG3 = "title_lang3";
        public static final String FULL_TEXT_EN = "fulltext_en";
        public static final String FULL_TEXT_LANG3 = "fulltext_lang3";
        public static final String RATING = "rating";
    }

    /**
     * The table has only an _id column plus a name column and a value column.
     */
    public static abstract class Params {
        public static final String TABLE_NAME = "Params";

        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }

    /**
     * This class mixes plain field names with names ending in _COLUMN. Both kinds are column names
     * of the same table.
     */
    public static abstract class Ankets {
        public static final String TABLE_NAME = "Ankets";

        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String MASK = "mask";
        /**
         * The literal is "isother", with no underscore between the words.
         */
        public static final String IS_OTHER = "isother";
        public static final String DIRECTORY_ID = "directory_id";
        public static final String TITLE_EN = "title_en";
        /**
         * TITLE_LANG3 and TITLE_LANG3_COLUMN below both resolve to "title_lang3", so either
         * constant addresses the same column. If one literal is ever changed, the other must
         * change with it, or the two would point at different columns.
         */
        public static final String TITLE_LANG3 = "title_lang3";
        /**
         * The same literal, "sr_formid", is used by SurveyQuestions.SR_FORM_ID_COLUMN.
         */
        public static final String SR_FORM_ID_COLUMN = "sr_formid";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
        public static final String ORDERING_COLUMN = "ordering";
        public static final String REQUIRED_COLUMN = "required";
        public static final String SR_HIDE_COLUMN = "sr_hide";
        public static final String SR_MAPPING_RULES_COLUMN = "sr_mapping_rules";
    }

    /**
     * Besides the usual title variants, rows hold a "parent_id" column, along with "published",
     * "trash" and "in_update" columns.
     */
    public static abstract class Directories {
        public static final String TABLE_NAME = "Directories";

        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String ALIAS = "alias";
        public static final String PARENT_ID = "parent_id";
        public static final String PUBLISHED = "published";
        public static final String TRASH = "trash";
        public static final String TITLE_EN = "title_en";
        public static final String TITLE_LANG3 = "title_lang3";
        public static final String IN_UPDATE = "in_update";
    }

    /**
     * Because the class implements BaseColumns, VisitorAvals._ID and ID_COLUMN both resolve to
     * "_id".
     */
    public static abstract class VisitorAvals implements BaseColumns {
        public static final String TABLE_NAME = "VisitorAvals";

        public static final String ID_COLUMN = "_id";
        /**
         * Each value row names its questionnaire entry through "anket_id" and its owner through
         * "cart_id". VALUE_OTHER_COLUMN is a separate column, "value_other", next to "value".
         */
        public static final String ANKET_ID_COLUMN = "anket_id";
        public static final String CART_ID_COLUMN = "cart_id";
        public static final String VALUE_COLUMN = "value";
        public static final String VALUE_OTHER_COLUMN = "value_other";
    }

    /**
     * Only six column names are defined here. "order_level", "space_number" and "scheme_pos" are
     * stored alongside the company and exposition keys.
     */
    public static abstract class Exhibitors {
        public static final String TABLE_NAME = "Exhibitors";

        public static final String ID = "_id";
        public static final String COMPANY_ID = "company_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String ORDER_LEVEL = "order_level";
        public static final String SPACE_NUMBER = "space_number";
        public static final String SCHEME_POS = "scheme_pos";
    }

    /**
     * This class declares no "_id" constant of its own. Through BaseColumns, Visitors._ID is
     * "_id", while ID_COLUMN further down is the different column "id".
     */
    public static abstract class Visitors implements BaseColumns {
        public static final String TABLE_NAME = "Visitors";

        public static final String USER_ID_COLUMN = "user_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String COMPANY_COLUMN = "company";
        public static final String AVATAR_COLUMN = "avatar";
        public static final String LASTNAME_COLUMN = "lastname";
        public static final String FIRSTNAME_COLUMN = "firstname";
        public static final String SECONDNAME_COLUMN = "secondname";
        public static final String LASTNAME_EN_COLUMN = "lastname_en";
        public static final String FIRSTNAME_EN_COLUMN = "firstname_en";
        public static final String SECONDNAME_EN_COLUMN = "secondname_en";
        public static final String LASTNAME_LANG3_COLUMN = "lastname_lang3";
        public static final String FIRSTNAME_LANG3_COLUMN = "firstname_lang3";
        public static final String SECONDNAME_LANG3_COLUMN = "secondname_lang3";
        /**
         * ID_COLUMN is "id", not "_id", so it and the inherited _ID refer to two separate columns
         * of this table.
         */
        public static final String ID_COLUMN = "id";
        public static final String TELEGRAM_COLUMN = "telegram";
        public static final String COMPANY_EN_COLUMN = "company_en";
        public static final String COMPANY_LANG3_COLUMN = "company_lang3";
        public static final String PHONE_COLUMN = "phone";
        public static final String VIEW_CONTACTS_COLUMN = "view_contacts";
        public static final String ORDER_ID_COLUMN = "order_id";
        public static final String COUNTRY_COLUMN = "country";
        public static final String WHATSAPP_COLUMN = "whatsapp";
        public static final String MOBILE_PHONE_COLUMN = "mobilephone";
        public static final String POST_COLUMN = "post";
        public static final String CITY_COLUMN = "city";
        public static final String EMAIL_COLUMN = "email";
        public static final String POST_EN_COLUMN = "post_en";
        public static final String POST_LANG3_COLUMN = "post_lang3";
        public static final String TRASH_COLUMN = "trash";
        public static final String SEARCH_TEXT_COLUMN = "search_text";
        /**
         * Unlike the other members of this class, this one has no _COLUMN suffix.
         * CodeUserProfiles.VISITOR_STATUS_ID holds the same literal.
         */
        public static final String VISITOR_STATUS_ID = "visitor_status_id";
    }

    /**
     * As with Visitors, the inherited _ID is "_id" while ID_COLUMN is "id". These are two
     * different columns.
     */
    public static abstract class Speakers implements BaseColumns {
        public static final String TABLE_NAME = "Speakers";

        public static final String ID_COLUMN = "id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String NAME_COLUMN = "name";
        public static final String DESCRIPTION_COLUMN = "description";
        public static final String IMAGE_COLUMN = "image";
        public static final String ORDER_ID_COLUMN = "order_id";
        public static final String PUBLISHED_COLUMN = "published";
        public static final String DESCRIPTION_EN_COLUMN = "description_en";
        public static final String DESCRIPTION_LANG3_COLUMN = "description_lang3";
        public static final String NAME_EN_COLUMN = "name_en";
        public static final String NAME_LANG3_COLUMN = "name_lang3";
        public static final String USER_ID_COLUMN = "user_id";
        public static final String SEARCH_TEXT_COLUMN = "search_text";
        public static final String TYPE_ID = "type_id";
        public static final String COUNTRY_ID = "country_id";
        public static final String CATEGORY_ID = "category_id";
        /**
         * "is_favorite" also appears as a column in Companies and ExpoProgramItems. The literal is
         * the same in each, but each belongs to its own table.
         */
        public static final String IS_FAVORITE = "is_favorite";
    }


    /**
     * The profile columns are stored under single names here, such as "lastname" and "company",
     * with no _en or _lang3 variants.
     */
    public static abstract class Profiles {
        public static final String TABLE_NAME = "Profiles";

        public static final String ID = "_id";
        public static final String CARD_KEY_COLUMN = "card_key";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String DATECHECK_COLUMN = "datecheck";
        public static final String LASTNAME_COLUMN = "lastname";
        public static final String FIRSTNAME_COLUMN = "firstname";
        public static final String SECONDNAME_COLUMN = "secondname";
        public static final String EMAIL_COLUMN = "email";
        public static final String LANGUAGE_COLUMN = "language";
        public static final String MOBILE_PHONE_COLUMN = "mobile_phone";
        public static final String PHONE_COLUMN = "phone";
        public static final String COMPANY_COLUMN = "company";
        public static final String POST_COLUMN = "post";
        public static final String CITY_COLUMN = "city";
        public static final String WEBSITE_COLUMN = "website";
        /**
         * "email_biz" is a separate column from "email" above.
         */
        public static final String EMAIL_BIZ_COLUMN = "email_biz";
    }

    /**
     * The link and the name each have base, _en and _lang3 forms. The start and end times are
     * "dt_start" and "dt_end".
     */
    public static abstract class Broadcasts {
        public static final String TABLE_NAME = "Broadcasts";

        public static final String ID = "_id";
        public static final String NAME_COLUMN = "name";
        public static final String PAGE_LINK_COLUMN = "page_link";
        public static final String DT_START_COLUMN = "dt_start";
        public static final String DT_END_COLUMN = "dt_end";
        public static final String LINK_COLUMN = "link";
        public static final String LINK_EN_COLUMN = "link_en";
        public static final String LINK_LANG3_COLUMN = "link_lang3";
        public static final String NAME_EN_COLUMN = "name_en";
        public static final String NAME_LANG3_COLUMN = "name_lang3";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        /**
         * The field is named ORDER_COLUMN, but the stored name is "ordering". Ankets, Faq and
         * SurveyQuestions use the same literal for their own columns.
         */
        public static final String ORDER_COLUMN = "ordering";
    }

    /**
     * This table holds the company key as "comp_id", whereas Companies-related columns elsewhere,
     * such as Items.COMPANY_ID, use "company_id".
     */
    public static abstract class CompGallery {
        public static final String TABLE_NAME = "CompGallery";

        public static final String ID = "_id";
        public static final String URL_COLUMN = "url";
        public static final String TITLE_COLUMN = "title";
        public static final String MODIFIED_COLUMN = "modified";
        public static final String STATUS_COLUMN = "status";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
        public static final String COMPANY_ID_COLUMN = "comp_id";
    }

    /**
     * This table stores the exposition key as "expo_id" and adds a "group_name" column that
     * CompGallery does not have.
     */
    public static abstract class ExpoGallery {
        public static final String TABLE_NAME = "ExpoGallery";

        public static final String ID = "_id";
        /**
         * The exposition key has different names across tables: "exposition_id" in Ankets,
         * "expo_id" here and in Items, and "expoId" in ChatMsg and AddVisits. Any query matching
         * rows across tables must use each table's own constant.
         */
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String URL_COLUMN = "url";
        public static final String TITLE_COLUMN = "title";
        public static final String GROUP_NAME_COLUMN = "group_name";
        public static final String MODIFIED_COLUMN = "modified";
        public static final String STATUS_COLUMN = "status";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
    }

    /**
     * Most text columns come in base, _en and _lang3 forms, for the name, short name, description,
     * short description and contacts.
     */
    public static abstract class Companies {
        public static final String TABLE_NAME = "Companies";

        public static final String ID = "_id";
        public static final String LOGO = "logo";
        public static final String IMAGE = "image";
        public static final String NAME = "name";
        public static final String NAME_EN = "name_en";
        /**
         * Missing spaces before the literals on this and later lines have no effect on the values.
         */
        public static final String NAME_LANG3 ="name_lang3";
        public static final String WEBSITE = "website";
        public static final String EMAIL = "email";
        public static final String CONTACTS = "contacts";
        public static final String DESCRIPTION = "description";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String DESCRIPTION_LANG3 ="description_lang3";
        public static final String CONTACTS_EN = "contacts_en";
        public static final String CONTACTS_LANG3 ="contacts_lang3";
        /**
         * "persons_json" is a single text column. Nothing in this class defines any structure for
         * its contents.
         */
        public static final String PERSONS_JSON = "persons_json";
        public static final String LINK_VIDEO = "link_video";
        public static final String LINK_PRES = "link_pres";
        public static final String SHORT_NAME ="short_name";
        public static final String SHORT_NAME_EN ="short_name_en";
        public static final String SHORT_NAME_LANG3 ="short_name_lang3";
        public static final String SHORT_DESC = "short_desc";
        public static final String SHORT_DESC_EN ="short_desc_en";
        public static final String SHORT_DESC_LANG3 ="short_desc_lang3";
        public static final String COUNTRY_ID ="country_id";
        public static final String IS_FAVORITE = "is_favorite";
    }

    /**
     * Unlike most content tables here, News has no _en or _lang3 copies. Each row instead carries
     * its own "lang" column.
     */
    public static abstract class News {
        public static final String TABLE_NAME = "News";
        public static final String ID = "_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String TITLE = "title";
        public static final String FULLTEXT = "fulltext";
        public static final String PUBLISH_UP = "publish_up";
        public static final String IMAGE = "image";
        public static final String LANG = "lang";
        /**
         * The literal is "isorgnews", all lower case with no underscores.
         */
        public static final String IS_ORG_NEWS = "isorgnews";
    }

    /**
     * The ID constant is declared before TABLE_NAME, unlike in most classes here. Declaration
     * order has no effect on the values.
     */
    public static abstract class ExpoProgramItems {
        public static final String ID = "_id";
        public static final String TABLE_NAME = "ExpoProgramItems";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String DATE_START = "date_start";
        public static final String DATE_END = "date_end";
        public static final String PUBLISHED = "published";
        public static final String LINK = "link";
        /**
         * This literal and "speakersList" further down are camelCase. Unlike most columns, they
         * cannot be rebuilt from the field name by lower-casing it.
         */
        public static final String CLASS_NAME = "className";
        public static final String IMAGE = "image";
        public static final String COMPANY_ID = "company_id";
        /**
         * The field is CALENDAR_EVENT_ID, but the column is stored under the shorter name
         * "cal_event_id".
         */
        public static final String CALENDAR_EVENT_ID = "cal_event_id";
        public static final String LABELS = "labels";
        public static final String PRENAME = "prename";
        public static final String TYPE_ID = "type_id";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String NAME_EN = "name_en";
        public static final String NAME_LANG3 = "name_lang3";
        public static final String PRENAME_LANG3 = "prename_lang3";
        public static final String PRENAME_EN = "prename_en";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String DESCRIPTION_LANG3 = "description_lang3";
        /**
         * "avg_rating" and "user_rating" are separate columns, and "rating_comment" sits beside
         * them.
         */
        public static final String AVG_RATING = "avg_rating";
        public static final String HALL_NAME = "hall_name";
        public static final String HALL_EN_NAME = "hall_en_name";
        public static final String HALL_LANG3_NAME = "hall_lang3_name";
        public static final String USER_RATING = "user_rating";
        public static final String RATING_COMMENT = "rating_comment";
        public static final String QUESTIONS_LIST = "questions_list";
        public static final String SPEAKERS_LIST = "speakersList";
        public static final String CHAT_ALIAS = "chat_alias";
    }

    /**
     * Several column names in this table are camelCase ("toUser", "expoId", "fromUser"), unlike
     * the snake_case names in most other tables.
     */
    public static abstract class ChatMsg {
        public static final String TABLE_NAME = "ChatMsg";
        public static final String ID = "_id";
        public static final String TO_USER = "toUser";
        public static final String EXPO_ID = "expoId";
        public static final String MESSAGE = "message";
        public static final String READ = "read";
        public static final String SENT = "sent";
        /**
         * The space before the semicolon does not affect the value, which is "secondname".
         */
        public static final String SECONDNAME ="secondname" ;
        public static final String FROM_USER = "fromUser";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String COMPANY = "company";
        public static final String POST = "post";
        /**
         * The stored name is "avagar". Code reaching this column must use AVATAR or that exact
         * literal, because ChatMsg defines no column called "avatar".
         */
        public static final String AVATAR = "avagar";
    }

    /**
     * Rows pair a "cart_guid" and a "user_id" with "points", a "type_id", a "description" and a
     * "created" value.
     */
    public static abstract class PointRecords {
        public static final String TABLE_NAME = "PointRecords";
        public static final String ID = "_id";
        public static final String EXPOSITION_ID = "exposition_id";
        /**
         * ManagerMeets.CARD_GUID holds the same literal, "cart_guid", under a field name spelled
         * differently.
         */
        public static final String CART_GUID = "cart_guid";
        public static final String USER_ID = "user_id";
        public static final String POINTS = "points";
        public static final String TYPE_ID = "type_id";
        public static final String DESCRIPTION = "description";
        public static final String CREATED = "created";
    }

    /**
     * Rows carry two directory references, "directory_id" and "directory_pid", plus a value in
     * base, _en and _lang3 forms.
     */
    public static abstract class Rubricators {
        public static final String TABLE_NAME = "Rubricators";
        public static final String ID = "_id";
        public static final String DIRECTORY_ID_COLUMN = "directory_id";
        public static final String VALUE_COLUMN = "value";
        public static final String VALUE_EN_COLUMN = "value_en";
        public static final String VALUE_LANG3_COLUMN = "value_lang3";
        public static final String COMPANY_ID_COLUMN = "company_id";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String DIRECTORY_PID_COLUMN = "directory_pid";
    }

    /**
     * This class defines no "_id" column and does not implement BaseColumns. Its only identifier
     * constant is SURVEY_ID, whose value is "id".
     */
    public static abstract class Surveys {
        public static final String TABLE_NAME = "Surveys";
        public static final String SURVEY_ID = "id";
        public static final String TITLE = "title";
        public static final String LAST_MSG = "last_msg";
        public static final String COMPANY_ID = "company_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String DT_START = "dt_start";
        public static final String DT_END = "dt_end";
        /**
         * "passed" and "published" are separate flag columns. "trash" and "is_visitor_mode" follow
         * as further columns.
         */
        public static final String PASSED = "passed";
        public static final String PUBLISHED = "published";
        public static final String TRASH = "trash";
        public static final String TITLE_EN = "title_en";
        public static final String TITLE_LANG3 = "title_lang3";
        public static final String IS_VISITOR_MODE = "is_visitor_mode";
        public static final String VIEW_START_MP = "view_start_mp";
        public static final String LAST_MSG_EN = "last_msg_en";
        public static final String LAST_MSG_LANG3 = "last_msg_lang3";
    }

    /**
     * Because the class implements BaseColumns, Faq._ID is "_id", while ID_COLUMN is the separate
     * column "id".
     */
    public static abstract class Faq implements BaseColumns {
        public static final String TABLE_NAME = "Faq";
        public static final String ID_COLUMN = "id";
        public static final String TITLE_COLUMN = "title";
        public static final String TYPE_ID_COLUMN = "type_id";
        public static final String FAQ_COLUMN = "faq";
        public static final String ORDERING_COLUMN = "ordering";
        /**
         * The column is named "app". Its meaning is not defined by this class.
         */
        public static final String APP_COLUMN = "app";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String FAQ_EN_COLUMN = "faq_en";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
        public static final String FAQ_LANG3_COLUMN = "faq_lang3";
    }

    /**
     * The table name is "Survey_questions", with a capital S and an underscore, unlike the
     * CamelCase table names elsewhere. _ID comes from BaseColumns, and this class declares no id
     * of its own.
     */
    public static abstract class SurveyQuestions implements BaseColumns {
        public static final String TABLE_NAME = "Survey_questions";
        public static final String SURVEY_ID_COLUMN = "survey_id";
        public static final String QUESTION_ID_COLUMN = "question_id";
        public static final String SR_FORM_ID_COLUMN = "sr_formid";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
        public static final String TYPE_COLUMN = "type";
        public static final String REQUIRED_COLUMN = "required";
        public static final String IS_PASSED_COLUMN = "is_passed";
        public static final String ANSWER_OTHER_COLUMN = "answer_other";
        public static final String MAPPING_RULES_COLUMN = "mapping_rules";
        public static final String ORDERING_COLUMN = "ordering";
        /**
         * The literal is "question_values", not the bare word "values", which is reserved in SQL.
         * The _en and _lang3 variants follow the same prefix.
         */
        public static final String VALUES_COLUMN = "question_values";
        public static final String VALUES_EN_COLUMN = "question_values_en";
        public static final String VALUES_LANG3_COLUMN = "question_values_lang3";
        /**
         * Unlike the other members of this class, AUTO_NEXT has no _COLUMN suffix. The column is
         * "auto_next".
         */
        public static final String AUTO_NEXT = "auto_next";
    }


    /**
     * android.provider.BaseColumns, written out in full here, is the same interface imported at
     * the top. The fully qualified name changes nothing. The table name is lower case,
     * "support_request".
     */
    public static abstract class SupportRequests implements android.provider.BaseColumns {
        public static final String TABLE_NAME = "support_request";
        /**
         * ID_COLUMN is "id", while the inherited _ID is "_id". These are two different columns.
         */
        public static final String ID_COLUMN = "id";
        public static final String MESSAGE_COLUMN = "message";
    }

    /**
     * The table name is lower case, "appointments". Through BaseColumns, Appointments._ID resolves
     * to "_id", the same as ID_COLUMN below.
     */
    public static abstract class Appointments implements android.provider.BaseColumns {
        public static final String TABLE_NAME = "appointments";

        /**
         * This literal, "date_start", is also used by Expositions and ExpoProgramItems, but here
         * it names a column of the appointments table only.
         */
        public static final String APPOINTMENT_DATE_START = "date_start";

        public static final String ID_COLUMN = "_id";
        public static final String NAME = "name";
        public static final String TARGET_ID = "target_id";
        /**
         * "s_time" and "e_time" are columns distinct from "starting_time" and "ending_time"
         * further down. All four belong to this table.
         */
        public static final String S_TIME = "s_time";
        public static final String E_TIME = "e_time";
        /**
         * The three status columns, "status_user", "status_staff" and "status_local", are stored
         * independently of one another.
         */
        public static final String STATUS_USER = "status_user";
        public static final String STATUS_STAFF = "status_staff";
        public static final String STATUS_LOCAL = "status_local";
        public static final String STAFF_ID= "staff_id";
        public static final String ADDRESS = "address";
        public static final String SERVICE_ID = "service_id";
        public static final String IS_CHECKOUT = "is_checkout";
        public static final String KEYRING = "keyring";
        public static final String EXPO_ID = "expo_id";
        public static final String STARTING_TIME = "starting_time";
        public static final String ENDING_TIME = "ending_time";
        public static final String IS_PUBLISHED= "is_published";
        public static final String SYSMSG= "sysmsg";
        public static final String SYSMSG_EN= "sysmsg_en";
        public static final String SYSMSG_LANG3= "sysmsg_lang3";
        public static final String USER_ID= "user_id";
        public static final String COMMENTS= "comments";
        public static final String CREATED_LOCAL ="created_local";
    }

    /**
     * Rows link a "status_id" and a "message" to a meeting through "internal_meet_id", and are
     * stamped with "datecheck".
     */
    public static abstract class SetMeetStatuses {
        public static final String TABLE_NAME = "SetMeetStatuses";
        public static final String ID = "_id";
        /**
         * ManagerMeetsExt.INTERNAL_MEET_ID uses the same literal, "internal_meet_id".
         */
        public static final String INTERNAL_MEET_ID = "internal_meet_id";
        public static final String STATUS_ID = "status_id";
        public static final String DATE_CHECK = "datecheck";
        public static final String MESSAGE = "message";
    }

    /**
     * This table's own row key is INTERNAL_MEET_EXT_ID ("_id"), and API_MEET_EXT_ID is a separate
     * column, "api_meet_ext_id".
     */
    public static abstract class ManagerMeetsExt {
        public static final String TABLE_NAME = "ManagerMeetsExt";

        public static final String INTERNAL_MEET_EXT_ID = "_id";
        public static final String API_MEET_EXT_ID = "api_meet_ext_id";
        public static final String INTERNAL_MEET_ID = "internal_meet_id";
        public static final String MSG = "msg";
        /**
         * The field is TYPE_ID, but the column is "type", not "type_id".
         */
        public static final String TYPE_ID = "type";
        public static final String AUTHOR_ID = "author_id";
        public static final String FILEPATH = "filepath";
        public static final String DATE_CREATED = "date_created";
        public static final String DATE_CHECK = "date_check";
        public static final String TRASH = "trash";
        public static final String ORDER_BY_TITLE = "order_by_title";
        public static final String SEARCH_TEXT = "search_text";
    }

    /**
     * Here INTERNAL_MEET_ID is this table's "_id", while API_MEET_ID is the separate column
     * "meet_id". In SetMeetStatuses and ManagerMeetsExt, a field of the same name INTERNAL_MEET_ID
     * holds the literal "internal_meet_id" instead.
     */
    public static abstract class ManagerMeets {
        public static final String TABLE_NAME = "ManagerMeets";

        public static final String INTERNAL_MEET_ID = "_id";
        public static final String EXPOSITION_ID = "exposition_id";
        public static final String COMPANY_ID = "company_id";
        public static final String API_MEET_ID = "meet_id";
        public static final String DATE = "date";
        public static final String MEET_NUM = "meet_num";
        public static final String OTHER_MANAGER = "other_manager";
        public static final String IS_ARCHIVED = "is_archived";
        /**
         * The field is spelled CARD_GUID, but the stored column is "cart_guid".
         */
        public static final String CARD_GUID = "cart_guid";
        public static final String STATUS = "status";
        public static final String TRASH = "trash";
        public static final String CREATED_LOCAL = "created_local";
        public static final String IN_UPDATE = "in_update";
        public static final String ORDER_BY_TITLE = "order_by_title";
        public static final String SEARCH_TEXT = "search_text";
    }

    /**
     * The class extends ManagerMeets and declares no TABLE_NAME, so MeetCards.TABLE_NAME resolves
     * to "ManagerMeets", and every other inherited constant is reachable through MeetCards as
     * well.
     */
    public static abstract class MeetCards extends ManagerMeets {
        /**
         * This declaration hides ManagerMeets.EXPOSITION_ID. Both hold "exposition_id", so either
         * reference gives the same name. Changing only one literal would make
         * MeetCards.EXPOSITION_ID and ManagerMeets.EXPOSITION_ID disagree.
         */
        public static final String EXPOSITION_ID ="exposition_id";
        /**
         * These three names are not declared in ManagerMeets. They add the exposition name in
         * base, _en and _lang3 forms on top of the inherited columns.
         */
        public static final String EXPOSITION_NAME ="exposition_name";
        public static final String EXPOSITION_NAME_EN = "exposition_name_en";
        public static final String EXPOSITION_NAME_LANG3 ="exposition_name_lang3";
    }

    /**
     * Each attachment row points at an item through "item_id" and stores "link", "size_kb",
     * "filename" and "hits", plus a title in three language forms.
     */
    public static abstract class Attaches {
        public static final String ID ="_id";
        public static final String TABLE_NAME ="Attaches";
        public static final String ITEM_ID ="item_id";
        public static final String LINK ="link";
        public static final String SIZE_KB ="size_kb";
        public static final String TITLE ="title";
        public static final String FILENAME ="filename";
        public static final String HITS ="hits";
        public static final String TITLE_EN ="title_en";
        public static final String TITLE_LANG3 ="title_lang3";
    }

    /**
     * Unlike Visitors and Profiles, this table keeps the person's name in one "full_name" column
     * rather than in separate name parts.
     */
    public static abstract class CodeUserProfiles {
        public static final String TABLE_NAME = "CodeUserProfiles";
        public static final String ID = "_id";
        public static final String FULL_NAME = "full_name";
        public static final String COMPANY = "company";
        public static final String POST = "post";
        public static final String EXPO_ID = "expo_id";
        public static final String SEARCH_TEXT = "search_text";
        public static final String CODE = "code"; //Filled code
        public static final String VISITOR_STATUS_ID = "visitor_status_id";
        public static final String MESSAGE = "message";
    }

    /**
     * The image and the title each have base, _en and _lang3 forms. The "goto_" columns and
     * "action_col" sit beside them.
     */
    public static abstract class MobAppImages {
        public static final String TABLE_NAME = "MobAppImages";
        public static final String ID = "_id";
        public static final String IMAGE_COLUMN = "image";
        public static final String IMAGE_EN_COLUMN = "image_en";
        public static final String IMAGE_LANG3_COLUMN = "image_lang3";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String TITLE_LANG3_COLUMN = "title_lang3";
        public static final String LINK_COLUMN = "link";
        public static final String GOTO_NEWS_ID_COLUMN = "goto_news_id";
        public static final String GOTO_PROGRAM_ID_COLUMN = "goto_program_id";
        public static final String GOTO_LINK_COLUMN = "goto_link";
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String TYPE_ID_COLUMN = "type_id";
        public static final String GOTO_ID_COLUMN = "goto_id";
        /**
         * The field is ACTION_COLUMN, but the stored name is "action_col", not "action".
         */
        public static final String ACTION_COLUMN = "action_col";
        public static final String TRASH_COLUMN = "trash";
        public static final String ORDER_ID_COLUMN = "order_id";
    }

    /**
     * The members end in _KEY rather than _COLUMN. Apart from "datecheck" and "items", their
     * literals are camelCase or run together ("cardkey", "expoId", "standId", "compId").
     */
    public static abstract class AddVisits {
        public static final String TABLE_NAME = "AddVisits";

        public static final String ID = "_id";
        public static final String DATECHECK_KEY = "datecheck";
        public static final String CARDKEY_KEY = "cardkey";
        public static final String EXPOSITION_ID_KEY = "expoId";
        public static final String STAND_ID_KEY = "standId";
        public static final String COMPANY_ID_KEY = "compId";
        public static final String ITEMS_KEY = "items";
    }

    /**
     * Each row has two identifiers: INTERNAL_ID ("_id") and API_ID ("id"), which are separate
     * columns. "trash" is kept alongside them.
     */
    public static abstract class FavPrograms {
        public static final String TABLE_NAME = "FavPrograms";
        public static final String INTERNAL_ID = "_id";
        public static final String API_ID = "id";
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
        public static final String TRASH_COLUMN = "trash";
    }

    /**
     * The layout mirrors FavPrograms: "_id" and "id" are separate columns, and "company_id" takes
     * the place of "expo_program_id".
     */
    public static abstract class FavCompanies {
        public static final String TABLE_NAME = "FavCompanies";
        public static final String INTERNAL_ID = "_id";
        public static final String API_ID = "id";
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String COMPANY_ID_COLUMN = "company_id";
        public static final String TRASH_COLUMN = "trash";
    }

    /**
     * INTERNAL_ID ("_id") and PROGRAM_QUESTION_ID ("program_question_id") are separate columns.
     * "pid_question" is another column of the same table.
     */
    public static abstract class ProgramQuestions {
        public static final String TABLE_NAME = "ProgramQuestions";
        public static final String INTERNAL_ID = "_id";
        public static final String PROGRAM_QUESTION_ID = "program_question_id";
        public static final String PROGRAM_ID_KEY = "program_id";
        public static final String SPEAKER_ID_KEY = "speaker_id";
        public static final String USER_ID_KEY = "user_id";
        public static final String PID_QUESTION_KEY = "pid_question";
        /**
         * The literal is camelCase, "questionText", unlike the snake_case names around it.
         */
        public static final String QUESTION_TEXT_KEY = "questionText";
        public static final String CREATED_KEY = "created";
        public static final String STATUS_KEY = "status";
        public static final String AUTHOR_NAME = "author_name";
    }
}
