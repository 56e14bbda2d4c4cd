/*
 * Describes one menu tile or bottom-bar entry: its type, title, visibility per language, optional
 * icon alias, optional background (a "#" colour or a drawable name), column span and badge count.
 * The resource lookups turn names into drawable ids with getIdentifier. When no alias or
 * background is set, they fall back to the type's own drawables.
 */
package config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

public class MenuItem2 {

    private AppointmentType mMainMenuItemType;
    private int mBadgeNumber = 0;
    private ConfigItem mTitle;
    private MenuVisibility mMainMenuItemVisibility;
    private MenuVisibility mMainMenuItemVisibilityEn;
    private String mIconAlias;
    private String mBackground;
    /**
     * The constructor replaces 0 with 12, but setCol does not check its value.
     */
    private int mCol;

    public int getSpanSize() {
        return mCol;
    }

    public void setCol(int col) {
        mCol = col;
    }

    public String getBackground() {
        return mBackground;
    }

    /**
     * Tile colour when BG is given as a colour such as "#1E88E5"; null for a background name,
     * which getBackgroundRes resolves to a drawable.
     */
    public Integer getColor() {
        // A null or empty value, or one without a leading "#", gives null. A malformed colour that
        // parseColor rejects also gives null.
        if (TextUtils.isEmpty(mBackground) || !mBackground.startsWith("#")) return null;
        try {
            return Color.parseColor(mBackground);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public MenuItem2(AppointmentType mainMenuItemType, ConfigItem interfaceString, MenuVisibility mainMenuItemVisibility,
                        MenuVisibility mainMenuItemVisibilityEn, String iconAlias,
                        int col, String background) {
        mMainMenuItemType = mainMenuItemType;
        mTitle = interfaceString;
        mMainMenuItemVisibility = mainMenuItemVisibility;
        mMainMenuItemVisibilityEn = mainMenuItemVisibilityEn;
        mIconAlias = iconAlias;
        mCol = col;
        mBackground = background;
        if(mCol == 0) mCol = 12;
    }

    public Integer getBottomDrawableId(Context context){
        if(!TextUtils.isEmpty(mIconAlias)) {
            // A value that starts with a digit gets a "_" prefix, so "3d" is looked up as "_3d".
            // The field itself is changed, so the prefix is added only once across calls. An
            // unknown name gives 0, not null.
            if(Character.isDigit(mIconAlias.charAt(0))) mIconAlias = "_" + mIconAlias;
            return context.getResources().getIdentifier(mIconAlias, "drawable", context.getPackageName());
        } else return mMainMenuItemType.getBottomDrawableId();
    }

    public Integer getBackgroundRes(Context context){
        // Without a background, the type's bottom drawable is returned. With one, the name ends in
        // the span, except that span 8 reuses the 12 drawable: "blue" with span 8 looks up
        // menu_cemat_blue_12, and with span 6 it looks up menu_cemat_blue_6.
        if(!TextUtils.isEmpty(mBackground)) {
            if(mCol == 8){
                return context.getResources().getIdentifier("menu_cemat_" + mBackground + "_" + 12, "drawable", context.getPackageName());
            }else {
                return context.getResources().getIdentifier("menu_cemat_" + mBackground + "_" + mCol, "drawable", context.getPackageName());
            }
        } else return mMainMenuItemType.getBottomDrawableId();
    }

    /**
     * Uses the same alias rule as getBottomDrawableId, but the fallback is the type's main
     * drawable, not its bottom one.
     */
    public Integer getIconRes(Context context){
        if(!TextUtils.isEmpty(mIconAlias)) {
            if(Character.isDigit(mIconAlias.charAt(0))) mIconAlias = "_" + mIconAlias;
            return context.getResources().getIdentifier(mIconAlias, "drawable", context.getPackageName());
        } else return mMainMenuItemType.getDrawableId();
    }


    public AppointmentType getType() {
        return mMainMenuItemType;
    }

    public void setMainMenuItemType(AppointmentType mainMenuItemType) {
        mMainMenuItemType = mainMenuItemType;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }

    /**
     * "RU" in any case, or a missing English value, picks the main visibility. Any other code,
     * including null, picks the English one. For example, "en" with VISIBLE_EN set to FALSE gives
     * FALSE.
     */
    public MenuVisibility getVisibility(String interfaceLangCode) {
        return interfaceLangCode != null && interfaceLangCode.equalsIgnoreCase("RU") || mMainMenuItemVisibilityEn == null ?
                mMainMenuItemVisibility : mMainMenuItemVisibilityEn;
    }

    public ConfigItem getLabelProvider() {
        return mTitle;
    }

    public void setTitle(ConfigItem title) {
        mTitle = title;
    }
}
