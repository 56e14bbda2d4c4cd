/*
 * Lists the interface languages and looks them up by exact constant name. fromContext reads the
 * stored desired language and upper-cases it. It returns the matching constant, or RU when there
 * is no match.
 */
package config;

import android.content.Context;

import app.format.AppPrefs;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Language {
    RU, EN, FR, DE, ZH, CN, UZ, TR;

    /**
     * Filled by the static block below and keyed by constant name, so isSupported is
     * case-sensitive.
     */
    private static final Map<String, Language> nameToValueMap = new HashMap<String, Language>();

    public static boolean isSupported(String s) {
        return nameToValueMap.containsKey(s);
    }

    static {
        for (Language value : EnumSet.allOf(Language.class)) {
            nameToValueMap.put(value.name(), value);
        }
    }

    public static Language fromContext(Context context){
        String defaultLang = AppPrefs.getInstance(context).getDesiredLanguage();
        Language interfaceLanguage = Language.RU;
        // For example, stored "en" becomes "EN" and gives EN, while "es" gives RU. A null stored
        // value would throw here.
        if(isSupported(defaultLang.toUpperCase())) interfaceLanguage = Language.valueOf(defaultLang.toUpperCase());
        return interfaceLanguage;
    }

}
