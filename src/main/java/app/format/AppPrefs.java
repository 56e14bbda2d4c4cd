/*
 * Keeps the app's settings in the private SharedPreferences file "settings" behind one shared
 * instance, created by the first getInstance call that passes a context. Several save methods
 * write with apply() and also cache the value in a field, and their getters return the cached
 * value first, falling back to the file and then to a default. The interface language is kept both
 * as a name and as an index; the index comes from the file or, when none is stored, from the
 * system language matched against the supported locales. The localization helpers pick among
 * alternative strings by that index or name.
 */
package app.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class AppPrefs {
    private static final String LOG_TAG = "AppPrefs";
    /**
     * Counts language change attempts in memory only; it is never written to the file, so it
     * starts at 0 in each new instance.
     */
    private int mChangeLangTries = 0;
    /**
     * Index used by getLocalizedString: read once in the constructor and changed by
     * setDesiredLanguageIndex and saveDesiredLanguage; -1 means no stored index and no matching
     * system language.
     */
    int mDesiredLanguageIndex = 0;

    private ArrayList<Locale> mSupportedLocales;

    private String mLocalToken;
    private String mServerToken;
    private String mApiHost;
    private String mDesiredLanguage;
    private String mDeviceKey;

    private SharedPreferences mSharedPreferences;

    private static AppPrefs sInstance;
    private String mDateStart;
    private String mChatDateStart;
    private String mSelectedLabels = null;

    private Context mContext;

    private AppPrefs(Context context) {
        // Keeps the application context, so the shared instance does not hold on to the context of
        // whichever screen called first.
        if (mContext == null)
            mContext = context.getApplicationContext();

        if (mSharedPreferences == null)
            mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Filled before getDesiredLanguageIndex runs, since that method matches the system
        // language against this list: index 0 is Russian, 1 English.
        mSupportedLocales = new ArrayList<>();
        mSupportedLocales.add(new Locale("ru", "RU"));
        mSupportedLocales.add(new Locale("en", "US"));

        mDesiredLanguageIndex = getDesiredLanguageIndex();
    }

    public ArrayList<Locale> getSupportedLocales() {
        return mSupportedLocales;
    }

    /**
     * Only the first call creates the instance; a null context then logs and returns null, while
     * later calls ignore their argument.
     */
    public static AppPrefs getInstance(Context context) {
        if (sInstance == null) {
            if (context != null) {
                sInstance = new AppPrefs(context);
            } else {
                DranomexHelper.logVerbose(LOG_TAG, "Context is null.");
            }
        }
        return sInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }


    public void saveLabels(String labels) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("selected_labels", labels);
        editor.apply();
        mSelectedLabels = labels;
    }

    public String getLabelString() {
        // Cached value first; an empty string when nothing was saved.
        return (mSelectedLabels != null) ? mSelectedLabels : getSharedPreferences().getString("selected_labels", "");
    }

    public void saveChatDateStart(String date) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("chat_date_start", date);
        editor.apply();
        mChatDateStart = date;
    }

    public String getChatDateStart() {
        // With nothing saved the start date is 2010-01-01, the same default getDateStart uses.
        return (mChatDateStart != null) ? mChatDateStart : getSharedPreferences().getString("chat_date_start", "2010-01-01");
    }

    public Boolean isFirstRun() {
        // True until saveNotFirstRun stores false; setFirstRun sets it back.
        return getSharedPreferences().getBoolean("first_run", true);
    }

    public void setFirstRun() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("first_run", true);
        editor.apply();
    }

    public void saveNotFirstRun() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("first_run", false);
        editor.apply();
    }

    public void saveDateStart(String date) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("date_start", date);
        editor.apply();
        mDateStart = date;
    }

    public String getDateStart() {
        return (mDateStart != null) ? mDateStart : getSharedPreferences().getString("date_start", "2010-01-01");
    }

    public void saveLocalPushToken(String localPushToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("local_push_token", localPushToken);
        editor.apply();
        mLocalToken = localPushToken;
    }

    public String getLocalPushToken() {
        return mLocalToken != null ? mLocalToken : getSharedPreferences().getString("local_push_token", null);
    }

    public void saveServerToken(String serverPushToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("push_token", serverPushToken);
        editor.apply();
        mServerToken = serverPushToken;
    }

    public String getServerToken() {
        return mServerToken != null ? mServerToken : getSharedPreferences().getString("push_token", null);
    }

    public void setApiUrl(String apiHost) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("api_host", apiHost);
        editor.apply();
        mApiHost = apiHost;
    }

    public void saveIsAskedForStatus() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("is_asked_for_status", true);
        editor.apply();
    }

    public void removeIsAskedForStatus() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove("is_asked_for_status");
        editor.apply();
    }

    public boolean getIsAskedForStatus() {
        return getSharedPreferences().getBoolean("is_asked_for_status", false);
    }

    public boolean isServerOverride() {
        // True only once setApiUrl has stored a host; the default built from resources does not
        // count.
        return getSharedPreferences().contains("api_host");
    }

    public String getApiHost() {
        return mApiHost != null ? mApiHost : getSharedPreferences().getString("api_host", String.format("https://%s", mContext.getResources().getString(R.string.api_hostname)));
    }

    public void increaseChangeLangTries() {
        mChangeLangTries++;
    }

    public void resetChangeLangTries() {
        mChangeLangTries = 0;
    }

    public int getChangeLangTries() {
        return mChangeLangTries;
    }

    public void setDesiredLanguageIndex(int languageIndex) {
        mDesiredLanguageIndex = languageIndex;
    }

    public String getLocalizedString(String defaultValue, String ruValue, String enValue) {
        String value = defaultValue;

        // Index 0 always takes defaultValue; 1 prefers ruValue, 2 prefers enValue then ruValue,
        // each falling back to defaultValue; any other index, -1 included, returns defaultValue. A
        // value that is empty or the text "null" in any case counts as missing, so with index 2,
        // enValue "NULL" and ruValue "x", the result is "x".
        switch (mDesiredLanguageIndex) {
            case 0:
                value = defaultValue;
                break;

            case 1:
                if (!TextUtils.isEmpty(ruValue) && !"null".equalsIgnoreCase(ruValue)) {
                    value = ruValue;
                } else {
                    value = defaultValue;
                }
                break;

            case 2:
                if (!TextUtils.isEmpty(enValue) && !"null".equalsIgnoreCase(enValue)) {
                    value = enValue;
                } else if (!TextUtils.isEmpty(ruValue) && !"null".equalsIgnoreCase(ruValue)) {
                    value = ruValue;
                } else {
                    value = defaultValue;
                }
                break;
        }

        return value;
    }

    public int getDesiredLanguageIndex() {
        int languageIndex = 0;
        // -1 marks that no index was ever saved.
        languageIndex = getSharedPreferences().getInt("languageIndex", -1);

        if (languageIndex == -1) {
            try {
                String localeString = getLocaleLanguage(mContext);
                int i = 0;

                // Takes the position of the supported locale whose language equals the system one,
                // ignoring case: system language en gives 1, ru gives 0, and any other language
                // leaves -1.
                for (Locale locale : mSupportedLocales) {
                    if (localeString.equalsIgnoreCase(locale.getLanguage().toLowerCase()))
                        languageIndex = i;

                    i++;
                }

            } catch (Exception e) {
                // Any failure while reading the system language falls back to index 0.
                languageIndex = 0;
                e.printStackTrace();
            }
        }

        return languageIndex;
    }

    public void saveDesiredLanguage(String languageName, int languageIndex) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Name and index are written together and both cached, so later getDesiredLanguage and
        // getLocalizedString calls use the new choice without reading the file.
        editor.putString("language", languageName);
        editor.putInt("languageIndex", languageIndex);
        editor.apply();

        mDesiredLanguage = languageName;
        mDesiredLanguageIndex = languageIndex;
    }

    public String getDesiredLanguage() {
        // The name is cached only by saveDesiredLanguage; otherwise each call reads the file
        // again.
        if (mDesiredLanguage != null)
            return mDesiredLanguage;
        else {
            String language = null;
            language = getSharedPreferences().getString("language", null);

            // With no stored name, the language of the supported locale at the current index is
            // used; the range check covers -1, which falls through to ru. Index 1, for example,
            // gives en.
            if (language == null && (mDesiredLanguageIndex >= 0 && mSupportedLocales.size() > mDesiredLanguageIndex)) {
                language = mSupportedLocales.get(mDesiredLanguageIndex).getLanguage().toLowerCase();
            }

            if (language == null) {
                language = "ru";
            }

            return language;
        }
    }

    public static String getLocaleLanguage(Context context) {
        // Returned as is when context is null.
        String lang = "ru";
        if (context != null) {
            // From Android N the first locale of the configuration's list is used; before it, the
            // single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            else {
                lang = context.getResources().getConfiguration().locale.getLanguage();
            }
        }
        return lang;
    }

    public String generateDeviceNumber() {
        // Upper-case random UUID; its first and fifth hyphen-separated groups hold 8 and 12 hex
        // digits.
        String localToken = UUID.randomUUID().toString().toUpperCase();
        String[] parts = localToken.split("-");
        StringBuilder builder = new StringBuilder();
        // So the key is A followed by 20 hex digits, 21 characters in all.
        builder.append("A");
        builder.append(parts[0]);
        builder.append(parts[4]);

        return builder.toString();
    }

    public void saveDeviceKey(String deviceKey) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("device_key", deviceKey);
        editor.apply();
        mDeviceKey = deviceKey;
    }

    public String getDeviceKey() {
        if (mDeviceKey != null) {
            return mDeviceKey;
        } else {
            // First use generates a key and saves it, so the same key comes back on later calls
            // and after restarts.
            if (getSharedPreferences().contains("device_key")) {
                mDeviceKey = getSharedPreferences().getString("device_key", "");
            } else {
                mDeviceKey = generateDeviceNumber();
                saveDeviceKey(mDeviceKey);
            }

            return mDeviceKey;
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Null input gives an empty string.
        if (bytes != null)
            for (Byte aByte : bytes) {
                // Masking with 0xFF turns negative bytes into 0..255: byte -1 gives ff, written
                // FF, and byte 10 gives a, padded below to 0A.
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    // could use a for loop, but we're only dealing with a single byte
                    sb.append('0');
                }

                sb.append(hex.toUpperCase());
            }
        return sb.toString();
    }

    /**
     * Application context the settings were opened with; lets callers that get no context
     * (the backend communicator made by CommunicatorFactory) reach the settings and resources.
     */
    public static Context getAppContext() {
        // Null until getInstance has created the instance.
        return sInstance != null ? sInstance.mContext : null;
    }

    /**
     * The server's address (the server setting), which the paths of files uploaded to it
     * (meeting files) are relative to.
     */
    public String getPath() {
        return getApiHost();
    }

    /**
     * Picks the value for the interface language from a (Russian, English, third language)
     * triple: "ru" takes the first, "en" the second, any other language the third. An empty value
     * falls back to English, then Russian.
     */
    public String localize(String ru, String en, String lang3) {
        String language = getDesiredLanguage();
        String value;
        // Example: language de with lang3 empty falls to en, or to ru when en is empty too.
        if ("ru".equalsIgnoreCase(language)) value = ru;
        else if ("en".equalsIgnoreCase(language)) value = en;
        else value = lang3;
        if (TextUtils.isEmpty(value)) value = TextUtils.isEmpty(en) ? ru : en;
        return value;
    }

    /**
     * Joins the non-empty parts with single spaces, e.g. last, first and middle name.
     */
    public String formatFullName(String first, String second, String third) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{first, second, third}) {
            // Parts are checked before trimming, so only null or empty parts are skipped;
            // ("Smith", null, " John ") gives "Smith John".
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.trim());
        }
        return sb.toString();
    }

    /**
     * Prefix for the relative file paths (images, logos, avatars) the server sends: the server
     * address with a trailing slash.
     */
    public String getBaseUrl() {
        return getApiHost() + "/";
    }

    public void setPendingAction(String action) {
        getSharedPreferences().edit().putString("PENDING_ACTION", action).apply();
    }

    public void clearCredentials() {
        // These keys differ from the LOGIN key used by getLogin and setLogin, which stays.
        getSharedPreferences().edit().remove("UserProfile.Login").remove("UserProfile.Password").apply();
    }

    public String getToken() {
        return getSharedPreferences().getString("TOKEN", null);
    }

    public void setToken(String token) {
        getSharedPreferences().edit().putString("TOKEN", token).apply();
    }

    public String getLogin() {
        return getSharedPreferences().getString("LOGIN", null);
    }

    public void setLogin(String login) {
        getSharedPreferences().edit().putString("LOGIN", login).apply();
    }

    public String getProfile() {
        return getSharedPreferences().getString("PROFILE", null);
    }

    public void setProfile(String profile) {
        getSharedPreferences().edit().putString("PROFILE", profile).apply();
    }

    /**
     * Forgets the server times of the last syncs, so the next sync loads everything again.
     */
    public void clearCache() {
        // Putting null removes the key, so both getters fall back to their 2010-01-01 default.
        saveDateStart(null);
        saveChatDateStart(null);
    }

    // How often the exposition's instructions were looked through.
    public void incrementInstructionViews() {
        // Reads the stored count, default 0, and writes it back plus one.
        getSharedPreferences().edit().putInt("INSTRUCTION_VIEWS", getSharedPreferences().getInt("INSTRUCTION_VIEWS", 0) + 1).apply();
    }

    /**
     * Puts the per-user settings back to their defaults; language and server address stay.
     */
    public void resetPreferences() {
        // Token, login and the other stored values are left as they are.
        getSharedPreferences().edit().remove("PENDING_ACTION").remove("PROFILE").apply();
        resetChangeLangTries();
    }

    // Whether support messages reach the user in the app itself, so their pushes are not shown.
    public boolean isSupportEnabled() {
        return getSharedPreferences().getBoolean("SUPPORT_ENABLED", false);
    }

    // The chat screen is open (its messages need no notification).
    public void setChatOpen(boolean open) {
        getSharedPreferences().edit().putBoolean("CHAT_OPEN", open).apply();
    }
}
