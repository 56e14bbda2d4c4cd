package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and device helpers shared by the app.
 */
public class DateUtils2 {

    /**
     * Called by lists before they measure their items; nothing is cached here, so there is
     * nothing to refresh.
     */
    public static void update(Context context) {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case counts as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, both count as offline.
        return info != null && info.isConnected();
    }

    /** Columns of card lists: two on tablets (smallest width 600dp and more), else one. */
    public static int getColumnCount(Context context) {
        // For example, a smallest width of 600dp gives 2 columns and 599dp gives 1.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /**
     * Formats a time in milliseconds with the given pattern, in Locale.US and the device time zone.
     */
    public static String format(long millis, String pattern) {
        // Locale.US keeps digits and month names Latin whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Formats a time for the server: Locale.US, Europe/Moscow (the zone parseDateTime reads). */
    public static String formatDateTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // With a fixed zone, the same instant gives the same text under any device zone.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        return format.format(new Date(millis));
    }

    /**
     * Server date or date-time text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd",
     * device time zone) to milliseconds; 0 when the text is null or not a date.
     */
    public static long parseDate(String text) {
        return parse(TimeZone.getDefault(), text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
    }

    /**
     * Server date-time text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm", Europe/Moscow, the zone
     * the programme screens and reminders show it in) to milliseconds; 0 when the text is null or
     * not a date-time.
     */
    public static long parseDateTime(String text) {
        return parse(TimeZone.getTimeZone("Europe/Moscow"), text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    /** Server date or date-time text as a Date (as parseDate; the epoch when not a date). */
    public static Date parse(String text) {
        return new Date(parseDate(text));
    }

    /** Formats a Date with the given pattern, in Locale.US and the device time zone. */
    public static String format(Date date, String pattern) {
        return format(date.getTime(), pattern);
    }

    private static long parse(TimeZone zone, String text, String... patterns) {
        // Null gives 0, the epoch, which callers cannot tell apart from a real epoch time.
        if (text == null) return 0L;
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            // Parsing with a position lets the whole trimmed text be required to match.
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date date = format.parse(text.trim(), position);
            // Trailing text fails the match, so a date-time never passes as its date part alone,
            // and an HH:mm text does not pass the seconds pattern.
            if (date != null && position.getIndex() == text.trim().length()) return date.getTime();
        }
        return 0L;
    }

    /**
     * Text for sorting and searching: trimmed, with "ё" written as "е" so both spellings sort and
     * match alike.
     */
    public static String normalize(String text) {
        if (text == null) return null;
        // Only ё and Ё are mapped. Case and all other letters are kept.
        return text.trim().replace('ё', 'е').replace('Ё', 'Е');
    }

    /** Sets a ListView inside a scroll container tall enough to show all its rows. */
    public static void adjustListHeight(android.widget.ListView listView) {
        android.widget.ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null, so every row is inflated anew on each call.
            android.view.View item = adapter.getView(i, null, listView);
            // UNSPECIFIED measures each row at its natural size, not at the list's width.
            item.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 304 px, and an
        // empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
