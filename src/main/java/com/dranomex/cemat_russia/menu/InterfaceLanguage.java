package com.dranomex.cemat_russia.menu;

import android.content.Context;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum InterfaceLanguage {
    RU, EN, FR, DE, ZH, CN, UZ, TR;

    private static final Map<String, InterfaceLanguage> nameToValueMap = new HashMap<String, InterfaceLanguage>();

    /**
     * Lookup is by exact upper-case constant name, so callers must upper-case first.
     */
    public static boolean hasString(String s) {
        return nameToValueMap.containsKey(s);
    }

    static {
        for (InterfaceLanguage value : EnumSet.allOf(InterfaceLanguage.class)) {
            nameToValueMap.put(value.name(), value);
        }
    }

    public static InterfaceLanguage initFromContext(Context context){
        // Unknown or unsupported codes fall back to RU; a null desired language throws on
        // toUpperCase.
        String defaultLang = AuxManager.getInstance(context).getDesiredLanguage();
        InterfaceLanguage interfaceLanguage = InterfaceLanguage.RU;
        if(hasString(defaultLang.toUpperCase())) interfaceLanguage = InterfaceLanguage.valueOf(defaultLang.toUpperCase());
        return interfaceLanguage;
    }
}
