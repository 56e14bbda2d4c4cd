package config;

/**
 * Visibility rule shared by menu items and sections.
 */
public enum  MenuVisibility {

    /**
     * Declaration order fixes ordinal(): TRUE is 0, FALSE is 1, AUTO is 2.
     */
    TRUE, // показываем, даже если пустой
    FALSE, // не показываем
    AUTO; // показываем по дата.сстатус > 0 или если пустой, то не показываем

}
