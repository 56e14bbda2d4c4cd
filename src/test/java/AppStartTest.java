/*
 * Drives the app from its launcher through sign-in to an exposition's main screen, against the
 * local server that AppRun starts for each test. At each step the test waits on the looper until
 * the current activity finishes, takes the activity that it started and prints that screen's
 * texts. The sign-in queues services that must run before the expositions list has data. The order
 * matters because AppRun.follow reads the next intent started by the given activity.
 */
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ExpositionsActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StartActivity;
import com.dranomex.cemat_russia.login.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README: the app from its launcher against the server stand-in, with the
 * sample data's user; prints each screen that opens and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Created anew before each test, so each test has its own server, settings and database, and
     * closed after it.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Waits for the work the screens left running, then stops the server and closes the user's
        // database before the next test's app starts.
        run.close();
    }

    static void show(Activity a) {
        // Only visible, non-empty texts of the whole window are collected, so hidden views are
        // left out of the printout.
        AppRun.print(a.getClass().getSimpleName() + ": " + AppRun.texts(a.getWindow().getDecorView()));
    }

    @Test
    public void startSignInAndOpenTheExposition() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(start);
        // The start screen finishes itself once it has started the next screen, so waiting for
        // that ensures the login intent exists before follow reads it.
        AppRun.waitFor(start::isFinishing);
        LoginActivity login = AppRun.follow(start, LoginActivity.class);
        show(login);
        AppRun.enter(login, R.id.login, "visitor@example.com");
        AppRun.enter(login, R.id.password, "secret");
        login.findViewById(R.id.enter).performClick();
        AppRun.waitFor(login::isFinishing);
        // The sync the login queued must run here, or the expositions list would have no
        // downloaded rows and the CeMAT check would fail.
        run.runServices();
        ExpositionsActivity list = AppRun.follow(login, ExpositionsActivity.class);
        show(list);
        List<String> shown = AppRun.texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.toString().contains("CeMAT"));
        ((RecyclerView) list.findViewById(R.id.expositions_list)).getChildAt(0).performClick();
        MainActivity main = AppRun.follow(list, MainActivity.class);
        show(main);
        shown = AppRun.texts(main.getWindow().getDecorView());
        // Both menu titles must be among the main screen's texts, checked one by one in the list
        // and not in the joined string.
        assertTrue(shown.toString(), shown.contains("Exhibitors") && shown.contains("News"));
    }
}
