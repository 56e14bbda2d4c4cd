/*
 * Keeps one process-wide SQLite connection, opened through ExpoDatabase for a given guid.
 * getInstance creates the single instance on the first call. Later calls reopen it in place when
 * the guid changes or the connection has been closed. getDb and getDatabase return the same
 * connection, and closeDb, close and finalize shut both the connection and its helper.
 */
package app.format;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.ExpoDatabase;
import com.dranomex.cemat_russia.utils.DranomexHelper;

public class DatabaseManager {

    private static final String LOG_TAG = "DatabaseManager";
    /**
     * Replaced in place by init, so a handle taken from getDb earlier may already be closed after
     * a guid switch.
     */
    private SQLiteDatabase mDb;
    private ExpoDatabase mDranomexDatabaseOpenHelper;

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }


    private String mGuid;
    private Context mContext;

    private static volatile DatabaseManager sInstance;

    /**
     * mContext is still null at this point, so the application context is always stored; init
     * itself gets the caller's context.
     */
    private DatabaseManager(Context context, String guid) {
        if (mContext == null)
            mContext = context.getApplicationContext();

        init(context, guid);
    }

    private void init(Context context, String guid) {
        mGuid = guid;
        mDranomexDatabaseOpenHelper = new ExpoDatabase(context, guid);
        mDb = mDranomexDatabaseOpenHelper.getDatabase();
    }

    public void walCheckpoint() {
        // Force a full wal checkpoint which will merge the .sqlite-wal file into .sqlite
        try {
            Cursor cursor = mDb.rawQuery("pragma wal_checkpoint(full)", null);
            if (cursor != null && cursor.moveToFirst()) {
                int busy = cursor.getInt(0);
                int log = cursor.getInt(1);
                int moved = cursor.getInt(2);
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            // Failures are printed and swallowed, so callers get no signal that the checkpoint did
            // not happen.
            ex.printStackTrace();
        }
    }

    public static synchronized DatabaseManager getInstance(Context context, String guid) {
        if (sInstance == null) {
            if (context != null)
                sInstance = new DatabaseManager(context, guid);
            else
                DranomexHelper.logVerbose(LOG_TAG, "Context is null.");
        } else if (sInstance.mGuid != null && !sInstance.mGuid.equalsIgnoreCase(guid) || sInstance.mDb != null && !sInstance.mDb.isOpen()) {

            // Reached when the stored guid differs ignoring case (stored "a", called with "b",
            // while "A" would match) or the connection was closed. A null stored guid never
            // triggers the guid test. The old connection is closed before init opens the new one.
            DranomexHelper.logVerbose(LOG_TAG, "Changing guid.");
            sInstance.closeDb();

            // Uses the application context kept at creation, since the given context may be
            // null here.
            sInstance.init(sInstance.mContext, guid);

        }
        return sInstance;
    }

    public void closeDb() {
        if (mDb != null && mDb.isOpen())
            mDb.close();

        if (mDranomexDatabaseOpenHelper != null)
            mDranomexDatabaseOpenHelper.close();
    }

    public void close() {
        closeDb();
    }

    @Override
    protected void finalize() throws Throwable {
        DranomexHelper.logVerbose(LOG_TAG, "Called finalize()");
        closeDb();

        super.finalize();
    }
}
