package com.dranomex.cemat_russia.menu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Object that imitates API structures to further formation (using builders)
 * arrays of images, headers, theme (for buttons, tabs headers), etc
 **/
public class InterfaceSettings {
    public static final String VISIBLE_EN_JSON_KEY = "VISIBLE_EN";
    public static final String VISIBLE_JSON_KEY = "VISIBLE";
    public static final String ICON_JSON_KEY = "ICON";
    public static final String BG_JSON_KEY = "BG";
    public static final String COL_JSON_KEY = "COL";

    private JSONObject mMenuParams;
    private ArrayList<InterfaceLanguage> mSupportedLanguages;
    private ArrayList<MainMenuSection> mMainMenuSections;
    private ArrayList<MainMenuItem> mBottomMenuItems;
    private ArrayList<InterfaceOption> mOptions;
    private HashMap<MainMenuItemType, InterfaceString> mInterfaceStrings;

    public JSONObject getMenuParams() {
        return mMenuParams;
    }

    public void setMenuParams(JSONObject menuParams) {
        mMenuParams = menuParams;
    }



    public InterfaceSettings(JSONObject menuParams, ArrayList<InterfaceLanguage> supportedLanguages,
                             ArrayList<MainMenuSection> mainMenuSections, ArrayList<MainMenuItem> bottomMenuItems,
                             ArrayList<InterfaceOption> options, HashMap<MainMenuItemType, InterfaceString> interfaceStrings) {
        mMenuParams = menuParams;
        mSupportedLanguages = supportedLanguages;
        mMainMenuSections = mainMenuSections;
        mBottomMenuItems = bottomMenuItems;
        mOptions = options;
        mInterfaceStrings = interfaceStrings;
    }

    /**
     * Method for getting Main Menu item via MainMenuItemType and "mMenuParams"
     * @param mainMenuItemType
     * @return MainMenuItem built from the menu params, or null on a parsing error
     */
    public MainMenuItem getMainMenuItem(MainMenuItemType mainMenuItemType){
        MainMenuItem mainMenuItem = null;
        try {
            InterfaceString interfaceString = new InterfaceString(mainMenuItemType.getStringResourceId());
            MainMenuItemVisibility visibility = MainMenuItemVisibility.AUTO;
            MainMenuItemVisibility visibilityEn = null;
            String iconAlias = null;
            String background = null;
            int column = 12;
            // Defaults (AUTO visibility, no icon or background, 12 columns) are used when the type
            // has no settings object.
            if(mMenuParams.has(mainMenuItemType.name()) && !mMenuParams.isNull(mainMenuItemType.name())){
                JSONObject menuItemSettings = mMenuParams.getJSONObject(mainMenuItemType.name());
                visibility = menuItemSettings.has(VISIBLE_JSON_KEY) && !menuItemSettings.isNull(VISIBLE_JSON_KEY)
                        ? MainMenuItemVisibility.valueOf(menuItemSettings.getString(VISIBLE_JSON_KEY)) : visibility;
                visibilityEn = menuItemSettings.has(VISIBLE_EN_JSON_KEY) && !menuItemSettings.isNull(VISIBLE_EN_JSON_KEY)
                        ? MainMenuItemVisibility.valueOf(menuItemSettings.getString(VISIBLE_EN_JSON_KEY)) : null;
                iconAlias = menuItemSettings.has(ICON_JSON_KEY) && !menuItemSettings.isNull(ICON_JSON_KEY)
                        ? menuItemSettings.getString(ICON_JSON_KEY) : null;
                column = menuItemSettings.has(COL_JSON_KEY) && !menuItemSettings.isNull(COL_JSON_KEY)
                        ? menuItemSettings.getInt(COL_JSON_KEY) : column;
                background = menuItemSettings.has(BG_JSON_KEY) && !menuItemSettings.isNull(BG_JSON_KEY)
                        ? menuItemSettings.getString(BG_JSON_KEY) : null;
                // Localized titles come from the same settings object, keyed by language code.
                interfaceString.processApiResponse(menuItemSettings);
            }
            mainMenuItem = new MainMenuItem(mainMenuItemType, interfaceString, visibility, visibilityEn, iconAlias, column, background);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mainMenuItem;
    }

    /**
     * Returns the position of the first bottom item with this type, or null if there are no bottom
     * items or none match.
     */
    public Integer getBottomItemIndex(MainMenuItemType mainMenuItemType){
        Integer index = null;
        try {
            if(mBottomMenuItems != null) {
                for (int i = 0; i < mBottomMenuItems.size(); i++) {
                    MainMenuItem mi = mBottomMenuItems.get(i);
                    if(mi.getMainMenuItemType().equals(mainMenuItemType)) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e){ e.printStackTrace(); }
        return index;
    }

    public ArrayList<InterfaceLanguage> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public ArrayList<MainMenuSection> getMainMenuSections() {
        return mMainMenuSections;
    }

    public ArrayList<MainMenuItem> getBottomMenuItems() {
        return mBottomMenuItems;
    }

    public ArrayList<InterfaceOption> getOptions() {
        return mOptions;
    }

    public HashMap<MainMenuItemType, InterfaceString> getInterfaceStrings() {
        return mInterfaceStrings;
    }
}
