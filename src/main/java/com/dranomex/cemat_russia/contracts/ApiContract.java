/*
 * Holds the fixed strings and numbers for talking to one remote API, grouped as nested classes
 * that hold only constants and no methods. General holds the shared connection settings, the
 * parameter names common to every call and the common envelope keys and result values of a reply.
 * Each other nested class stands for one server method and splits into Request, which gives the
 * method name value, sometimes a server path of its own and the parameter names to send, and
 * Response, which gives the field names to read back. Nothing here keeps state or needs calls in
 * any order. Any use of these values happens in code that refers to them by qualified name, such
 * as GetItem.Request.ITEM_ID_KEY.
 */
package com.dranomex.cemat_russia.contracts;

/**
 * The outer class is not abstract, so Java gives it an implicit public constructor, but it has no
 * instance members, so an instance carries nothing. The nested classes are abstract, which only
 * stops them being created with new; they still act as namespaces for the constants. Every String
 * field here is static final and set from a literal, which makes it a compile-time constant that
 * javac copies into each class that reads it. After changing a value, recompile every class that
 * uses it or it keeps the old text.
 */
public class ApiContract {
    /**
     * Settings and keys shared by all methods, not tied to any one server call. Method classes
     * that declare no serverPath of their own have only General.serverPath to fall back on.
     */
    public static abstract class General {
        //--- server ---//
        public static final String serverAddress   = "api.dranomex.com";
        public static final String serverScheme    = "https";
        /**
         * Scheme, host, port and path are kept as separate strings, and the port is a String
         * rather than an int, so any code that needs a number must parse it. "443" is the standard
         * default port for https, which matches serverScheme.
         */
        public static final String serverPort      = "443";
        /**
         * Default path "/". UpdUserAvatar, UpdFavCompany and UpdFavProgram replace it with
         * "/index.php", and DelMeetExt, DelMeet, AddMeetExt, AddMeet, GetMeetExt, GetManagerMeets,
         * SetDeviceToken, SetMeetStatus, GetFaq, GetCodeUserProfile and ActivatePromocode use
         * "/index2.php". serverPathKey holds the text "serverPath", which is exactly the field
         * name those per-method constants use.
         */
        public static final String serverPath      = "/";
        /**
         * A single HTTP method for the whole API, because no nested method class declares a method
         * field of its own.
         */
        public static final String serverMethod    = "POST";
        //--- key ---//
        public static final String serverPathKey   = "serverPath";
        //--- other ---//
        public static final Integer HTTP_CONNECTION_TIMEOUT = 10000;
        /**
         * Both timeouts are boxed Integer, not int, so they are not compile-time constants and are
         * not copied into callers. Comparing them to another Integer with == is unreliable above
         * 127, because Integer.valueOf caches only small values. Use equals or unbox them to int
         * first.
         */
        public static final Integer HTTP_READ_TIMEOUT       = 20000;

        /**
         * Parameter names shared by every request, as opposed to the per-method keys in the
         * classes below. The names are short wire strings, and the Java names are only labels for
         * them.
         */
        public static abstract class Request {
            //region general keys
            public static final String appKey          = "app";
            /**
             * appKey and apiKey differ by a single letter in their values ("app" and "api"), so a
             * swap between them compiles without error and only shows up in the server's reply.
             */
            public static final String apiKey          = "api";
            public static final String languageKey     = "lang";
            public static final String deviceKey       = "devicekey";
            public static final String randomKey       = "R";
            public static final String loginKey        = "lgn";
            public static final String passwordKey     = "pswd";
            /**
             * The parameter name whose value picks the server method. Every method class below
             * declares its value as methodValue or METHOD_VALUE, for example "get_item" for
             * GetItem.
             */
            public static final String methodKey       = "method";

            /**
             * This is the only general request key written in upper-case Java style. Its wire
             * string is lower case with an underscore, like the others.
             */
            public static final String ZIP_COMPRESS_KEY = "zip_compress";
            //endregion
        }

        /**
         * Envelope field names of a reply. They are upper case, unlike most per-method response
         * keys, and string keys are matched case for case, so "RES" and "res" are different.
         */
        public static abstract class Response {
            //region general keys
            public static final String resultKey  = "RES";
            /**
             * RECORDCOUNT and RECORDITEMS sit next to each other; GetCodeUserProfile.Response
             * repeats "RECORDITEMS" under its own name, and both fields hold the same interned
             * string.
             */
            public static final String errorCodeKey  = "ERR_CODE";
            public static final String messageKey  = "MESSAGE";
            public static final String recordCountKey  = "RECORDCOUNT";
            public static final String recordItemsKey  = "RECORDITEMS";
            public static final String timeKey  = "TIME";
                //endregion

            //region general values
            public static final String successValue  = "OK";
            /**
             * The two result strings are grouped under Response beside resultKey. Because they are
             * interned constants, comparing them with equals is needed when the other side is a
             * string built at run time, such as one parsed from a reply, since == tests identity
             * there.
             */
            public static final String failureValue  = "ERROR";
            //endregion
        }
    }

    /**
     * Request and Response use the same Java field names for different wire strings.
     * GetItem.Request.ITEM_ID_KEY is "item_id", while GetItem.Response.ITEM_ID_KEY is "id", so the
     * outer class name must be given in full at each use.
     */
    public static abstract class GetItem {
        public static abstract class Request {
            public static final String METHOD_VALUE = "get_item";

            public static final String ITEM_ID_KEY = "item_id";
            public static final String EXPOSITION_ID_KEY = "expo_id";
            /**
             * Declares no serverPath, so GetItem has only General.serverPath "/" to fall back on.
             */
            public static final String CDR_KEY_ID_KEY = "cdr";
        }

        public static abstract class Response {
            public static final String ITEM_ID_KEY = "id";
            public static final String TITLE_KEY = "title";
            /**
             * Texts come in pairs: the plain key and the same key with "_en" added, such as title
             * and title_en, introtext and introtext_en, fulltext and fulltext_en.
             */
            public static final String TITLE_EN_KEY = "title_en";
            public static final String ALIAS_KEY = "alias";
            public static final String INTRO_TEXT_KEY = "introtext";
            public static final String INTRO_TEXT_EN_KEY = "introtext_en";
            public static final String FULL_TEXT_KEY = "fulltext";
            public static final String FULL_TEXT_EN_KEY = "fulltext_en";
            public static final String IMAGE_KEY = "image";
            public static final String CAT_ID_KEY = "catid";
            public static final String HITS_KEY = "hits";
            public static final String TRASH_KEY = "trash";
            public static final String VISIBLE_KEY = "visible";
            public static final String PUBLISHED_KEY = "published";
            public static final String MODIFIED_KEY = "modified";
            public static final String COMPANY_ID_KEY = "company_id";
            public static final String RATING_KEY = "rating";
        }
    }

    /**
     * Posts to "/index.php" rather than General.serverPath. The Response class declares no keys.
     */
    public static abstract class UpdUserAvatar {
        public static abstract class Request {
            public static final String methodValue = "upd_user_avatar";
            public static final String serverPath  = "/index.php";
            public static final String ufileKey = "ufile";
            /**
             * Unlike the key above it, this Java name has no Key suffix, but its value
             * "avatar_params" is still a parameter name, not a parameter value.
             */
            public static final String avatarParams = "avatar_params";
        }

        public static abstract class Response {
        }
    }

    /**
     * Same layout as UpdFavProgram: method value, "/index.php" path, an id-list key, a mode key,
     * "expo_id", and a Modes table with the same three numbers.
     */
    public static abstract class UpdFavCompany {
        public static abstract class Request {
            public static final String methodValue = "upd_fav_company";
            public static final String serverPath  = "/index.php";

            /**
             * The key name is plural ("company_ids"), but no format for the value is declared
             * here.
             */
            public static final String companyIdsKey = "company_ids";
            public static final String modeKey = "mode";
            public static final String expoIdKey = "expo_id";

            /**
             * Int codes for modeKey: ADD is 1, UPDATE is 2, DELETE is 3. They are distinct, so a
             * switch on them needs no default for duplicates. UpdFavProgram.Request.Modes holds
             * the same three numbers, so a value taken from one Modes class also matches the
             * other.
             */
            public static abstract class Modes {
                public static final int ADD = 1;
                public static final int UPDATE = 2;
                public static final int DELETE = 3;
            }
        }

        public static abstract class Response {
        }
    }

    /**
     * Mirrors UpdFavCompany, with "program_ids" in place of "company_ids". Both use "expo_id" and
     * the same Modes codes.
     */
    public static abstract class UpdFavProgram {
        public static abstract class Request {
            public static final String methodValue = "upd_fav_program";
            public static final String serverPath  = "/index.php";

            public static final String programIdsKey = "program_ids";
            public static final String modeKey = "mode";
            public static final String expoIdKey = "expo_id";

            public static abstract class Modes {
                public static final int ADD = 1;
                public static final int UPDATE = 2;
                public static final int DELETE = 3;
            }
        }

        public static abstract class Response {
        }
    }

    /**
     * Declares no serverPath, so only General.serverPath applies. The wire method name spelling is
     * kept as the server expects it, and the Java class name does not change what is sent.
     */
    public static abstract class AddVisit {
        public static abstract class Request {
            public static final String METHOD_VALUE = "add_vizit"; // vizit - sic!

            public static final String EXPOSITION_ID_KEY = "expo_id";
            public static final String COMPANY_ID_KEY = "comp_id";
            /**
             * The Java name says card, but the value sent is "cartkey". That is the same string as
             * AddCart.Request.cartkeyKey, AddMeet.Request.cartkey and
             * AddSurveyAnswer.Request.cartkeyKey, so all four name one parameter.
             */
            public static final String CARDKEY_KEY = "cartkey";
            public static final String MANAGER_ID_KEY = "manager_id";
            /**
             * "datecheck" is declared again, under various Java names, in DelMeet, AddCart,
             * AddMeetExt, GetMeetExt.Response, SetMeetStatus and AddSurveyAnswer. Each is an equal
             * interned string, so changing one declaration does not change the others.
             */
            public static final String DATECHECK_KEY = "datecheck";
            public static final String STAND_ID_KEY = "stand_id";
            public static final String MEET_NUM_KEY = "meet_num";
            public static final String AGREEMENT_KEY = "agreement";
            public static final String MSG_KEY = "msg";
            public static final String ITEMS_KEY = "items";
        }

        public static abstract class Response {
        }
    }

    /**
     * Uses "/index2.php". It takes both the meet id and the meet_ext_id, plus expo_id, and its
     * Response declares no keys.
     */
    public static abstract class DelMeetExt {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "del_meet_ext";
            public static final String serverPath  = "/index2.php";

            public static final String meetIdKey    = "meet_id";
            public static final String meetExtIdKey    = "meet_ext_id";
            public static final String expoIdKey    = "expo_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    /**
     * Uses "/index2.php". Unlike DelMeetExt, it sends datecheck and no meet_ext_id.
     */
    public static abstract class DelMeet {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "del_meet";
            public static final String serverPath  = "/index2.php";

            public static final String meetIdKey    = "meet_id";
            public static final String expoIdKey  = "expo_id";
            public static final String dateCheckKey  = "datecheck";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    /**
     * Declares no serverPath, so only the General default applies. Besides parameter names, it
     * declares four fixed values: guestValue, regtypeDefaultValue and two visitor status defaults.
     */
    public static abstract class AddCart {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_cart";

            public static final String expoIdKey    = "expo_id";
            public static final String emailKey  = "email";
            public static final String datecheckKey  = "datecheck";
            public static final String cartkeyKey  = "cartkey";
            public static final String visitorStatusIdKey  = "visitor_status_id";
            public static final String regtypeKey = "regtype";
            /**
             * These four are numeric codes kept as Strings. Code that compares them with a number
             * read from elsewhere must compare text with text or parse first. "519" and "509" are
             * separate defaults for visitorStatusIdKey.
             */
            public static final String guestValue = "818";
            public static final String regtypeDefaultValue = "9";
            public static final String visitorStatusIdDefaultValue = "519";
            public static final String visitorStatusIdDefaultValueVipTex = "509";

            /**
             * The personal fields from here down share their wire strings with
             * SetUserProfile.Request and GetUserProfile, for example "firstname", "mobilephone"
             * and "website". Only email_biz and speclabel1 appear in this class alone.
             */
            public static final String firstnameKey = "firstname";
            public static final String lastnameKey = "lastname";
            public static final String secondnameKey = "secondname";
            public static final String speclabel1Key = "speclabel1";
            public static final String postKey = "post";
            public static final String companyKey = "company";
            public static final String emailBizKey = "email_biz";
            public static final String phoneKey = "phone";
            public static final String cityKey = "city";
            public static final String websiteKey = "website";
            public static final String mobilePhoneKey = "mobilephone";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    /**
     * Uses "/index2.php". Its Response declares "meet_ext_id", while GetMeetExt.Response reads the
     * same record id under "id", so the key depends on which call produced the reply.
     */
    public static abstract class AddMeetExt {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_meet_ext";
            public static final String serverPath  = "/index2.php";

            /**
             * ufileKey ("ufile") is the same string as UpdUserAvatar.Request.ufileKey. typeKey and
             * valueKey take values that this class does not declare.
             */
            public static final String meetIdKey    = "meet_id";
            public static final String expoIdKey    = "expo_id";
            public static final String typeKey    = "type";
            public static final String datecheckKey  = "datecheck";
            public static final String ufileKey  = "ufile";
            public static final String valueKey  = "value";

            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String meetExtIdKey  = "meet_ext_id";
            //endregion
        }
    }

    public static abstract class GetExpoProgram {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_expo_program";

            public static final String expoIdKey    = "expo_id_";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    /**
     * Uses "/index2.php". Its request field names drop the Key suffix (expoId, compId, meetNumber,
     * cartkey), but all four still hold parameter names, not values.
     */
    public static abstract class AddMeet {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue    = "add_meet";
            public static final String serverPath     = "/index2.php";

            public static final String expoId         = "expo_id";
            public static final String compId         = "comp_id";
            public static final String meetNumber     = "meet_number";
            public static final String cartkey        = "cartkey";
            //endregion
        }

        /**
         * "MEET_ID" is upper case like General.Response keys, unlike the lower-case keys in most
         * per-method Response classes, so it must be looked up exactly as written.
         */
        public static abstract class Response {
            //region specific keys
            public static final String meetId = "MEET_ID";
            //endregion
        }
    }

   /**
    * Uses "/index2.php" and sends only meet_id. The Response lists the fields of each returned
    * record.
    */
   public static abstract  class GetMeetExt
    {
        public static abstract  class Request
        {
            //region specific keys
            public static final String methodValue    = "get_meet_ext";
            public static final String serverPath     = "/index2.php";

            public static final String meetIdKey    = "meet_id";
            //endregion

        }
        public static abstract  class Response
        {
            //region specific keys
            public static final String meetExtIdKey  = "id";
            /**
             * Response meetIdKey equals Request meetIdKey ("meet_id"), so a reply record can be
             * matched to the request by this one string. The record's own id is under
             * meetExtIdKey, "id".
             */
            public static final String meetIdKey  = "meet_id";
            public static final String typeKey  = "type";
            public static final String filepathKey  = "filepath";
            public static final String authorIdKey  = "author_id";
            public static final String datecheckKey  = "datecheck";
            public static final String createdKey  = "created";
            public static final String trashKey = "trash";
            public static final String statusKey = "status_id";
            public static final String msgKey = "msg";
            //endregion
        }
    }

    /**
     * Declares no serverPath. Its Response declares no keys.
     */
    public static abstract class GetAppointmentsUser {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_appointments_user";

            public static final String expoIdKey    = "expo_id";
            public static final String staffIdKey    = "staf_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class AddAppointmentUser {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_appointment_user";

            public static final String expoIdKey    = "expo_id";
            public static final String staffKey    = "staff_id";
            public static final String targetIdKey    = "target_id";
            public static final String placeIdKey    = "place_id";
            /**
             * The start and end are sent under two separate keys; no date format is declared here.
             */
            public static final String dtStartKey    = "dtstart";
            public static final String dtEndKey    = "dtend";
            public static final String commentsKey    = "comments";
            //endregion
        }

        /**
         * Its single response key is upper case ("MMID"), like General.Response keys.
         */
        public static abstract class Response {
            //region specific keys
            public static final String mmIDKey = "MMID";
            //endregion
        }
    }

    public static abstract class SetAppointmentStatus {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "set_appointment_status";

            public static final String expoIdKey    = "expo_id";
            public static final String appointmentId    = "appointment_id";
            /**
             * The Java name ends in IdKey, but the wire string is "status", while
             * SetExpoProgramConfirm.Request.statusIdKey sends "status_id". Keep each value as it
             * is; renaming one to match the other changes the parameter the server receives.
             */
            public static final String statusIdKey    = "status";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    /**
     * Uses "/index2.php". It sends only a date and reads back records that carry their own date.
     */
    public static abstract  class GetManagerMeets
    {
        public static abstract class Request
        {
            //region specific keys
            public static final String methodValue    = "get_manager_meets";
            public static final String serverPath     = "/index2.php";

            public static final String dateKey    = "date";
            //endregion
        }

        public static abstract class Response
        {
            //region specific keys
            public static final String managerMeetIdKey = "id";
            public static final String otherManagerKey  = "other_manager";
            public static final String companyIdKey     = "company_id";
            public static final String statusKey        = "status";
            /**
             * Response dateKey and Request dateKey are both "date", so the same string serves as
             * the parameter name and as the field name in each record.
             */
            public static final String dateKey          = "date";
            public static final String expositionIdKey  = "exposition_id";
            public static final String cartGuidKey      = "cart_guid";
            public static final String meetNumKey       = "meet_num";
            public static final String trashKey         = "trash";
            //endregion
        }
    }

    /**
     * Uses "/index2.php" and sends the exposition id together with the device token. Its Response
     * declares no keys.
     */
    public static abstract  class SetDeviceToken
    {
        public static abstract class Request
        {
            //region specific keys
            public static final String methodValue    = "set_device_token";
            public static final String serverPath     = "/index2.php";

            public static final String expoIdKey    = "expo_id";
            public static final String tokenKey    = "token";
            //endregion
        }

        public static abstract class Response
        {
            //region specific keys
            //endregion
        }
    }

    /**
     * Uses "/index2.php". messageKey here is "message", while AddVisit and AddMessage send text
     * under "msg", so the message key is chosen per method.
     */
    public static abstract  class SetMeetStatus
    {
        public static abstract class Request
        {
            //region specific keys
            public static final String methodValue    = "set_meet_status";
            public static final String serverPath     = "/index2.php";

            public static final String meetIdKey    = "meet_id";
            public static final String statusKey    = "status";
            public static final String messageKey    = "message";
            public static final String datecheckKey    = "datecheck";
            //endregion
        }

        public static abstract class Response
        {
            //region specific keys
            //endregion
        }
    }

    /**
     * The request declares only the method value and the "/index2.php" path, with no parameter
     * keys.
     */
    public static abstract class GetFaq {
        public static abstract class Request {
            public static final String methodValue = "get_faq";
            public static final String serverPath  = "/index2.php";
        }

        /**
         * TYPE_ID values are ints 1 (visitor) and 2 (manager), not strings, unlike most codes in
         * this file. Compare them as numbers.
         */
        public static abstract class Response {
            // type id
            public static final int TYPE_ID_VALUE_FOR_VISITOR = 1;
            public static final int TYPE_ID_VALUE_FOR_MANAGER = 2;

            // category
            public static final String APP_KEY      = "app";
            public static final String ORDER_KEY    = "order";
            public static final String TITLE_KEY    = "title";
            public static final String TITLE_EN_KEY = "title_en";
            public static final String FAQ_KEY      = "faq";
            public static final String FAQ_EN_KEY   = "faq_en";
        }
    }

    /**
     * Its methodValue equals GetUserProfile.Request.methodValue ("get_user_profile"), so both
     * classes name one server method. This one adds format, code and expo_id and uses
     * "/index2.php", while GetUserProfile sends personal fields and has no path of its own.
     */
    public static abstract class GetCodeUserProfile {
        public static abstract class Request {
            public static final String methodValue = "get_user_profile";
            public static final String serverPath  = "/index2.php";

            public static final String formatKey = "format";
            /**
             * The only declared value for formatKey is "ALL"; no other format strings are defined.
             */
            public static final String formatAllValue = "ALL";
            public static final String codeKey = "code";
            public static final String expoIdKey = "expo_id";
        }

        public static abstract class Response {
            public static final String recordItemsKey = "RECORDITEMS";
            /**
             * The Response holds RECORDITEMS beside FIELDNAMES, and the alias keys below are
             * separate lower-case names, except FIO, which is upper case.
             */
            public static final String fieldNamesKey = "FIELDNAMES";

            /**
             * "FIO" is upper case while the other aliases are lower case, and matching is by exact
             * string.
             */
            public static final String FIO_ALIAS_KEY        = "FIO";
            public static final String LASTNAME_ALIAS_KEY   = "lastname";
            public static final String FIRSTNAME_ALIAS_KEY  = "firstname";
            public static final String SECONDNAME_ALIAS_KEY = "secondname";
            public static final String EMAIL_ALIAS_KEY      = "email";
            public static final String POST_ALIAS_KEY       = "post";
            public static final String COMPANY_ALIAS_KEY    = "company";
            public static final String CITY_ALIAS_KEY       = "city";
            public static final String COUNTRY_ALIAS_KEY    = "country";
            public static final String PHONE_ALIAS_KEY      = "phone";
            public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
            public static final String WEBSITE_ALIAS_KEY    = "website";
        }
    }

    public static abstract class ActivatePromocode {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue  = "activate_promocode";
            public static final String serverPath  = "/index2.php";

            /**
             * The request field is named promoCode, without a Key suffix, but it holds the
             * parameter name "promocode".
             */
            public static final String promoCode  = "promocode";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class AddUser {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_user";

            public static final String firstNameKey = "firstname";
            public static final String lastNameKey = "lastname";
            public static final String secondNameKey = "secondname";
            public static final String emailKey = "email";
            public static final String mobilePhoneKey = "mobilephone";
            /**
             * Declares the key "ignore_dns" but no value for it. Response.userIdKey ("user_id") is
             * the only declared reply field.
             */
            public static final String ignoreDnsKey = "ignore_dns";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String userIdKey = "user_id";
            //endregion
        }
    }

    public static abstract class DelProgramQuestion {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "del_program_question";

            public static final String questionIdKey = "question_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }


    public static abstract class AddProgramQuestion {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_program_question";

            public static final String programIdKey = "program_id";
            public static final String questionTextKey = "question_text";
            /**
             * pid_question sits beside program_id, question_text and speaker_id. No value for it
             * is declared here.
             */
            public static final String pidQuestionKey = "pid_question";
            public static final String speakerIdKey = "speaker_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class GetDirectory {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_directory";

            public static final String pidsKey = "pids";
            /**
             * pidsValue is one string of five ids joined by commas, sent as a single value under
             * pidsKey ("pids"), not as a list. Adding or removing an id means editing this text
             * and keeping the commas.
             */
            public static final String pidsValue = "3,4,5,7,8";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String idKey = "id";
            public static final String aliasKey = "alias";
            public static final String pidKey = "pid";
            public static final String titleRuKey = "title_ru";
            public static final String titleEnKey = "title_en";
            //endregion
        }
    }

    public static abstract class SetUserProfile {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "set_user_profile";

            public static final String lastNameKey = "lastname";
            public static final String firstNameKey = "firstname";
            public static final String secondNameKey = "secondname";
            public static final String postKey = "post";
            public static final String companyKey = "company";
            public static final String cityKey = "city";
            public static final String phoneKey = "phone";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String websiteKey = "website";
            public static final String genderIdKey = "gender_id";
            public static final String whatsappKey = "whatsapp";
            public static final String telegramKey = "telegram";
            public static final String viewContactsKey = "view_contacts";
            public static final String responsibilityIdKey = "responsibility_id";
            public static final String regionIdKey = "region_id";
            public static final String staffcountIdKey = "staffcount_id";
            public static final String influenceIdKey = "influence_id";
            public static final String countryIdKey = "country_id";

            /**
             * company_info and user_info are keys next to the flat profile keys above. No
             * structure for their values is declared here.
             */
            public static final String companyInfoKey = "company_info";
            public static final String userInfoKey = "user_info";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class GetUserProfile {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_user_profile";

            public static final String emailKey = "email";
            public static final String lastNameKey = "lastname";
            public static final String firstNameKey = "firstname";
            public static final String secondNameKey = "secondname";
            public static final String mobilePhoneKey = "mobilephone";
            //endregion
        }

        /**
         * Most text fields have an "_en" twin (lastname_en, firstname_en, secondname_en, post_en,
         * company_en). city, phone, phone_ext, mobilephone and website do not, so an English
         * lookup for those has no key to use.
         */
        public static abstract class Response {
            //region specific keys
            public static final String idKey = "id";

            public static final String emailKey = "email";
            public static final String lastNameKey = "lastname";
            public static final String lastNameEnKey = "lastname_en";
            public static final String firstNameKey = "firstname";
            public static final String firstNameEnKey = "firstname_en";
            public static final String secondNameKey = "secondname";
            public static final String secondNameEnKey = "secondname_en";
            public static final String postKey = "post";
            public static final String postEnKey = "post_en";
            public static final String companyKey = "company";
            public static final String companyEnKey = "company_en";
            public static final String cityKey = "city";
            public static final String phoneKey = "phone";
            public static final String phoneExtKey = "phone_ext";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String websiteKey = "website";
            public static final String avatarKey = "avatar";
            public static final String modifiedKey = "modified";
            public static final String genderIdKey = "gender_id";
            public static final String countryIdKey = "country_id";
            public static final String influenceIdKey = "influence_id";
            public static final String regionIdKey = "region_id";
            public static final String staffcountIdKey = "staffcount_id";
            //endregion
        }
    }

    public static abstract class GetAnket {
        public static abstract class Request {
            //region keys
            public static final String METHOD_VALUE = "get_anket";

            public static final String EXPOSITION_ID_KEY   = "expo_id";
            /**
             * Sends the exposition id and a visitor status id. AddCart.Request declares fixed
             * visitor status id values ("519" and "509") under the same parameter name.
             */
            public static final String VISITOR_STATUS_ID_KEY   = "visitor_status_id";
            //endregion
        }

        public static abstract class Response {
            //region keys
            public static final String QUESTION_ID_KEY  = "id";
            public static final String TITLE_KEY        = "title";
            public static final String TITLE_EN_KEY     = "title_en";
            public static final String TYPE_KEY         = "type";
            public static final String MASK_KEY         = "mask";
            /**
             * The Java name says REQUIRED, but the wire string is "online_req", and a lookup by
             * "required" finds nothing. GetSurveyQuestions.Response uses "required" for its own
             * field.
             */
            public static final String REQUIRED_KEY     = "online_req";
            public static final String ORDER_KEY        = "order";
            public static final String IS_OTHER_KEY     = "isother";
            public static final String DIRECTORY_ID_KEY = "directory_id";
            public static final String NAME_KEY         = "name";
            public static final String EXPOSITION_ID_KEY = "exposition_id";

            public static final String SR_FORM_ID_KEY = "sr_formid";
            public static final String SR_MAPPING_RULES_KEY = "sr_mapping_rules";
            //endregion

            //region values
            public abstract static class IsOtherValues {
                /**
                 * The flag values are strings "1" and "0", not booleans or ints, so the field is
                 * compared with equals against these constants.
                 */
                public static final String TRUE_VALUE = "1";
                public static final String FALSE_VALUE = "0";
            }

            public abstract static class MaskValues {
                /**
                 * Five mask names, each ending in "-mask". A mask string not in this list has no
                 * constant here to match.
                 */
                public static final String INN_MASK = "inn-mask";
                public static final String KPP_MASK = "kpp-mask";
                public static final String INDEX_RF_MASK = "indexrf-mask";
                public static final String PHONE_MASK = "phone-mask";
                public static final String DATE_MASK = "date-mask";
            }
            //endregion
        }
    }

    public static abstract class GetAttach {
        public static abstract class Request {
            //region keys
            public static final String methodValue = "get_attach";

            public static final String attachIdKey = "attach_id";
            //endregion
        }

        public static abstract class Response {
            //region keys
            public static final String attachIdKey = "id";
            /**
             * targetTypeKey pairs with targetTypeItemsValue ("items"), the only target type value
             * declared. attachIdKey is "attach_id" in the request and "id" in the response.
             */
            public static final String targetTypeKey  = "target_type";
            public static final String targetIdKey     = "target_id";
            public static final String titleKey = "title";
            public static final String titleEnKey = "title_en";
            public static final String filenameKey    = "filename";
            public static final String filepathKey    = "filepath";
            public static final String sizeKbKey    = "size_kb";
            public static final String hitsKey    = "hits";
            public static final String modifiedKey    = "modified";
            //endregion

            //region targets
            public static final String targetTypeItemsValue = "items";
            //endregion
        }
    }

    public static abstract class GetNextExpositionsForVisitor {
        public static abstract class Request {
            //region keys
           public static final String methodValue = "get_next_expositions_for_visitor";
            //endregion
        }

        public static abstract class Response {
            //region keys
            public static final String idKey = "id";
            /**
             * Each exposition carries ru and en variants of shortname, name and description under
             * lower-case keys, while GetExposition.Response uses upper-case "SHORTNAME_RU" and
             * "SHORTNAME_EN".
             */
            public static final String managerCompIdKey  = "manager_comp_id";
            public static final String companyIdKey     = "company_id";
            public static final String shortnameRuKey     = "shortname_ru";
            public static final String shortnameEnKey     = "shortname_en";
            public static final String nameRuKey     = "name_ru";
            public static final String nameEnKey     = "name_en";
            public static final String descriptionRuKey     = "description_ru";
            public static final String descriptionEnKey     = "description_en";
            //endregion
        }
    }

    public static abstract class GetCompanyContacts {
        public static abstract class Request {
            //region keys
            public static final String methodValue = "get_company_contacts";

            public static final String companyIdKey = "company_id";
            //endregion
        }

        public static abstract class Response {
            //region company keys
            public static final String companyNameKey = "company_name";
            /**
             * The English variants here do not share the company_ prefix ("shortname_en",
             * "shortdesc_en", "contacts_en"), so the English key cannot be built by adding a
             * suffix to the Russian one. Use each constant as declared.
             */
            public static final String companyNameEnKey = "shortname_en";
            public static final String companyShortDescKey = "company_shortdesc";
            public static final String companyShortDescEnKey = "shortdesc_en";
            public static final String companyContactsKey = "company_contacts";
            public static final String companyContactsEnKey = "contacts_en";
            public static final String companyEmailKey = "company_email";
            public static final String companyWebsiteKey = "company_website";
            public static final String companyLogoKey = "company_logo";
            public static final String companyModifiedKey = "modified";
            public static final String companyPersonsModifiedKey = "modified_pers";
            //endregion

            //region persons keys
            public static final String personsKey = "persons";
            /**
             * The persons fields use the same lower-case names as user profile fields, such as
             * "lastname" and "avatar", but are read from inside the "persons" entry.
             */
            public static final String personsUserIdKey = "user_id";
            public static final String personsLastNameKey = "lastname";
            public static final String personsFirstNameKey = "firstname";
            public static final String personsSecondNameKey = "secondname";
            public static final String personsPostKey = "post";
            public static final String personsEmailKey = "email";
            public static final String personsPhoneKey = "phone";
            public static final String personsAvatarKey = "avatar";
            //endregion
        }
    }

    public static abstract class GetExhibitors {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_exhibitors";
            public static final String expositionIdKey    = "expo_id_";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class GetCompany {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_company";

            /**
             * The company id is sent as "comp_id", while GetCompanyContacts sends "company_id" for
             * its company.
             */
            public static final String companyIdKey    = "comp_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }


    public static abstract class GetDateTime {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_datetime";
            //endregion
        }

        /**
         * "SERVER_DT" is also GetModified.Response.serverDTKey, so both replies give server time
         * under one field name.
         */
        public static abstract class Response {
            //region specific keys
            public static final String serverDatetime = "SERVER_DT";
            //endregion
        }
    }

    public static abstract class GetModified {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_modified";

            /**
             * Sends a single date. The reply groups changes under the upper-case root keys below,
             * plus a lower-case "archive".
             */
            public static final String dateKey = "date";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String serverDTKey = "SERVER_DT";
            //endregion

            //region root objects
            public static final String itemsKey = "ITEMS";
            /**
             * Root keys are upper case except archiveKey ("archive"). Matching is by exact string,
             * so the mixed case must be kept.
             */
            public static final String filesKey = "FILES";
            public static final String companyKey = "COMPANY";
            public static final String expositionKey = "EXPOSITION";
            public static final String usersKey = "USERS";
            public static final String archiveKey = "archive";
            //endregion

            //region general object keys
            public static final String idKey = "id";
            /**
             * Each changed object carries id and status. The three status values are "NEW", "EDIT"
             * and "DEL", not full words, so code matching DELETE or DELETED would find nothing.
             */
            public static final String statusKey = "status";

            public static final String statusNewValue = "NEW";
            public static final String statusEditValue = "EDIT";
            public static final String statusDeleteValue = "DEL";
            //endregion

            //region archive values
            public static final String archiveNoneValue = "0";
            /**
             * Archive codes are the strings "0", "1" and "2", not ints. The three are distinct,
             * and a reply value outside them matches none of these constants.
             */
            public static final String archiveOldValue = "1";
            public static final String archiveDeleteValue = "2";
            //endregion
        }
    }

    public static abstract class Auth {
        public static abstract class Request {
            /**
             * Declares only the method value. The login and password parameter names live in
             * General.Request as loginKey and passwordKey, and the reply gives SID and EMAIL.
             */
            public static final String methodValue = "auth";
        }

        public static abstract class Response {
            public static final String sidKey = "SID";
            public static final String emailKey = "EMAIL";
        }
    }

    public static abstract class GetExposition {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_exposition";
            public static final String expositionIdKey    = "expo_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String shortnameRuKey     = "SHORTNAME_RU";
            /**
             * Upper-case keys, as in GetExpositionsData.Response, unlike the lower-case
             * "shortname_ru" and "shortname_en" in GetNextExpositionsForVisitor.
             */
            public static final String shortnameEnKey     = "SHORTNAME_EN";
            //endregion
        }
    }

    public static abstract class GetExpositionsData {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_expositions_data";

            /**
             * datestart, expo_ids and ds_names are the parameter names here. Every other string in
             * this class is an upper-case data set name, a value, not a key.
             */
            public static final String dateStartKey = "datestart";

            // COMP_CONTACTS
            public static final String compContactsDsValue = "COMP_CONTACTS";

            // COMP_GALLERY
            public static final String compGalleryValue = "COMP_GALLERY";

            // EXHIBITORS
            public static final String exhibitorsDsValue = "EXHIBITORS";

            // EXPO_GALLERY
            public static final String expoGalleryValue = "EXPO_GALLERY";

            /**
             * Plural key "expo_ids", unlike the "expo_id" used by most single-exposition methods.
             */
            public static final String expositionIdsKey = "expo_ids";

            // FAQ
            public static final String faqDsValue = "FAQ";

            // FAV_COMP
            public static final String favCompDsValue = "FAV_COMP";
            // FAV_PROGR
            public static final String favProgrDsValue = "FAV_PROGR";

            // SPEAKERS
            public static final String speakersValue = "SPEAKERS";

            // MOBAPPIMAGES
            public static final String mobAppImagesDsValue = "MOBAPPIMAGES";

            // NEWS
            public static final String newsValue = "NEWS";

            // POINTS
            public static final String pointsValue = "POINTS";

            // PROGRAM_QUESTIONS
            public static final String programQuestionsDsValue = "PROGRAM_QUESTIONS";

            // PROGRAMS
            public static final String programsDsValue = "PROGRAMS";

            // RUBRICATORS
            public static final String rubricatorsDsValue = "RUBRICATORS";

            // SURVEYS
            public static final String surveysValue = "SURVEYS";
            public static final String surveyQuestionsValue = "SURVEY_QUESTIONS";

            // VISITORS
            public static final String visitorsValue = "VISITORS";
            // VISITOR_AVALS
            public static final String visitorAvalsValue = "VISITOR_AVALS";

            // APPOINTMENTS
            public static final String appointmentsValue      = "APPOINTMENTS";
            // BROADCASTS
            public static final String broadcastsDsValue = "BROADCASTS";

            /**
             * The upper-case names around this key (COMP_CONTACTS, EXHIBITORS, FAQ, PROGRAMS and
             * the rest) are candidates for its value. Their Java names end in DsValue or just
             * Value, but all are values of the same kind.
             */
            public static final String dsNamesKey = "ds_names";

            // DIRECTORY
            public static final String directoryDsValue = "DIRECTORY";

            // ATTACHES
            public static final String attachesDsValue  = "ATTACHES";
            // CHATMSG
            public static final String chatMsgDsValue  = "CHATMSG";

            // COMPANY
            public static final String companyDsValue  = "COMPANY";
            // ITEMS
            public static final String itemsDsValue  = "ITEMS";

            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String shortnameRuKey     = "SHORTNAME_RU";
            public static final String shortnameEnKey     = "SHORTNAME_EN";
            //endregion
        }
    }

    public static abstract class GetExpoProgramPlaceCount {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_expo_program_place_count";

            public static final String programIdKey    = "program_id";
            public static final String expoIdKey    = "expo_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String trashKey = "trash";
            public static final String publishedKey = "published";
            /**
             * places and placesConfirm are separate fields, as are userConfirm and type_id. No
             * relation between the counts is declared here.
             */
            public static final String placesKey = "places";
            public static final String typeIdKey = "type_id";
            /**
             * Camel-case wire keys ("userConfirm", "placesConfirm"), unlike the snake_case keys
             * elsewhere in this Response, and matching is by exact string.
             */
            public static final String userConfirmKey = "userConfirm";
            public static final String placesConfirmKey = "placesConfirm";
            //endregion
        }
    }

    public static abstract class SetExpoProgramConfirm {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "set_expo_program_confirm";

            public static final String expoIdKey    = "expo_id";
            public static final String programIdKey    = "program_id";
            /**
             * "status_id" here, while SetAppointmentStatus sends its status as "status".
             */
            public static final String statusIdKey    = "status_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class GetSurveys {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_surveys";
            public static final String compIdKey = "comp_id";
            public static final String expoIdKey = "expo_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static abstract class SurveyRecordItem {
                /**
                 * Field names without a Key suffix, grouped per record in SurveyRecordItem; each
                 * still holds a wire key.
                 */
                public static final String id = "id";
                public static final String title = "title";
                public static final String titleEn = "title_en";
            }
            //endregion
        }
    }

    public static abstract class GetSurveyQuestions {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_survey_questions";
            public static final String surveyIdKey = "survey_id";
            public static final String companyIdKey = "comp_id";
            public static final String expositionIdKey = "expo_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String questionIdKey = "id";
            public static final String typeKey = "type";
            public static final String titleKey = "title";
            public static final String titleEnKey = "title_en";
            public static final String valuesKey = "values";
            public static final String valuesEnKey = "values_en";
            public static final String requiredKey = "required";
            public static final String orderingKey = "ordering";
            public static final String autoNextKey = "auto_next";
            public static final String answerOtherKey = "answer_other";
            public static final String srFormIdKey = "sr_formid";
            public static final String mappingRulesKey = "mapping_rules";

            /**
             * A boxed Integer 1, not a String. It equals an Integer read as 1 through equals or
             * unboxing, but never equals the String "1".
             */
            public static final Integer autoNextYesValue = 1;

            /**
             * Holds the action words and the ";" delimiter for mapping rules, with lower-case and
             * upper-case names for several of them.
             */
            public static abstract class MappingRules {
                public static final String delimiter = ";";
                public static final String actionShow = "show";
                public static final String actionHide = "hide";
                public static final String actionViewOnce = "view_once";

                /**
                 * Each upper-case alias is set from its lower-case twin, so both are constant
                 * expressions and the same interned string; ACTION_SHOW == actionShow holds.
                 * Changing actionShow changes both.
                 */
                public static final String ACTION_SHOW = actionShow;
                public static final String ACTION_HIDE = actionHide;
                /**
                 * "hidden" is the only action that has no lower-case twin field.
                 */
                public static final String ACTION_HIDDEN = "hidden";
                public static final String ACTION_VIEW_ONCE = actionViewOnce;

                public static final String FIX_SELECT_THREE = "fix_select_3";

                /**
                 * DELIMITER is the same ";" as delimiter. When splitting with String.split, ";"
                 * has no special meaning in a regex, so it needs no escaping.
                 */
                public static final String DELIMITER = delimiter;
            }

            /**
             * Fourteen distinct question type strings, all lower case. A type string from a reply
             * that is not among them matches none of these constants.
             */
            public static abstract class TypeValues {
                public static final String SELECT_VALUE = "select";
                public static final String FORMNAME_VALUE = "formname";
                public static final String DATE_VALUE = "date";
                public static final String DATETIME_VALUE = "datetime";
                public static final String TIME_VALUE = "time";
                public static final String DOUBLE_VALUE = "double";
                public static final String CHECK_VALUE = "check";
                public static final String TEXT_VALUE = "text";
                public static final String RATING_VALUE = "rating";
                public static final String MEMO_VALUE = "memo";
                public static final String CURRENCY_VALUE = "currency";
                public static final String SELECT_SEARCH_VALUE = "select_search";
                public static final String INTEGER_VALUE = "integer";
                public static final String MULTI_VALUE = "multi";
            }
            //endregion
        }
    }

    public static abstract class AddSurveyAnswer {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_survey_answer";

            public static final String cartkeyKey = "cartkey";
            public static final String datecheckKey = "datecheck";
            public static final String expoIdKey = "expo_id";
            public static final String surveyIdKey = "survey_id";
            public static final String compIdKey = "comp_id";
            /**
             * Sends "lang", the same string as General.Request.languageKey, so this method carries
             * a language under a name equal to the shared one.
             */
            public static final String langKey = "lang";

            public static final String questionIdKey = "question_id";
            public static final String valuesKey = "values";
            /**
             * Singular "value_other", next to plural "values".
             */
            public static final String valuesOtherKey = "value_other";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class GetQuizResults {
        /**
         * The method value is "get_program_question_result", not a word form of the class name. It
         * sends the exposition and question ids and reads answer and answer_count.
         */
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "get_program_question_result";

            public static final String expoIdKey = "expo_id";
            public static final String questionIdKey = "question_id";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            public static final String answerCountKey = "answer_count";
            public static final String answerKey = "answer";
            //endregion
        }
    }

    public static abstract class AddMessage {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "add_message";

            /**
             * Text goes under "msg", the same string as AddVisit.Request.MSG_KEY.
             */
            public static final String messageKey = "msg";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }

    public static abstract class ResetPass {
        public static abstract class Request {
            //region specific keys
            public static final String methodValue = "reset_pass";

            /**
             * Sends only "email". The Response declares no keys.
             */
            public static final String emailKey = "email";
            //endregion
        }

        public static abstract class Response {
            //region specific keys
            //endregion
        }
    }
}
