package app.config;

/**
 * Product flags of this build of the app: which optional behaviours are switched on.
 */
public class FeatureFlags {

    public static boolean isExpositionListForced() {
        return false;
    }

    public static boolean hasJournal() {
        return false;
    }

    public static boolean isDarkTheme() {
        return false;
    }

    public static boolean hasCustomThemes() {
        return false;
    }

    // Login screens: registration link and the layout variants of the registration and
    // password reset screens
    public static boolean isRegistrationEnabled() {
        return true;
    }

    public static boolean useStandardRegistrationLayout() {
        return true;
    }

    public static boolean useTLayout() {
        return false;
    }

    public static boolean useSLayout() {
        return false;
    }

    public static boolean useSLayoutAlt() {
        return false;
    }

    public static boolean hasDefaultLogo() {
        return false;
    }

    public static boolean hasWhiteLogo() {
        return false;
    }

    // Brand themes of the menu icons and titles (VipTex, Innoprom, ExpoForum builds).
    public static boolean isVipTex() {
        return false;
    }

    public static boolean isInnopromMode() {
        return false;
    }

    public static boolean isExpoForum() {
        return false;
    }

    // Russian-only build: the English and third-language titles of the directory are not stored.
    public static boolean isRuOnly() {
        return false;
    }

    // Flags read by the database layer (app.db, app.db2).
    public static boolean useFioField() {
        return false;
    }

    public static boolean isGroupedDirectories() {
        return false;
    }

    public static boolean isShortSearchKey() {
        return false;
    }

    public static boolean isCompactSearchKey() {
        return false;
    }

    public static boolean isLastNameFirst() {
        return false;
    }

    public static boolean keepDatabaseOnUpgradeError() {
        return false;
    }

    public static boolean isSortByNameOnly() {
        return false;
    }

    public static boolean isRestrictedMode() {
        return false;
    }

    public static boolean isFilterRequired() {
        return false;
    }

    public static boolean isLegacySchema() {
        return false;
    }

    // Main menu layouts and rows (extended/card/tablet/minimal menu, item spans, spacing, header rows,
    // footer statistics, sales reps and app link items, visitor tags, profile item).
    public static boolean hasExtendedMenu() {
        return false;
    }

    public static boolean useCardLayout() {
        return false;
    }

    public static boolean useWideSpacing() {
        return false;
    }

    public static boolean useItemSpans() {
        return false;
    }

    public static boolean hasSalesReps() {
        return false;
    }

    public static boolean hasAppLink() {
        return false;
    }

    public static boolean showVisitorTags() {
        return false;
    }

    public static boolean isProfileDisabled() {
        return false;
    }

    public static boolean isTablet() {
        return false;
    }

    public static boolean isMinimal() {
        return false;
    }

    public static boolean isExtendedInfo() {
        return false;
    }

    public static boolean isMealMode() {
        return false;
    }

    // The menu's span lookup casts every row to a menu item, so this build shows no section rows.
    public static boolean isHeaderHidden() {
        return true;
    }

    // Expositions list: card layout and the loading row of a longer list.
    public static boolean hasCardList() {
        return false;
    }

    public static boolean hasLoadMore() {
        return false;
    }

    // Create button colours and its ticket check.
    public static boolean isMulticolorTheme() {
        return false;
    }

    public static boolean ignoresTicketState() {
        return false;
    }

    public static boolean isOpenAccessMode() {
        return false;
    }

    public static boolean checksTicketsInOpenAccess() {
        return false;
    }
}
