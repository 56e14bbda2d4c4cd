package com.dranomex.cemat_russia.menu;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

/**
 * Titled group of menu items. mFilteredSectionItems is kept separately from mSectionItems and is
 * null until setFilteredSectionItems is called.
 */
public class MainMenuSection {

    private InterfaceString mTitle;
    private MainMenuItemVisibility mVisibility;
    private ArrayList<MainMenuItem> mSectionItems;
    private ArrayList<MainMenuItem> mFilteredSectionItems;

    public MainMenuSection(InterfaceString title, MainMenuItemVisibility visibility, ArrayList<MainMenuItem> sectionItems) {
        this.mTitle = title;
        this.mVisibility = visibility;
        this.mSectionItems = sectionItems;
    }

    /**
     * Checks the unfiltered list, so a section whose filtered list is empty still reports
     * non-empty. Throws if mSectionItems is null.
     */
    public boolean isEmpty() {
        if (mSectionItems.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TRUE shows the section even when empty, FALSE always hides it, and AUTO shows it only when
     * mSectionItems holds at least one item. The check is against the unfiltered list.
     */
    public boolean shouldAddSection() {
        if (this.mVisibility == MainMenuItemVisibility.TRUE) {
            return true;
        } else if (this.mVisibility == MainMenuItemVisibility.FALSE) {
            return false;
        } else {
            if (mSectionItems.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        this.mTitle = title;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        this.mVisibility = visibility;
    }

    /**
     * Returns the live list, so caller changes affect isEmpty and shouldAddSection.
     */
    public ArrayList<MainMenuItem> getSectionItems() {
        return mSectionItems;
    }

    public void setSectionItems(ArrayList<MainMenuItem> sectionItems) {
        this.mSectionItems = sectionItems;
    }

    public ArrayList<MainMenuItem> getFilteredSectionItems() {
        return mFilteredSectionItems;
    }

    public void setFilteredSectionItems(ArrayList<MainMenuItem> filteredSectionItems) {
        this.mFilteredSectionItems = filteredSectionItems;
    }

    public enum MainMenuSectionType {
        SECTION1, SECTION2, SECTION_SETTINGS, SECTION_OTHER;

        /**
         * SECTION1 and SECTION2 share one title. SECTION_SETTINGS and any future constant fall to
         * the settings title via default.
         */
        public int getStringResourceId() {
            switch (this) {
                case SECTION1:
                case SECTION2:
                    return R.string.main_menu_section_event;
                case SECTION_OTHER:
                    return R.string.main_menu_section_help;
                default:
                    return R.string.main_menu_section_settings;
            }
        }
    }
}
