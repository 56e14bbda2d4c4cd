/*
 * Covers programme behaviours tied to time zones, rating dialogs, the session quiz and
 * notifications, each driven through real activities and dialogs under Robolectric. Two helpers
 * look up a session's localized title and find a programme row by its text, so tests address rows
 * by content rather than position. After each click that posts work, the main looper is idled and
 * queued services are run. That way the database and the local server hold the result before the
 * asserts read it. The quiz and push tests sign in first and start MainActivity with extras, the
 * way a reminder or notification tap would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetExpoProgramRating;
import com.dranomex.cemat_russia.service.MyFirebaseMessagingService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.ExpoProgramDao;
import app.form.ExpoProgramItemDetailsFragment;
import app.form.ReminderScheduler;
import app.format.AppPrefs;

/** The programme's times on a device in UTC, its rating upload, a session quiz's results and a session opened from a notification. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeFaultsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private String title(long programId) {
        // A new DAO is built on each call with the current language. The title therefore matches
        // what the screens render for exposition 1001.
        return new ExpoProgramDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).getById(programId, 1001)
                .localizedTitle(AppPrefs.getInstance(run.app));
    }

    /** The row of the programme on screen that shows this text. */
    private static View row(Fragment programme, String text) {
        return AppRun.row(programme.getView().findViewById(R.id.scheduler_recycler), text);
    }

    @Test
    public void sessionShowsTheServersTimeOnADeviceInUtc() {
        // The default zone is saved and restored in finally, so a failing assert cannot leave UTC
        // set for later tests in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            MainActivity main = run.openExposition();
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(1); // the PROGRAMS tab
            Fragment programme = AppRun.shown(main);
            assertTrue(String.valueOf(programme), programme instanceof ReminderScheduler);
            List<String> plenary = AppRun.texts(row(programme, title(5001)));
            AppRun.print("plenary row: " + plenary);
            assertTrue(plenary.toString(), plenary.stream().anyMatch(t -> t.contains("11:00 — 12:30"))); // as the server gives it
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ratingOfASessionReachesTheServer() {
        MainActivity main = run.openExposition();
        main.openPrograms(0);
        // Finds the plenary row in the list that openPrograms showed; clicking it replaces the
        // list with the session details.
        row(AppRun.shown(main), title(5001)).performClick();
        Fragment details = AppRun.shown(main);
        assertTrue(String.valueOf(details), details instanceof ExpoProgramItemDetailsFragment);
        View rate = details.getView().findViewById(R.id.cardRatingButton);
        assertEquals(View.VISIBLE, rate.getVisibility()); // SHOW_RATING of the sample's PROGRAMS
        rate.performClick();
        // The rating dialog is shown through the main looper, so the looper is idled before
        // getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // star4 picks four stars, which the server record must carry as rating 4.
        dialog.findViewById(R.id.star4).performClick();
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        run.runServices(); // the UPLOAD_DATA the rating queued

        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        List<RawGetExpoProgramRating.ExpoProgramRatingRecordItem> ratings =
                server.getExpositionsData("1001", "PROGRAMS_RATING", "").PROGRAMS_RATING.RECORDITEMS;
        // Exactly one record, carrying the session id and the four stars chosen above.
        assertEquals(1, ratings.size());
        assertEquals(5001, ratings.get(0).program_id);
        assertEquals(4, ratings.get(0).rating);
    }

    @Test
    public void quizResultsCountTheAnswersGiven() {
        run.signIn();
        // With expo_program_id set, MainActivity opens that session's details on start, so shown()
        // returns them without any navigation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(run.app, MainActivity.class)
                .putExtra("exposition_id", 1001L).putExtra("expo_program_id", 5004L)).setup().get(); // a reminder's tap
        Fragment details = AppRun.shown(main);
        ListView quiz = details.getView().findViewById(R.id.items);
        // The session has one quiz; clicking its row starts SurveyActivity.
        assertEquals(1, quiz.getAdapter().getCount());
        quiz.performItemClick(quiz.getAdapter().getView(0, null, quiz), 0, quiz.getAdapter().getItemId(0));

        // The quiz question answered; the answer goes up with the upload the survey queued.
        Intent started = shadowOf(main).peekNextStartedActivity();
        SurveyActivity survey = AppRun.follow(main, SurveyActivity.class);
        ShadowLooper.idleMainLooper();
        Fragment question = survey.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        RecyclerView options = question.getView().findViewById(R.id.answersRecyclerView);
        AppRun.texts(options); // lays every row out
        // The answer is found by its text, and the click goes to left_container, the part of the
        // row that handles selection.
        for (int i = 0; i < options.getChildCount(); i++)
            if (AppRun.texts(options.getChildAt(i)).contains("Коробочная"))
                options.getChildAt(i).findViewById(R.id.left_container).performClick();
        // button_next ends the survey and shows a confirmation dialog. Its positive button
        // finishes the survey with a result and queues the upload that runServices sends.
        survey.findViewById(R.id.button_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.runServices();

        // Back in the details: the results dialog counts the answer.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(survey).getResultIntent());
        ShadowLooper.idleMainLooper();
        ListView results = ShadowDialog.getLatestDialog().findViewById(R.id.result_list);
        // The results adapter is set only once the results arrive, so it is polled instead of read
        // once.
        AppRun.waitFor(() -> results.getAdapter() != null);
        List<String> rows = AppRun.rows(results);
        AppRun.print("quiz results: " + rows);
        // The rows hold each option's text and its count. The single answer given above must show
        // as "1" next to the chosen option.
        assertTrue(rows.toString(), rows.containsAll(List.of("Коробочная", "1")));
        ShadowDialog.getLatestDialog().dismiss(); // its 10 s refresh stops with it, as when the user closes it
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void programmePushOpensThatSessionsDetails() {
        run.signIn();
        Bundle data = new Bundle();
        // click_action picks what the service does with the message; expo_id and id name the
        // session whose details the tap must open.
        data.putString("click_action", "OPEN_EXPO_PROGRAM");
        data.putString("expo_id", "1001");
        data.putString("id", "5002");
        data.putString("title", "Через час: семинар по WMS");
        data.putString("body", "Конференц-зал 2");
        // onMessageReceived is called directly on a created service. The notification it posts is
        // then read from the shadow NotificationManager.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Notification n = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);

        // tap gives the intent the notification's content PendingIntent would send, so
        // MainActivity starts exactly as from a real tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.tap(n)).setup().get();
        Fragment details = AppRun.shown(main);
        assertTrue(String.valueOf(details), details instanceof ExpoProgramItemDetailsFragment);
        List<String> shown = AppRun.texts(details.getView());
        AppRun.print("details from the push: " + shown);
        assertTrue(shown.toString(), shown.contains(title(5002)));
    }

    @Test
    public void commentAddedLaterToARatedSessionIsKept() {
        MainActivity main = run.openExposition();
        main.openPrograms(0);
        row(AppRun.shown(main), title(5001)).performClick();
        View rate = AppRun.shown(main).getView().findViewById(R.id.cardRatingButton);
        // The first save stores four stars with no comment.
        rate.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.star4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        rate.performClick(); // again, only to add a comment
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.street)).setText("Очень полезно");
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        // The second save must store the comment on the session row without being dropped because
        // the session was already rated.
        assertEquals("Очень полезно", new ExpoProgramDao(run.db(), AppPrefs.getInstance(run.app).getDesiredLanguage()).getById(5001, 1001).getRatingComment());
    }
}
