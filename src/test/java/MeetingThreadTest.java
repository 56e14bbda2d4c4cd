/*
 * Covers meetings at exposition 1001: the matchmaking list of appointments, contact cards pulled
 * from the server or entered by hand, a badge scan that opens a meeting thread, and a photo sent
 * from that thread. Screens are driven through Robolectric, and AppRun.waitFor covers background
 * work. Server state is set up or read by HTTP calls from serverCall, or by a BackendCommunicator
 * initialised with the test app, often after run.runServices(). contactForm and submit chain the
 * manual-entry path, and scanBadge feeds a scan straight into the scanner's callback.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ReadQRActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAppointments;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeetExt;
import com.dranomex.cemat_russia.communicator.RawGetManagerMeets;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.db2.MeetDao;
import app.form.AppointmentsFragment;
import app.form.MeetCardsListFragment;
import config.AppointmentType;

/** The meeting thread, a photo from it, a contact by hand, the user's own appointments, the card list after a pull. */
@RunWith(RobolectricTestRunner.class)
public class MeetingThreadTest {

    /**
     * Each test gets a fresh AppRun from setUp, and tearDown closes it again.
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
    public void matchmakingItemListsTheUsersRequestsAndAcceptsOne() throws Exception {
        MainActivity main = run.openExposition();
        // Tapping the MATCHMAKING menu item replaces the shown fragment with the user's
        // appointments list.
        AppRun.tapMenu(main, AppointmentType.MATCHMAKING);
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof AppointmentsFragment);
        AppointmentsFragment mine = (AppointmentsFragment) AppRun.shown(main);
        RecyclerView list = mine.getView().findViewById(R.id.recyclerView);
        // The list gets its adapter and turns visible only after the appointments load, so this
        // wait guards the text reads below.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        List<String> listed = AppRun.texts(mine.getView());
        AppRun.print("my appointments: " + listed);
        assertTrue(listed.toString(), listed.contains("11:00")); // Pavlov's request to the user
        assertTrue(listed.toString(), listed.contains("14:00")); // the user's request to Egorova
        // The row is found by its 11:00 text; tapping it opens the appointment sheet in the
        // fragment's child manager under the tag AppointmentDialog.
        AppRun.row(list, "11:00").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) mine.getChildFragmentManager().findFragmentByTag("AppointmentDialog");
        assertNotNull(sheet);
        List<String> details = AppRun.texts(sheet.getView());
        AppRun.print("request: " + details);
        // The sheet must name the person who sent the request.
        assertTrue(details.toString(), details.contains("Сергей Павлов"));

        // Accepting it sends the status to the server (set_appointment_status).
        View confirm = sheet.getView().findViewById(R.id.b_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // A separate BackendCommunicator reads the appointments back from the server to see
        // whether the accept arrived.
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        // The wait polls the appointments for exposition 1001 and staff 501 until appointment 9501
        // has status_staff 1; a missing 9501 keeps it waiting, and a failing call is rethrown as
        // RuntimeException.
        AppRun.waitFor(() -> {
            try {
                for (RawAppointments.AppointmentRecordItem a : server.getAppointmentsUser(1001, 501).RECORDITEMS)
                    if (a.id == 9501) return a.status_staff == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return false;
        });
    }
    @Test
    public void aRequestNamingNoPlaceStillShowsItsCommentAndConfirmButton() throws Exception {
        // Volkov asks the user for 12:00 from his own app, choosing no place.
        serverCall("method=add_appointment_user&lgn=manager@example.com&pswd=stand42&expo_id=1001&staff_id=501"
                + "&dtstart=2027-09-21%2012:00&dtend=2027-09-21%2012:30&comments=Demo");
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.MATCHMAKING);
        AppointmentsFragment mine = (AppointmentsFragment) AppRun.shown(main);
        RecyclerView list = mine.getView().findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // The request made for 12:00 is found by its text.
        AppRun.row(list, "12:00").performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) mine.getChildFragmentManager().findFragmentByTag("AppointmentDialog")).getView();
        // The comment shows in team_edit, and the confirm button stays visible even though no
        // place was given.
        assertEquals("Demo", ((TextView) sheet.findViewById(R.id.team_edit)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.b_confirm).getVisibility());
    }
    /** Calls the stand-in as another app would (here: the user's other device). */
    private void serverCall(String query) throws Exception {
        // Sends a GET to index.php on the port run.server listens on at the loopback address, with
        // the query appended as is; the body must hold "OK" in quotes, so a failed setup stops the
        // test here.
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + run.server.port() + "/index.php?" + query)).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(r.body(), r.body().contains("\"OK\""));
    }

    @Test
    public void aCardPulledFromTheServerShowsInTheContactsList() throws Exception {
        MainActivity main = run.openExposition();
        main.openContacts();
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof MeetCardsListFragment);
        RecyclerView list = main.findViewById(R.id.recycler_list_view);
        // One item in the adapter means the list holds only its header.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1); // the header only

        // The user scanned Pavlov's badge on another device; a pull-to-refresh syncs (SYNC_DATA_NO_TIMEOUT).
        serverCall("method=add_meet&lgn=visitor@example.com&pswd=secret&expo_id=1001&cartkey=C9001E5A0B7D3F62-1001");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // The indicator is turned on by hand and the fragment's onRefresh is called directly, as a
        // swipe would; run.runServices() then lets the sync run.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) AppRun.shown(main)).onRefresh();
        run.runServices();
        // Two items means the pulled card joined the header, and the refresh indicator must be off
        // again once the sync has answered.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2); // header + the pulled card
        AppRun.print("contacts after the pull: " + AppRun.texts(list));
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("CeMAT RUSSIA"));
        assertFalse(swipe.isRefreshing());
    }
    /** The new-meeting chooser's "enter manually" opens the contact form. */
    private static AlertDialog contactForm(MainActivity main) {
        // createMeeting shows the chooser under the tag AddExpoMeetDialog; its cancelButton
        // carries the manual-entry label, which is asserted before the click.
        main.createMeeting();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddExpoMeetDialog");
        Button manual = chooser.getDialog().findViewById(R.id.cancelButton);
        assertEquals(main.getString(R.string.add_meet_manual), manual.getText().toString());
        manual.performClick();
        ShadowLooper.idleMainLooper();
        // The manual path opens the form as add_participant_dialog, and its AlertDialog is
        // returned so callers can fill fields and press buttons.
        DialogFragment form = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_participant_dialog");
        assertNotNull(form);
        return (AlertDialog) form.getDialog();
    }

    /** Submits the form and opens the card it created. */
    private static MeetExtActivity submit(MainActivity main, AlertDialog dialog) {
        // An accepted form closes on the positive button, and MainActivity starts MeetExtActivity
        // for a result; the card screen is built from that intent as the system would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MeetExtActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetExtActivity.class, started.intent).setup().get();
    }

    @Test
    public void enterManuallyShowsTheContactFormThatCreatesTheCard() throws Exception {
        MainActivity main = run.openExposition();
        // The contact form: e-mail, first and last name are required.
        AlertDialog dialog = contactForm(main);
        // Pressing the positive button on the empty form keeps it open, puts the field_is_empty
        // error on edt_company and stores no local meeting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.field_is_empty), String.valueOf(((EditText) dialog.findViewById(R.id.edt_company)).getError()));
        assertTrue(new MeetDao(run.db()).findLocal().isEmpty());

        ((EditText) dialog.findViewById(R.id.edt_email)).setText("orlov@example.org");
        ((EditText) dialog.findViewById(R.id.edt_company)).setText("Игорь");
        ((EditText) dialog.findViewById(R.id.edt_full_name)).setText("Орлов");

        // The card is created with the contact and opens.
        MeetExtActivity card = submit(main, dialog);
        // Exactly one local meeting exists now, and the wait lasts until the card's title shows
        // the entered last name.
        assertEquals(1, new MeetDao(run.db()).findLocal().size());
        TextView title = card.findViewById(R.id.meet_title);
        AppRun.waitFor(() -> title.getText().toString().contains("Орлов"));
        AppRun.print("card: " + title.getText());
    }

    @Test
    public void aContactFormFilledUnderItsLabelsGivesTheCardThoseValues() throws Exception {
        MainActivity main = run.openExposition();
        AlertDialog dialog = contactForm(main);
        // All the form's fields share the parent of edt_email; each child is cast to EditText and
        // matched by its hint.
        ViewGroup fields = (ViewGroup) dialog.findViewById(R.id.edt_email).getParent();
        // Each pair is a field label and the value to type, so fields are filled by the label the
        // user reads instead of by view id.
        String[][] typed = {{"E-mail", "kuzmin@example.org"}, {"Фамилия", "Кузьмин"}, {"Имя", "Аркадий"},
                {"Компания", "ООО \"СкладТех\""}, {"Должность", "Инженер"}};
        // For each pair, the loop walks all the children and sets the text where the hint equals
        // the label; a label with no such hint fills nothing.
        for (String[] t : typed)
            for (int i = 0; i < fields.getChildCount(); i++)
                if (t[0].equals(String.valueOf(((EditText) fields.getChildAt(i)).getHint())))
                    ((EditText) fields.getChildAt(i)).setText(t[1]);
        RecyclerView list = submit(main, dialog).findViewById(R.id.meet_ext_list);
        AppRun.waitFor(() -> list.getChildCount() > 0);
        View card = list.getChildAt(0);
        AppRun.print("contact card: " + AppRun.texts(card));
        // The card shows the first name before the last name, trimmed, and the company text keeps
        // its quotes exactly.
        assertEquals("Аркадий Кузьмин", ((TextView) card.findViewById(R.id.nameText)).getText().toString().trim());
        assertEquals("ООО \"СкладТех\"", ((TextView) card.findViewById(R.id.companyText)).getText().toString());
    }
    /**
     * BADGE is passed unchanged as the text of the scanned QR code.
     */
    private static final String BADGE = "C9001E5A0B7D3F62"; // Sergey Pavlov's badge in stubs/sample-data.json

    /** The scanner reads the badge (its BarcodeCallback, as in MeetingsTest) and the new card's thread opens. */
    private MeetExtActivity scanBadge(MainActivity main) throws Exception {
        // openScanner starts ReadQRActivity for a result, and the scanner is built from that
        // request's intent.
        main.openScanner();
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        ReadQRActivity scanner = Robolectric.buildActivity(ReadQRActivity.class, scanRequest.intent).setup().get();
        // decodeCallback is private, so reflection opens it; calling barcodeResult with a QR_CODE
        // result holding BADGE acts as a camera read.
        Field callbackField = ReadQRActivity.class.getDeclaredField("decodeCallback");
        callbackField.setAccessible(true);
        ((BarcodeCallback) callbackField.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(BADGE, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner's result intent goes back to MainActivity with RESULT_OK, and MainActivity
        // must then start MeetExtActivity for a result.
        shadowOf(main).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MeetExtActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetExtActivity.class, started.intent).setup().get();
    }

    @Test
    public void aScannedBadgeOpensAThreadWithTheContactCard() throws Exception {
        MeetExtActivity thread = scanBadge(run.openExposition());
        RecyclerView list = thread.findViewById(R.id.meet_ext_list);
        // The contact card heads the thread once the visitor's profile came from the server.
        AppRun.waitFor(() -> list.getChildCount() > 0 && AppRun.texts(list.getChildAt(0)).toString().contains("Павлов"));
        View card = list.getChildAt(0);
        List<String> shown = AppRun.texts(card);
        AppRun.print("contact card: " + shown);
        // Besides name and company, the card must list the e-mail address and the contact_add
        // label.
        assertEquals("Сергей Павлов", ((TextView) card.findViewById(R.id.nameText)).getText().toString().trim());
        assertEquals("ООО «Склад-Сервис»", ((TextView) card.findViewById(R.id.companyText)).getText().toString());
        assertTrue(shown.toString(), shown.contains("pavlov@example.net"));
        assertTrue(shown.toString(), shown.contains(thread.getString(R.string.contact_add)));
    }
    @Test
    public void aPhotoTakenInTheThreadReachesTheServerAndItsRowOpensItThere() throws Exception {
        MeetExtActivity thread = scanBadge(run.openExposition());
        RecyclerView list = thread.findViewById(R.id.meet_ext_list);
        AppRun.waitFor(() -> list.getAdapter() != null);

        // The photo button starts the camera app, which writes the photo to the file it is given.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        thread.findViewById(R.id.meet_photo_button).performClick();
        // The thread starts the capture for a result with EXTRA_OUTPUT set, and exactly one JPEG_
        // file exists in the external files dir for the camera to write.
        ShadowActivity.IntentForResult started = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertNotNull(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File[] files = run.app.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("JPEG_"));
        assertEquals(1, files.length);
        // The test acts as the camera: a 40 by 30 blue bitmap is compressed as JPEG at quality 90
        // into that file, and RESULT_OK comes back with no data.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(thread).receiveResult(started.intent, Activity.RESULT_OK, null);

        // The photo is the meeting's file record, listed in the thread.
        String name = files[0].getName().toUpperCase();
        AppRun.waitFor(() -> AppRun.texts(list).contains(name));
        AppRun.print("thread: " + AppRun.texts(list));
        // The bytes are kept to compare with what the server serves later.
        byte[] taken = Files.readAllBytes(files[0].toPath());

        // UPLOAD_DATA sends the meeting, then the photo (add_meet_ext with the file).
        run.runServices();
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        run.runServices();
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        // Exactly one meeting must be on the server; its ext records are searched for the one
        // whose msg is the photo's name, and that record must have type 1.
        RawGetManagerMeets meets = server.getManagerMeets("");
        assertEquals(1, meets.RECORDITEMS.size());
        RawGetManagerMeetExt.ManagerMeetExtRecordItem sent = null;
        for (RawGetManagerMeetExt.ManagerMeetExtRecordItem x : server.getManagerMeetExt(meets.RECORDITEMS.get(0).id).RECORDITEMS)
            if (name.equals(x.msg)) sent = x;
        assertNotNull(sent);
        assertEquals(1, sent.type);

        // The row's file button then opens the photo at the server's address, which serves it.
        ShadowLooper.idleMainLooper(); // the upload's status refreshes the thread
        // The row's fileButton starts an activity whose data is the server's address plus the
        // record's filepath.
        AppRun.row(list, name).findViewById(R.id.fileButton).performClick();
        String opened = shadowOf(thread).getNextStartedActivity().getDataString();
        assertEquals("http://127.0.0.1:" + run.server.port() + "/" + sent.filepath, opened);
        // Fetching that address must give status 200 and the same bytes as the photo written
        // above.
        HttpResponse<byte[]> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(opened)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, stored.statusCode());
        assertArrayEquals(taken, stored.body());
    }

    @Test
    public void tappingTheContactsListHeaderOpensNoCard() throws Exception {
        MainActivity main = run.openExposition();
        main.openContacts();
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof MeetCardsListFragment);
        RecyclerView list = main.findViewById(R.id.recycler_list_view);
        // Only the header is present: one item in the adapter and one child in the list.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1); // the header only
        // Drains every activity start recorded so far, so the check after the click sees only what
        // the click started.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // Tapping the header must start no activity.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
