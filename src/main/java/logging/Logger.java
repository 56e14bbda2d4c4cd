package logging;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Lower-case hex MD5 of the platform default encoding of s, always 32 characters. Returns ""
     * if MD5 is missing.
     */
    public static String hash(String s) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the same text can hash differently
            // under another default.
            digest.update(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest.digest()) {
                // 0xFF & b maps the signed byte to 0–255, so byte -1 gives "ff", not a negative
                // value. The loop below pads 0x0a to "0a", keeping two characters per byte.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /** Midnight (default time zone) of the day the date falls on; the day key of programme tabs. */
    public static java.util.Date dayStart(java.util.Date date) {
        // Uses the default time zone, so the same instant can fall on another day under another
        // zone.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A stable colour made from the text (the dot before a programme label or topic). */
    public static int colorFor(String text) {
        // Masking the sign bit keeps the remainder in 0–359, because a negative hashCode alone
        // could give a negative hue. Null text gets hue 0.
        int h = text == null ? 0 : (text.hashCode() & 0x7fffffff) % 360;
        return android.graphics.Color.HSVToColor(new float[]{h, 0.6f, 0.85f});
    }

    /** The English value for the language "EN", else the default value (DranomexHelper's rule). */
    public static String localizedColumn(String defaultValue, String enValue, String lang) {
        return com.dranomex.cemat_russia.utils.DranomexHelper.getLocalizedString(defaultValue, enValue, lang);
    }
}
