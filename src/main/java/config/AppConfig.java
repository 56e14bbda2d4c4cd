/*
 * Holds the app's parsed configuration: the raw menu-parameters JSON, plus the lists of languages,
 * main menu sections, bottom menu items and options, and the per-type interface strings. The
 * constructor indexes the given sections by id into mSections. getMainMenuItem builds a new
 * MenuItem2 for a type each time it is called. It reads that type's object in the menu JSON and
 * keeps defaults for any key that is missing. getBottomItemIndex finds a type's position in the
 * bottom list. The getters return the stored collections themselves, so a caller that changes one
 * changes this config.
 */
package config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Object that imitates API structures to further formation (using builders)
 * arrays of images, headers, theme (for buttons, tabs headers), etc
 **/
public class AppConfig {
    /**
     * Keys inside one menu item's JSON object, which mMenuParams stores under the AppointmentType
     * constant name.
     */
    public static final String VISIBLE_EN_JSON_KEY = "VISIBLE_EN";
    public static final String VISIBLE_JSON_KEY = "VISIBLE";
    public static final String ICON_JSON_KEY = "ICON";
    public static final String BG_JSON_KEY = "BG";
    public static final String COL_JSON_KEY = "COL";

    /**
     * Read again on every getMainMenuItem call, so setMenuParams affects items built afterwards
     * but not items already built.
     */
    private JSONObject mMenuParams;
    private ArrayList<Language> mSupportedLanguages;
    private ArrayList<MenuSection> mMainMenuSections;
    private ArrayList<MenuItem2> mBottomMenuItems;
    private ArrayList<InterfaceOption> mOptions;
    private HashMap<AppointmentType, ConfigItem> mInterfaceStrings;
    /**
     * Built only in the constructor, so it is not updated when the section list or its contents
     * change later.
     */
    private HashMap<MenuSection.SectionId, MenuSection> mSections;

    public JSONObject getJson() {
        return mMenuParams;
    }

    public void setMenuParams(JSONObject menuParams) {
        mMenuParams = menuParams;
    }



    public AppConfig(JSONObject menuParams, ArrayList<Language> supportedLanguages,
                             ArrayList<MenuSection> mainMenuSections, ArrayList<MenuItem2> bottomMenuItems,
                             ArrayList<InterfaceOption> options, HashMap<AppointmentType, ConfigItem> interfaceStrings) {
        mMenuParams = menuParams;
        mSupportedLanguages = supportedLanguages;
        mMainMenuSections = mainMenuSections;
        mBottomMenuItems = bottomMenuItems;
        mOptions = options;
        mInterfaceStrings = interfaceStrings;
        mSections = new HashMap<>();
        // mainMenuSections must not be null, or the constructor throws here.
        for (MenuSection section : mainMenuSections) mSections.put(section.getSectionId(), section);
    }

    /**
     * Method for getting Main Menu item via AppointmentType and "mMenuParams"
     * @param mainMenuItemType
     * @return MenuItem2 built from the menu params, or null on a parsing error
     */
    public MenuItem2 getMainMenuItem(AppointmentType mainMenuItemType){
        MenuItem2 mainMenuItem = null;
        try {
            // The type's title resource is the fallback text for any language the JSON gives no
            // string for.
            ConfigItem interfaceString = new ConfigItem(mainMenuItemType.getTitleRes());
            // Defaults for a type with no JSON entry: AUTO visibility, no English override, no
            // icon, no background, and a column span of 12.
            MenuVisibility visibility = MenuVisibility.AUTO;
            MenuVisibility visibilityEn = null;
            String iconAlias = null;
            String background = null;
            int column = 12;
            // A missing or JSON-null entry keeps the defaults. If mMenuParams itself is null, this
            // line throws and the method returns null.
            if(mMenuParams.has(mainMenuItemType.name()) && !mMenuParams.isNull(mainMenuItemType.name())){
                JSONObject menuItemSettings = mMenuParams.getJSONObject(mainMenuItemType.name());
                // valueOf is case-sensitive and throws on any text that is not a constant name.
                // For example, "true" throws, and the whole method then returns null.
                visibility = menuItemSettings.has(VISIBLE_JSON_KEY) && !menuItemSettings.isNull(VISIBLE_JSON_KEY)
                        ? MenuVisibility.valueOf(menuItemSettings.getString(VISIBLE_JSON_KEY)) : visibility;
                visibilityEn = menuItemSettings.has(VISIBLE_EN_JSON_KEY) && !menuItemSettings.isNull(VISIBLE_EN_JSON_KEY)
                        ? MenuVisibility.valueOf(menuItemSettings.getString(VISIBLE_EN_JSON_KEY)) : null;
                iconAlias = menuItemSettings.has(ICON_JSON_KEY) && !menuItemSettings.isNull(ICON_JSON_KEY)
                        ? menuItemSettings.getString(ICON_JSON_KEY) : null;
                // For example, {"COL": 6} gives a span of 6. A COL of 0 is turned back into 12 by
                // the MenuItem2 constructor.
                column = menuItemSettings.has(COL_JSON_KEY) && !menuItemSettings.isNull(COL_JSON_KEY)
                        ? menuItemSettings.getInt(COL_JSON_KEY) : column;
                background = menuItemSettings.has(BG_JSON_KEY) && !menuItemSettings.isNull(BG_JSON_KEY)
                        ? menuItemSettings.getString(BG_JSON_KEY) : null;
                // The same settings object also carries the titles, under keys such as "EN" and
                // "SHORT_TITLE_EN".
                interfaceString.load(menuItemSettings);
            }
            mainMenuItem = new MenuItem2(mainMenuItemType, interfaceString, visibility, visibilityEn, iconAlias, column, background);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mainMenuItem;
    }

    /**
     * Returns the position of the first bottom item of the given type, or null when the list is
     * null or has no such item. For example, items [A, B, A] and type A give 0.
     */
    public Integer getBottomItemIndex(AppointmentType mainMenuItemType){
        Integer index = null;
        try {
            if(mBottomMenuItems != null) {
                for (int i = 0; i < mBottomMenuItems.size(); i++) {
                    MenuItem2 mi = mBottomMenuItems.get(i);
                    if(mi.getType().equals(mainMenuItemType)) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e){ e.printStackTrace(); }
        return index;
    }

    public ArrayList<Language> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public ArrayList<MenuSection> getMainMenuSections() {
        return mMainMenuSections;
    }

    public ArrayList<MenuItem2> getBottomMenuItems() {
        return mBottomMenuItems;
    }

    public ArrayList<InterfaceOption> getOptions() {
        return mOptions;
    }

    public HashMap<AppointmentType, ConfigItem> getInterfaceStrings() {
        return mInterfaceStrings;
    }

    /**
     * Null when the type has no entry in the map.
     */
    public ConfigItem getMenuItem(AppointmentType type) { return mInterfaceStrings.get(type); }

    /**
     * Main menu sections by id; a section id listed twice keeps the later one.
     */
    public HashMap<MenuSection.SectionId, MenuSection> getSections() {
        return mSections;
    }
}
