package app.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings store of the app, kept in the default shared preferences.
 */
public class AppPrefs {

    private final SharedPreferences mPrefs;

    private static Context sAppContext;

    private AppPrefs(Context context) {
        if (context != null)
            sAppContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(sAppContext);
    }

    /**
     * Application context the settings were last opened with; lets callers that get no context
     * (the backend communicator made by CommunicatorFactory) reach the settings and resources.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The preferences themselves are shared by the platform, so each caller may get its own
     * wrapper.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public String getLanguage() {
        return mPrefs.getString("LANGUAGE", "ru");
    }

    /**
     * Folder the app keeps its own files in: the external files directory, else the external
     * cache directory.
     */
    public String getPath() {
        java.io.File dir = sAppContext.getExternalFilesDir(null);
        if (dir == null || !dir.exists() || !dir.canWrite()) dir = sAppContext.getExternalCacheDir();
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * Picks the value for the interface language from a (Russian, English, third language)
     * triple: "ru" takes the first, "en" the second, any other language the third. An empty value
     * falls back to English, then Russian.
     */
    public String localize(String ru, String en, String lang3) {
        String language = getLanguage();
        String value;
        if ("ru".equalsIgnoreCase(language)) value = ru;
        else if ("en".equalsIgnoreCase(language)) value = en;
        else value = lang3;
        if (android.text.TextUtils.isEmpty(value)) value = android.text.TextUtils.isEmpty(en) ? ru : en;
        return value;
    }

    /**
     * Joins the non-empty parts with single spaces, e.g. last, first and middle name.
     */
    public String formatFullName(String first, String second, String third) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{first, second, third}) {
            if (android.text.TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.trim());
        }
        return sb.toString();
    }

    public void setLanguage(String language, int status) {
        mPrefs.edit().putString("LANGUAGE", language).putInt("LANGUAGE_STATUS", status).apply();
    }

    /**
     * Key of this installation sent as "devicekey": made once ("A" + first and last groups of a
     * random upper-case UUID) and kept.
     */
    public String getDeviceKey() {
        String key = mPrefs.getString("device_key", null);
        if (key == null) {
            String[] parts = java.util.UUID.randomUUID().toString().toUpperCase().split("-");
            key = "A" + parts[0] + parts[4];
            mPrefs.edit().putString("device_key", key).apply();
        }
        return key;
    }

    /**
     * Address of the fair's server (scheme and host, no trailing slash) that every API call goes to;
     * the promo-code dialog switches it for special codes.
     */
    public String getServerUrl() {
        return mPrefs.getString("SERVER_URL", "https://api.backend.example");
    }

    /** Programme labels chosen in the labels dialog, as a comma list of ids ("" for none). */
    public String getSelectedLabels() {
        return mPrefs.getString("SELECTED_LABELS", "");
    }

    public void setSelectedLabels(String labels) {
        mPrefs.edit().putString("SELECTED_LABELS", labels).apply();
    }

    public void setServerUrl(String url) {
        mPrefs.edit().putString("SERVER_URL", url).apply();
    }

    /**
     * Prefix for the relative file paths (images, logos, avatars) the server sends: the server
     * address with a trailing slash.
     */
    public String getBaseUrl() {
        return getServerUrl() + "/";
    }

    public void setPendingAction(String action) {
        mPrefs.edit().putString("PENDING_ACTION", action).apply();
    }

    public void startLocaleChange() {
        mPrefs.edit().putInt("LOCALE_CHANGE_COUNT", getLocaleChangeCount() + 1).apply();
    }

    public void finishLocaleChange() {
        mPrefs.edit().remove("LOCALE_CHANGE_COUNT").apply();
    }

    public int getLocaleChangeCount() {
        return mPrefs.getInt("LOCALE_CHANGE_COUNT", 0);
    }

    public void clearCredentials() {
        mPrefs.edit().remove("UserProfile.Login").remove("UserProfile.Password").apply();
    }

    public String getToken() {
        return mPrefs.getString("TOKEN", null);
    }

    public void setToken(String token) {
        mPrefs.edit().putString("TOKEN", token).apply();
    }

    public String getLogin() {
        return mPrefs.getString("LOGIN", null);
    }

    public void setLogin(String login) {
        mPrefs.edit().putString("LOGIN", login).apply();
    }

    public String getProfile() {
        return mPrefs.getString("PROFILE", null);
    }

    public void setProfile(String profile) {
        mPrefs.edit().putString("PROFILE", profile).apply();
    }

    /**
     * Forgets the cached server answers (their stamps), so the next sync loads everything again.
     */
    public void clearCache() {
        mPrefs.edit().remove("LAST_SYNC").apply();
    }

    // Time of the last finished sync, "yyyy-MM-dd HH:mm:ss"; null before the first one.
    public String getLastSync() {
        return mPrefs.getString("LAST_SYNC", null);
    }

    public void setLastSync(String lastSync) {
        mPrefs.edit().putString("LAST_SYNC", lastSync).apply();
    }

    // How often the exposition's instructions were looked through.
    public void incrementInstructionViews() {
        mPrefs.edit().putInt("INSTRUCTION_VIEWS", mPrefs.getInt("INSTRUCTION_VIEWS", 0) + 1).apply();
    }

    /**
     * Puts the per-user settings back to their defaults; language and server address stay.
     */
    public void resetPreferences() {
        mPrefs.edit().remove("PENDING_ACTION").remove("LOCALE_CHANGE_COUNT").remove("PROFILE").apply();
    }

    // Push token of this device, as the push service last handed it out; null until then.
    public void saveToken(String localPushToken) {
        mPrefs.edit().putString("local_push_token", localPushToken).apply();
    }

    public String getLocalPushToken() {
        return mPrefs.getString("local_push_token", null);
    }

    // Whether support messages reach the user in the app itself, so their pushes are not shown.
    public boolean isSupportEnabled() {
        return mPrefs.getBoolean("SUPPORT_ENABLED", false);
    }

    // Push token the server last accepted; the sync sends the local one when the two differ.
    public void saveServerToken(String serverPushToken) {
        mPrefs.edit().putString("push_token", serverPushToken).apply();
    }

    public String getServerToken() {
        return mPrefs.getString("push_token", null);
    }

    // Server time of the last data sync; the next sync asks only for changes since then.
    public void saveDateStart(String date) {
        mPrefs.edit().putString("date_start", date).apply();
    }

    public String getDateStart() {
        return mPrefs.getString("date_start", "2010-01-01");
    }

    // Server time of the last chat sync.
    public void saveChatDateStart(String date) {
        mPrefs.edit().putString("chat_date_start", date).apply();
    }

    public String getChatDateStart() {
        return mPrefs.getString("chat_date_start", "2010-01-01");
    }

    // The chat screen is open (its messages need no notification).
    public void setChatOpen(boolean open) {
        mPrefs.edit().putBoolean("CHAT_OPEN", open).apply();
    }
}
