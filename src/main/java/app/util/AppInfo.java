package app.util;

import android.content.Context;

/**
 * Version of the installed app, as shown in the menu footer.
 */
public class AppInfo {

    /** versionName of the package, or "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
