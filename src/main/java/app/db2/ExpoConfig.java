/*
 * Holds one event's record (localized texts as RU, EN and third-language slots, URLs, dates, ids)
 * and turns a JSON settings string into an AppConfig that most getters here read. getConfig builds
 * the AppConfig on first use through loadConfig: it takes menuParams, or a bundled raw resource
 * when that is empty, and fills per-type ConfigItems, the language list, the bottom menu and the
 * main menu sections. Flag and link getters look up one top-level section by key and return a
 * fixed default on a missing key, a bad value or any JSON error. setMenuParams drops the cached
 * AppConfig, so the next getter rebuilds it from the new text. File helpers map download URLs and
 * the visitor code to paths under the app's external files directory, or the external cache
 * directory when that is unusable.
 */
package app.db2;

import com.dranomex.cemat_russia.R;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.ImageItem;
import app.db.PhoneInfo;
import app.format.AppPrefs;
import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;
import config.MenuItem2;
import config.MenuSection;
import config.MenuVisibility;
import app.session.AppSession;
import app.session.AvatarStore;
import logging.Logger;

public class ExpoConfig {

    private String sourceName;
    /**
     * Set only by the constructor from its userId argument; getTicketUrl and getVcardUrl place it
     * between the visitor code and the hash code.
     */
    private long id;

    // Localized values are stored as (RU, EN, third language) triples.
    private String name;
    private String nameEn;
    private String nameLang3;
    private String shortName;
    private String shortNameEn;
    private String shortNameLang3;
    private String description;
    private String descriptionEn;
    private String descriptionLang3;
    private String contacts;
    private String contactsEn;
    private String contactsLang3;
    private String imageEnUrl;
    private String logoUrl;
    private String imageLang3Url;
    private String additionalInfoLang3;
    private String additionalInfo3Lang3;
    private String descHtmlLang3;
    private String contactInfo;
    private String contactInfoEn;
    private String contactInfoLang3;
    private String additionalInfo4;
    private String additionalInfo4En;
    private String imageUrl;
    private String additionalInfo6;
    private String additionalInfo6En;
    private String additionalInfo6Lang3;
    private String additionalInfo4Lang3;
    private String additionalInfo5Lang3;
    private String additionalInfo5En;
    private String additionalInfo2;
    private String additionalInfo2En;
    private String additionalInfo5;
    private String additionalInfo3;
    private String additionalInfo3En;
    private String additionalInfo2Lang3;
    private String additionalInfo;
    private String additionalInfoEn;
    private String lang1;

    private String address;
    private String city;
    private String website;
    private String chatExhibitor;
    private String descHtml;
    private String layoutExpo;
    private String layoutRegions;
    private String chatVisitor;
    private String descRu;
    /**
     * Written only through setTicketId. It feeds the ticket and vcard URLs and the names of the
     * ticket and vcard PDF files.
     */
    private String visitorCode;
    private String drivingDirections;
    private String rubricatorsText;
    private String videoUrl;
    private String referenceSchemeMpLang3;
    private String referenceSchemeMpRu;
    /**
     * JSON text that loadConfig parses. When it is empty at load time, loadConfig stores the
     * bundled default text here, so getMenuParams returns that text afterwards.
     */
    private String menuParams;
    private String referenceSchemeMpEn;
    private String lang3;
    private String lang2;
    private String languageParams;
    private String rubrProgram;
    private String exhibitorUrl;
    private String searchIndex;
    /**
     * Epoch milliseconds. getStartDate and getEndDate pass them to new Date(long).
     */
    private long dateStart;
    private long dateFinish;
    private long companyId;
    /**
     * Lazy caches built from dateStart and dateFinish on the first call of their getters. They are
     * never rebuilt, so later changes to the long fields do not reach them.
     */
    private Date startDate;
    private Date endDate;
    private int isNext;
    /**
     * A value above 0 makes hasTickets true. That choice also picks SUPPORT_EXHIBITORS instead of
     * SUPPORT_USER in getSupportContacts.
     */
    private int managerCompId;
    private int isVisitor;
    private int appLifeStatus;
    private boolean isInUpdate;
    /**
     * Cached result of loadConfig. Null until getConfig first runs, and reset to null by
     * setMenuParams.
     */
    private AppConfig config = null;


    /**
     * Only stores the two values. The config is not built here but on the first getConfig call, so
     * constructing needs no Context.
     */
    public ExpoConfig(String sourceName, long userId) {
        this.id = userId;
        this.sourceName = sourceName;
    }

    /**
     * Prefers getExternalFilesDir(null) when it exists and is writable, and otherwise returns
     * getExternalCacheDir(), which Android may return as null when external storage is
     * unavailable.
     */
    public File getStorageDir(Context context) {
        File storageDir = context.getExternalFilesDir(null);
        if (storageDir != null && storageDir.exists() && storageDir.canWrite()) return storageDir;
        return context.getExternalCacheDir();
    }

    public File getFileForUrl(Context context, String url) {
        String fileName = urlToFileName(url);
        if (fileName == null) return null;

        File storageDir = context.getExternalFilesDir(null);
        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite())
            storageDir = context.getExternalCacheDir();

        return new File(storageDir, fileName);
    }

    /**
     * Null or empty input returns null without parsing. A string that java.net.URL cannot parse,
     * such as one with no scheme, throws MalformedURLException, which is logged and turned into
     * null.
     */
    public String urlToFileName(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            URL jsonUrl = new URL(url);
            return jsonUrl.getFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does the same job as urlToFileName, applied to drivingDirections, so an empty or unparseable
     * directions URL gives null.
     */
    public String getMapFileName() {
        if (TextUtils.isEmpty(drivingDirections)) return null;
        try {
            URL jsonUrl = new URL(drivingDirections);
            return jsonUrl.getFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Combines getMapFileName with the same storage fallback as getStorageDir. Returns null only
     * when the directions URL gives no name; the file itself need not exist.
     */
    public File getImageFile(Context context) {
        String file = getMapFileName();
        if (file == null) return null;

        File storageDir = context.getExternalFilesDir(null);
        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite())
            storageDir = context.getExternalCacheDir();

        return new File(storageDir, file);
    }

    /**
     * Deletes the cached map file, if any.
     */
    public void deleteCachedFile(Context context) {
        // A null result (no directions URL) or an absent file makes this a no-op, and the boolean
        // returned by delete is ignored.
        File edgeFile = this.getImageFile(context);
        if (edgeFile != null && edgeFile.exists()) edgeFile.delete();
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo() {
        return contactInfo;
    }


    /**
     * Reads EXHIBITORS.HIDDEN_COMPANIES as an array whose entries are parsed with Long.valueOf on
     * their string form, so both 12 and "12" become 12L. A non-numeric entry ends the loop and the
     * set keeps only the ids read before it. A missing section or key gives an empty set.
     */
    public HashSet getHiddenCompanyIds(Context context) {
        HashSet res = new HashSet();
        AppConfig ac = getConfig(context);
        if (ac == null) return res;
        JSONObject config = ac.getJson();
        try {
            if (config.has("EXHIBITORS")) {
                JSONObject exhibitors = config.getJSONObject("EXHIBITORS");
                if (exhibitors.has("HIDDEN_COMPANIES") && !exhibitors.isNull("HIDDEN_COMPANIES")) {
                    JSONArray jsonArray = exhibitors.getJSONArray("HIDDEN_COMPANIES");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        res.add(Long.valueOf(jsonArray.getString(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Comma-separated rubricator ids from the VISITORS section, e.g. "1,2".
     */
    public ArrayList getRubricatorIds(Context context) {
        ArrayList ids = new ArrayList();
        AppConfig ac = getConfig(context);
        if (ac == null) return ids;
        JSONObject config = ac.getJson();
        String key = AppointmentType.VISITORS.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                String rubricatorIds = jo.getString("RUBRICATOR_IDS");
                // A value of "3, 5,7" yields [3, 5, 7] because each piece is trimmed. An empty
                // string splits to one empty piece, and Long.valueOf("") throws, so the list stays
                // empty. A bad piece stops parsing and keeps the earlier ids.
                String[] temp = rubricatorIds.split(",");
                for (String s : temp) {
                    Long rubId = Long.valueOf(s.trim());
                    ids.add(rubId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Returns EXHIBITORS.RUBRICATORS as raw text. A missing section returns null directly, and a
     * section without the key throws a JSONException that also ends in null.
     */
    public String getRubricators(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        String key = AppointmentType.EXHIBITORS.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                String rubricators = jo.getString("RUBRICATORS");
                return rubricators;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns SCHEME.WEB. Null when the config, the section or the key is missing.
     */
    public String getSchemeWebUrl(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        String key = AppointmentType.SCHEME.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                String webUrl = jo.getString("WEB");
                return webUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns EXPO_GALLERY.LINK. Null on a missing section or key.
     */
    public String getExpoGalleryLink(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        String key = AppointmentType.EXPO_GALLERY.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                String link = jo.getString("LINK");
                return link;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param routeNumber index of the "WEBLINK_n" section
     * @return the link for the current language, or null if the section is missing or incomplete
     */
    public String getRouteLink(Context appContext, int routeNumber) {
        AppConfig ac = getConfig(appContext);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        String key = "WEBLINK_" + routeNumber;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                // LINK_RU and LINK_EN are both required: getString throws on a missing key and the
                // whole call returns null. LINK_LANG3 is optional and is passed to
                // AppPrefs.localize as null when absent. For routeNumber 2 the section read is
                // "WEBLINK_2".
                String linkRu = jo.getString("LINK_RU");
                String linkEn = jo.getString("LINK_EN");
                String linkLang3 = null;
                if (jo.has("LINK_LANG3")) linkLang3 = jo.getString("LINK_LANG3");
                AppPrefs appPrefs = AppPrefs.getInstance(appContext);
                String link = appPrefs.localize(linkRu, linkEn, linkLang3);
                return link;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when any of the three language slots has text, including the third one.
     */
    public boolean hasContactInfo() {
        return !TextUtils.isEmpty(contactInfo) || !TextUtils.isEmpty(contactInfoEn) || !TextUtils.isEmpty(contactInfoLang3);
    }

    /**
     * Arguments are passed in RU, EN, third-language order. Here imageUrl, contactInfoEn and contactInfoLang3
     * fill those three slots.
     */
    public String localizeContactInfo(AppPrefs appPrefs) {
        // Slots used here are contactInfo for RU, contactInfoEn for EN and contactInfoLang3 for
        // the third language.
        return appPrefs.localize(contactInfo, contactInfoEn, contactInfoLang3);
    }

    public String getContactInfoEn() {
        return contactInfoEn;
    }

    public void setContactInfoEn(String contactInfoEn) {
        this.contactInfoEn = contactInfoEn;
    }

    public String getContactInfoLang3() {
        return contactInfoLang3;
    }

    public void setContactInfoLang3(String contactInfoLang3) {
        this.contactInfoLang3 = contactInfoLang3;
    }

    /**
     * Any exception from building the list is swallowed. The result is true only for a non-null
     * list with at least one entry.
     */
    public boolean hasSupportList(Context appContext) {
        try {
            ArrayList al = getSupportContacts(appContext);
            if (al != null && al.size() > 0) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public String getMenuParams() {
        return menuParams;
    }

    public void setMenuParams(String menuParams) {
        this.menuParams = menuParams;
        // Clearing the cache here is what makes new settings take effect: the next getConfig call
        // runs loadConfig on the new text. Without it every getter would keep serving the old
        // AppConfig.
        this.config = null;
    }

    // Returns the HIDE_SPEAKERS flag of the PROGRAMS section; true when it is not set.
    public boolean isSpeakersHidden(Context context) {
        String key = programKey(0);
        AppConfig appConfig = getConfig(context);
        // Every failure path (no AppConfig, null JSON, missing section or key, JSONException) ends
        // in true. Only a HIDE_SPEAKERS value other than "true" in any letter case gives false.
        if (appConfig == null) return true;
        JSONObject jarr = appConfig.getJson();
        if (jarr == null) return true;
        try {
            if (jarr.has(key)) {
                JSONObject jo = jarr.getJSONObject(key);
                if (jo.has("HIDE_SPEAKERS") && !jo.isNull("HIDE_SPEAKERS")) {
                    return jo.getString("HIDE_SPEAKERS").equalsIgnoreCase("true");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Reads VISITORS.MATCHMAKING_ENABLED without a has check. A missing key throws inside the try
     * and gives false. Only "true", ignoring case, enables it.
     */
    public Boolean isMatchmakingEnabled(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key = AppointmentType.VISITORS.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                String visibility = jo.getString("MATCHMAKING_ENABLED");
                if (visibility.equalsIgnoreCase("true")) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads EXHIBITORS.SHOW_MATCHMAKING. A missing, JSON-null or non-"true" value gives false.
     */
    public Boolean isExhibitorMatchmakingShown(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key = AppointmentType.EXHIBITORS.name();
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_MATCHMAKING") && !jo.isNull("SHOW_MATCHMAKING")) {
                    return jo.getString("SHOW_MATCHMAKING").equalsIgnoreCase("true");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads SUPPORT.CHAT_ENABLED. Anything but "true" in any letter case, including a missing
     * section, gives false.
     */
    public Boolean isChatEnabled(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SUPPORT")) {
                JSONObject jo = config.getJSONObject("SUPPORT");
                if (jo.has("CHAT_ENABLED") && !jo.isNull("CHAT_ENABLED")) {
                    String s = jo.getString("CHAT_ENABLED");
                    if (s.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns SUPPORT.CHAT_WSS as text, or null when the section or key is missing or JSON-null.
     */
    public String getChatWss(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SUPPORT")) {
                JSONObject jo = config.getJSONObject("SUPPORT");
                if (jo.has("CHAT_WSS") && !jo.isNull("CHAT_WSS")) {
                    String s = jo.getString("CHAT_WSS");
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns SUPPORT.CHAT_API as text, or null when the section or key is missing or JSON-null.
     */
    public String getChatApi(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SUPPORT")) {
                JSONObject jo = config.getJSONObject("SUPPORT");
                if (jo.has("CHAT_API") && !jo.isNull("CHAT_API")) {
                    String s = jo.getString("CHAT_API");
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns LOGIN.POLICY serialized back to JSON text. Null when LOGIN or POLICY is missing, or
     * when POLICY is not a JSON object, since getJSONObject then throws.
     */
    public String getPolicy(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("LOGIN")) {
                JSONObject jo = config.getJSONObject("LOGIN");
                if (!jo.has("POLICY")) return null;
                return jo.getJSONObject("POLICY").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public HashSet getHiddenAskIds(Context context, int day) {
        HashSet res = new HashSet();

        String key;
        // Day 0 reads "PROGRAMS" and any other day appends the number, so day 7 reads
        // "PROGRAMS_7". programKey would map 7 back to "PROGRAMS", so the two lookups differ for
        // days outside 0 to 5.
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;

        AppConfig ac = getConfig(context);
        if (ac == null) return res;
        JSONObject config = ac.getJson();

        try {
            if (config.has(key)) {
                JSONObject programs = config.getJSONObject(key);
                if (programs.has("HIDE_ASK_QUESTION") && !programs.isNull("HIDE_ASK_QUESTION")) {
                    JSONArray jsonArray = programs.getJSONArray("HIDE_ASK_QUESTION");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        res.add(Long.valueOf(jsonArray.getString(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Collects HIDE_RATE_SESSION ids of the day's program section, with the same key rule and
     * partial-result behaviour as getHiddenAskIds.
     */
    public HashSet getHiddenRateIds(Context context, int day) {
        HashSet res = new HashSet();

        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;

        AppConfig ac = getConfig(context);
        if (ac == null) return res;
        JSONObject config = ac.getJson();

        try {
            if (config.has(key)) {
                JSONObject programs = config.getJSONObject(key);
                if (programs.has("HIDE_RATE_SESSION") && !programs.isNull("HIDE_RATE_SESSION")) {
                    JSONArray jsonArray = programs.getJSONArray("HIDE_RATE_SESSION");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        res.add(Long.valueOf(jsonArray.getString(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * The organiser's stand that on-site registrations are counted as visits of: STAND_ID of the
     * REGISTRATION settings, 0 when unset.
     */
    public long getStandId(Context context) {
        AppConfig ac = getConfig(context);
        // The opt methods do not throw: a missing REGISTRATION section or a STAND_ID that cannot
        // be read as a number yields 0.
        if (ac == null || ac.getJson() == null) return 0;
        JSONObject jo = ac.getJson().optJSONObject(AppointmentType.REGISTRATION.name());
        return jo == null ? 0 : jo.optLong("STAND_ID", 0);
    }

    /**
     * Reads REGISTRATION.EMAIL_CHECK. The null JSON check is needed because only JSONException is
     * caught here, so a NullPointerException would escape.
     */
    public boolean isEmailCheckEnabled(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        if (config == null) return false;
        try {
            if (config.has(AppointmentType.REGISTRATION.name())) {
                JSONObject jo = config.getJSONObject(AppointmentType.REGISTRATION.name());
                if (jo.has("EMAIL_CHECK") && !jo.isNull("EMAIL_CHECK")) {
                    String s = jo.getString("EMAIL_CHECK");
                    return s.equalsIgnoreCase("true");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads SHOW_ON_MAP_BUTTON from the day's program section. Day 0 is "PROGRAMS" and day 2 is
     * "PROGRAMS_2". Missing or non-"true" values give false.
     */
    public Boolean isMapButtonShown(Context context, int day) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_ON_MAP_BUTTON") && !jo.isNull("SHOW_ON_MAP_BUTTON")) {
                    String visible = jo.getString("SHOW_ON_MAP_BUTTON");
                    if (visible.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads SHOW_ASK_QUESTION of the day's program section, with the same key rule and false
     * default as isMapButtonShown.
     */
    public Boolean isAskQuestionShown(Context context, int day) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_ASK_QUESTION") && !jo.isNull("SHOW_ASK_QUESTION")) {
                    String questionShown = jo.getString("SHOW_ASK_QUESTION");
                    if (questionShown.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads SHOW_RATING of the day's program section, with the same key rule and false default as
     * isMapButtonShown.
     */
    public Boolean isRatingShown(Context context, int day) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_RATING") && !jo.isNull("SHOW_RATING")) {
                    String ratingShown = jo.getString("SHOW_RATING");
                    if (ratingShown.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads SHOW_LABELS_BUTTON of the day's program section. False unless the value is "true" in
     * any letter case.
     */
    public boolean isLabelsButtonShown(Context context, int day) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_LABELS_BUTTON") && !jo.isNull("SHOW_LABELS_BUTTON")) {
                    String s = jo.getString("SHOW_LABELS_BUTTON");
                    if (s.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads layoutRegions as ";"-separated entries taken in groups of three. The first two give
     * the label and the note from the text after the first ":", and the third gives the text after
     * the first "=". "d:Mon;t:10;x=Opening" gives label "Mon", note "10" and text "Opening".
     */
    public ArrayList parseSchedule() {
        ArrayList res = new ArrayList();
        try {
            String[] items = this.layoutRegions.split(";");
            ArrayList list = new ArrayList(Arrays.asList(items));
            // Integer division drops an incomplete last group, so 7 entries make 2 holders. A null
            // layoutRegions or an entry missing its separator throws and is caught, and holders
            // added before that point are still returned.
            for (int i = 0; i < list.size() / 3; i++) {
                int base = i * 3;
                TextHolder textHolder = new TextHolder();
                // Only the piece between the first and second separator is kept, so an entry of
                // "t:10:30" gives "10".
                String date = ((String) list.get(base)).split(":")[1];
                String time = ((String) list.get(base + 1)).split(":")[1];
                String text = ((String) list.get(base + 2)).split("=")[1];
                textHolder.setLabel(date);
                textHolder.setNote(time);
                textHolder.setText(text);
                res.add(textHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String getLayoutRegions() {
        return layoutRegions;
    }

    public void setLayoutRegions(String layoutRegions) {
        this.layoutRegions = layoutRegions;
    }

    /**
     * Reads SHOW_LABELS of the day's program section. Any failure or a non-"true" value gives
     * false.
     */
    public boolean isLabelsShown(Context context, int day) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        String key;
        if (day == 0) key = "PROGRAMS"; else key = "PROGRAMS_" + day;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("SHOW_LABELS") && !jo.isNull("SHOW_LABELS")) {
                    String visibility = jo.getString("SHOW_LABELS");
                    if (visibility.equalsIgnoreCase("true")) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String localizeAdditionalInfo(AppPrefs appPrefs) {
        return appPrefs.localize(additionalInfo, additionalInfoEn, additionalInfoLang3);
    }

    /**
     * Only the RU and EN slots are checked, so a value present only in the third slot (additionalInfoLang3) is
     * not counted.
     */
    public boolean hasAdditionalInfo() {
        return !TextUtils.isEmpty(additionalInfo) || !TextUtils.isEmpty(additionalInfoEn);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfoEn() {
        return additionalInfoEn;
    }

    public void setAdditionalInfoEn(String additionalInfoEn) {
        this.additionalInfoEn = additionalInfoEn;
    }

    public String getLang1() {
        return lang1;
    }

    public void setLang1(String lang1) {
        this.lang1 = lang1;
    }

    /**
     * Checks only the RU and EN fields of the second block. The same two-slot rule holds for
     * hasAdditionalInfo3 through hasAdditionalInfo6.
     */
    public boolean hasAdditionalInfo2() {
        return !TextUtils.isEmpty(additionalInfo2) || !TextUtils.isEmpty(additionalInfo2En);
    }

    public String localizeAdditionalInfo2(AppPrefs appPrefs) {
        return appPrefs.localize(additionalInfo2, additionalInfo2En, additionalInfo2Lang3);
    }

    public String getAdditionalInfo2() {
        return additionalInfo2;
    }

    public void setAdditionalInfo2(String additionalInfo2) {
        this.additionalInfo2 = additionalInfo2;
    }

    public String getAdditionalInfo2En() {
        return additionalInfo2En;
    }

    public void setAdditionalInfo2En(String additionalInfo2En) {
        this.additionalInfo2En = additionalInfo2En;
    }

    public String getAdditionalInfo5() {
        return additionalInfo5;
    }

    public void setAdditionalInfo5(String additionalInfo5) {
        this.additionalInfo5 = additionalInfo5;
    }

    public String getReferenceSchemeMpRu() {
        return referenceSchemeMpRu;
    }

    public void setReferenceSchemeMpRu(String referenceSchemeMpRu) {
        this.referenceSchemeMpRu = referenceSchemeMpRu;
    }

    public String getDescRu() {
        return descRu;
    }

    public void setDescRu(String descRu) {
        this.descRu = descRu;
    }

    public boolean hasAdditionalInfo4() {
        return !TextUtils.isEmpty(additionalInfo4) || !TextUtils.isEmpty(additionalInfo4En);
    }

    public String localizeAdditionalInfo4(AppPrefs appPrefs) {
        return appPrefs.localize(additionalInfo4, additionalInfo4En, additionalInfo4Lang3);
    }

    public String getAdditionalInfo4() {
        return additionalInfo4;
    }

    public void setAdditionalInfo4(String additionalInfo4) {
        this.additionalInfo4 = additionalInfo4;
    }

    public String getAdditionalInfo4En() {
        return additionalInfo4En;
    }

    public void setAdditionalInfo4En(String additionalInfo4En) {
        this.additionalInfo4En = additionalInfo4En;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean hasAdditionalInfo6() {
        return !TextUtils.isEmpty(additionalInfo6) || !TextUtils.isEmpty(additionalInfo6En);
    }

    public String localizeAdditionalInfo6(AppPrefs ap) {
        return ap.localize(additionalInfo6, additionalInfo6En, additionalInfo6Lang3);
    }

    public String getAdditionalInfo6() {
        return additionalInfo6;
    }

    public void setAdditionalInfo6(String additionalInfo6) {
        this.additionalInfo6 = additionalInfo6;
    }

    public String getAdditionalInfo6En() {
        return additionalInfo6En;
    }

    public void setAdditionalInfo6En(String additionalInfo6En) {
        this.additionalInfo6En = additionalInfo6En;
    }

    public String getAdditionalInfo6Lang3() {
        return additionalInfo6Lang3;
    }

    public void setAdditionalInfo6Lang3(String additionalInfo6Lang3) {
        this.additionalInfo6Lang3 = additionalInfo6Lang3;
    }

    public boolean hasAdditionalInfo5() {
        return !TextUtils.isEmpty(additionalInfo5) || !TextUtils.isEmpty(additionalInfo5En);
    }

    public String localizeAdditionalInfo5(AppPrefs ap) {
        return ap.localize(additionalInfo5, additionalInfo5En, additionalInfo5Lang3);
    }

    public String getAdditionalInfo4Lang3() {
        return additionalInfo4Lang3;
    }

    public void setAdditionalInfo4Lang3(String additionalInfo4Lang3) {
        this.additionalInfo4Lang3 = additionalInfo4Lang3;
    }

    public String getAdditionalInfo5Lang3() {
        return additionalInfo5Lang3;
    }

    public void setAdditionalInfo5Lang3(String additionalInfo5Lang3) {
        this.additionalInfo5Lang3 = additionalInfo5Lang3;
    }

    public String getAdditionalInfo5En() {
        return additionalInfo5En;
    }

    public void setAdditionalInfo5En(String additionalInfo5En) {
        this.additionalInfo5En = additionalInfo5En;
    }

    public boolean hasAdditionalInfo3() {
        return !TextUtils.isEmpty(additionalInfo3) || !TextUtils.isEmpty(additionalInfo3En);
    }

    public String localizeAdditionalInfo3(AppPrefs appPrefs) {
        return appPrefs.localize(additionalInfo3, additionalInfo3En, additionalInfo3Lang3);
    }

    public String getAdditionalInfo3() {
        return additionalInfo3;
    }

    public void setAdditionalInfo3(String additionalInfo3) {
        this.additionalInfo3 = additionalInfo3;
    }

    public String getAdditionalInfo3En() {
        return additionalInfo3En;
    }

    public void setAdditionalInfo3En(String additionalInfo3En) {
        this.additionalInfo3En = additionalInfo3En;
    }

    public String getAdditionalInfo2Lang3() {
        return additionalInfo2Lang3;
    }

    public void setAdditionalInfo2Lang3(String additionalInfo2Lang3) {
        this.additionalInfo2Lang3 = additionalInfo2Lang3;
    }

    /**
     * Slots used here are descRu for RU, descHtml for EN and descHtmlLang3 for the third language.
     */
    public String localizeDescHtml(AppPrefs appPrefs) {
        return appPrefs.localize(descRu, descHtml, descHtmlLang3);
    }

    public String getAdditionalInfoLang3() {
        return additionalInfoLang3;
    }

    public void setAdditionalInfoLang3(String additionalInfoLang3) {
        this.additionalInfoLang3 = additionalInfoLang3;
    }

    public String getAdditionalInfo3Lang3() {
        return additionalInfo3Lang3;
    }

    public void setAdditionalInfo3Lang3(String additionalInfo3Lang3) {
        this.additionalInfo3Lang3 = additionalInfo3Lang3;
    }

    public String getDescHtmlLang3() {
        return descHtmlLang3;
    }

    public void setDescHtmlLang3(String descHtmlLang3) {
        this.descHtmlLang3 = descHtmlLang3;
    }

    /**
     * True when any of the three image fields has text.
     */
    public boolean hasImage() {
        return !TextUtils.isEmpty(imageEnUrl) || !TextUtils.isEmpty(logoUrl) || !TextUtils.isEmpty(imageLang3Url);
    }

    public String localizeImage(AppPrefs appPrefs) {
        // Slots used here are imageEnUrl for RU, logoUrl for EN and imageLang3Url for the third
        // language.
        return appPrefs.localize(imageEnUrl, logoUrl, imageLang3Url);
    }

    public String getImageEnUrl() {
        return imageEnUrl;
    }

    public void setImageEnUrl(String imageEnUrl) {
        this.imageEnUrl = imageEnUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getImageLang3Url() {
        return imageLang3Url;
    }

    public void setImageLang3Url(String imageLang3Url) {
        this.imageLang3Url = imageLang3Url;
    }

    public String getDescHtml() {
        return descHtml;
    }

    public void setDescHtml(String descHtml) {
        this.descHtml = descHtml;
    }

    public boolean isInUpdate() {
        return isInUpdate;
    }

    public void setInUpdate(boolean test) {
        isInUpdate = test;
    }


    public long getId() {
        return id;
    }

    public String getLanguageParams() {
        return languageParams;
    }

    public void setLanguageParams(String languageParams) {
        this.languageParams = languageParams;
    }

    public long getDateFinish() {
        return dateFinish;
    }

    public void setDateFinish(long dateFinish) {
        this.dateFinish = dateFinish;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Builds the lower-case search index from the text fields.
     */
    public void buildSearchIndex() {
        // The index reflects the fields only at the time of this call, so it must be rebuilt after
        // setters change them. The parts are joined without separators and the result is
        // lower-cased, so a search query must be lower-cased too.
        this.searchIndex = (name + nameEn + nameLang3 + shortName + shortNameEn + shortNameLang3 + description + descriptionEn + descriptionLang3 + contacts + contactsEn + contactsLang3 + address + city + website).toLowerCase();
    }

    public String getSearchIndex() {
        return this.searchIndex;
    }

    public String getReferenceSchemeMpLang3() {
        return referenceSchemeMpLang3;
    }

    public void setReferenceSchemeMpLang3(String referenceSchemeMpLang3) {
        this.referenceSchemeMpLang3 = referenceSchemeMpLang3;
    }


    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * isVisitor 1 means the first page is opened on start.
     */
    public boolean isFirstPage() {
        return this.isVisitor == 1;
    }


    /**
     * Returns SCHEME.ROUTES, the URL that getRoutesFile turns into a local path. Null when the
     * section or key is absent.
     */
    public String getRoutesPath(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SCHEME")) {
                JSONObject jo = config.getJSONObject("SCHEME");
                if (jo.has("ROUTES")) {
                    String routeFile = jo.getString("ROUTES");
                    return routeFile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults of border 10 and pointer 64 stay in place unless getSchemeBorders reads numbers
     * from SCHEME.
     */
    public static class Scheme {
        public int border;
        public int pointer;

        public Scheme() {
            this.border = 10;
            this.pointer = 64;
        }
    }

    /**
     * Each field stays null unless getSelfRegistration finds the matching key in
     * SELF_REGISTRATION.
     */
    public static class SelfRegistration {
        public Long id;
        public String linkRu;
        public String linkEn;
        public String linkLang3;
        public String msgRu;
        public String msgEn;
        public String msgLang3;

        public SelfRegistration() {
        }
    }

    /**
     * Hands the SUPPORT_PHONE object to PhoneInfo.fromJson. Returns null when the section is
     * missing or that call throws.
     */
    public PhoneInfo getSupportPhone(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SUPPORT_PHONE")) {
                JSONObject jo = config.getJSONObject("SUPPORT_PHONE");
                PhoneInfo phoneInfo = PhoneInfo.fromJson(jo);
                return phoneInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads LOGIN.FREEK_ENABLED without a has check, so a missing key throws and gives false.
     */
    public Boolean isFreekEnabled(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return false;
        JSONObject config = ac.getJson();
        try {
            if (config.has("LOGIN")) {
                JSONObject jo = config.getJSONObject("LOGIN");
                String s = jo.getString("FREEK_ENABLED");
                if (s.equalsIgnoreCase("true")) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public long getIsNext() {
        return isNext;
    }

    public void setIsNext(int isNext) {
        this.isNext = isNext;
    }

    public boolean hasDescription() {
        return (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(descriptionEn) || !TextUtils.isEmpty(descriptionLang3));
    }

    public String localizeDescription(AppPrefs appPrefs) {
        return appPrefs.localize(description, descriptionEn, descriptionLang3);
    }

    /**
     * A negative managerCompId makes both hasTickets and hasNoTickets false.
     */
    public boolean hasTickets() {
        return managerCompId > 0;
    }

    public boolean hasNoTickets() {
        return managerCompId == 0;
    }

    public String localizeContacts(AppPrefs appPrefs) {
        return appPrefs.localize(contacts, contactsEn, contactsLang3);
    }

    public String localizeShortName(AppPrefs appPrefs) {
        return appPrefs.localize(shortName, shortNameEn, shortNameLang3);
    }

    public String localizeName(AppPrefs appPrefs) {
        return appPrefs.localize(name, nameEn, nameLang3);
    }

    public String getReferenceSchemeMpEn() {
        return referenceSchemeMpEn;
    }

    public void setReferenceSchemeMpEn(String referenceSchemeMpEn) {
        this.referenceSchemeMpEn = referenceSchemeMpEn;
    }

    public String getContactsLang3() {
        return contactsLang3;
    }

    public void setContactsLang3(String contactsLang3) {
        this.contactsLang3 = contactsLang3;
    }

    public String getLang3() {
        return lang3;
    }

    public void setLang3(String lang3) {
        this.lang3 = lang3;
    }

    public String getTicketUrl() {
        if (TextUtils.isEmpty(visitorCode)) return null;
        // The check code is four characters of the hash: substring(1, 5) takes indices 1 to 4, so
        // a hash "abcdef" gives "bcde". Visitor code "A1" and id 7 then give baseUrl +
        // "ticket/A1-7-bcde". The hash must be at least five characters long.
        String hash = Logger.hash(visitorCode + "sync");
        String code = hash.substring(1, 5);
        String res = AppPrefs.getInstance(AppPrefs.getAppContext()).getBaseUrl() + "ticket/" + visitorCode + "-" + id + "-" + code;
        return res;
    }

    public String getVcardUrl() {
        // Builds the same visitor-code, id and check-code tail as getTicketUrl under "vcard/"
        // instead of "ticket/". Null when no visitor code is set.
        if (TextUtils.isEmpty(visitorCode)) return null;
        String hash = Logger.hash(visitorCode + "sync");
        String code = hash.substring(1, 5);
        String res = AppPrefs.getInstance(AppPrefs.getAppContext()).getBaseUrl() + "vcard/" + visitorCode + "-" + id + "-" + code;
        return res;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    // 1 - open the first page after start
    public int getIsVisitor() {
        return this.isVisitor;
    }

    public void setIsVisitor(int isVisitor) {
        this.isVisitor = isVisitor;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Builds the AppConfig and stores it in config. Every top-level key that is a known
     * AppointmentType and holds an object loads into that type's prefilled ConfigItem. LANG,
     * BOTTOMMENU and the SECTION keys build the language list and the menus. Any exception in that
     * parsing switches on a fixed default set of menus. The parsed JSON object is kept in the
     * AppConfig for the section getters.
     */
    private void loadConfig(Context appContext) {

        HashMap<AppointmentType, ConfigItem> configMap = new HashMap<>();
        ArrayList<Language> languages = new ArrayList<>();
        JSONObject config = null;
        ArrayList<MenuItem2> bottomMenuItems = new ArrayList<>();
        ArrayList<MenuSection> mainMenuSections = new ArrayList<>();

        for (AppointmentType at : AppointmentType.values()) {
            // Every type gets a ConfigItem with its title resource up front, so the map has an
            // entry for every AppointmentType even when the JSON mentions none of them.
            configMap.put(at, new ConfigItem(at.getTitleRes()));
        }
        AvatarStore as = new AvatarStore(appContext);
        as.load();
        AppSession appSession = AppSession.getInstance();
        // The value from isDemoMode is passed on as isSignedIn; when it is true, buildMenuItems
        // leaves out the ticket, profile, contacts and similar entries.
        boolean isSignedIn = appSession.isDemoMode(this);

        boolean sectionValid = true;
        // Without a downloaded config, fall back to the bundled raw resource.
        if (TextUtils.isEmpty(menuParams)) {
            try {
                InputStream is = appContext.getResources().openRawResource(R.raw.default_menu_config);
                InputStreamReader is2 = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(is2);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                is.close();
                // The bundled text is written back into menuParams. The empty check after parsing
                // therefore sees text and does not add the defaults for that reason alone. If
                // reading fails, menuParams stays empty and parsing below throws.
                menuParams = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // An empty or invalid string throws here, leaving config null, so the AppConfig is
            // created with a null JSON object and the section getters fall back to their defaults.
            config = new JSONObject(menuParams);
            Iterator iterator = config.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Only object values under names that AppointmentType.isKnown accepts are loaded;
                // scalar or unknown keys are skipped. The null check covers a type missing from
                // the map.
                if (config.get(key) instanceof JSONObject && AppointmentType.isKnown(key)) {
                    ConfigItem configItem = configMap.get(AppointmentType.valueOf(key));
                    if (configItem != null) {
                        configItem.load(config.getJSONObject(key));
                    }
                }
            }
            if (config.has("LANG") && !config.isNull("LANG")) {
                String langKeys = config.getString("LANG");
                String[] langs = langKeys.split(",");
                for (String lang : langs) {
                    // LANG such as "ru,en" becomes RU and EN. A name that is not a Language
                    // constant throws, stops all later parsing and marks the sections invalid, and
                    // the languages read before it are kept.
                    Language l = Language.valueOf(lang.toUpperCase());
                    languages.add(l);
                }
            }
            // Bottom menu
            if (config.has("BOTTOMMENU") && config.get("BOTTOMMENU") instanceof JSONObject) {
                JSONObject bottomMenu = config.getJSONObject("BOTTOMMENU");
                // ORDER names are upper-cased and unknown ones are skipped, so "scan,menu" gives
                // the SCAN and MENU items in that order. An item whose type has no section of its
                // own keeps AUTO visibility, a null EN visibility and width 12.
                if (bottomMenu.has("ORDER") && !bottomMenu.isNull("ORDER")) {
                    String order = bottomMenu.getString("ORDER");
                    String[] orders = order.split(",");
                    for (String s : orders) {
                        String itemName = s.toUpperCase();
                        if (AppointmentType.isKnown(itemName)) {
                            AppointmentType at = AppointmentType.valueOf(itemName);
                            MenuVisibility visible = MenuVisibility.AUTO;
                            ConfigItem item = new ConfigItem(at.getTitleRes());
                            String icon = null;
                            int col = 12;
                            String bg = null;
                            MenuVisibility visible2 = null;
                            if (config.has(at.name()) && !config.isNull(at.name())) {
                                JSONObject jo = config.getJSONObject(at.name());
                                if (jo.has("VISIBLE") && !jo.isNull("VISIBLE")) {
                                    // Here, unlike in buildMenuItems, VISIBLE is not upper-cased,
                                    // so it must match a MenuVisibility constant exactly or
                                    // valueOf throws and the whole parse falls back to the
                                    // defaults.
                                    visible = MenuVisibility.valueOf(jo.getString("VISIBLE"));
                                }
                                if (jo.has("VISIBLE_EN") && !jo.isNull("VISIBLE_EN")) {
                                    visible2 = MenuVisibility.valueOf(jo.getString("VISIBLE_EN"));
                                }
                                if (jo.has("ICON") && !jo.isNull("ICON")) {
                                    icon = jo.getString("ICON");
                                }
                                if (jo.has("COL") && !jo.isNull("COL")) {
                                    col = jo.getInt("COL");
                                }
                                if (jo.has("BG") && !jo.isNull("BG")) {
                                    bg = jo.getString("BG");
                                }
                                item.load(jo);
                            }
                            MenuItem2 menuItem2 = new MenuItem2(at, item, visible, visible2, icon, col, bg);
                            bottomMenuItems.add(menuItem2);
                        }
                    }
                }
            }
            // Main menu sections
            MenuSection.SectionId sID = MenuSection.SectionId.SECTION1;
            // SECTION1 is always present in the result. If it is missing or disabled it is
            // replaced by a default event section. When it is enabled but has no ORDER items, it
            // gets the built main menu.
            MenuSection sectionPublic = parseSection(config, sID);
            if (sectionPublic != null && sectionPublic.isEnabled()) {
                if (sectionPublic.isEmpty()) sectionPublic.setItems(buildMainMenu(isSignedIn, config));
                mainMenuSections.add(sectionPublic);
            } else {
                MenuSection mSect = new MenuSection(
                        sID,
                        new ConfigItem(R.string.main_menu_section_event),
                        MenuVisibility.AUTO,
                        buildMainMenu(isSignedIn, config),
                        MenuSection.Layout.LIST);
                mainMenuSections.add(mSect);
            }
            // SECTION2 to SECTION6 are optional and are added only when present and enabled, each
            // with just the items from its own ORDER.
            MenuSection sect2 = parseSection(config, MenuSection.SectionId.SECTION2);
            if (sect2 != null && sect2.isEnabled()) {
                mainMenuSections.add(sect2);
            }
            MenuSection sect3 = parseSection(config, MenuSection.SectionId.SECTION3);
            if (sect3 != null && sect3.isEnabled()) {
                mainMenuSections.add(sect3);
            }
            MenuSection sect4 = parseSection(config, MenuSection.SectionId.SECTION4);
            if (sect4 != null && sect4.isEnabled()) {
                mainMenuSections.add(sect4);
            }
            MenuSection sect5 = parseSection(config, MenuSection.SectionId.SECTION5);
            if (sect5 != null && sect5.isEnabled()) {
                mainMenuSections.add(sect5);
            }
            MenuSection sect6 = parseSection(config, MenuSection.SectionId.SECTION6);
            if (sect6 != null && sect6.isEnabled()) {
                mainMenuSections.add(sect6);
            }
            MenuSection.SectionId sID7 = MenuSection.SectionId.SECTION_SETTINGS;
            MenuSection sectionSettings = parseSection(config, sID7);
            // For the settings section, present but disabled means left out, absent means a
            // default settings section, and present and enabled with no items means the built
            // settings menu.
            if (sectionSettings != null) {
                if (sectionSettings.isEnabled()) {
                    if (sectionSettings.isEmpty()) sectionSettings.setItems(buildSettingsMenu(isSignedIn, config));
                    mainMenuSections.add(sectionSettings);
                }
            } else {
                MenuSection mSect = new MenuSection(
                        sID7,
                        new ConfigItem(R.string.main_menu_section_settings),
                        MenuVisibility.AUTO,
                        buildSettingsMenu(isSignedIn, config),
                        MenuSection.Layout.LIST);
                mainMenuSections.add(mSect);
            }
            MenuSection.SectionId sID8 = MenuSection.SectionId.SECTION_OTHER;
            MenuSection sectionOther = parseSection(config, sID8);
            // When the other section is present it is added in every case; when absent, a default
            // help section takes its place. The sections list always ends with SECTION1, any of
            // SECTION2 to SECTION6, then settings if kept, then other.
            if (sectionOther != null) {
                // the "other" section is added whether or not it is enabled
                sectionOther.isEnabled();
                if (sectionOther.isEmpty()) sectionOther.setItems(buildOtherMenu(isSignedIn, config));
                mainMenuSections.add(sectionOther);
            } else {
                MenuSection mSect = new MenuSection(
                        sID8,
                        new ConfigItem(R.string.main_menu_section_help),
                        MenuVisibility.AUTO,
                        buildOtherMenu(isSignedIn, config),
                        MenuSection.Layout.LIST);
                mainMenuSections.add(mSect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Lists are not cleared on failure: items and sections added before the exception
            // stay, and the defaults below are added after them.
            sectionValid = false;
        }
        // Defaults when there is no config or it could not be parsed
        if (TextUtils.isEmpty(menuParams) || !sectionValid) {
            MenuItem2 mi = new MenuItem2(
                    AppointmentType.CONTACTS,
                    new ConfigItem(AppointmentType.CONTACTS.getTitleRes()),
                    MenuVisibility.TRUE, MenuVisibility.TRUE,
                    null,
                    12,
                    null);
            bottomMenuItems.add(mi);
            mi = new MenuItem2(
                    AppointmentType.EXHIBITORS,
                    new ConfigItem(AppointmentType.EXHIBITORS.getTitleRes()),
                    MenuVisibility.TRUE, MenuVisibility.TRUE,
                    null,
                    12,
                    null);
            bottomMenuItems.add(mi);
            mi = new MenuItem2(
                    AppointmentType.SCAN,
                    new ConfigItem(AppointmentType.SCAN.getTitleRes()),
                    MenuVisibility.TRUE, MenuVisibility.TRUE,
                    null,
                    12,
                    null);
            bottomMenuItems.add(mi);
            mi = new MenuItem2(
                    AppointmentType.FAVORITES,
                    new ConfigItem(AppointmentType.FAVORITES.getTitleRes()),
                    MenuVisibility.TRUE, MenuVisibility.TRUE,
                    null,
                    12,
                    null);
            bottomMenuItems.add(mi);
            mi = new MenuItem2(
                    AppointmentType.MENU,
                    new ConfigItem(AppointmentType.MENU.getTitleRes()),
                    MenuVisibility.TRUE, MenuVisibility.TRUE,
                    null,
                    12,
                    null);
            bottomMenuItems.add(mi);
            MenuSection mSect = new MenuSection(
                    MenuSection.SectionId.SECTION1,
                    new ConfigItem(R.string.main_menu_section_event),
                    MenuVisibility.AUTO,
                    buildMainMenu(isSignedIn, null),
                    MenuSection.Layout.LIST);
            mainMenuSections.add(mSect);
            mSect = new MenuSection(
                    MenuSection.SectionId.SECTION_SETTINGS,
                    new ConfigItem(R.string.main_menu_section_settings),
                    MenuVisibility.AUTO,
                    buildSettingsMenu(isSignedIn, null),
                    MenuSection.Layout.LIST);
            mainMenuSections.add(mSect);
            mSect = new MenuSection(
                    MenuSection.SectionId.SECTION_OTHER,
                    new ConfigItem(R.string.main_menu_section_help),
                    MenuVisibility.AUTO,
                    buildOtherMenu(isSignedIn, null),
                    MenuSection.Layout.LIST);
            mainMenuSections.add(mSect);
        }


        // Applies when LANG is absent, JSON-null, or fails on its first name: the list then
        // becomes RU, EN, ZH, DE and FR.
        if (languages.size() == 0) {
            languages.add(Language.RU);
            languages.add(Language.EN);
            languages.add(Language.ZH);
            languages.add(Language.DE);
            languages.add(Language.FR);
        }
        this.config = new AppConfig(config, languages, mainMenuSections, bottomMenuItems, new ArrayList<>(), configMap);
    }

    /**
     * Reads the first two numbers of DIRECTIONS.COORDINATES and narrows them from double to float.
     * Fewer than two entries or a non-number throws and gives null. Extra entries are ignored.
     */
    public Float[] getDirectionsCoordinates(Context context) {
        AppConfig ac = getConfig(context);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has("DIRECTIONS")) {
                JSONObject directions = config.getJSONObject("DIRECTIONS");
                JSONArray jsonArray = directions.getJSONArray("COORDINATES");
                Float[] res = new Float[2];
                res[0] = Double.valueOf(jsonArray.getDouble(0)).floatValue();
                res[1] = Double.valueOf(jsonArray.getDouble(1)).floatValue();
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the top-level BADGE_TEMPLATE value as text, or null when it is missing.
     */
    public String getBadgeTemplate(Context context) {
        String res = null;
        AppConfig ac = getConfig(context);
        if (ac == null) return res;
        JSONObject config = ac.getJson();
        try {
            if (config.has("BADGE_TEMPLATE")) {
                res = config.getString("BADGE_TEMPLATE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public String getLang2() {
        return lang2;
    }

    public void setLang2(String lang2) {
        this.lang2 = lang2;
    }

    public int getManagerCompId() {
        return managerCompId;
    }

    public void setManagerCompId(int managerCompId) {
        this.managerCompId = managerCompId;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVisitorCode() {
        return this.visitorCode;
    }

    // Only the first id of a comma-separated list is kept; empty values are ignored.
    public void setTicketId(String ticketId) {
        // "A7,B9" keeps "A7". A null or empty ticketId leaves the previous visitor code in place.
        if (!TextUtils.isEmpty(ticketId)) {
            if (ticketId.contains(",")) {
                String[] temp = ticketId.split(",");
                this.visitorCode = temp[0];
            } else {
                this.visitorCode = ticketId;
            }
        }
    }

    public String getDrivingDirections() {
        return drivingDirections;
    }

    public void setDrivingDirections(String drivingDirections) {
        this.drivingDirections = drivingDirections;
    }

    public String getContactsEn() {
        return contactsEn;
    }

    public void setContactsEn(String contactsEn) {
        this.contactsEn = contactsEn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLayoutExpo() {
        return layoutExpo;
    }

    public void setLayoutExpo(String layoutExpo) {
        this.layoutExpo = layoutExpo;
    }

    public Date getEndDate() {
        // Caches on first call like getStartDate, so a later setDateFinish does not change the
        // returned Date.
        if (endDate == null) {
            endDate = new Date(dateFinish);
        }
        return endDate;
    }

    /**
     * Cached like getEndDate. setDateStart after the first call has no effect on the returned
     * Date.
     */
    public Date getStartDate() {
        if (startDate == null) {
            startDate = new Date(dateStart);
        }
        return startDate;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getShortNameLang3() {
        return shortNameLang3;
    }

    public void setShortNameLang3(String shortNameLang3) {
        this.shortNameLang3 = shortNameLang3;
    }

    public File getVcardFile(Context appContext) {
        // The name is the visitor code plus "_vcard.pdf". The storage directory follows the same
        // fallback as getStorageDir.
        String fileName = visitorCode + "_vcard.pdf";
        if (TextUtils.isEmpty(fileName)) return null;
        File storageDir = appContext.getExternalFilesDir(null);

        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite()) {
            storageDir = appContext.getExternalCacheDir();
        }
        File res = new File(storageDir, fileName);
        return res;
    }

    /**
     * Starts from the start date's day at 00:00:00 in the default time zone and adds one day while
     * the point is before the end. A start on day 1 at 14:00 and an end on day 3 at 18:00 give the
     * midnights of days 1, 2 and 3. An end at or before that first midnight gives an empty list.
     */
    public ArrayList getEventDays() {
        ArrayList days = new ArrayList();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(this.getStartDate());
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        while (startCal.getTime().before(this.getEndDate())) {
            Date day = startCal.getTime();
            days.add(day);
            startCal.add(Calendar.DATE, 1);
        }
        return days;
    }

    public File getTicketPdfFile(Context appContext) {
        // The name is the visitor code plus ".pdf", under the same directory fallback as
        // getStorageDir.
        String fileName = visitorCode + ".pdf";
        if (TextUtils.isEmpty(fileName)) return null;
        File storageDir = appContext.getExternalFilesDir(null);
        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite())
            storageDir = appContext.getExternalCacheDir();
        File res = new File(storageDir, fileName);
        return res;
    }

    // Reads the cached routes file; returns "" on any error.
    public String readCachedText(Context appContext) {
        try {
            // getRoutesFile may trigger loadConfig and may return null. A null file throws inside
            // the try and ends in "". Each line read gets "\n" appended, so non-empty output ends
            // with a newline.
            FileInputStream fis = new FileInputStream(getRoutesFile(appContext));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            fis.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The delete helpers share one rule: resolve the path, then delete only when it is non-null
     * and exists. The delete result is not checked.
     */
    public void deleteVcard(Context appContext) {
        File edgeFile = getVcardFile(appContext);
        if (edgeFile != null && edgeFile.exists()) edgeFile.delete();
    }

    public void deletePdf(Context appContext) {
        File edgeFile = getPdfFile(appContext);
        if (edgeFile != null && edgeFile.exists()) edgeFile.delete();
    }

    public void deleteTicketPdf(Context appContext) {
        File edgeFile = getTicketPdfFile(appContext);
        if (edgeFile != null && edgeFile.exists()) edgeFile.delete();
    }

    public void deleteRoutesFile(Context appContext) {
        File edgeFile = getRoutesFile(appContext);
        if (edgeFile != null && edgeFile.exists()) edgeFile.delete();
    }

    public int getAppLifeStatus() {
        return appLifeStatus;
    }

    public void setAppLifeStatus(int appLifeStatus) {
        this.appLifeStatus = appLifeStatus;
    }

    /**
     * Exhibitors (managerCompId > 0) read SUPPORT_EXHIBITORS and everyone else reads SUPPORT_USER.
     * The result is null when the section is absent.
     */
    public ArrayList getSupportContacts(Context appContext) {
        getChatVisitor();
        String name = null;
        if (hasTickets()) {
            name = "SUPPORT_EXHIBITORS";
        } else {
            name = "SUPPORT_USER";
        }
        AppConfig ac = getConfig(appContext);
        if (ac == null) return null;
        JSONObject config = ac.getJson();
        try {
            if (config.has(name)) {
                JSONObject jo = config.getJSONObject(name);
                // Entries are parsed by ImageItem.parseList from the chosen support section. An
                // error from it is logged and gives null.
                ArrayList candidates = ImageItem.parseList(jo);
                return candidates;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the layoutExpo URL to a path through getStorageDir. Null when the URL is empty or
     * cannot be parsed.
     */
    public File getPdfFile(Context appContext) {
        if (this.getPdfFileName() == null) return null;
        File storageDir = getStorageDir(appContext);
        return new File(storageDir, this.getPdfFileName());
    }

    /**
     * Same URL-to-path rule as urlToFileName, applied to layoutExpo.
     */
    public String getPdfFileName() {
        if (TextUtils.isEmpty(layoutExpo)) return null;
        try {
            URL jsonUrl = new URL(layoutExpo);
            return jsonUrl.getFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getRoutesFile(Context appContext) {
        // The path comes from SCHEME.ROUTES through urlToFileName, so it needs the config and may
        // build it. Null when no routes URL is set.
        String fileName = urlToFileName(this.getRoutesPath(appContext));
        if (TextUtils.isEmpty(fileName)) return null;
        File storageDir = appContext.getExternalFilesDir(null);

        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite()) {
            storageDir = appContext.getExternalCacheDir();
        }
        File res = new File(storageDir, fileName);
        return res;
    }

    public String getChatExhibitor() {
        return chatExhibitor;
    }

    public void setChatExhibitor(String chatExhibitor) {
        this.chatExhibitor = chatExhibitor;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortNameEn() {
        return shortNameEn;
    }

    public void setShortNameEn(String shortNameEn) {
        this.shortNameEn = shortNameEn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescriptionLang3() {
        return descriptionLang3;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        this.descriptionLang3 = descriptionLang3;
    }

    public String getRubricatorsText() {
        return rubricatorsText;
    }

    public void setRubricatorsText(String rubricatorsText) {
        this.rubricatorsText = rubricatorsText;
    }

    public String getRubrProgram() {
        return rubrProgram;
    }

    public void setRubrProgram(String rubrProgram) {
        this.rubrProgram = rubrProgram;
    }

    private String dopLink;
    private String rubrNovelty;

    /** Link taken from the href of dop_link. */
    public String getDopLink() {
        return dopLink;
    }

    public void setDopLink(String dopLink) {
        this.dopLink = dopLink;
    }

    /** rubr_novelty: comma-separated rubricator ids of the novelties. */
    public String getRubrNovelty() {
        return rubrNovelty;
    }

    public void setRubrNovelty(String rubrNovelty) {
        this.rubrNovelty = rubrNovelty;
    }

    public String getExhibitorUrl() {
        return exhibitorUrl;
    }

    public void setExhibitorUrl(String exhibitorUrl) {
        this.exhibitorUrl = exhibitorUrl;
    }

    public String getChatVisitor() {
        return chatVisitor;
    }

    public void setChatVisitor(String chatVisitor) {
        this.chatVisitor = chatVisitor;
    }


    /**
     * Lists the default main-menu types in display order and leaves overrides and filtering to
     * buildMenuItems. With isSignedIn true, PROFILE, TICKET, VISITORS, CONTACTS and FAVORITES drop
     * out of this list.
     */
    public ArrayList buildMainMenu(boolean isSignedIn, JSONObject config) {
        ArrayList menuTypes = new ArrayList();
        menuTypes.add(AppointmentType.PROFILE);
        menuTypes.add(AppointmentType.PAGEEXPO);
        menuTypes.add(AppointmentType.TICKET);
        menuTypes.add(AppointmentType.SCHEME);
        menuTypes.add(AppointmentType.DIRECTIONS);
        menuTypes.add(AppointmentType.VISITORS);
        menuTypes.add(AppointmentType.CONTACTS);
        menuTypes.add(AppointmentType.EXHIBITORS);
        menuTypes.add(AppointmentType.FAVORITES);
        menuTypes.add(AppointmentType.PROGRAMS);
        menuTypes.add(AppointmentType.BROADCASTS);
        menuTypes.add(AppointmentType.CHATMSG);
        menuTypes.add(AppointmentType.EVENTS);
        menuTypes.add(AppointmentType.PAGECONTACTS);
        menuTypes.add(AppointmentType.NEWS);
        menuTypes.add(AppointmentType.EXPO_GALLERY);
        menuTypes.add(AppointmentType.SURVEYS);
        menuTypes.add(AppointmentType.CHANGELANG);
        menuTypes.add(AppointmentType.EXIT);
        ArrayList items = buildMenuItems(isSignedIn, menuTypes, config);
        return items;
    }

    // Builds menu items for the given types, overriding defaults with values from the config when present.
    public ArrayList buildMenuItems(boolean isSignedIn, ArrayList menuTypes, JSONObject config) {
        ArrayList items = new ArrayList();
        Iterator iterator1 = menuTypes.iterator();
        while (iterator1.hasNext()) {
            AppointmentType appointmentType = (AppointmentType) iterator1.next();
            // Each type starts with its default visibility for both languages, no icon or
            // background, and width 12. A JSON section named after the type then overrides
            // whichever of VISIBLE, VISIBLE_EN, ICON, COL and BG it sets. VISIBLE values are
            // upper-cased, so "true" matches like "TRUE" would.
            ConfigItem configItem = new ConfigItem(appointmentType.getTitleRes());
            MenuVisibility visible = appointmentType.getDefaultVisibility();
            MenuVisibility visibileEn = appointmentType.getDefaultVisibility();
            String icon = null;
            int col = 12;
            String bg = null;
            try {
                if (config != null && config.has(appointmentType.name()) && !config.isNull(appointmentType.name())) {
                    JSONObject jo = config.getJSONObject(appointmentType.name());
                    configItem.load(jo);
                    if (jo.has("VISIBLE") && !jo.isNull("VISIBLE")) {
                        visible = MenuVisibility.valueOf(jo.getString("VISIBLE").toUpperCase());
                    }
                    if (jo.has("VISIBLE_EN") && !jo.isNull("VISIBLE_EN")) {
                        visibileEn = MenuVisibility.valueOf(jo.getString("VISIBLE_EN").toUpperCase());
                    }
                    if (jo.has("ICON") && !jo.isNull("ICON")) {
                        icon = jo.getString("ICON");
                    }
                    if (jo.has("COL") && !jo.isNull("COL")) {
                        col = jo.getInt("COL");
                    }
                    if (jo.has("BG") && !jo.isNull("BG")) {
                        bg = jo.getString("BG");
                    }
                }
                // The continue inside the switch skips to the next type of the outer loop, so
                // these seven types never reach the list when isSignedIn is true.
                if (isSignedIn) {
                    switch (appointmentType) {
                        case ACTIVATION:
                        case TICKET:
                        case TICKETEXT:
                        case VISITORS:
                        case FAVORITES:
                        case CONTACTS:
                        case PROFILE:
                            continue;
                        default:
                            break;
                    }
                }
                MenuItem2 mi = new MenuItem2(appointmentType, configItem, visible, visibileEn, icon, col, bg);
                items.add(mi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }


    /**
     * With isSignedIn true, ACTIVATION and PROFILE are filtered out, leaving CHANGELANG and
     * RELOAD.
     */
    public ArrayList buildSettingsMenu(boolean isSignedIn, JSONObject config) {
        ArrayList menuTypes = new ArrayList();
        menuTypes.add(AppointmentType.CHANGELANG);
        menuTypes.add(AppointmentType.ACTIVATION);
        menuTypes.add(AppointmentType.PROFILE);
        menuTypes.add(AppointmentType.RELOAD);
        ArrayList items = buildMenuItems(isSignedIn, menuTypes, config);
        return items;
    }

    /**
     * None of these four types is in the isSignedIn skip list, so both states give the same items.
     */
    public ArrayList buildOtherMenu(boolean isSignedIn, JSONObject config) {
        ArrayList menuTypes = new ArrayList();
        menuTypes.add(AppointmentType.FAQ);
        menuTypes.add(AppointmentType.EDUCATION);
        menuTypes.add(AppointmentType.SUPPORT);
        menuTypes.add(AppointmentType.EXIT);
        ArrayList items = buildMenuItems(isSignedIn, menuTypes, config);
        return items;
    }

    /**
     * Returns null when config is null, the section key is missing or JSON-null, or any parse step
     * throws (for example a LAYOUT name that is not a constant). Callers treat null as "use the
     * default". A section with no ORDER comes back with an empty item list.
     */
    private MenuSection parseSection(JSONObject config, MenuSection.SectionId sID) {
        MenuSection nmSect = null;
        try {
            if (config != null && config.has(sID.name()) && !config.isNull(sID.name())) {
                JSONObject jo = config.getJSONObject(sID.name());
                ArrayList items = new ArrayList();
                ConfigItem sectionConfigItem = new ConfigItem(sID.getTitleRes());
                sectionConfigItem.load(jo);
                MenuVisibility visible = MenuVisibility.AUTO;
                MenuSection.Layout layout = MenuSection.Layout.LIST;
                if (jo.has("VISIBLE") && !jo.isNull("VISIBLE")) {
                    // VISIBLE and LAYOUT must match the enum constant names exactly, since they
                    // are not upper-cased here.
                    visible = MenuVisibility.valueOf(jo.getString("VISIBLE"));
                }
                if (jo.has("LAYOUT") && !jo.isNull("LAYOUT")) {
                    layout = MenuSection.Layout.valueOf(jo.getString("LAYOUT"));
                }
                if (jo.has("ORDER") && !jo.isNull("ORDER")) {
                    String itemsString = jo.getString("ORDER");
                    String[] itemNames = itemsString.split(",");
                    // ORDER names are upper-cased and unknown ones dropped. Items listed here are
                    // kept whatever the isSignedIn state, and an item with no section of its own
                    // has AUTO visibility and a null EN visibility.
                    for (String name : itemNames) {
                        String upItemName = name.toUpperCase();
                        if (AppointmentType.isKnown(upItemName)) {
                            AppointmentType at = AppointmentType.valueOf(upItemName);
                            MenuVisibility visibleInMenuItem = MenuVisibility.AUTO;
                            ConfigItem ci = new ConfigItem(at.getTitleRes());
                            String icon = null;
                            int col = 12;
                            String bg = null;
                            MenuVisibility visibleEnInMenuItem = null;
                            if (config.has(at.name()) && !config.isNull(at.name())) {
                                JSONObject configForItem = config.getJSONObject(at.name());
                                if (configForItem.has("VISIBLE") && !configForItem.isNull("VISIBLE")) {
                                    visibleInMenuItem = MenuVisibility.valueOf(configForItem.getString("VISIBLE"));
                                }
                                if (configForItem.has("VISIBLE_EN") && !configForItem.isNull("VISIBLE_EN")) {
                                    visibleEnInMenuItem = MenuVisibility.valueOf(configForItem.getString("VISIBLE_EN"));
                                }
                                if (configForItem.has("ICON") && !configForItem.isNull("ICON")) {
                                    icon = configForItem.getString("ICON");
                                }
                                if (configForItem.has("COL") && !configForItem.isNull("COL")) {
                                    col = configForItem.getInt("COL");
                                }
                                if (configForItem.has("BG") && !configForItem.isNull("BG")) {
                                    bg = configForItem.getString("BG");
                                }
                                ci.load(configForItem);
                            }
                            MenuItem2 mi = new MenuItem2(at, ci, visibleInMenuItem, visibleEnInMenuItem, icon, col, bg);
                            items.add(mi);
                        }
                    }
                }
                nmSect = new MenuSection(sID, sectionConfigItem, visible, items, layout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nmSect;
    }

    /**
     * Days 0 to 5 map to their own keys. Any other value, including negatives, falls back to
     * "PROGRAMS".
     */
    private String programKey(int day) {
        switch (day) {
            case 0: return "PROGRAMS";
            case 1: return "PROGRAMS_1";
            case 2: return "PROGRAMS_2";
            case 3: return "PROGRAMS_3";
            case 4: return "PROGRAMS_4";
            case 5: return "PROGRAMS_5";
            default: return "PROGRAMS";
        }

    }

    /**
     * Builds the AppConfig on first use and reuses it until setMenuParams clears it, so getters
     * called before new settings arrive keep reading the old ones.
     */
    public AppConfig getConfig(Context appContext) {
        if (this.config == null) {
            loadConfig(appContext);
        }
        return this.config;
    }

    // Returns the VIEWDATEMENU flag of the day's program section; true when it is not set.
    public boolean isDateMenuVisible(Context context, int day) {
        // Reads VIEWDATEMENU of programKey(day). Every failure path gives true, and only a
        // non-"true" value gives false. Only JSONException is caught, which is why the null JSON
        // check comes first.
        String key = programKey(day);
        AppConfig ac = getConfig(context);
        if (ac == null) return true;
        JSONObject config = ac.getJson();
        if (config == null) return true;
        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("VIEWDATEMENU") && !jo.isNull("VIEWDATEMENU")) {
                    return jo.getString("VIEWDATEMENU").equalsIgnoreCase("true");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    // Returns the VIEWHALLMENU flag of the day's program section; true when it is not set.
    public boolean isHallMenuVisible(Context context, int day) {
        // Reads VIEWHALLMENU of programKey(day) with the same true default. A null JSON object
        // throws a NullPointerException that the broad catch turns into true.
        String key = programKey(day);
        AppConfig ac = getConfig(context);
        if (ac == null) return true;
        JSONObject config = ac.getJson();

        try {
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("VIEWHALLMENU") && !jo.isNull("VIEWHALLMENU")) {
                    return jo.getString("VIEWHALLMENU").equalsIgnoreCase("true");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public Scheme getSchemeBorders(Context appContext) {
        Scheme scheme = new Scheme();
        AppConfig ac = getConfig(appContext);
        if (ac == null) return scheme;
        JSONObject config = ac.getJson();
        try {
            if (config.has("SCHEME")) {
                JSONObject jo = config.getJSONObject("SCHEME");
                // BORDER and POINTER are read as strings and parsed as ints. If BORDER parses and
                // POINTER fails, the returned object keeps the new border with the default pointer
                // of 64.
                scheme.border = Integer.parseInt(jo.getString("BORDER"));
                scheme.pointer = Integer.parseInt(jo.getString("POINTER"));
                return scheme;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheme;
    }

    public SelfRegistration getSelfRegistration(Context appContext) {
        SelfRegistration sr = new SelfRegistration();
        AppConfig ac = getConfig(appContext);
        if (ac == null) return sr;
        JSONObject config = ac.getJson();
        try {
            String key = "SELF_REGISTRATION";
            if (config.has(key)) {
                JSONObject jo = config.getJSONObject(key);
                if (jo.has("ID") && !TextUtils.isEmpty(jo.getString("ID"))) {
                    try {
                        // A non-numeric ID is caught here, so id stays null but the link and
                        // message fields below are still read. Each of those is copied only when
                        // its key exists.
                        Long id = Long.valueOf(jo.getString("ID"));
                        sr.id = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jo.has("LINK_RU")) sr.linkRu = jo.getString("LINK_RU");
                if (jo.has("LINK_EN")) sr.linkEn = jo.getString("LINK_EN");
                if (jo.has("LINK_LANG3")) sr.linkLang3 = jo.getString("LINK_LANG3");
                if (jo.has("MSG_RU")) sr.msgRu = jo.getString("MSG_RU");
                if (jo.has("MSG_EN")) sr.msgEn = jo.getString("MSG_EN");
                if (jo.has("MSG_LANG3")) sr.msgLang3 = jo.getString("MSG_LANG3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }
}
