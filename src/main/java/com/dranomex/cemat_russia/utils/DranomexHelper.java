/*
 * Static helpers used across the app: choosing English or default text, MD5 hex digests, mapping a
 * label to a display color, day boundaries, and copying a stream to a file. logVerbose and
 * logError are the logging calls other classes make, such as DatabaseManager.
 */
package com.dranomex.cemat_russia.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.dranomex.cemat_russia.contracts.AppContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DranomexHelper {
    final static String LOG_TAG = "LOG_TAG";

    /**
     * Returns enValue only when lang equals "EN" in any case and enValue is neither null nor the
     * literal text "null". For example, ("a", "b", "en") gives "b", ("a", "null", "EN") gives "a",
     * and any other lang gives defaultValue. lang must not be null.
     */
    public static String getLocalizedString(String defaultValue, String enValue, String lang) {
        String value = defaultValue;

        if (lang.equalsIgnoreCase("EN")) {

		        if (enValue != null && !enValue.equalsIgnoreCase("null")) {
			        value = enValue;
		        }

        }

        return value;
    }

    public static void logVerbose(String tag, String text) {
    }

    public static void logError(String tag, String text, Throwable throwable) {
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());

            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 prints as "ff". The
                // loop then pads one-digit results, so 10 becomes "0a" and each byte adds exactly
                // two characters, 32 in all.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get an empty string instead of an
        // exception.
        return "";
    }


    public static int getColorForLabelLabMed(String label) {
        int color;

        // Biot builds get one fixed color for every label, checked before the label itself.
        if (AppContract.isBiot()) {
            return Color.parseColor("#005496");
        }


        if (TextUtils.isEmpty(label)) {
            return Color.parseColor("#666666");
        }
        // Labels are lowercased before matching, so capitalized forms map to the same color.
        // Unknown labels fall to the same gray as empty ones, and two labels share one purple.
        switch (label.toLowerCase()) {
            case "функциональная диагностика":
                color = Color.parseColor("#008f03");
                break;
            case "патоморфология":
                color = Color.parseColor("#e4e400");
                break;
            case "клиническая лабораторная диагностика":
                color = Color.parseColor("#ffcc00");
                break;
            case "радионуклидная диагностика":
                color = Color.parseColor("#61ec66");
                break;
            case "лучевая диагностика":
                color = Color.parseColor("#2ad5b9");
                break;
            case "ультразвуковая диагностика":
                color = Color.parseColor("#3dcfff");
                break;
            case "бактериология":
                color = Color.parseColor("#f4cccc");
                break;
            case "по приглашениям":
                color = Color.parseColor("#9900ff");
                break;
            case "орздрав":
                color = Color.parseColor("#0004e4");
                break;
            case "не входит в программу нмо":
                color = Color.parseColor("#6c6c6b");
                break;
            case "входит в программу нмо":
                color = Color.parseColor("#9900ff");
                break;

            default:
                color = Color.parseColor("#666666");
        }
        return color;
    }

    public static Date getStartOfDay(Date d) {
        Calendar cal = Calendar.getInstance();
        // Midnight is taken in Moscow time, so on a device in another zone the result is Moscow
        // midnight, not local midnight.
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        cal.setTime(d);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        return cal.getTime();
    }

    /**
     * Uses the default time zone and sets 23:59:59 on the same calendar date.
     */
    private Date getEndOfDay(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        return cal.getTime();
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        // append=false truncates any existing file; in is read to its end but left open for the
        // caller to close.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read may fill only part of buf, so only len bytes are written each pass; -1 ends the
            // copy.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }
}
