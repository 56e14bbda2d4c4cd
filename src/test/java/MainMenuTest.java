/*
 * Opens exposition 1001 after signing in and checks the exposition list, the main menu that
 * MainActivity builds from the downloaded data, its bottom navigation, the settings menu, promo
 * codes and logout. The screens the menu opens by fragment class name come from a FragmentFactory
 * that records each requested class name in shownScreens and returns an empty Fragment. Assertions
 * therefore cover only which screen was requested and with which arguments. Menu rows are found by
 * their localized AppointmentType title after the RecyclerView has been forced to lay out every
 * row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.BottomNavActivity;
import com.dranomex.cemat_russia.ExpositionsActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.login.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.db2.ExpositionDao;
import app.form.MainMenuFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import config.AppointmentType;

/** The list of expositions, the exposition's main menu and its settings against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Created anew before every test; run.signIn() supplies the signed-in state that each screen
     * needs.
     */
    private AppRun run;
    /** Class names of the screens MainActivity asked its fragment factory for. */
    private final List<String> shownScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** MainActivity of exposition 1001; the screens it shows by class name are plain fragments here, with their arguments. */
    private MainActivity openExposition() {
        // Signing in first gives the activity a session and data to build its menu from.
        run.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(run.app, MainActivity.class).putExtra("exposition_id", 1001L)).setup().get();
        // The factory is installed after setup, so fragments created during setup never pass
        // through it. Because it answers every class name with a plain Fragment, the
        // MainMenuFragment that menu() expects must be created without it.
        main.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader loader, String className) {
                shownScreens.add(className);
                return new Fragment(); // the screen itself is tested on its own (some are not in the build yet)
            }
        });
        // Runs the fragment transactions and posted work that setup left queued, so the menu is
        // present when the method returns.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static RecyclerView menu(MainActivity main) {
        // The assertion message is the found fragment's toString, or "null", which shows what
        // occupies the container when the check fails.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(String.valueOf(f), f instanceof MainMenuFragment);
        RecyclerView recycler = f.getView().findViewById(R.id.recycler);
        // RecyclerView binds only the rows that fit its height. An exact 1080 by 20000 pixel size
        // gives room for every row, so getChildCount and the text search below see the whole menu.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler;
    }

    /**
     * Titles come from the type itself with the application context, so the checks follow the
     * current resources rather than literal strings.
     */
    private static String title(AppointmentType type) {
        return type.getTitle(RuntimeEnvironment.getApplication());
    }

    /** Taps the menu row with this title. */
    private static void click(MainActivity main, AppointmentType type) {
        RecyclerView recycler = menu(main);
        // Only laid-out children are searched; menu() has just made them cover the whole list. The
        // first row whose texts include the title is tapped.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (AppRun.texts(row).contains(title(type))) {
                row.performClick();
                // Idles the main looper so the transaction or activity start caused by the tap is
                // complete before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row matched; the message lists every text in the menu to show what
        // was there instead.
        throw new AssertionError(title(type) + " not in " + AppRun.texts(recycler));
    }

    private Intent nextScreen(Activity a) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a
        // different start.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void listShowsTheUsersExpositionAndOpensIt() {
        ExpositionsActivity list = AppRun.follow(run.signIn(), ExpositionsActivity.class);
        RecyclerView recycler = list.findViewById(R.id.expositions_list);
        // The signed-in user has exactly one exposition in the data, so the adapter holds one row.
        assertEquals(1, recycler.getAdapter().getItemCount());
        List<String> row = AppRun.texts(recycler.getChildAt(0));
        assertTrue(row.toString(), row.contains("CeMAT RUSSIA 2027"));
        assertTrue(row.toString(), row.contains("21 — 23 сентября 2027"));
        recycler.getChildAt(0).performClick();
        MainActivity main = AppRun.follow(list, MainActivity.class);
        // The exposition id travels to MainActivity as a long extra; the default 0 makes a missing
        // extra fail the check.
        assertEquals(1001L, main.getIntent().getLongExtra("exposition_id", 0));
        assertEquals(1001, main.getExposition().getId());
    }

    @Test
    public void mainMenuIsBuiltFromTheData() {
        MainActivity main = openExposition();
        List<String> shown = AppRun.texts(menu(main));
        assertTrue(shown.toString(), shown.contains(title(AppointmentType.EXHIBITORS)));
        assertTrue(shown.toString(), shown.contains(title(AppointmentType.NEWS)));
        assertTrue(shown.toString(), shown.contains(title(AppointmentType.PROGRAMS)));
        assertTrue(shown.toString(), shown.contains(title(AppointmentType.EXPO_GALLERY))); // the sample has two gallery photos
        assertFalse(shown.toString(), shown.contains(title(AppointmentType.EVENTS))); // the user has one exposition only
        BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Exactly four items are expected in the bottom navigation, with the exhibitors entry
        // first.
        assertEquals(4, bottom.getMenu().size());
        assertEquals(title(AppointmentType.EXHIBITORS), bottom.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity main = openExposition();
        BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);

        click(main, AppointmentType.NEWS); // an activity of a later step, started for a result
        Intent news = nextScreen(main);
        assertEquals("com.dranomex.cemat_russia.NewsActivity", news.getComponent().getClassName());
        // The news screen receives the exposition id under the key expoId, which differs from the
        // exposition_id key MainActivity itself reads.
        assertEquals(1001L, news.getLongExtra("expoId", 0));

        click(main, AppointmentType.EXHIBITORS); // also a bottom tab: the tab is selected and shows the list
        // The item id of the first tab is 0, so the tab's id and its position coincide here.
        assertEquals(0, bottom.getSelectedItemId());
        // Only one class name may have been recorded by now; this also proves that the news row
        // started an activity and did not create a fragment.
        assertEquals(List.of("app.form.ExhibitorsFragment"), shownScreens);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment's arguments carry the exposition id as a long under expositionId.
        assertEquals(1001L, shown.getArguments().getLong("expositionId"));

        // Returning to the home page is needed because the menu rows are only on screen while the
        // main menu fragment occupies the container.
        main.showHomePage();
        ShadowLooper.idleMainLooper();
        click(main, AppointmentType.PROGRAMS); // the programme of type 0
        assertEquals("app.form.ReminderScheduler", shownScreens.get(1));
        shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The -1 default separates a missing typeId from the expected type 0.
        assertEquals(0, shown.getArguments().getInt("typeId", -1));

        // Selecting the item with id 3 opens an activity, not a fragment in the container, so the
        // check reads the started-activity queue.
        bottom.setSelectedItemId(3); // the PROFILE tab opens the user's card
        ShadowLooper.idleMainLooper();
        assertEquals("com.dranomex.cemat_russia.QrCodeActivity", nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void languageChangeFromTheSettingsMenu() {
        MainActivity main = openExposition();
        main.openSettings();
        ShadowLooper.idleMainLooper();
        click(main, AppointmentType.CHANGELANG);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView languages = dialog.getListView();
        // The dialog's entries come from the exposition's language list; with two languages,
        // position 1 is English.
        assertEquals(2, languages.getAdapter().getCount()); // LANG "ru,en" of the exposition
        assertEquals("English", languages.getAdapter().getItem(1).toString());
        // performItemClick with position 1 and id 1 has the same effect as the user tapping the
        // English entry; no row view is needed, so null is passed.
        languages.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("en", AppPrefs.getInstance(run.app).getDesiredLanguage());
        // The choice is checked in both places it reaches: the app's own preferences and the
        // locales AppCompatDelegate applies to the whole application.
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void promoCodeActivatesAnExpositionAndUnknownCodeShowsTheError() {
        ExpositionsActivity list = AppRun.follow(run.signIn(), ExpositionsActivity.class);
        // An unknown code must leave nothing queued, so the check of the service queue comes after
        // the toast has appeared.
        promo(list, "NOSUCHCODE");
        AppRun.waitFor(() -> "Промокод не найден".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(run.app).peekNextStartedService());

        promo(list, "FUTURE2027");
        // The service is only queued by the app, so runServices below is what actually carries out
        // the command.
        AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedService() != null);
        assertEquals("GET_NEXT_EXPOSITIONS", shadowOf(run.app).peekNextStartedService().getStringExtra("COMMAND_NAME"));
        run.runServices();
        // Idling lets the list screen process what the service produced before the database and
        // the adapter are read.
        ShadowLooper.idleMainLooper();
        DatabaseManager db = DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName());
        // A new DAO on the session's database, with the "ru" argument, finds the newly activated
        // exposition 1002 only if the download stored it.
        assertNotNull(new ExpositionDao(db.getDatabase(), "ru").getById(1002));
        RecyclerView recycler = list.findViewById(R.id.expositions_list);
        // The list now holds two expositions: the one the user already had and the one the code
        // added.
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    private void promo(ExpositionsActivity list, String code) {
        // Options menu item 1 is the promo-code entry; tapping it opens an AlertDialog that
        // becomes the latest dialog.
        shadowOf(list).clickMenuItem(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by type anywhere in its window, since the test does not
        // depend on its view id.
        android.widget.EditText input = AppRun.find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exitAsksAndLogsOut() {
        MainActivity main = openExposition();
        click(main, AppointmentType.EXIT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text must be the logout question itself, not some other dialog's
        // message.
        assertEquals(main.getString(R.string.logout_request_text), AppRun.dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming finishes MainActivity and opens the login screen, so the session is checked
        // afterwards.
        assertTrue(main.isFinishing());
        AppRun.follow(main, LoginActivity.class);
        assertEquals("", AppSession.getInstance().getLogin());
        // Logout empties the session login to "" and removes the stored login from AppPrefs, so
        // getLogin returns null.
        assertNull(AppPrefs.getInstance(run.app).getLogin());
    }

    /** A screen of a later step with the exposition's bottom navigation, opened on its own tab (NEWS). */
    public static class NestedScreen extends BottomNavActivity {
        /**
         * Builds its own navigation with the same layout as MainActivity, so that tab selection
         * can be tested outside MainActivity. apiClient comes from BottomNavActivity and names the
         * session's database; setupNavigation is given exposition 1001, the item id 2 to select
         * and the CONTACTS type.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            DatabaseManager db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
            setupNavigation(new ExpositionDao(db.getDatabase(), "ru").getById(1001), db,
                    findViewById(R.id.bottom_navigation), null, 2, AppointmentType.CONTACTS);
        }
    }

    @Test
    public void nestedScreenKeepsItsTabAndAnotherTabOpensInTheMenu() {
        MainActivity main = openExposition();
        // The exposition is opened first so that the session, the database with exposition 1001
        // and a MainActivity able to handle the result all exist.
        NestedScreen nested = Robolectric.buildActivity(NestedScreen.class).setup().get();
        BottomNavigationView bottom = nested.findViewById(R.id.bottom_navigation);
        assertFalse(nested.isFinishing());
        assertEquals(2, bottom.getSelectedItemId());
        bottom.setSelectedItemId(0);
        // Choosing another tab in the nested screen finishes it and returns the chosen id, instead
        // of opening that tab there.
        assertTrue(nested.isFinishing());
        Intent result = shadowOf(nested).getResultIntent();
        assertEquals(0, result.getIntExtra("bottom_item_id", -1));
        // openMenuItem(0) does what MainActivity does with the returned id; the recorded class
        // names then show exactly one exhibitors screen.
        main.openMenuItem(0); // as ActivityResultHandler does with that result: tab 0 is selected already
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("app.form.ExhibitorsFragment"), shownScreens);
    }
}
