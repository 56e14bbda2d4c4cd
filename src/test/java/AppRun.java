import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.session.AvatarStore;
import config.AppointmentType;

/** Runs the app under Robolectric against the server stand-in of stubs/, as a user would. */
class AppRun {

    final Application app = RuntimeEnvironment.getApplication();
    final FairServer server;
    /** The AsyncTasks of this test's screens; those left at its end are stopped with it. */
    private final java.util.concurrent.ExecutorService tasks = java.util.concurrent.Executors.newSingleThreadExecutor();

    AppRun() throws Exception {
        server = FairServer.start(Path.of("stubs/sample-data.json"), 0);
        // All the app's AsyncTasks run on this one thread, one after another, so close() can stop
        // them together.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The settings store is one per process, and each test runs a new app: start it anew.
        java.lang.reflect.Field settings = AppPrefs.class.getDeclaredField("sInstance");
        settings.setAccessible(true);
        // The field name must match AppPrefs, or getDeclaredField throws NoSuchFieldException.
        settings.set(null, null);
        // So is the database manager: a task the last test left may have reopened it on that test's files.
        java.lang.reflect.Field database = DatabaseManager.class.getDeclaredField("sInstance");
        database.setAccessible(true);
        // The old manager is closed before its reference is dropped, so the previous test's
        // database is not left open.
        if (database.get(null) != null) ((DatabaseManager) database.get(null)).close();
        database.set(null, null);
        // FileProvider keeps the roots of the first app it served; each test's app has its own folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // This must come after the reset above, or it would land in the previous test's settings
        // store.
        AppPrefs.getInstance(app).setApiUrl("http://127.0.0.1:" + server.port());
        // The sample user reads the fair in Russian (with nothing chosen the app follows the device, en-US here).
        AppPrefs.getInstance(app).saveDesiredLanguage("ru", 0);
    }

    void close() {
        // Work the test's screens left running (AsyncTasks, executors) ends before the next test's app starts.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s in 50 ms looper steps. After that the executor is stopped
        // regardless.
        while (appCodeRunning() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // shutdownNow interrupts any task still running once the wait has ended.
        tasks.shutdownNow();
        try { tasks.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
        server.stop();
        // Closed only after the task thread has been stopped.
        DatabaseManager.getInstance(app, AppSession.getInstance().getDatabaseName()).close();
        new AvatarStore(app).clear();
    }

    /** Whether a thread other than this one is running the app's own code. */
    private static boolean appCodeRunning() {
        // A thread counts as running app code when any frame's class is outside these library
        // prefixes. Threads idling in library code do not count.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey() != Thread.currentThread())
                for (StackTraceElement frame : e.getValue())
                    if (!frame.getClassName().matches("(java|javax|jdk|sun|com\\.sun|org|okhttp3|okio|kotlin|kotlinx|com\\.google|com\\.bumptech|android|androidx|dalvik|libcore)\\..*"))
                        return true;
        return false;
    }

    /** Lets the main looper run until the condition holds (background tasks post back to it). */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 20 s. Each round runs 50 ms of main-looper time, then sleeps 20 ms of real
        // time so worker threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The activity the given one started, created and resumed as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or another activity was. getComponent() is only read once
        // next is known to be non-null.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        // setup() drives create, start, postCreate, resume and visible, as the system would.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs each command the app queued for ServiceDranomexApi, one after the other, to its end. */
    void runServices() {
        Intent command;
        // getNextStartedService removes the intent it returns, so commands queued while a service
        // runs are handled too, and the loop ends on an empty queue.
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            ServiceDranomexApi service = Robolectric.buildService(ServiceDranomexApi.class, command).create().get();
            service.onStartCommand(command, 0, 1);
            // Blocks until the service calls stopSelf, within waitFor's 20 s limit.
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /** Signs in as the sample data's user and runs the services the login screen queued (SYNC_DATA). */
    LoginActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(login, R.id.login, "visitor@example.com");
        enter(login, R.id.password, "secret");
        login.findViewById(R.id.enter).performClick();
        // Services are run only after login finishes, once its SYNC_DATA has been queued.
        waitFor(login::isFinishing);
        runServices();
        return login;
    }

    /** Signs in, syncs and opens exposition 1001. */
    MainActivity openExposition() {
        signIn();
        return showExposition(1001L);
    }

    /** MainActivity of this exposition, created and resumed, with its looper idled (no sign-in). */
    MainActivity showExposition(long expositionId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("exposition_id", expositionId)).setup().get();
        // Lets work posted during creation and resume run before the caller reads views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The non-empty texts of the visible TextViews under v; RecyclerViews are laid out tall so every row shows. */
    static List<String> texts(View v) {
        return texts(v, new ArrayList<>());
    }

    private static List<String> texts(View v, List<String> out) {
        // Hidden or gone views are skipped, along with everything under them.
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof RecyclerView) { // every row laid out, not only those a phone screen would show
            // Width is 1080 when the list is not laid out yet. The 20000 px height makes the list
            // create a child view for every row.
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth() > 0 ? v.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The database of the signed-in user. */
    SQLiteDatabase db() {
        return DatabaseManager.getInstance(app, AppSession.getInstance().getDatabaseName()).getDatabase();
    }

    /** The view measured and laid out as on a 1080 px wide screen tall enough for every row. */
    static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return view;
    }

    /** The row of the list showing this text (every row laid out). */
    static View row(RecyclerView list, String text) {
        // Lays out every row first, so getChildAt reaches rows beyond the first screen.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The texts of every row of a list (a dialog's list is not laid out). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** The tap of a notification: the last intent of its pending intent. */
    static Intent tap(Notification n) {
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // Only the last saved intent is opened on top. Earlier ones form the back stack under it.
        return opens[opens.length - 1];
    }

    /** The first view of this type under v (v included), or null. */
    static <T> T find(View v, Class<T> type) {
        // Searches depth first, parent before children, so the first match in child order wins.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The screen in MainActivity's fragment container, once the main looper has run. */
    static Fragment shown(MainActivity main) {
        // Pending fragment transactions run on the main looper. Without idling, the previous
        // screen could still be returned.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps the row of the menu on screen with this type's title. */
    static void tapMenu(MainActivity main, AppointmentType type) {
        RecyclerView rows = shown(main).getView().findViewById(R.id.recycler);
        String title = type.getTitle(main);
        texts(rows); // lays every row out
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(title)) {
                // The whole row is clicked, not its text, so the row's own listener fires.
                rows.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError(title + " not in " + texts(rows));
    }

    /**
     * Sets the text directly, with no key events or focus change. An id that is not a TextView
     * throws ClassCastException.
     */
    static void enter(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet. Otherwise it expects the dialog to have
        // the platform message view.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    static void print(String what) {
        System.out.println("[app] " + what);
    }
}
