/*
 * Exercises the app's sign-in, download, upload and sync paths under Robolectric. Each test starts
 * from a fresh AppRun and reads the results back through the DAOs over that run's database.
 * Commands reach ServiceDranomexApi as an Intent extra naming the command, and AppRun.runServices
 * drives the started service so that its writes are in place before the assertions run.
 * Server-side state is read or changed through a separate BackendCommunicator from
 * CommunicatorFactory, acting as a second client would. Timestamps kept in ParamsStore show
 * whether a sync actually went to the server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StartActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetExpositionsData;
import com.dranomex.cemat_russia.communicator.RawGetFavComp;
import com.dranomex.cemat_russia.communicator.RawGetFavProgr;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db2.CompanyDao;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.ParamsStore;
import app.db2.SurveyDao;
import app.format.AppPrefs;

/** Download and upload of the fair's data through ServiceDranomexApi against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Built anew in setUp and closed in tearDown, so no database or service state carries from one
     * test into the next.
     */
    private AppRun run;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Taken from the same application object, so the desired language matches the one the DAOs
        // localize with.
        prefs = AppPrefs.getInstance(run.app);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Starting the service only queues the command, so runServices must follow or its writes would
     * not yet be visible to the caller.
     */
    private void command(String name) {
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", name));
        run.runServices();
    }

    /**
     * Gives null for a key never written, which is how the tests check that a sync stored its
     * timestamps.
     */
    private String param(String name) {
        return new ParamsStore(run.db()).getParam(name, null);
    }

    @Test
    public void signInDownloadsTheExpositionsAndStartRoutesPastLogin() {
        run.signIn();

        ArrayList<ExpoConfig> expositions = new ExpositionDao(run.db(), prefs.getDesiredLanguage()).getExpositions();
        assertEquals(1, expositions.size()); // 1002 is private and not the user's
        assertEquals(1001, expositions.get(0).getId());
        assertEquals("CeMAT RUSSIA", expositions.get(0).localizeShortName(prefs));
        // The check uses containsAll rather than equality, so the download may bring more
        // companies than these three.
        assertTrue(new CompanyDao(run.db(), prefs.getDesiredLanguage()).getAllIds().containsAll(List.of(2001L, 2002L, 2003L)));
        assertEquals("Погрузчики и штабелёры", new CompanyDao(run.db(), prefs.getDesiredLanguage()).findById(2002).getDisplayTitle(prefs));
        assertEquals("B205", new ExhibitorDao(run.db(), prefs.getDesiredLanguage()).findByExpositionAndCompany(1001, 2002).getSpaceNumber());
        HashMap<?, ?> programme = new ExpoProgramDao(run.db(), prefs.getDesiredLanguage()).getExpositionIdsById();
        // The map is keyed by program id and holds the exposition id, so program 5002 must belong
        // to exposition 1001.
        assertEquals(1001L, programme.get(5002L));
        assertEquals("Внедрение WMS за 90 дней: практический разбор",
                new ExpoProgramDao(run.db(), prefs.getDesiredLanguage()).getById(5002, 1001).localizedTitle(prefs));
        assertNotNull(param("GET_EXPOSITIONS_LAST_UPDATE"));
        assertTrue(expositions.get(0).getTicketPdfFile(run.app).length() > 0); // the user's e-ticket, from the stand-in

        // The setup call drives the activity through its lifecycle, and waitFor polls until the
        // activity finishes, after which the next started activity is where it routed.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppRun.waitFor(start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001L, next.getLongExtra("exposition_id", 0));
    }

    @Test
    public void favouritesGoUpWithUploadDataAndComeBackOnReload() {
        run.signIn();
        SQLiteDatabase db = run.db();
        // Right after sign-in, the only local favourites are the ones the download brought.
        FavCompany seeded = (FavCompany) new FavCompanyDao(db, prefs.getDesiredLanguage()).getAll().get(0);
        assertEquals(2002, seeded.getCompanyId()); // the sample user's favourite on the server
        // As the exhibitor list's star (ExhibitorsCallbacks) and the programme's (ProgramItemListener) store them.
        new FavCompanyDao(db, prefs.getDesiredLanguage()).deleteByExpoAndCompany(1001, 2002);
        new FavCompanyDao(db, prefs.getDesiredLanguage()).upsert(new FavCompany(1001, 2001));
        new FavProgramDao(db, prefs.getDesiredLanguage()).save(new FavProgram(1001, 5002));
        // The upload must carry both the removal of company 2002 and the two additions.
        command("UPLOAD_DATA");

        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        // Asks only for the FAV_COMP and FAV_PROGR sections of exposition 1001, with an empty
        // third argument.
        RawGetExpositionsData onServer = server.getExpositionsData("1001", "FAV_COMP,FAV_PROGR", "");
        List<Long> companies = new ArrayList<>(), programs = new ArrayList<>();
        // Rows with a non-zero trash are removals the server still keeps, so only trash == 0
        // counts as a live favourite, and the removed 2002 must not appear.
        for (RawGetFavComp.FavCompRecordItem f : onServer.FAV_COMP.RECORDITEMS)
            if (f.trash == 0) companies.add(f.company_id);
        for (RawGetFavProgr.FavProgrRecordItem f : onServer.FAV_PROGR.RECORDITEMS)
            if (f.trash == 0) programs.add(f.program_id);
        assertEquals(List.of(2001L), companies);
        assertEquals(List.of(5002L), programs);

        command("RELOAD_DATA");
        // The rows now carry the ids the stand-in gave them: they came back with the download.
        ArrayList<?> favCompanies = new FavCompanyDao(run.db(), prefs.getDesiredLanguage()).getAll();
        // Exactly one row means the reload did not leave the locally made row beside the
        // downloaded copy.
        assertEquals(1, favCompanies.size());
        assertEquals(2001, ((FavCompany) favCompanies.get(0)).getCompanyId());
        assertNotEquals(0, ((FavCompany) favCompanies.get(0)).getId());
        ArrayList<?> favPrograms = new FavProgramDao(run.db(), prefs.getDesiredLanguage()).findAll();
        assertEquals(1, favPrograms.size());
        assertNotEquals(0, ((FavProgram) favPrograms.get(0)).getId());
    }

    @Test
    public void cardChangedOnTheServerLoadsByRefreshEastOfMoscow() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // A zone several hours ahead of Moscow time checks that the refresh still finds a card
        // added on the server moments before.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Vladivostok"));
        try {
            MainActivity main = run.openExposition();
            AppRun.tapMenu(main, config.AppointmentType.CONTACTS);
            BackendCommunicator otherDevice = CommunicatorFactory.createBackendCommunicator();
            otherDevice.initialize(run.app);
            // The meeting is added through a second client, so only a pull from the server can
            // bring it into this device's list.
            otherDevice.addMeet("1", "C9001E5A0B7D3F62", 1001, 0); // Sergey Pavlov's badge, scanned on another phone

            ((app.form.MeetCardsListFragment) AppRun.shown(main)).onRefresh(); // pull-to-refresh
            // Refreshing only starts the service, so runServices lets it finish before the list is
            // read.
            run.runServices();
            android.view.View list = main.findViewById(R.id.recycler_list_view);
            // Polls until the counter shows the one new contact.
            AppRun.waitFor(() -> AppRun.texts(list).contains("Контактов: 1"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void secondSyncRightAfterIsSkippedButNoTimeoutLoadsAgain() throws Exception {
        run.signIn();
        // Both timestamps are recorded after sign-in, so the two later commands can be told apart
        // by whether they changed.
        String serverDt = param("SERVER_DT"), listed = param("GET_EXPOSITIONS_LAST_UPDATE");
        assertNotNull(serverDt);
        // A short sleep lets a new timestamp differ from the recorded one even on a fast clock.
        Thread.sleep(5);

        // SYNC_DATA issued right after the sign-in's sync is skipped, so neither timestamp moves.
        command("SYNC_DATA");
        assertEquals(serverDt, param("SERVER_DT"));
        assertEquals(listed, param("GET_EXPOSITIONS_LAST_UPDATE"));

        // The no-timeout variant goes to the server despite the recent sync, so both timestamps
        // change.
        command("SYNC_DATA_NO_TIMEOUT");
        assertNotEquals(serverDt, param("SERVER_DT"));
        assertNotEquals(listed, param("GET_EXPOSITIONS_LAST_UPDATE"));
    }

    @Test
    public void aSurveyUnchangedOnTheServerStaysAfterTheNextSync() {
        run.signIn();
        // Survey 8001 arrives with the sign-in download.
        assertTrue(new SurveyDao(run.db(), prefs.getDesiredLanguage()).getAllIds().contains(8001));

        command("SYNC_DATA_NO_TIMEOUT"); // asks only for changes since the sign-in's sync
        // A change set that leaves the survey untouched must not remove it locally.
        assertTrue(new SurveyDao(run.db(), prefs.getDesiredLanguage()).getAllIds().contains(8001));
    }
}
