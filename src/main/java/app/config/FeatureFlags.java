package app.config;

/**
 * Product flags of this build of the app: which optional behaviours are switched on.
 */
public class FeatureFlags {

    /**
     * Every flag returns a constant and the class holds no state. A build changes behaviour only
     * by editing these return values, and all callers see the same answer for the whole run.
     */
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
        // On in this build, together with the standard registration layout. The T, S and alternate
        // S layouts below are all off.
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
        // Off, so the English and third-language directory titles are kept.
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
        // Every flag in this group is off, so the menu uses none of these layouts or extra rows.
        return false;
    }

    public static boolean useCardLayout() {
        return false;
    }

    public static boolean useWideSpacing() {
        return false;
    }

    /** A gap above the first row of the news list. */
    public static boolean isTopSpacingEnabled() {
        // Separate from isTopPaddingEnabled in the visitors group and useTopPadding in the chat;
        // each screen reads its own flag.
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

    public static boolean needsTopMargin() {
        return false;
    }

    // Meeting cards: scanner with camera only, list top padding, extended (labelled) card list.
    public static boolean isCameraOnlyMode() {
        return false;
    }

    public static boolean hasListTopPadding() {
        // One of the few flags that is on. The meeting cards list gets its top padding, while the
        // camera-only scanner and the labelled card list stay off.
        return true;
    }

    public static boolean isExtendedLayout() {
        return false;
    }

    // Meeting thread's contact card (ContactsAdapter): the card's own e-mail, details by permission.
    public static boolean isExtended() {
        return false;
    }

    // Meeting profile dialog: visitor contacts shown without the authorize prompt.
    public static boolean isUnlocked() {
        return false;
    }

    // Button themes (GradientButton): the app's own flat fill.
    public static boolean usesCustomRedBackground() {
        return false;
    }

    public static boolean usesDefaultBackground() {
        return false;
    }

    public static boolean isDarkRedTheme() {
        return false;
    }

    public static boolean isPrimaryRedTheme() {
        return false;
    }

    // Visitors and matchmaking (VisitorsFragment, VisitorDetailFragment, AppointmentsFragment,
    // AppointmentsAdapter, MatchmakingDialog). The visitors list shows every visitor at once.
    public static boolean isShowAllVisitors() {
        return true;
    }

    public static boolean isAlternateVisitorsLayout() {
        return false;
    }

    public static boolean isSearchEnabled() {
        return false;
    }

    public static boolean isHelperHidden() {
        return false;
    }

    public static boolean isListLabelHidden() {
        return false;
    }

    public static boolean isTopPaddingEnabled() {
        return false;
    }

    public static boolean isPrintMode() {
        return false;
    }

    public static boolean isStatusForced() {
        return false;
    }

    public static boolean isShortSlots() {
        return false;
    }

    public static boolean isSalesRepsExtended() {
        return false;
    }

    public static boolean useFixedSlots() {
        return false;
    }

    public static boolean isBusinessMode() {
        return false;
    }

    public static boolean isSimplifiedMode() {
        return false;
    }

    public static boolean isTimeSlotLimited() {
        return false;
    }

    // Exhibitor list: top spacing of the first row, and the bookmark row layout instead of the plain one
    public static boolean isEnabled() {
        return false;
    }

    public static boolean useAlternateRowLayout() {
        return false;
    }

    // Chat: top spacing above the first message
    public static boolean useTopPadding() {
        return false;
    }

    // Support screen: the second layout, and sending a limited-access message at once
    public static boolean isNewDesign() {
        // Both off, so the support screen uses its first layout and a limited-access message is
        // not sent at once.
        return false;
    }

    public static boolean isDirectUploadEnabled() {
        return false;
    }

    // Favourites: hide the materials tab, or drop the tabs after the second
    public static boolean isTabHidden() {
        // Both off, so the favourites screen keeps the materials tab and every tab after the
        // second.
        return false;
    }

    public static boolean isTabLimited() {
        return false;
    }

    // ---- programme and speakers ----

    /** The programme shows one tab per day (the programme by day). */
    public static boolean hasDateTabs() { return true; }

    /** The programme list shows only the sessions of the selected day tab. */
    public static boolean isDayFilterEnabled() { return true; }

    /**
     * The two time offsets are separate flags, and both are off.
     */
    public static boolean hasTimeOffset() { return false; }

    public static boolean hasAltTimeOffset() { return false; }

    public static boolean highlightBreaks() { return false; }

    public static boolean isAlternativeDesign() { return false; }

    public static boolean isBreakMode() { return false; }

    public static boolean isCompactCountryList() { return false; }

    public static boolean isProgramTabEnabled() { return false; }

    /**
     * A separate flag from useUppercaseTitles below. Both are off, and switching one does not
     * switch the other.
     */
    public static boolean isUppercaseTitles() { return false; }

    public static boolean useCompactLayout() { return false; }

    public static boolean useSectionColors() { return false; }

    public static boolean useStageLayout() { return false; }

    public static boolean useUppercaseTitles() { return false; }

    /** The registration desk keeps each on-site registration locally; sync uploads it later. */
    public static boolean isLocalRegistration() { return true; }

    public static boolean isBadgePrintMode() { return false; }

    public static boolean hasCategoryField() { return false; }

    public static boolean hasAvatarItem() { return false; }

    public static boolean useAlternateVisitorStatus() { return false; }
}
