/*
 * Holds one title in several languages, with a string resource as the fallback. load fills full
 * titles from keys named after a language and short titles from "SHORT_TITLE_" plus that name. get
 * returns the loaded text for a language, or else the resource string. getShortTitle prefers the
 * short text and otherwise uses get.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigItem {

    public static final String SHORT_TITLE_PREFIX = "SHORT_TITLE_";

    private HashMap<Language, String> mValues;
    private HashMap<Language, String> mShortValues;
    /**
     * get catches the failure to resolve an id that does not exist, such as -1, and returns null.
     */
    private int mStringResourceId = -1;

    public ConfigItem(int stringResourceId) {
        mValues = new HashMap<>();
        mShortValues = new HashMap<>();
        mStringResourceId = stringResourceId;
    }

    public void load(JSONObject jsonObject){
        // Only full titles are cleared, so short titles from an earlier load stay unless the new
        // JSON replaces them.
        mValues.clear();
        // UZ is not in this list, so no title is loaded for it and get always falls back to the
        // resource for UZ.
        for(Language interfaceLanguage : new Language[]{
                Language.RU,
                Language.EN,
                Language.DE,
                Language.FR,
                Language.ZH,
                Language.CN,
                Language.TR
        })
            try {
                if(jsonObject.has(interfaceLanguage.name()) && !jsonObject.isNull(interfaceLanguage.name()))
                    mValues.put(interfaceLanguage, jsonObject.getString(interfaceLanguage.name()));
                // An exception for one language breaks the loop, so the languages after it in the
                // list get no value from this call.
                if(jsonObject.has(SHORT_TITLE_PREFIX + interfaceLanguage.name()) && !jsonObject.isNull(SHORT_TITLE_PREFIX + interfaceLanguage.name()))
                    mShortValues.put(interfaceLanguage, jsonObject.getString(SHORT_TITLE_PREFIX + interfaceLanguage.name()));
            } catch (Exception e){ e.printStackTrace(); break; }
    }

    public String get(Language interfaceLanguage, Context context){
        // An empty string counts as missing, so {"EN": ""} yields the resource string.
        if(mValues.containsKey(interfaceLanguage) && !TextUtils.isEmpty(mValues.get(interfaceLanguage)))
            return mValues.get(interfaceLanguage);
        else
            try {
                return context.getResources().getString(mStringResourceId);
            } catch (Exception e){ e.printStackTrace(); }
        return null;
    }

    public String getShortTitle(Language interfaceLanguage, Context context){
        if(mShortValues.containsKey(interfaceLanguage) && !TextUtils.isEmpty(mShortValues.get(interfaceLanguage)))
            return mShortValues.get(interfaceLanguage);
        else
            return get(interfaceLanguage, context);
    }

}
