/*
 * Checks the programme screens of MainActivity against the sample data the harness loads. It
 * covers the day list and its hall tabs, the favourite star and its upload, the session details
 * with speaker chips, and the speakers list. Expected strings are read from the DAOs in the
 * preferred language before any screen opens, so each assert compares against the same localized
 * text the screens render. Every step works on the fragment that AppRun.shown reports after the
 * previous click, so the order of navigation matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetExpositionsData;
import com.dranomex.cemat_russia.communicator.RawGetFavProgr;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db2.ExpoProgramDao;
import app.db2.FavProgramDao;
import app.db2.SpeakerDao;
import app.format.AppPrefs;

/** The exposition's programme by day, a session's details with its speakers, the favourite star, and the speakers. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    private AppRun run;
    /**
     * The preferences are read once per test. getDesiredLanguage picks the language the DAOs
     * localize into, so it decides which strings the asserts expect.
     */
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        prefs = AppPrefs.getInstance(run.app);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void programmeByDayOpensDetailsStarsAndShowsSpeakers() throws Exception {
        MainActivity main = run.openExposition();
        // getById takes a session id and exposition 1001, the exposition openExposition opened.
        // The title goes through localizedTitle so it matches what the list shows.
        String plenary = new ExpoProgramDao(run.db(), prefs.getDesiredLanguage()).getById(5001, 1001).localizedTitle(prefs);
        String wms = new ExpoProgramDao(run.db(), prefs.getDesiredLanguage()).getById(5002, 1001).localizedTitle(prefs);
        String irina = new SpeakerDao(run.db(), prefs.getDesiredLanguage()).getSpeakerById(4001).getLocalizedTitle(prefs);
        String pavel = new SpeakerDao(run.db(), prefs.getDesiredLanguage()).getSpeakerById(4002).getLocalizedTitle(prefs);

        // The PROGRAMS menu item: the sessions of the day tab (21 September) from the downloaded data.
        main.openPrograms(0);
        // shown returns the fragment now in MainActivity's container. String.valueOf in the
        // message prints which fragment it was if the type check fails.
        Fragment f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof app.form.ReminderScheduler);
        // laidOut forces a layout pass so the RecyclerView has bound child rows that texts can
        // read.
        RecyclerView list = AppRun.laidOut(f.getView().findViewById(R.id.scheduler_recycler));
        List<String> rows = AppRun.texts(list);
        AppRun.print("programme: " + rows);
        assertTrue(rows.toString(), rows.contains(plenary));
        // Within the day the halls are tabs: the second hall shows its own session.
        TabLayout halls = f.getView().findViewById(R.id.hall_menu);
        String hall2 = new ExpoProgramDao(run.db(), prefs.getDesiredLanguage()).getById(5002, 1001).localizedHallName(prefs);
        // Tabs are matched by their shown text against the second session's localized hall name,
        // so tab order does not matter. If no tab matches, nothing is selected and the next assert
        // fails.
        for (int i = 0; i < halls.getTabCount(); i++)
            if (hall2.equals(String.valueOf(halls.getTabAt(i).getText()))) halls.getTabAt(i).select();
        // The list is laid out again after the tab change, because the new hall's rows are bound
        // only on layout.
        assertTrue(AppRun.texts(AppRun.laidOut(list)).toString(), AppRun.texts(list).contains(wms));
        // Back to the first hall, laid out again, so the plenary row exists for the star click.
        halls.getTabAt(0).select();
        AppRun.laidOut(list);

        // The star of a session: stored as a favourite and uploaded (UPLOAD_DATA) to the server.
        CheckBox star = AppRun.row(list, plenary).findViewById(R.id.selected);
        // The click toggles the checkbox, and the session is stored as a favourite at once, which
        // the DAO check reads right away.
        star.performClick();
        assertTrue(new FavProgramDao(run.db(), prefs.getDesiredLanguage()).findProgramIds(1001).contains(5001L));
        // Runs the upload the star queued; no service is started explicitly here.
        run.runServices();
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        // The FAV_PROGR data set of exposition 1001 as the server holds it after the upload.
        RawGetExpositionsData onServer = server.getExpositionsData("1001", "FAV_PROGR", "");
        boolean uploaded = false;
        for (RawGetFavProgr.FavProgrRecordItem fav : onServer.FAV_PROGR.RECORDITEMS)
            uploaded |= fav.program_id == 5001;
        assertTrue("favourite not on the server", uploaded);

        // The session opens its details with its speakers; a speaker opens the speaker's details.
        AppRun.laidOut(list);
        AppRun.row(list, plenary).performClick();
        f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof app.form.ExpoProgramItemDetailsFragment);
        List<String> details = AppRun.texts(f.getView());
        AppRun.print("details: " + details);
        assertTrue(details.toString(), details.contains(plenary));
        assertTrue(details.toString(), details.contains(irina));
        assertTrue(details.toString(), details.contains(pavel));
        // The details screen's subscribe box must reflect the favourite the star stored.
        assertTrue(((CheckBox) f.getView().findViewById(R.id.cardSubscribeCheck)).isChecked());
        ViewGroup tags = f.getView().findViewById(R.id.tagsContainer);
        // Speaker chips are matched by their text, not by position. Clicking the matching chip
        // opens that speaker's details.
        for (int i = 0; i < tags.getChildCount(); i++)
            if (AppRun.texts(tags.getChildAt(i)).contains(irina)) tags.getChildAt(i).performClick();
        f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof app.form.SpeakerDetailsFragment);
        assertEquals(irina, ((TextView) f.getView().findViewById(R.id.fullnameTextView)).getText().toString());

        // The SPEAKERS menu item: the speakers list; a speaker opens the speaker's details.
        main.openSpeakers();
        f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof app.form.SpeakersFragment);
        // The speakers list is laid out so both names can be read and Pavel's row can be found for
        // the click.
        RecyclerView speakers = AppRun.laidOut(f.getView().findViewById(R.id.list));
        List<String> names = AppRun.texts(speakers);
        AppRun.print("speakers: " + names);
        assertTrue(names.toString(), names.contains(irina) && names.contains(pavel));
        AppRun.row(speakers, pavel).performClick();
        f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof app.form.SpeakerDetailsFragment);
        TextView name = f.getView().findViewById(R.id.fullnameTextView);
        assertNotNull(name);
        assertEquals(pavel, name.getText().toString());
    }
}
