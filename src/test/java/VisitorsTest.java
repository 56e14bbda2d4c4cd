import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MatchMakingActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAppointments;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.form.AppointmentsAdapter;
import app.form.AppointmentsFragment;
import app.form.MainMenuFragment;
import app.form.VisitorDetailFragment;
import app.form.VisitorsFragment;
import config.AppointmentType;

/** Visitors of the exposition and appointments with them (matchmaking) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Lays the list out tall enough for every row to exist. */

    private static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The appointment grid the activity shows, once both schedules came from the server. */
    private static RecyclerView grid(MatchMakingActivity screen) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        return AppRun.laidOut(grid);
    }

    /** Taps the time slot and sends the request from the appointment sheet that opens. */
    private static void request(MatchMakingActivity screen, String time) {
        AppointmentsFragment grid = (AppointmentsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fab_container);
        AppRun.row(grid(screen), time).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) grid.getChildFragmentManager().findFragmentByTag("AppointmentDialog");
        assertNotNull(sheet);
        View save = sheet.getView().findViewById(R.id.b_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        View progress = sheet.getView().findViewById(R.id.progress_bar);
        AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** Another participant books the visitor's 10:30 on the server meanwhile. */
    private void managerBooks(String start, String end) throws Exception {
        String q = "method=add_appointment_user&lgn=manager@example.com&pswd=stand42&expo_id=1001&staff_id=503"
                + "&dtstart=" + URLEncoder.encode(start, StandardCharsets.UTF_8) + "&dtend=" + URLEncoder.encode(end, StandardCharsets.UTF_8);
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + run.server.port() + "/index.php?" + q)).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(r.body(), r.body().contains("\"OK\""));
    }

    @Test
    public void visitorsListDetailsAndAnAppointmentInAFreeSlot() throws Exception {
        MainActivity main = run.openExposition();

        // VISITORS of the exposition's menu: the downloaded visitors, sorted by last name.
        MainMenuFragment menu = (MainMenuFragment) shown(main);
        RecyclerView menuList = menu.getView().findViewById(R.id.recycler);
        AppRun.row(menuList, AppointmentType.VISITORS.getTitle(run.app)).performClick();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof VisitorsFragment);
        RecyclerView visitors = main.findViewById(R.id.visitorsList);
        List<String> listed = AppRun.texts(AppRun.laidOut(visitors));
        AppRun.print("visitors: " + listed);
        assertEquals(2, visitors.getAdapter().getItemCount());
        assertTrue(listed.toString(), listed.indexOf("Мария Егорова") < listed.indexOf("Сергей Павлов"));
        assertTrue(listed.contains("ООО «Склад-Сервис»"));

        // A visitor opens its card with the answers of the questionnaire.
        AppRun.row(visitors, "Сергей Павлов").performClick();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof VisitorDetailFragment);
        View card = shown(main).getView();
        List<String> details = AppRun.texts(card);
        AppRun.print("visitor: " + details);
        assertEquals("Сергей Павлов", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertTrue(details.toString(), details.contains("ООО «Склад-Сервис»"));
        assertTrue(details.toString(), details.contains("Погрузочная техника")); // VISITOR_AVALS 31 of ANKET 8201

        // Make an appointment: the visitor's schedule (MatchMakingActivity) opens for his user id 503.
        View visit = card.findViewById(R.id.visitButton);
        assertEquals(View.VISIBLE, visit.getVisibility());
        visit.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MatchMakingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(503L, started.intent.getLongExtra("staffId", 0));
        MatchMakingActivity schedule = Robolectric.buildActivity(MatchMakingActivity.class, started.intent).setup().get();
        RecyclerView slots = grid(schedule);
        AppRun.print("slots: " + AppRun.texts(slots));
        assertTrue(AppRun.texts(slots).contains("10:00"));
        managerBooks("2027-09-21 10:30", "2027-09-21 11:00");

        // A free slot: the request goes to the server (add_appointment_user) and the sheet closes.
        request(schedule, "10:00");
        AppRun.waitFor(() -> ((AppointmentsFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.fab_container))
                .getChildFragmentManager().findFragmentByTag("AppointmentDialog") == null);
        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        RawAppointments onServer = server.getAppointmentsUser(1001, 503);
        boolean mine = false;
        for (RawAppointments.AppointmentRecordItem a : onServer.RECORDITEMS)
            mine |= a.user == 501 && "10:00:00".equals(a.sTime) && "2027-09-21".equals(a.appointmentDate);
        assertTrue(mine);

        // The slot the other participant took meanwhile is refused with the server's message.
        request(schedule, "10:30");
        AppRun.print("refused: " + ShadowToast.getTextOfLatestToast());
        assertEquals("Это время уже занято", ShadowToast.getTextOfLatestToast());

        // After the next sync the visitor's schedule shows both appointments, the user's own among them.
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "SYNC_DATA_NO_TIMEOUT"));
        run.runServices();
        MatchMakingActivity again = Robolectric.buildActivity(MatchMakingActivity.class, started.intent).setup().get();
        AppointmentsAdapter adapter = (AppointmentsAdapter) grid(again).getAdapter();
        assertTrue(adapter.getBusyMap().containsKey("10:00"));
        assertTrue(adapter.getBusyMap().containsKey("10:30"));
        assertTrue(adapter.getOtherMap().containsKey("10:00")); // the user's own schedule
    }
}
