/*
 * Drives MainActivity under Robolectric through the sales reps list and the exposition's info
 * pages, and checks what each screen renders from the data the test server supplies. Every test
 * gets a fresh AppRun in setUp and closes it in tearDown, so no session or database state carries
 * from one test to the next. openExposition signs in and shows the exposition. The activity's own
 * open methods then swap the shown fragment, which AppRun.shown reads back for the checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.form.ExpositionFragment;
import app.form.ExpositionFragment2;
import app.form.VisitorDetailFragment;

/** The exposition's sales reps list and its information pages, opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SalesRepsTest {

    /**
     * Per-test harness, created before and closed after each test, so it is only valid inside a
     * test method.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void salesRepsListShowsTheDownloadedRepsAndOpensTheRepsCard() {
        MainActivity main = run.openExposition();
        main.openSalesReps();
        // The failure message is the shown fragment's string form, so a wrong screen reports which
        // fragment came up instead.
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof ExpositionFragment);
        RecyclerView list = AppRun.shown(main).getView().findViewById(R.id.list_items);
        List<String> listed = AppRun.texts(list);
        AppRun.print("sales reps: " + listed);
        assertEquals(List.of("Казахстан"), listed); // the rep (status 518) by region; visitors stay out

        // Clicking the only row must replace the list with the detail fragment, and the name check
        // confirms the row is bound to the right rep.
        list.getChildAt(0).performClick();
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof VisitorDetailFragment);
        assertEquals("Ольга Белова", ((TextView) AppRun.shown(main).getView().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void infoPageShowsItsTextAndTheResultsTabThePoints() {
        MainActivity main = run.openExposition();
        main.openPageInfo(1);
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof ExpositionFragment2);
        WebView page = AppRun.shown(main).getView().findViewById(R.id.exposition_page_web_view);
        // The WebView shadow records the last loadData call. The page is handed over
        // Base64-encoded, so it is decoded as UTF-8 before the text is searched.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Мякинино"));
        String title = String.valueOf(main.getSupportActionBar().getTitle());
        // Either language's title is accepted, so the check holds whichever language the app
        // picked for the menu entry.
        assertTrue(title, title.equals("Как добраться") || title.equals("Getting there")); // PAGEINFO of menu_params

        main.openPageInfo(6); // the results tab: the user's points, counted by the server
        View results = AppRun.shown(main).getView();
        TextView count = results.findViewById(R.id.exposition_point_count_text_view);
        TabLayout tabs = results.findViewById(R.id.exposition_page_tab_layout);
        AppRun.waitFor(() -> { // the count the server sent shows once the results tab is opened again
            tabs.getTabAt(0).select();
            tabs.getTabAt(1).select();
            // Returning true ends the wait. Until then every poll flips to the first tab and back,
            // re-showing the results tab until the count reads 10.
            return "10".equals(count.getText().toString());
        });
        // Once the count is shown, the message view must be hidden, so the two views are not
        // visible together on this tab.
        assertEquals(View.VISIBLE, count.getVisibility());
        assertFalse(results.findViewById(R.id.exposition_point_message_text_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resultsTabShowsTheServersPointsOnceFetched() {
        MainActivity main = run.openExposition();
        // Unlike the test above, the results page is opened directly and the count must arrive
        // without any tab being switched.
        main.openPageInfo(6);
        TextView count = AppRun.shown(main).getView().findViewById(R.id.exposition_point_count_text_view);
        AppRun.waitFor(() -> "10".equals(count.getText().toString())); // no tab tapped
    }
}
