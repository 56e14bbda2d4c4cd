/*
 * Shared base for the app's screens. It applies the saved language to each screen's configuration
 * before resources load, sets up the session and preference singletons in onCreate, and ends the
 * session either on request or on a broadcast. The logout receiver is built in onCreate,
 * registered in onResume and unregistered in onPause, so it reacts only while the screen is in the
 * foreground. Logging out stops the background service, wipes stored login data, cache, profile
 * and avatar data, closes the user's database and restarts the login screen as a new task.
 * changeLocale saves a new language, hands it to AppCompat and counts successive calls that still
 * find a different language.
 */
package com.dranomex.cemat_russia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.Locale;

import app.db2.JournalDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.format.PrintManager;
import app.format.ScreenTracker;
import app.config.FeatureFlags;
import app.session.AppSession;
import app.session.AvatarStore;
import logging.Logger;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Holds the current logout confirmation so that a repeated request or onPause can dismiss it;
     * showLogoutDialog replaces it each time.
     */
    protected AlertDialog dialog;

    protected AvatarStore startupHelper;
    protected AppSession apiClient;
    protected AppPrefs prefs;
    /**
     * Set by subclasses. When screenName is non-null, onResume reports it together with trackingId
     * and trackingValue to ScreenTracker.
     */
    protected String screenName = null;
    protected Long trackingId = null;
    protected Long trackingValue = null;
    /**
     * Filled from the saved desired language, first in applyOverrideConfiguration and again in
     * onCreate.
     */
    protected String language = "";
    protected BroadcastReceiver logoutReceiver;
    /**
     * Empty configuration passed to applyOverrideConfiguration from attachBaseContext. That call
     * overwrites this object in place with the base configuration plus the saved locale, so
     * changeLocale later reads the applied language from it.
     */
    private Configuration baseConfig = new Configuration();

    /**
     * Logout user from the meeting
     * 
     * @param activity
     */
    public static void logout(BaseActivity activity) {
        logoutWithMessage(activity, null);
    }

    /**
     * A non-null reason gives the login screen a logout flag and the message. With null, as sent
     * by logout, it only asks for the login form.
     */
    public static void logoutWithMessage(BaseActivity activity, String reason) {
        // The background API service is stopped before the stored login data below is cleared.
        activity.stopService(new Intent(activity, ServiceDranomexApi.class));
        AppPrefs prefs = AppPrefs.getInstance(activity.getApplicationContext());
        prefs.clearCredentials();
        prefs.setToken(null);
        prefs.setLogin(null);
        prefs.clearCache();
        prefs.resetPreferences();

        prefs.setProfile(null);
        PrintManager pManager = PrintManager.getInstance();
        if(pManager != null) pManager.release();

        // Journal rows are cleared only when the session has a user, because the database name
        // comes from that session. The database is closed whether or not the journal flag is on.
        if(activity.getApiClient() != null && activity.getApiClient().getUser() != null) {
            DatabaseManager dao = DatabaseManager.getInstance(activity, activity.getApiClient().getDatabaseName());
            if(FeatureFlags.hasJournal()) {
                JournalDao journalDao = new JournalDao(dao.getDatabase());
                journalDao.clearAll();
            }
            dao.close();
        }

        new AvatarStore(activity).clear();

        // Navigate back to login activity
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every screen in the task, so Back cannot
        // return to a logged-in screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (reason != null) {
            loginIntent.putExtra("LOGOUT_FLAG", true);
            loginIntent.putExtra("LOGOUT_MESSAGE", reason);
        }
        loginIntent.putExtra("SHOW_LOGIN_SCREEN", true);
        loginIntent.putExtra("dop_link", (String) null);
        loginIntent.putExtra("dop_link_en", (String) null);
        activity.startActivity(loginIntent);
        activity.finish();
    }
    
    /**
     * Any earlier dialog is dismissed first so that only one confirmation shows. The positive
     * button runs the plain logout with no message.
     */
    public void showLogoutDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_request_text);
        builder.setPositiveButton(R.string.action_logout, (dialog, which) -> logout(this));
        builder.setNegativeButton(R.string.cancel_action, null);
        dialog = builder.show();
    }
    
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only the incoming uiMode (night mode) is kept. Everything else is replaced by the base
        // context's configuration, and then the saved language is set. Example: with "ru" saved,
        // this screen resolves Russian string resources even on an English device.
        if(overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;

            language = AppPrefs.getInstance(this).getDesiredLanguage();
            Locale locale = new Locale(language);
            // From API 24 the locale list is set both as the process default and on the
            // configuration. Earlier versions take only the single locale.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                android.os.LocaleList localeList = new android.os.LocaleList(locale);
                android.os.LocaleList.setDefault(localeList);
                overrideConfiguration.setLocales(localeList);
                overrideConfiguration.setLocale(locale);
            } else
                overrideConfiguration.setLocale(locale);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Runs before onCreate, so the language is in place before any layout or string is loaded.
        applyOverrideConfiguration(baseConfig);
    }

    public AppSession getApiClient() {
        return apiClient;
    }

    /**
     * status is not read here; it is only passed on to saveDesiredLanguage.
     */
    public void changeLocale(Locale locale, int status) {
        String currentLanguage;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            currentLanguage = baseConfig.getLocales().get(0).getLanguage(); //The language data is always in position 0
        else
            currentLanguage = baseConfig.locale.getLanguage();

        // Example: baseConfig holds "en" and locale is "ru". The try counter grows and "ru" is
        // saved, and on the fifth or a later such call the count is logged. A call that finds the
        // languages equal resets the counter instead.
        if (!locale.getLanguage().equalsIgnoreCase(currentLanguage)) {
            AppPrefs.getInstance(this).increaseChangeLangTries();
            AppPrefs.getInstance(this).saveDesiredLanguage(locale.getLanguage(), status);            

            if(AppPrefs.getInstance(this).getChangeLangTries() >= 5) {
                Logger.log("Lang", "Unable to change locale!" + AppPrefs.getInstance(this).getChangeLangTries());                
            }
            try {
                // Applies the language app-wide through AppCompat. Any exception is only printed,
                // and the preference saved above stays in place.
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(locale.getLanguage()));
				if (this instanceof com.dranomex.cemat_russia.SelfRegistrationActivity) {
					finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else AppPrefs.getInstance(this).resetChangeLangTries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so anything restored there already finds avatar data
        // loaded and the session language set.
        startupHelper = new AvatarStore(this);
        startupHelper.load();

        apiClient = AppSession.getInstance();
        apiClient.setLanguage(AppPrefs.getInstance(this).getDesiredLanguage());

        super.onCreate(savedInstanceState);

        prefs = AppPrefs.getInstance(this);
        language = prefs.getDesiredLanguage();

        WindowInsetsControllerCompat w = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());


        // A dark theme turns the light status-bar appearance off, which gives light icons;
        // otherwise the icons are dark.
        if(FeatureFlags.isDarkTheme()) {
            w.setAppearanceLightStatusBars(false);
        } else w.setAppearanceLightStatusBars(true);

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status defaults to 0, which never matches. Logout runs only for the
                // two listed values, and only when there is no session or the session does not
                // suppress logout. The possibly null ERROR_TEXT becomes the message.
                int status = intent.getIntExtra("STATUS", 0);       
                if((apiClient == null || !apiClient.isLogoutSuppressed()) &&
                        (status == Integer.parseInt("-77") || status == Integer.parseInt("11")))
                {
                    String errorText = intent.getStringExtra("ERROR_TEXT");
                    logoutWithMessage(BaseActivity.this, errorText);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Pairs with the registration in onResume, so a screen in the background does not react to
        // the broadcast.
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker t = ScreenTracker.getInstance();
        if(t != null && screenName != null) {            
            t.trackScreen(screenName, null, trackingId, trackingValue);
        }

        // From API 33 the exported flag can be passed, and RECEIVER_NOT_EXPORTED accepts only
        // broadcasts from this app.
        if(Build.VERSION.SDK_INT >= 33) {
            registerReceiver(logoutReceiver,
                    new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver,
                    new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"));
        }
    }

    /**
     * Acts only when custom themes are enabled. Other ids leave the toolbar unchanged, and a null
     * themeId throws in intValue, which is caught and printed.
     */
    public void applyToolbarTheme(Long themeId, Toolbar toolbar) {
        if (FeatureFlags.hasCustomThemes()) {
            try {
                int theme = themeId.intValue();
                if( theme == 4098) {
                    toolbar.setBackground(getResources().getDrawable(R.drawable.header_green));
                    getWindow().setStatusBarColor(Color.parseColor("#1d812c"));
                } else if( theme ==  4155) { //Pink
                    getWindow().setStatusBarColor(Color.parseColor("#EC0974"));
                    toolbar.setBackground(getResources().getDrawable(R.drawable.headerpink));
                } else if (theme == 4197) { //blue
                    toolbar.setBackground(getResources().getDrawable(R.drawable.header_blue));
                    getWindow().setStatusBarColor(Color.parseColor("#009bb0"));
                }
            } catch (Exception e) {e.printStackTrace();}
        }

    }
}
