package app.format;

/**
 * Badge printer of the self-registration desk; there is none until a print job creates it.
 */
public class PrintManager {

    private static PrintManager sInstance;

    public static PrintManager getInstance() {
        return sInstance;
    }

    public void release() {
        // Only the static reference is dropped; getInstance returns null until the next create,
        // and a caller still holding this object keeps its DAO.
        sInstance = null;
    }

    private app.db2.PrintTaskDao mPrintTasks;

    /**
     * The printer of this device for the given database; print jobs are queued in its PrintTasks
     * table (no printer is attached here, so nothing is sent further).
     */
    public static PrintManager create(android.content.Context context, DatabaseManager databaseManager,
                                      app.db2.PrintTaskDao printTasks, app.db2.JournalDao journal) {
        // The instance is reused across calls and only the task DAO is replaced; context,
        // databaseManager and journal are not read.
        if (sInstance == null) sInstance = new PrintManager();
        sInstance.mPrintTasks = printTasks;
        return sInstance;
    }

    /** Queues the badge of the task. */
    public void print(app.db2.PrintTask task) {
        // Without a DAO the task is dropped silently.
        if (mPrintTasks != null) mPrintTasks.insertPrintTask(task);
    }

    /**
     * Draws the page of the web view, laid out at width x height pixels, into a new bitmap.
     */
    public static android.graphics.Bitmap captureWebView(android.webkit.WebView view, int width, int height) {
        // Exact measure and a layout at the origin give the view this size before draw;
        // createBitmap fails for a width or height of 0.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
