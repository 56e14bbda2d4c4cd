/*
 * Holds app-wide constants: language codes, intent extra keys, timing and paging sizes, sort order
 * keywords and a date pattern.
 */
package com.dranomex.cemat_russia.system;

public class Const {
    public final static String LANG_INTERNATIONAL_EN = "EN";
    public final static String LANG_DEFAULT = "RU";
    public final static String EXTRA_API_MEET_ID = "API_MEET_ID";
    public final static String EXTRA_INTERNAL_MEET_ID = "INTERNAL_MEET_ID";
    public final static String EXTRA_COMPANY_ID = "COMPANY_ID";
    public final static String EXTRA_EMAIL = "EMAIL";
    public final static String EXTRA_SHOW_CONTACTS = "SHOW_CONTACTS";

    public final static String NO_INET_CONNECTION = "NO_INET_CONNECTION";

    //   1/4часа
    public final static int UPDATE_PERIOD_IN_MS = 15 * 60 * 1000;
    /**
     * Evaluates to 180000.
     */
    public final static int UPDATE_GET_NEXT_EXPOSITIONS_PERIOD_IN_MIN = 180 * 1000;
    // Константы для BottomAppBar
    public final static int BOTTOM_APP_BAR_HEIGHT = 72;
    public final static int UPDATE_LIST_ON_LOAD_ITEMS_COUNT = 10;
    public final static int ITEMS_PER_PAGE = 100;
    public final static int SEARCHED_ITEMS_PER_PAGE = 25;

    public final static String SORT_ORDER_VALUE_ASC = "ASC";
    public final static String SORT_ORDER_VALUE_DESC = "DESC";

    /**
     * "HH" is the 24-hour clock, so 13:30 formats as 13:30.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm";


    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private Const(){}
}
