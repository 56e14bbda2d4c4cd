/*
 * Drives the meeting-card flow end to end under Robolectric through the shared AppRun harness.
 * setUp builds a fresh AppRun and tearDown closes it, so each test starts with its own app state,
 * database and local server. The first test follows a badge scan through the scanner activity, the
 * card screen, the contacts list and an UPLOAD_DATA service run. It then reads the meets back from
 * the server and checks that the local rows carry the server ids. The second test stores a card,
 * marks the database as an older version and checks that reopening the file upgrades it without
 * losing the card. Each step reads what the step before it stored, so their order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ReadQRActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeetExt;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeets;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.db2.ItemRecord;
import app.db2.MeetDao;
import app.db2.MeetExt;
import app.db2.MeetExtDao;
import app.form.MeetCardsListFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;

/** Meeting cards: a scanned visitor badge becomes a card with a note and a label, and goes up to the server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    private static final String BADGE = "C9001E5A0B7D3F62"; // Sergey Pavlov's badge in stubs/sample-data.json

    /**
     * Harness that supplies the application, its database, the service runner and the local
     * server. It is replaced before every test, so no rows or queued services carry over from one
     * test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the harness is closed after every test.
        run.close();
    }

    /** The screen the activity started for a result, created and resumed as the system would. */
    private static <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> expected) {
        // A null here means the activity started nothing for a result. The class check then
        // reports both names if a different screen was started.
        assertNotNull(started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // setup() runs create, start and resume with the same intent the activity sent, so the new
        // screen sees exactly the extras it was given.
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    @Test
    public void scannedBadgeBecomesACardWithNoteAndLabelAndGoesToTheServer() throws Exception {
        // openExposition leaves MainActivity resumed on the exposition, and the menu calls below
        // depend on that.
        MainActivity main = run.openExposition();

        // SCAN: the scanner opens with the real zxing BarcodeView; the badge is decoded by the camera,
        // here its result comes in through the scanner's BarcodeCallback.
        main.openScanner();
        // The pending request is kept because its intent does two jobs: it starts the scanner, and
        // receiveResult uses it later to route the answer back to main.
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        ReadQRActivity scanner = open(scanRequest, ReadQRActivity.class);
        // The decode callback is a private field. Reading it by reflection lets a decoded result
        // be fed in without a camera frame.
        Field callbackField = ReadQRActivity.class.getDeclaredField("decodeCallback");
        callbackField.setAccessible(true);
        ((BarcodeCallback) callbackField.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(BADGE, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner must finish with RESULT_OK and put the decoded text under the "barcode"
        // extra, because that extra is what main reads.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent scanned = shadowOf(scanner).getResultIntent();
        assertEquals(BADGE, scanned.getStringExtra("barcode"));
        // Hands the scan back to main the way onActivityResult would. This is what creates the
        // local meet and starts the card screen.
        shadowOf(main).receiveResult(scanRequest.intent, Activity.RESULT_OK, scanned);

        // The new card (a local meet) opens and fetches the visitor's profile by the badge code.
        ArrayList<ItemRecord> local = new MeetDao(run.db()).findLocal();
        // Exactly one local meet: a duplicate insert or a missing one fails here, before the card
        // is opened.
        assertEquals(1, local.size());
        MeetExtActivity card = open(shadowOf(main).getNextStartedActivityForResult(), MeetExtActivity.class);
        TextView title = card.findViewById(R.id.meet_title);
        // The profile is fetched asynchronously by the badge code, so the title is polled until it
        // shows the visitor rather than read once.
        AppRun.waitFor(() -> title.getText().toString().contains("Павлов"));
        AppRun.print("card: " + title.getText() + " / " + ((TextView) card.findViewById(R.id.meet_subtitle)).getText());

        // A note and a label are added to the card.
        AppRun.enter(card, R.id.meet_note_input, "Интересуется штабелёрами");
        card.findViewById(R.id.meet_note_send).performClick();
        card.findViewById(R.id.meet_label_button).performClick();
        // clickOnItem(0) picks the first entry of the label dialog, and the wait below expects
        // that entry's text as a row.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        RecyclerView notes = card.findViewById(R.id.meet_ext_list);
        // The note row and the label row are both written asynchronously, so the wait needs both
        // texts at once.
        AppRun.waitFor(() -> AppRun.texts(notes).toString().contains("Интересуется штабелёрами") && AppRun.texts(notes).toString().contains("Горячий контакт"));
        assertEquals(3, notes.getAdapter().getItemCount()); // the contact card + 2 rows

        // CONTACTS: the card list shows the visitor.
        main.openContacts();
        // Idling the main looper commits the fragment transaction that openContacts posted.
        // Without it findFragmentById would still return the previous fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MeetCardsListFragment);
        RecyclerView list = main.findViewById(R.id.recycler_list_view);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2); // header + 1 card
        AppRun.waitFor(() -> AppRun.texts(list).toString().contains("Павлов"));
        AppRun.print("contacts: " + AppRun.texts(list));

        // UPLOAD_DATA sends the meet and its notes (add_meet, add_meet_ext); the server serves them back.
        run.runServices(); // the uploads the card queued
        // runServices above drains the uploads the card queued. This explicit UPLOAD_DATA then
        // sends the meet and its notes before the server is queried.
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        run.runServices();
        // A separate communicator reads the server the way the app would, so the checks do not
        // depend on state inside the service that uploaded.
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        RawGetManagerMeets meets = server.getManagerMeets("");
        assertEquals(1, meets.RECORDITEMS.size());
        // Only the prefix is checked, so the stored cart_guid may carry more text after the badge
        // code.
        assertTrue(meets.RECORDITEMS.get(0).cart_guid.startsWith(BADGE));
        RawGetManagerMeetExt ext = server.getManagerMeetExt(meets.RECORDITEMS.get(0).id);
        List<String> messages = new ArrayList<>();
        for (RawGetManagerMeetExt.ManagerMeetExtRecordItem x : ext.RECORDITEMS) messages.add(x.msg);
        assertTrue(messages.toString(), messages.contains("Интересуется штабелёрами"));
        assertTrue(messages.toString(), messages.contains("Горячий контакт"));

        // The local card's image field holds its cart_guid, and it is looked up again by that
        // value after the upload.
        ItemRecord sent = new MeetDao(run.db()).findByCartGuid(local.get(0).getImage());
        assertEquals(meets.RECORDITEMS.get(0).id, sent.getDateCheck()); // the server's meet id
        // findLocal is empty after a successful upload, so the sent meet no longer counts as
        // local.
        assertTrue(new MeetDao(run.db()).findLocal().isEmpty());
        // Every note row of the sent meet must carry a positive server id, which shows that each
        // row got an answer to its upload.
        for (Object x : new MeetExtDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).findByInternalMeetId(sent.getId()))
            assertTrue(((MeetExt) x).getApiMeetExtId() > 0);
    }

    @Test
    public void cardsOutliveAnUpdateOfTheDatabaseSchema() {
        // openExposition creates and opens the database file whose version is changed below.
        run.openExposition();
        ItemRecord card = new ItemRecord();
        card.setImage(BADGE + "-1001");
        card.setDateCreated(1001);
        new MeetDao(run.db()).insert(card);

        // The app is updated from an older schema version: the next open upgrades the file.
        run.db().setVersion(220);
        // Closing the manager for the session's database drops its open handle. The next run.db()
        // then opens the file again, and the version check happens there. After the upgrade the
        // version must read 221.
        DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName()).close();
        assertEquals(221, run.db().getVersion());
        // The card stored before the upgrade must still be found by its guid, so the upgrade keeps
        // existing meet rows.
        assertNotNull(new MeetDao(run.db()).findByCartGuid(BADGE + "-1001"));
    }
}
