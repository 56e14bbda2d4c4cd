/*
 * Builds a context whose resources resolve for a chosen locale by creating a configuration context
 * that carries only that locale and wrapping it. On API 24 and later it also replaces the default
 * locale list for the whole process.
 */
package com.dranomex.cemat_russia.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        context.getResources();
        // The blank Configuration holds only the locale, and createConfigurationContext applies it
        // over the base context's configuration, so other settings keep their current values.
        Configuration configuration = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }

        // The result is a plain ContextWrapper, not a MyContextWrapper.
        return new ContextWrapper(context);
    }

}
