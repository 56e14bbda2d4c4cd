/*
 * Events are buffered in memory by addEvent and written in one batch by flush. Both methods are
 * synchronized on the instance, so an event added during a flush is neither lost nor written
 * twice. getInstance returns null until init has run, and later init calls are ignored.
 */
package app.format;

import android.content.Context;

import java.util.ArrayList;

import app.db2.StatDao;
import app.db2.StatEntry;
import app.session.AppSession;

/**
 * Collects usage events of the signed-in user and stores them in the Stat table, from which the
 * upload sends them to the server.
 */
public class StatManager {

    private static StatManager sInstance;
    private final Context mContext;
    private final ArrayList<StatEntry> mEvents = new ArrayList<>();

    private StatManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (sInstance == null)
            sInstance = new StatManager(context);
    }

    public static StatManager getInstance() {
        return sInstance;
    }

    public synchronized void addEvent(String viewKey, String actionKey, Long viewId, Long viewId2) {
        StatEntry entry = new StatEntry();
        entry.setViewKey(viewKey);
        entry.setActionKey(actionKey);
        entry.setViewId(viewId);
        entry.setViewId2(viewId2);
        entry.setDt(System.currentTimeMillis());
        mEvents.add(entry);
    }

    /**
     * Writes the collected events to the user's database; without a signed-in user they stay
     * queued.
     */
    public synchronized void flush() {
        // Queued events go to whichever user is signed in when flush finally runs.
        if (mEvents.isEmpty() || AppSession.getInstance().getUser() == null)
            return;
        DatabaseManager manager = DatabaseManager.getInstance(mContext, AppSession.getInstance().getDatabaseName());
        new StatDao(manager.getDatabase()).insertAll(mEvents);
        // The queue is cleared only after insertAll returns, so if it throws the events stay
        // queued for the next flush.
        mEvents.clear();
    }
}
