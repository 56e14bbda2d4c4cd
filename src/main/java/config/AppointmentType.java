/*
 * Maps each menu entry kind to what the menu needs to draw and label it: a drawable id, a bottom
 * bar variant, a default MenuVisibility, a localized title or a title resource id, and, for
 * sub-menu entries, the section they open. Every mapping is a switch on this, and most read
 * FeatureFlags on each call, so the answer depends on the flags at call time rather than when the
 * enum loads. getBottomDrawableId hands everything it does not override back to getDrawableId.
 * getTitle and getTitleRes are two separate tables that have to be edited together. A name map
 * built during class initialization backs the string check in isKnown.
 */
package config;

import android.content.Context;

import com.dranomex.cemat_russia.R;
import app.config.FeatureFlags;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Menu entry kinds with their icon, default visibility and title. nameToValueMap is filled from
 * name(), so renaming a constant changes which strings isKnown accepts.
 */
public enum AppointmentType {

    // Sub-menu entries that open sections 2 to 6; they come first, since the menu screen switches
    // on ordinals.
    SECTION2,
    SECTION3,
    SECTION4,
    SECTION5,
    SECTION6,
    /**
     * VERSION has no case in getDrawableId, getTitle or getTitleRes, so it gets arrow_decision, an
     * empty title and -1 as its resource id.
     */
    VERSION,
    /**
     * APP_LINK has an icon only in the common switch of getDrawableId, switch_horizontal_24. It
     * has no title in either title method.
     */
    APP_LINK,
    VCARDEXT,
    TICKETEXT,
    VISITORS,
    MATCHMAKING,
    EXHIBITORS,
    PROGRAMS,
    /**
     * PROGRAMS_1 to PROGRAMS_5 share every icon and title with PROGRAMS. Only getAllItems treats
     * them differently, since it lists PROGRAMS alone.
     */
    PROGRAMS_1,
    PROGRAMS_2,
    PROGRAMS_3,
    PROGRAMS_4,
    PROGRAMS_5,
    TICKET,
    SPEAKERS,
    EXPO_GALLERY,
    BROADCASTS,
    NEWS,
    CHATMSG,
    FAQ,
    FAVORITES,
    EVENTS,
    SCHEME,
    DIRECTIONS,
    SUPPORT,
    EDUCATION,
    EXIT,
    /**
     * The five WEBLINK entries share web_32, main_menu_item_weblink and TRUE visibility, so
     * nothing here tells them apart except the constant itself.
     */
    WEBLINK_1,
    WEBLINK_2,
    WEBLINK_3,
    WEBLINK_4,
    WEBLINK_5,
    /**
     * PAGEINFO and PAGEINFO_2 to PAGEINFO_6 share one icon and one string resource. Only getTitle
     * separates them, by a number suffix.
     */
    PAGEINFO,
    PAGEINFO_2,
    PAGEINFO_3,
    PAGEINFO_4,
    PAGEINFO_5,
    PAGEINFO_6,
    PAGECONTACTS,
    CONTACTS,
    PAGEEXPO,
    ACTIVATION,
    CHANGELANG,
    PROFILE,
    RELOAD,
    SURVEYS,
    SALESREPS,
    GUESTTOURS,
    VIDEO_GALLERY,
    CAROUSEL,
    BARCODE,
    SETTINGS,
    SCAN,
    /**
     * NONE is matched by no case anywhere: arrow_decision icon, AUTO visibility, empty title, -1
     * resource id, null section, and it is not in getAllItems.
     */
    NONE,
    /**
     * NOVELTY, like REGISTRATION below, has a title resource in getTitleRes but no case in
     * getTitle, which returns "" for it.
     */
    NOVELTY,
    /**
     * MENU gets viptex_menu_32 under VipTex. Otherwise it reaches the common switch, where the
     * Innoprom flag picks ic_innoprom_768 or home_24.
     */
    MENU,
    REGISTRATION;

    /**
     * Lookup order: VipTex icons, then Innoprom icons, then the common table, then a generic
     * fallback. An item missing from one switch drops to the next, so each layer overrides only
     * what it lists.
     */
    public int getDrawableId() {
        // Cases not listed here (VCARDEXT, SURVEYS, PROFILE and others) get no return in this
        // switch and keep the common icon further down.
        if (FeatureFlags.isVipTex()) {
            // items without a VipTex icon fall through to the icons below
            switch (this) {
                case MENU:
                    return R.drawable.viptex_menu_32;
                case EXHIBITORS:
                    return R.drawable.viptex_exhibitors;
                case NEWS:
                    return R.drawable.viptex_blog;
                case FAVORITES:
                    return R.drawable.viptex_favorites;
                case PROGRAMS_5:
                case PROGRAMS_1:
                case PROGRAMS_2:
                case PROGRAMS_3:
                case PROGRAMS_4:
                case PROGRAMS:
                    return R.drawable.viptex_calendar_check;
                // Under VipTex, SCHEME and DIRECTIONS share viptex_map. Outside VipTex they
                // differ, with map_32dp and car_32.
                case SCHEME:
                case DIRECTIONS:
                    return R.drawable.viptex_map;
                case SCAN:
                    return R.drawable.viptex_scan;
                // TICKET and TICKETEXT share one icon in every mode except Innoprom without
                // VipTex, where only TICKET is overridden.
                case TICKET:
                case TICKETEXT:
                    return R.drawable.viptex_ticket;
                case SUPPORT:
                    return R.drawable.viptex_help_32;
                case CHATMSG:
                    return R.drawable.viptex_notifications;
                case SETTINGS:
                    return R.drawable.viptex_settings;
                case CONTACTS:
                    return R.drawable.viptex_contacts_line_32;
                case PAGEEXPO:
                    return R.drawable.viptex_pageexpo;
                case EXIT:
                    return R.drawable.viptex_logout_32;
                case CHANGELANG:
                    return R.drawable.viptex_translate_32;

                case RELOAD:
                    return R.drawable.viptex_reload_32;

            }
        }
        // Innoprom overrides only SETTINGS and TICKET. In VipTex mode both are already returned
        // above, so this block only matters when VipTex is off.
        if (FeatureFlags.isInnopromMode()) {
            // Example with Innoprom on and VipTex off: SETTINGS returns innoprom_settings_32 here,
            // while EXIT finds no case and goes on to exit_32 in the common switch.
            switch (this) {
                case SETTINGS: return R.drawable.innoprom_settings_32;
                case TICKET: return R.drawable.innoprom_plane_tickets_32;
            }
        }
        // Items with no case here fall out of the switch to arrow_decision: the five SECTION
        // entries, VERSION, VIDEO_GALLERY, NONE, NOVELTY and REGISTRATION.
        switch (this) {
            case VCARDEXT:
            case BARCODE:
                return R.drawable.qr_code_24dp;
            case EDUCATION:
                return R.drawable.school_32dp;
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                return R.drawable.web_32;
            case EXHIBITORS:
                return R.drawable.briefcase_variant_32;
            // CAROUSEL shares qr_barcode_36dp with SCAN, while BARCODE shares qr_code_24dp with
            // VCARDEXT.
            case CAROUSEL:
                return R.drawable.qr_barcode_36dp;
            case SURVEYS:
                return R.drawable.survey_32dp;
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                return R.drawable.calendar_range_32;
            case GUESTTOURS:
                return R.drawable.bus_clock;
            case SALESREPS:
                return R.drawable.calendar_account_outline;
            case SPEAKERS:
                return R.drawable.speakers_32dp;
            case BROADCASTS:
                return R.drawable.ic_cast_connected_black_32dp;
            case EVENTS:
                return R.drawable.calendar_32;
            // TICKETEXT and TICKET return the same drawable through two separate cases.
            case TICKETEXT: return R.drawable.plane_tickets_32dp;
            case TICKET:
                return R.drawable.plane_tickets_32dp;
            case SCAN:
                return R.drawable.qr_barcode_36dp;
            case MATCHMAKING:
                return R.drawable.ic_matchmaking;
            case NEWS:
                return R.drawable.announcement_32;
            case CHATMSG:
                return R.drawable.bell_32;
            case SCHEME:
                return R.drawable.map_32dp;
            case DIRECTIONS:
                return R.drawable.car_32;
            case SUPPORT:
                return R.drawable.message_32;
            case EXIT:
                return R.drawable.exit_32;
            case SETTINGS:
                return R.drawable.settings_32;
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
            case PAGEINFO:
                return R.drawable.information_outline;
            case PAGECONTACTS:
                return R.drawable.card_account_mail;
            case CONTACTS:
                return R.drawable.account_multiple_32;
            case PAGEEXPO:
                return R.drawable.file_document_32;
            case ACTIVATION:
                return R.drawable.lock_open_outline_32dp;
            case CHANGELANG:
                return R.drawable.translate_32;
            case PROFILE:
                return R.drawable.account_circle_32;
            case EXPO_GALLERY:
                return R.drawable.image_multiple_32dp;
            case RELOAD:
                return R.drawable.autorenew_32;
            case VISITORS:
                return R.drawable.card_account_details_outline;
            case FAVORITES:
                return R.drawable.check_heart_outline_32;
            case FAQ:
                return R.drawable.help_32;
            case APP_LINK:
                return R.drawable.switch_horizontal_24;
            case MENU:
                // Innoprom is checked again here because the earlier Innoprom switch has no MENU
                // case.
                if (FeatureFlags.isInnopromMode()) {
                    return R.drawable.ic_innoprom_768;
                } else {
                    return R.drawable.home_24;
                }
        }
        // Reached by items with no case above, such as VERSION, APP_LINK in VipTex mode,
        // PAGEINFO_* there too, VIDEO_GALLERY, NONE. Every item therefore has some icon.
        return R.drawable.arrow_decision;
    }

    /**
     * Bottom bar icons: only SCHEME and FAVORITES differ from the drawer icon, and only when
     * neither VipTex nor Innoprom mode is on. In those modes the themed getDrawableId icons are
     * kept.
     */
    public int getBottomDrawableId() {
        // Either theme flag returns the drawer icon unchanged. For example, SCHEME under VipTex
        // stays viptex_map and never becomes expomap_24.
        if (FeatureFlags.isVipTex() || FeatureFlags.isInnopromMode()) {
            return getDrawableId();
        }
        // Example with both flags off: SCHEME gives expomap_24 instead of map_32dp, while
        // DIRECTIONS has no case and gets car_32 from getDrawableId.
        switch (this) {
            case SCHEME:
                return R.drawable.expomap_24;
            case FAVORITES:
                return R.drawable.check_heart_24;
        }
        return getDrawableId();
    }

    /**
     * Default visibility when nothing else sets it. AUTO items appear only if they have data, TRUE
     * items always, and FALSE items never.
     */
    public MenuVisibility getDefaultVisibility() {
        // SETTINGS and ACTIVATION are listed but return AUTO, the same value as the fallback, so
        // only the TRUE and FALSE cases change the outcome.
        switch (this) {
            case SETTINGS:
                return MenuVisibility.AUTO;
            // VISITORS and VIDEO_GALLERY are the only items whose default is FALSE.
            case VISITORS:
                return MenuVisibility.FALSE;
            case EXHIBITORS:
                return MenuVisibility.TRUE;
            case FAVORITES:
                return MenuVisibility.TRUE;
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                return MenuVisibility.TRUE;
            case RELOAD:
                return MenuVisibility.TRUE;
            case PROFILE:
                return MenuVisibility.TRUE;
            case CONTACTS:
                return MenuVisibility.TRUE;
            case ACTIVATION:
                return MenuVisibility.AUTO;
            case MATCHMAKING:
                return MenuVisibility.TRUE;
            case PAGEEXPO:
                return MenuVisibility.TRUE;
            case VIDEO_GALLERY:
                return  MenuVisibility.FALSE;
            case SCAN:
                return MenuVisibility.TRUE;
            case MENU:
                return MenuVisibility.TRUE;
            case EXIT:
                return MenuVisibility.TRUE;
            case CHANGELANG:
                return MenuVisibility.TRUE;
        }
        // Every unlisted item, including the PROGRAMS_*, PAGEINFO_* and NONE entries, is AUTO.
        return MenuVisibility.AUTO;
    }

    /**
     * Localized title. The ExpoForum build swaps wording for EXHIBITORS, EVENTS, CONTACTS and
     * PAGEEXPO; getTitleRes does not apply that swap.
     */
    public String getTitle(Context context) {
        // Every listed case calls context.getResources(), so a null context fails for those items.
        // Unlisted items return "" without touching the context. Strings are read on each call, so
        // they follow the resources of the given Context.
        switch (this) {
            case EDUCATION:
                return context.getResources().getString(R.string.main_menu_item_education);
            case VCARDEXT:
                return context.getResources().getString(R.string.main_menu_item_vcardext);
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                return context.getResources().getString(R.string.main_menu_item_weblink);
            case EXHIBITORS:
                // FeatureFlags.isExpoForum is read on each call, just as in the EVENTS, CONTACTS
                // and PAGEEXPO cases below.
                if (FeatureFlags.isExpoForum()) {
                    return context.getResources().getString(R.string.eventforum_bottom_menu_participants);
                } else {
                    return context.getResources().getString(R.string.bottom_menu_participants);
                }
            case SURVEYS:
                return context.getResources().getString(R.string.main_menu_item_surveys);
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                // SPEAKERS, SCAN and MENU have no case here and get "" from this
                // method, though getTitleRes does map them.
                return context.getResources().getString(R.string.main_menu_item_business_program);
            case EVENTS:
                if (FeatureFlags.isExpoForum()) {
                    return context.getResources().getString(R.string.famtrip_main_menu_item_expositions);
                } else {
                    return context.getResources().getString(R.string.main_menu_item_expositions);
                }
            case GUESTTOURS:
                return context.getResources().getString(R.string.main_menu_item_guest_tours);
            case SALESREPS:
                return context.getResources().getString(R.string.main_menu_item_sales_reps);
            // TICKETEXT and TICKET resolve to the same main_menu_item_ticket text.
            case TICKETEXT: return context.getResources().getString(R.string.main_menu_item_ticket);
            case TICKET:
                return context.getResources().getString(R.string.main_menu_item_ticket);
            case MATCHMAKING:
                return context.getResources().getString(R.string.main_menu_item_matchmaking);
            case NEWS:
                return context.getResources().getString(R.string.main_menu_item_news);
            case CHATMSG:
                return context.getResources().getString(R.string.main_menu_item_notifications);
            case SCHEME:
                return context.getResources().getString(R.string.main_menu_item_layout);
            case DIRECTIONS:
                return context.getResources().getString(R.string.main_menu_item_driving_directions);
            case FAQ:
                return context.getResources().getString(R.string.main_menu_item_help);
            case SUPPORT:
                return context.getResources().getString(R.string.main_menu_item_support);
            case EXIT:
                return context.getResources().getString(R.string.main_menu_item_exit);
            case SETTINGS:
                return context.getResources().getString(R.string.main_menu_item_settings);
            case PAGEINFO_2:
                // Numbered PAGEINFO pages share one string resource, so the number suffix is what
                // tells them apart. PAGEINFO itself has no suffix.
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 2";
            // Example: if main_menu_item_novelties resolves to text T, PAGEINFO_3 yields T
            // followed by a space and 3.
            case PAGEINFO_3:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 3";
            case PAGEINFO_4:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 4";
            case PAGEINFO_5:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 5";
            case PAGEINFO_6:
                return context.getResources().getString(R.string.main_menu_item_novelties) + " 6";
            case PAGEINFO:
                return context.getResources().getString(R.string.main_menu_item_novelties);
            case PAGECONTACTS:
                return context.getResources().getString(R.string.main_menu_item_org_contacts);
            case CONTACTS:
                if (FeatureFlags.isExpoForum()) {
                    return context.getResources().getString(R.string.famtrip_drawer_item_meets);
                } else {
                    return context.getResources().getString(R.string.drawer_item_meets);
                }
            case PAGEEXPO:
                if (FeatureFlags.isExpoForum()) {
                    return context.getResources().getString(R.string.famtrip_main_menu_item_description);
                } else {
                    return context.getResources().getString(R.string.main_menu_item_description);
                }
            case ACTIVATION:
                return context.getResources().getString(R.string.main_menu_item_activation_code);
            case CHANGELANG:
                return context.getResources().getString(R.string.main_menu_item_language);
            case PROFILE:
                return context.getResources().getString(R.string.main_menu_item_account);
            case EXPO_GALLERY:
                return context.getResources().getString(R.string.main_menu_item_photo_gallery);
            case RELOAD:
                return context.getResources().getString(R.string.main_menu_item_reload_data);
            case BROADCASTS:
                return context.getResources().getString(R.string.main_menu_item_broadcasts);
            case VISITORS:
                return context.getResources().getString(R.string.main_menu_item_visitors);
            // FAVORITES takes its title from the bottom menu string, not from a main_menu_item
            // string.
            case FAVORITES:
                return context.getResources().getString(R.string.bottom_menu_favorites);
            case VIDEO_GALLERY:
                return context.getResources().getString(R.string.main_menu_item_video_gallery);
        }
        // Empty title for any item without a case. Callers get "" rather than null.
        return "";
    }

    /**
     * Same mapping as getTitle without the ExpoForum variants or the PAGEINFO number suffixes, so
     * the numbered pages all resolve to the same string.
     */
    public int getTitleRes() {
        // Needs no Context, so a caller can store the id and resolve it later. It also covers
        // SPEAKERS, SCAN, MENU, NOVELTY, REGISTRATION and the SECTION entries, for which getTitle
        // returns "". VERSION, APP_LINK, CAROUSEL, BARCODE and NONE reach the -1 return.
        switch (this) {
            case EDUCATION:
                return R.string.main_menu_item_education;
            case VCARDEXT:
                return R.string.main_menu_item_vcardext;
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                return R.string.main_menu_item_weblink;
            case EXHIBITORS:
                return R.string.bottom_menu_participants;
            case SURVEYS:
                return R.string.main_menu_item_surveys;
            case PROGRAMS:
            case PROGRAMS_1:
            case PROGRAMS_2:
            case PROGRAMS_3:
            case PROGRAMS_4:
            case PROGRAMS_5:
                return R.string.main_menu_item_business_program;
            case EVENTS:
                return R.string.main_menu_item_expositions;
            case GUESTTOURS:
                return R.string.main_menu_item_guest_tours;
            case SALESREPS:
                return R.string.main_menu_item_sales_reps;
            case TICKETEXT: return R.string.main_menu_item_ticket;
            case TICKET:
                return R.string.main_menu_item_ticket;
            case SPEAKERS:
                return R.string.speaker_button_title;
            case SCAN:
                return R.string.drawer_item_read_qr;
            case MATCHMAKING:
                return R.string.main_menu_item_matchmaking;
            case NEWS:
                return R.string.main_menu_item_news;
            case CHATMSG:
                return R.string.main_menu_item_notifications;
            case SCHEME:
                return R.string.main_menu_item_layout;
            case DIRECTIONS:
                return R.string.main_menu_item_driving_directions;
            case FAQ:
                return R.string.main_menu_item_help;
            case SUPPORT:
                return R.string.main_menu_item_support;
            case EXIT:
                return R.string.main_menu_item_exit;
            case SETTINGS:
                return R.string.main_menu_item_settings;
            case PAGEINFO:
            case PAGEINFO_2:
            case PAGEINFO_3:
            case PAGEINFO_4:
            case PAGEINFO_5:
            case PAGEINFO_6:
                return R.string.main_menu_item_novelties;
            case PAGECONTACTS:
                return R.string.main_menu_item_org_contacts;
            case CONTACTS:
                return R.string.drawer_item_meets;
            case PAGEEXPO:
                return R.string.main_menu_item_description;
            case ACTIVATION:
                return R.string.main_menu_item_activation_code;
            case CHANGELANG:
                return R.string.main_menu_item_language;
            case PROFILE:
                return R.string.main_menu_item_account;
            case EXPO_GALLERY:
                return R.string.main_menu_item_photo_gallery;
            case RELOAD:
                return R.string.main_menu_item_reload_data;
            case BROADCASTS:
                return R.string.main_menu_item_broadcasts;
            case VISITORS:
                return R.string.main_menu_item_visitors;
            case FAVORITES: return R.string.bottom_menu_favorites;
            case VIDEO_GALLERY: return R.string.main_menu_item_video_gallery;
            case MENU: return R.string.main_menu_title;
            case NOVELTY: return R.string.main_menu_item_novelty;
            case REGISTRATION: return R.string.main_menu_item_registration;
            // All five SECTION entries share main_menu_section_event, so the title does not say
            // which section opens; getSectionId does.
            case SECTION2:
            case SECTION3:
            case SECTION4:
            case SECTION5:
            case SECTION6:
                return R.string.main_menu_section_event;
        }
        // -1 marks "no resource" for VERSION, APP_LINK, CAROUSEL, BARCODE, VIDEO_GALLERY is mapped
        // but NONE is not. Check before passing it to getString, since -1 is not a valid resource
        // id.
        return -1;
    }

    /**
     * Fixed candidate list, independent of this. It leaves out VERSION, APP_LINK, PROGRAMS_1..5,
     * GUESTTOURS, SALESREPS, VIDEO_GALLERY, CAROUSEL, BARCODE, SETTINGS and NONE. A new array is
     * built on every call.
     */
    public AppointmentType[] getAllItems() {
        // The array order is the order a caller walks and does not follow declaration order:
        // VCARDEXT comes first and MENU last, so an index here is not ordinal(). The five SECTION
        // entries, NOVELTY and REGISTRATION are also absent, so 41 of the 62 constants appear.
        return new AppointmentType[] {VCARDEXT, VISITORS, EXHIBITORS, PROGRAMS, TICKET, TICKETEXT, SPEAKERS, EXPO_GALLERY, BROADCASTS, NEWS, CHATMSG, FAQ, FAVORITES, EVENTS, SCHEME, DIRECTIONS, SUPPORT, EDUCATION, EXIT, WEBLINK_1, WEBLINK_2, WEBLINK_3, WEBLINK_4, WEBLINK_5, PAGEINFO, PAGEINFO_2, PAGEINFO_3, PAGEINFO_4, PAGEINFO_5, PAGEINFO_6, PAGECONTACTS, CONTACTS, PAGEEXPO, ACTIVATION, CHANGELANG, PROFILE, RELOAD, MATCHMAKING, SURVEYS, SCAN, MENU};
    }

    /**
     * Section a sub-menu entry opens, e.g. SECTION3 gives MenuSection.SectionId.SECTION3; null for
     * every other type.
     */
    public MenuSection.SectionId getSectionId() {
        // Maps by matching name only. SECTION2 to SECTION6 map one to one, for example SECTION5
        // gives MenuSection.SectionId.SECTION5.
        switch (this) {
            case SECTION2: return MenuSection.SectionId.SECTION2;
            case SECTION3: return MenuSection.SectionId.SECTION3;
            case SECTION4: return MenuSection.SectionId.SECTION4;
            case SECTION5: return MenuSection.SectionId.SECTION5;
            case SECTION6: return MenuSection.SectionId.SECTION6;
        }
        // Every non-section entry gets null rather than an exception, so callers must test the
        // result before opening a section.
        return null;
    }

    /**
     * Filled once in the static block and never written afterwards.
     */
    private static final Map<String, AppointmentType> nameToValueMap = new HashMap<String, AppointmentType>();

    static {
        // EnumSet.allOf covers every constant, so a new constant is found by isKnown without
        // further changes.
        for (AppointmentType type : EnumSet.allOf(AppointmentType.class))
            nameToValueMap.put(type.name(), type);
    }

    /**
     * Exact, case-sensitive match against the constant names. Unlike valueOf, it returns false on
     * an unknown name rather than throwing. A null name returns false, since HashMap allows a null
     * key lookup.
     */
    public static boolean isKnown(String name) {
        // Example: "PAGEINFO_2" returns true, while "PAGEINFO2" and "news" return false.
        // Membership in the map means a caller never has to catch IllegalArgumentException as it
        // would with valueOf.
        if (nameToValueMap.containsKey(name)) {
            return true;
        } else {
            return false;
        }
    }
}
