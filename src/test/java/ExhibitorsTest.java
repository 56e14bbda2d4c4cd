/*
 * Drives the exhibitors screen of exposition 1001 through Robolectric. Each test opens the
 * exposition with a fresh AppRun and shows a fragment. It then idles the main looper so queued UI
 * work runs, lays out the RecyclerView and reads its texts. Favourite changes are checked in two
 * places: the local FavCompanyDao table at once, and the server after run.runServices() through
 * favouritesOnServer. Two tests change stored data before the list opens, by inserting favourites
 * or rewriting Exhibitors rows with SQL, so the screen reads the changed data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetFavComp;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.form.CompanyDetailFragment;
import app.form.ExhibitorsFragment;
import app.form.FavoritesFragment;
import app.format.AppPrefs;

/** The exhibitors of an exposition, their search and rubric filter, the company card and its favourite star. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /**
     * A new AppRun is made before each test and closed after it, so each test starts from its own
     * app setup.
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

    /**
     * Lists the company ids the server holds as favourites for exposition 1001, through a fresh
     * BackendCommunicator initialised with the test's app; the tests use it to see whether a star
     * change reached the server.
     */
    private List<Long> favouritesOnServer() {
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        List<Long> ids = new ArrayList<>();
        // Only FAV_COMP records with trash 0 are collected, so a record marked as trashed does not
        // count as a favourite.
        for (RawGetFavComp.FavCompRecordItem f : server.getExpositionsData("1001", "FAV_COMP", "").FAV_COMP.RECORDITEMS)
            if (f.trash == 0) ids.add(f.company_id);
        return ids;
    }

    @Test
    public void listFiltersOpensTheCardAndTogglesTheFavourite() {
        MainActivity main = run.openExposition();
        main.openExhibitors();
        // Idling the main looper runs the queued fragment transaction, so the container holds the
        // new fragment before the lookup.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment found is the failure message, so a wrong screen is named when the check
        // fails.
        assertTrue(String.valueOf(shown), shown instanceof ExhibitorsFragment);
        ExhibitorsFragment exhibitors = (ExhibitorsFragment) shown;

        // The three exhibitors of 1001 from the download, with their stands.
        RecyclerView list = AppRun.laidOut(exhibitors.getView().findViewById(R.id.exhibitors_list));
        assertEquals(3, list.getAdapter().getItemCount());
        // containsAll only needs each stand to appear in some text of the list, in any row and
        // order.
        List<String> rows = AppRun.texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("A101", "B205", "C017")));

        // Search (the toolbar's query goes to applyFilter).
        exhibitors.applyFilter("погрузчики");
        // The query matches one of the three exhibitors, and the empty query brings back all
        // three, so an empty filter means no filter.
        assertEquals(1, list.getAdapter().getItemCount());
        exhibitors.applyFilter("");
        assertEquals(3, list.getAdapter().getItemCount());

        // Rubric filter: the "Sectors" row's chooser, tick "Forklifts and trucks", confirm
        // (the exposition's rubricators are "3,4": Sectors, then Country, which has no entries).
        RecyclerView rubrics = AppRun.laidOut(exhibitors.getView().findViewById(R.id.novelty_list));
        assertEquals(2, rubrics.getAdapter().getItemCount());
        // The click goes to the first rubric row's R.id.first view, which opens the chooser;
        // ShadowDialog returns the latest dialog shown.
        rubrics.getChildAt(0).findViewById(R.id.first).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(chooser);
        // -1 means not found; the loop keeps the last index whose item text holds the label, and
        // the assert fails if none did.
        int forklifts = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++)
            if (String.valueOf(chooser.getListView().getAdapter().getItem(i)).contains("Погрузочная техника")) forklifts = i; // "Forklifts and trucks" in Russian, the default language
        assertTrue(forklifts >= 0);
        // The index is passed as both position and id, ticking that entry before the positive
        // button confirms the choice.
        chooser.getListView().performItemClick(chooser.getListView().getChildAt(forklifts), forklifts, forklifts);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The list is laid out again after the looper ran, so the filtered rows are child views
        // before they are read; only B205 is left.
        list = AppRun.laidOut(exhibitors.getView().findViewById(R.id.exhibitors_list));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).contains("B205"));

        // A tap opens the company card with its details and contact persons.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        CompanyDetailFragment card = (CompanyDetailFragment) exhibitors.getChildFragmentManager().findFragmentByTag("companyInfoDialogFragment");
        assertNotNull(card);
        View sheet = card.getView();
        List<String> details = AppRun.texts(sheet);
        assertTrue(details.toString(), details.contains("Электрические и газовые погрузчики, штабелёры, сервис по всей России."));
        RecyclerView staff = AppRun.laidOut(sheet.findViewById(R.id.staffList));
        // The staff list must be non-empty, and its texts must include the expected contact's
        // surname.
        assertTrue(staff.getAdapter().getItemCount() > 0);
        assertTrue(AppRun.texts(staff).toString().contains("Волков"));

        // 2002 is the user's favourite: the star is on; off goes to the table and up to the server.
        CheckBox star = sheet.findViewById(R.id.favCheckBox);
        // The star starts checked because 2002 is among the downloaded favourites.
        assertTrue(star.isChecked());
        star.performClick();
        // Unchecking removes the row at once: the table, read in the app's desired language, is
        // empty straight after the click, before any service runs.
        assertTrue(new FavCompanyDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).getAll().isEmpty());
        run.runServices();
        // The removal is expected at the server only after run.runServices().
        assertFalse(favouritesOnServer().contains(2002L));
        star.performClick();
        // The table was empty, so its first row after the star is checked again is the one just
        // added, for company 2002.
        assertEquals(2002, ((FavCompany) new FavCompanyDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).getAll().get(0)).getCompanyId());
        run.runServices();
        assertTrue(favouritesOnServer().contains(2002L));
    }

    @Test
    public void favouritesListTheDownloadedFavouriteCompany() {
        MainActivity main = run.openExposition();
        main.openFavorites();
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(String.valueOf(shown), shown instanceof FavoritesFragment);

        // The exhibitors tab holds 2002, the favourite downloaded from the server, with its stand.
        ((TabLayout) shown.getView().findViewById(R.id.tl_program_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = AppRun.laidOut(shown.getView().findViewById(R.id.rv_favorite_exhibitors_list));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("B205"));

        // Its star off: the row leaves the list and the table, and the change goes up to the server.
        ((CheckBox) list.getChildAt(0).findViewById(R.id.select_checkbox)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new FavCompanyDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).getAll().isEmpty());
        run.runServices();
        assertFalse(favouritesOnServer().contains(2002L));
    }

    @Test
    public void aCompanyFavouriteInTwoExpositionsIsListedOnce() {
        MainActivity main = run.openExposition();
        // C017 (2003) exhibits at both expositions and is a favourite at each.
        FavCompanyDao favourites = new FavCompanyDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage());
        // Company 2003 is inserted as a favourite twice, once per exposition, before the list is
        // opened.
        favourites.insert(new FavCompany(1001, 2003));
        favourites.insert(new FavCompany(1002, 2003));
        main.openExhibitors();
        ShadowLooper.idleMainLooper();
        ExhibitorsFragment exhibitors = (ExhibitorsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView list = AppRun.laidOut(exhibitors.getView().findViewById(R.id.exhibitors_list));
        // The count is still three, so the second favourite row adds no duplicate row for 2003 to
        // the list of 1001.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aLinkedCompanyWithNoStandHereOpensItsOwnCard() {
        MainActivity main = run.openExposition();
        // B205 (2002) names 2003 as a linked company, which has no stand at 1001 in the stored data.
        run.db().execSQL("UPDATE Exhibitors SET link_company_ids = '2003' WHERE company_id = 2002 AND exposition_id = 1001");
        run.db().execSQL("DELETE FROM Exhibitors WHERE company_id = 2003 AND exposition_id = 1001");
        main.openExhibitors();
        ShadowLooper.idleMainLooper();
        ExhibitorsFragment exhibitors = (ExhibitorsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // AppRun.row finds the B205 row by its text instead of by position.
        AppRun.row(AppRun.laidOut(exhibitors.getView().findViewById(R.id.exhibitors_list)), "B205").performClick();
        ShadowLooper.idleMainLooper();
        CompanyDetailFragment card = (CompanyDetailFragment) exhibitors.getChildFragmentManager().findFragmentByTag("companyInfoDialogFragment");
        // The first row of the card's companyList is the linked company; tapping it opens a second
        // card in the first card's child manager under the same tag.
        AppRun.laidOut((RecyclerView) card.getView().findViewById(R.id.companyList)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        CompanyDetailFragment linked = (CompanyDetailFragment) card.getChildFragmentManager().findFragmentByTag("companyInfoDialogFragment");
        assertNotNull(linked);
        // The description checked belongs to 2003, so the card shows the linked company's own data
        // even though it has no Exhibitors row at 1001.
        assertTrue(AppRun.texts(linked.getView()).toString(), AppRun.texts(linked.getView()).contains("WMS-система для складов ответственного хранения и маркетплейсов."));
    }
}
