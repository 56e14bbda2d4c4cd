/*
 * Checks the floor-plan map of exposition 1001 reached from MainActivity. The map opens as a
 * MapActivity with its ExpositionMapFragment in R.id.fab_container, and the plan is a WebView
 * whose loaded data and last URL the shadow records. Sheets the map opens are DialogFragments in
 * its child manager, found by tag and laid out by sheetList so that tapRow can tap a row by its
 * text. A drawn route is also checked as a row in the Stat table once StatManager has flushed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MapActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.db2.ExhibitorDao;
import app.form.ExpositionMapFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.format.StatManager;
import app.session.AppSession;

/** The floor-plan map: the hall scheme with its stands, finding a company on it and a route between two stands. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The map screen MainActivity started, created as the system would, and its map fragment. */
    private ExpositionMapFragment follow(MainActivity main) {
        // follow builds the MapActivity that MainActivity asked to start; idling the looper
        // attaches its fragment before the lookup.
        MapActivity map = AppRun.follow(main, MapActivity.class);
        ShadowLooper.idleMainLooper();
        Fragment f = map.getSupportFragmentManager().findFragmentById(R.id.fab_container);
        assertTrue(String.valueOf(f), f instanceof ExpositionMapFragment);
        return (ExpositionMapFragment) f;
    }

    private static WebView web(ExpositionMapFragment map) {
        return map.getView().findViewById(R.id.webView);
    }

    /** The sheet the map opened under this tag, with its list laid out. */
    private static RecyclerView sheetList(ExpositionMapFragment map, String tag, int listId) {
        // The looper is idled first so a sheet opened by a click is attached before the tag
        // lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) map.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        RecyclerView list = sheet.getView().findViewById(listId);
        // An exact 1080 by 20000 pixel pass makes the list create child views for its rows, and
        // the tall height leaves room for many rows as children for tapRow to scan.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the row of the list that shows this text. */
    private static void tapRow(RecyclerView list, String text) {
        // Only rows already laid out as children are searched, each matched on its joined texts;
        // the first match is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).toString().contains(text)) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row matched, so the error names the text and the adapter's item count.
        throw new AssertionError(text + " not in the list of " + list.getAdapter().getItemCount());
    }

    @Test
    public void mapShowsTheHallSchemeWithItsStandsAndFindsACompany() {
        MainActivity main = run.openExposition();
        main.openMap(); // the MAP (SCHEME) menu item
        ExpositionMapFragment map = follow(main);

        TabLayout tabs = map.getView().findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount()); // the hall scheme image (MobAppImages type 4) of the download
        assertEquals("Павильон 1", String.valueOf(tabs.getTabAt(0).getText()));
        // The WebView was loaded with Base64 data, so it is decoded back to UTF-8 HTML before the
        // path ids are looked for.
        String page = new String(Base64.decode(shadowOf(web(map)).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        for (long stand : new long[]{2001, 2002, 2003}) // the exhibitors' stands and scheme object 9601 (linked to 2002)
            assertTrue("stand " + stand, page.contains("id=\"path_" + stand + "\""));

        // The search button opens the company search sheet; tapping its B205 row must make the map
        // call showCompany for company 2002.
        map.getView().findViewById(R.id.btnSearch).performClick();
        tapRow(sheetList(map, "mapSearchCompanyDialogFragment", R.id.rubricators_list), "B205");
        assertTrue(shadowOf(web(map)).getLastLoadedUrl(), shadowOf(web(map)).getLastLoadedUrl().contains("showCompany(2002)"));
    }

    @Test
    public void routeFromTheCompanyCardToAnotherStandIsDrawnAndCounted() {
        MainActivity main = run.openExposition();
        AppPrefs prefs = AppPrefs.getInstance(run.app);
        DatabaseManager db = DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName());
        // The company card's "route from here" (CompanyDetailFragment's booth button) passes the exhibitor as start.
        main.setMenuItems(true, null, new ExhibitorDao(db.getDatabase(), prefs.getDesiredLanguage()).findDetailed(1001, 2001), null);
        ExpositionMapFragment map = follow(main);

        // The route sheet is already open when the map starts, so its results list is read without
        // any tap.
        RecyclerView points = sheetList(map, "mapFindRouteDialogFragment", R.id.results);
        tapRow(points, "C017"); // the start is set, so the tap picks the end
        DialogFragment sheet = (DialogFragment) map.getChildFragmentManager().findFragmentByTag("mapFindRouteDialogFragment");
        // R.id.create asks for the route; the map then loads a call that draws the short route
        // from 2001 to 2003 and shows its info panel.
        sheet.getView().findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(web(map)).getLastLoadedUrl(), shadowOf(web(map)).getLastLoadedUrl().contains("buildAndDrawShortRoute(2001,2003)"));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.infoPanel).getVisibility());
        // flush writes the buffered statistics, so the route entry can be read from Stat: viewId
        // holds the start 2001 and viewId2 the end 2003.
        StatManager.getInstance().flush();
        Cursor c = db.getDatabase().rawQuery("SELECT viewId, viewId2 FROM Stat WHERE actionKey = ?", new String[]{"route"});
        assertTrue(c.moveToFirst());
        assertEquals(2001, c.getLong(0));
        assertEquals(2003, c.getLong(1));
        c.close();
    }

    @Test
    public void theMapsSheetsOutliveARotation() {
        MainActivity main = run.openExposition();
        DatabaseManager db = DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName());
        main.setMenuItems(true, null, new ExhibitorDao(db.getDatabase(), AppPrefs.getInstance(run.app).getDesiredLanguage()).findDetailed(1001, 2001), null);
        // The map is built from MainActivity's next started intent with its ActivityController
        // kept, so the test can recreate it later.
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ExpositionMapFragment map = (ExpositionMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fab_container);
        // Two more sheets go on top: the rubricators sheet, and then the search sheet's rubric
        // sheet.
        map.getView().findViewById(R.id.b_rubricators).performClick(); // the exposition's info sheet, beside the route sheet
        ShadowLooper.idleMainLooper();
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("mapSearchCompanyRubricatorsDialogFragment"));
        map.getView().findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        View search = map.getChildFragmentManager().findFragmentByTag("mapSearchCompanyDialogFragment").getView();
        search.findViewById(R.id.btn_open_rubrics).performClick(); // the search's rubric sheet
        ShadowLooper.idleMainLooper();

        // The system recreates the screen (a rotation): the sheets are restored with it.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up again in the new activity, and the route sheet opened at start
        // must be present in its child manager.
        map = (ExpositionMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fab_container);
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("mapFindRouteDialogFragment"));
    }
}
