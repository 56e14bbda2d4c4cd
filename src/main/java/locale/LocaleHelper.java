package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.format.AppPrefs;

/**
 * Puts the stored app language on a screen that does not extend BaseActivity.
 */
public class LocaleHelper {

    /** Call before super.onCreate, so the views inflated afterwards use the language. */
    public static void applyLocale(Context context) {
        Locale locale = new Locale(AppPrefs.getInstance(context).getDesiredLanguage());
        // Setting the JVM default too makes formatting that relies on the default locale follow
        // the app language.
        Locale.setDefault(locale);
        // This copies the current configuration, so only the locale changes and every other
        // setting is kept.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
