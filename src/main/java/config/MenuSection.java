/*
 * Holds one main menu section: its id, title, visibility, layout and item list, plus a
 * visible-item list that the caller supplies. isEnabled depends only on the visibility.
 * shouldAddSection also weighs whether the full item list is empty. SectionId maps each id to its
 * title string resource.
 */
package config;

import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

/**
 * Titled group of menu items. mFilteredSectionItems is kept separately from mSectionItems and is
 * null until setVisibleItems is called.
 */
public class MenuSection {

    private SectionId mSectionId;
    private ConfigItem mTitle;
    private MenuVisibility mVisibility;
    private ArrayList<MenuItem2> mSectionItems;
    private ArrayList<MenuItem2> mFilteredSectionItems;
    private Layout mLayout;

    public MenuSection(SectionId sectionId, ConfigItem title, MenuVisibility visibility, ArrayList<MenuItem2> sectionItems, Layout layout) {
        this.mSectionId = sectionId;
        this.mTitle = title;
        this.mVisibility = visibility;
        // The list is kept by reference, and isEmpty and shouldAddSection throw if it is null.
        this.mSectionItems = sectionItems;
        this.mLayout = layout;
    }

    public SectionId getSectionId() {
        return mSectionId;
    }

    public Layout getLayout() {
        return mLayout;
    }

    /**
     * Only FALSE disables a section; TRUE and AUTO sections are kept, even while empty.
     */
    public boolean isEnabled() {
        return mVisibility != MenuVisibility.FALSE;
    }

    /**
     * Counts the full item list, not the visible items.
     */
    public boolean isEmpty() {
        if (mSectionItems.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TRUE always gives true, FALSE never does, and AUTO or null gives true only with at least one
     * item. For example, AUTO with an empty list gives false, while isEnabled gives true.
     */
    public boolean shouldAddSection() {
        if (this.mVisibility == MenuVisibility.TRUE) {
            return true;
        } else if (this.mVisibility == MenuVisibility.FALSE) {
            return false;
        } else {
            if (mSectionItems.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public ConfigItem getTitleProvider() {
        return mTitle;
    }

    public void setTitle(ConfigItem title) {
        this.mTitle = title;
    }

    public MenuVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MenuVisibility visibility) {
        this.mVisibility = visibility;
    }

    public ArrayList<MenuItem2> getItems() {
        return mSectionItems;
    }

    public void setItems(ArrayList<MenuItem2> sectionItems) {
        this.mSectionItems = sectionItems;
    }

    public ArrayList<MenuItem2> getVisibleItems() {
        return mFilteredSectionItems;
    }

    /**
     * No filtering happens here; the caller decides which items count as visible.
     */
    public void setVisibleItems(ArrayList<MenuItem2> filteredSectionItems) {
        this.mFilteredSectionItems = filteredSectionItems;
    }

    public enum Layout {
        LIST, GRID
    }

    public enum SectionId {
        SECTION1, SECTION2, SECTION3, SECTION4, SECTION5, SECTION6, SECTION_SETTINGS, SECTION_OTHER;

        /**
         * SECTION1 to SECTION6 share one title. SECTION_SETTINGS and any future constant fall to
         * the settings title via default.
         */
        public int getTitleRes() {
            switch (this) {
                case SECTION1:
                case SECTION2:
                case SECTION3:
                case SECTION4:
                case SECTION5:
                case SECTION6:
                    return R.string.main_menu_section_event;
                case SECTION_OTHER:
                    return R.string.main_menu_section_help;
                default:
                    return R.string.main_menu_section_settings;
            }
        }
    }
}
