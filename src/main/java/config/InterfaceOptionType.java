package config;

/**
 * List of option keys (watch InterfaceOption class).
 * Here are only those options that are used in the application.
 **/
public enum InterfaceOptionType {
    /**
     * Only keys listed here are recognised by the application.
     */
    SUPPORT_USER,
    SUPPORT_EXHIBITORS,
    COMP_GALLERY,
    ITEMS,
    ATTACHES,
    RUBRICATORS,
    FAV_COMP,
    FAV_PROGR,
    CHANGELANG
}
