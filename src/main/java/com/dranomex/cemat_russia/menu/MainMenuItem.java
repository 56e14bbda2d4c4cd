package com.dranomex.cemat_russia.menu;

import android.content.Context;
import android.text.TextUtils;

public class MainMenuItem {

    private MainMenuItemType mMainMenuItemType;
    private int mBadgeNumber = 0;
    private InterfaceString mTitle;
    private MainMenuItemVisibility mMainMenuItemVisibility;
    private MainMenuItemVisibility mMainMenuItemVisibilityEn;
    private String mIconAlias;
    private String mBackground;
    private int mCol;

    public int getCol() {
        return mCol;
    }

    public void setCol(int col) {
        mCol = col;
    }

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public MainMenuItem(MainMenuItemType mainMenuItemType, InterfaceString interfaceString, MainMenuItemVisibility mainMenuItemVisibility,
                        MainMenuItemVisibility mainMenuItemVisibilityEn, String iconAlias,
                        int col, String background) {
        mMainMenuItemType = mainMenuItemType;
        mTitle = interfaceString;
        mMainMenuItemVisibility = mainMenuItemVisibility;
        mMainMenuItemVisibilityEn = mainMenuItemVisibilityEn;
        mIconAlias = iconAlias;
        mCol = col;
        mBackground = background;
        // A zero width, as from an absent or explicit 0, is treated as the full width of 12.
        if(mCol == 0) mCol = 12;
    }

    public Integer getBottomDrawableId(Context context){
        if(!TextUtils.isEmpty(mIconAlias)) {
            // A leading underscore is added to aliases that start with a digit, e.g. "5a" becomes
            // "_5a". It is stored back, so repeated calls do not add another.
            if(Character.isDigit(mIconAlias.charAt(0))) mIconAlias = "_" + mIconAlias;
            // getIdentifier returns 0 when no drawable of that name exists.
            return context.getResources().getIdentifier(mIconAlias, "drawable", context.getPackageName());
        } else return mMainMenuItemType.getBottomDrawableId();
    }

    public Integer getBGDrawableId(Context context){
        if(!TextUtils.isEmpty(mBackground)) {
            // Width 8 reuses the 12-wide background, e.g. "blue" with column 8 looks up
            // "menu_cemat_blue_12".
            if(mCol == 8){
                return context.getResources().getIdentifier("menu_cemat_" + mBackground + "_" + 12, "drawable", context.getPackageName());
            }else {
                return context.getResources().getIdentifier("menu_cemat_" + mBackground + "_" + mCol, "drawable", context.getPackageName());
            }
        } else return mMainMenuItemType.getBottomDrawableId();
    }

    public Integer getDrawableId(Context context){
        if(!TextUtils.isEmpty(mIconAlias)) {
            if(Character.isDigit(mIconAlias.charAt(0))) mIconAlias = "_" + mIconAlias;
            return context.getResources().getIdentifier(mIconAlias, "drawable", context.getPackageName());
        } else return mMainMenuItemType.getDrawableId();
    }


    public MainMenuItemType getMainMenuItemType() {
        return mMainMenuItemType;
    }

    public void setMainMenuItemType(MainMenuItemType mainMenuItemType) {
        mMainMenuItemType = mainMenuItemType;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
    }

    public MainMenuItemVisibility getMainMenuItemVisibility(String interfaceLangCode) {
        // The main visibility applies to RU and whenever no English override was given; every
        // other language, including null, uses the override.
        return interfaceLangCode != null && interfaceLangCode.equalsIgnoreCase("RU") || mMainMenuItemVisibilityEn == null ?
                mMainMenuItemVisibility : mMainMenuItemVisibilityEn;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        mTitle = title;
    }
}
