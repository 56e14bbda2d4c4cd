/*
 * Holds the fixed settings of the crash reporter: the stored version marker, where log files live
 * and how they are named, and the endpoint and form prefix used to upload them.
 */
package ru.torlenix.crashreport;

final class CrashConfig {
    /**
     * Changing VERSION makes CrashLogSender delete every saved log on the next run, because it
     * compares this value with the one stored under PRE_SDK_VERSION.
     */
    public static final int VERSION               = 3;
    public static final String PRE_SDK_VERSION    = "sdk_ver";

    /**
     * Delay in milliseconds before the report thread starts working; 0 starts it at once.
     */
    public static final int REPORT_LOG_DELAY      = 0;

    public static final String TAG                = "CrashReport";
    public static final String PREFERENCES_NAME   = "ru.torlenix.preferences";

    public static final String LOG_DIR            = "crash_report";
    public static final String LOG_FILE_PREFIX    = "crash_";
    public static final String LOG_FILE_EXT       = ".crash";
    public static final String REPORT_URL         = "https://api.reports.example";
    /**
     * Written ahead of the log bytes in the POST body, so the payload follows msg= unchanged.
     */
    public static final String REPORT_POST_PREFIX = "method=add_message&lgn=mobile_app&pswd=<PASSWORD>&api=2&app=cemat&msg=";
    public static final String PLATFORM_STR       = "Android";

    public static final boolean IS_ALLOW_REPORT        = true;
    public static final boolean IS_ALLOW_SEND_TO_HOST  = true;

    private CrashConfig() {
        super();
    }
}
