/*
 * Reads device facts from the Android Context: the app's version name and code, whether the screen
 * size class is large, the current orientation, and the battery charging state. Every method is
 * static and keeps no state. The battery method returns one of the four string constants declared
 * here.
 */
package com.dranomex.cemat_russia.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;

public class SystemInfo {
    public final static String AC_CHARGING = "AC_CHARGING";
    public final static String FULL_CHARGED = "FULL_CHARGED";
    public final static String USB_CHARGING = "USB_CHARGING";
    public final static String NOT_CHARGING = "NOT_CHARGING";

    /**
     * Formats as name followed by code in parentheses, for example "1.2 (34)". If the package
     * lookup fails it falls back to "?.?.?".
     */
    public static String getVersion(Context context){
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName+" ("+info.versionCode+")";
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return "?.?.?";
    }

    /**
     * Joins the name and code with a dot, so name 1.2 and code 34 give "1.2.34". A failed lookup
     * gives "?.?.?".
     */
    public static String getFullVersion(Context context){
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName+"."+info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return "?.?.?";
    }

    /**
     * Masks screenLayout down to its size bucket. Only the large and xlarge buckets count as a
     * tablet, and small and normal return false.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Compares the current pixel width with the height rather than reading the configuration. A
     * square display counts as portrait.
     */
    public static int getRotation(Context context){
        if(context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
            return Configuration.ORIENTATION_LANDSCAPE;
        else
            return Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getBatteryStatus(Context context){
        // Registering with a null receiver registers nothing and returns the sticky battery
        // intent.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing status reads as -1, which matches no case and ends at NOT_CHARGING.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // Определяем - как заряжается (от USB или AC):
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                return SystemInfo.USB_CHARGING;
            }
            // A charging device on any other plug type, such as wireless, falls through to
            // NOT_CHARGING.
            if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                return SystemInfo.AC_CHARGING;
            }
        }
        else{
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                return SystemInfo.FULL_CHARGED;
            }
        }

        return SystemInfo.NOT_CHARGING;
    }
}
