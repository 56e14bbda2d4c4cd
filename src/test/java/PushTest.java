/*
 * Exercises the app's push paths under Robolectric. These are messages handed straight to the
 * firebase-messaging service class, the new-token upload, a server chat message surfaced by
 * scheduled work, and reminders rescheduled after a boot broadcast. setUp signs in before every
 * test, so each one starts with a session and the data of the sign-in's sync. Notifications are
 * read from the shadow NotificationManager and their taps are replayed through AppRun.tap. The
 * checks therefore cover both what is shown and the intent it opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.broadcastReceivers.DailyReceiver;
import com.dranomex.cemat_russia.broadcastReceivers.WakeUpAlarmReceiver;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.service.MyFirebaseMessagingService;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.ParamsStore;
import app.format.AppPrefs;
import app.form.AppointmentsFragment;

/** Push messages (the real firebase-messaging service class), the token upload and the reminders set again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppRun run;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        prefs = AppPrefs.getInstance(run.app);
        run.signIn();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Arguments are read in pairs as key, value. An odd count makes keyValues[i + 1] run past the
     * end and throw.
     */
    private static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * All the notifications the app has posted so far in this test.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushesSyncOrNotifyAndTheNewTokenGoesUp() throws Exception {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // UPDATE_DATA: a sync without the timeout, and nothing shown.
        String serverDt = new ParamsStore(run.db()).getParam("SERVER_DT", null);
        // Waits more than a second so a SERVER_DT written by the next sync can differ from the one
        // read above, even if it is kept to whole seconds.
        Thread.sleep(1100);
        fcm.onMessageReceived(push("click_action", "UPDATE_DATA", "title", "t", "body", "b"));
        // peek leaves the intent queued, so runServices below still runs it.
        Intent queued = shadowOf(run.app).peekNextStartedService();
        assertEquals(ServiceDranomexApi.class.getName(), queued.getComponent().getClassName());
        assertEquals("SYNC_DATA_NO_TIMEOUT", queued.getStringExtra("COMMAND_NAME"));
        run.runServices();
        assertNotEquals(serverDt, new ParamsStore(run.db()).getParam("SERVER_DT", null));
        // UPDATE_DATA must post nothing, even though the message carries a title and a body.
        assertTrue(shown().isEmpty());

        // OPEN_NEWS: a notification that opens the news item in MainActivity.
        fcm.onMessageReceived(push("click_action", "OPEN_NEWS", "expo_id", "1001", "id", "6003",
                "title", "<b>Опубликована деловая программа</b>", "body", "Более 30 сессий"));
        assertEquals(1, shown().size());
        Notification n = shown().get(0);
        // The title arrives with <b> tags, and the notification must show the text without them.
        assertEquals("Опубликована деловая программа", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Более 30 сессий", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = AppRun.tap(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001L, open.getLongExtra("exposition_id", 0));
        assertEquals(6003L, open.getLongExtra("news_id", 0));

        // A new token is kept and sent with the next upload.
        fcm.onNewToken("fcm-token-42");
        // onNewToken only stores the token locally. It reaches the server with the next
        // UPLOAD_DATA, after which the server token matches it.
        assertEquals("fcm-token-42", prefs.getLocalPushToken());
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        run.runServices();
        assertEquals("fcm-token-42", prefs.getServerToken());
        // Asks the local server directly over HTTP for its DEVICE_TOKENS data set, and checks that
        // the raw JSON holds the uploaded token.
        URL url = new URL("http://127.0.0.1:" + run.server.port()
                + "/index.php?method=get_expositions_data&ds_names=DEVICE_TOKENS&lgn=visitor@example.com&pswd=secret");
        try (InputStream in = url.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"token\":\"fcm-token-42\""));
        }
    }

    @Test
    public void afterARebootTheFavouriteSessionsRemindAgain() {
        // The favourite is saved straight into the database without scheduling anything, which
        // leaves no alarm set, as after a reboot.
        new FavProgramDao(run.db(), prefs.getDesiredLanguage()).save(new FavProgram(1001, 5002));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        // The boot broadcast must rebuild alarms from the stored favourites. The alarm's
        // PendingIntent targets DailyReceiver and carries the session id.
        new WakeUpAlarmReceiver().onReceive(run.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DailyReceiver.class.getName(), fire.getComponent().getClassName());
        assertEquals(5002L, fire.getLongExtra("expoProgramId", 0));

        // Delivers the alarm's intent the way AlarmManager would. DailyReceiver posts the
        // reminder, and tapping it opens the session in MainActivity.
        new DailyReceiver().onReceive(run.app, fire);
        Notification n = shown().get(0);
        assertEquals("Внедрение WMS за 90 дней: практический разбор", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5002L, open.getLongExtra("expo_program_id", 0));
    }

    @Test
    public void aMessageFromTheServerBecomesANotificationThatOpensTheNotifications() throws Exception {
        // The exhibitor's manager writes to the visitor after the sign-in's sync
        BackendCommunicator c = CommunicatorFactory.createBackendCommunicator();
        c.initialize(run.app);
        String chatUrl = "http://127.0.0.1:" + run.server.port() + "/chat/";
        // Gets a chat token and posts a message for exposition 1001 through the local server's
        // chat endpoint; "OK" in RES means the message was accepted.
        assertEquals("OK", c.addChatMessage(chatUrl, 1001, 501, "Ждём вас на стенде в 15:00", c.getChatToken(chatUrl, 502, "web", "-").token).RES);

        // The app's scheduled work runs
        WorkManagerImpl.getInstance(run.app).startWork(WorkManager.getInstance(run.app)
                .getWorkInfosForUniqueWork("GetPushesWorker").get().get(0).getId().toString());
        ShadowLooper.idleMainLooper();
        Notification n = shown().stream().filter(x -> "Ждём вас на стенде в 15:00".equals(
                String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().get();

        // Opening MainActivity with the tap's intent must show a dialog whose syncview list holds
        // the message.
        Robolectric.buildActivity(MainActivity.class, AppRun.tap(n)).setup();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.syncview);
        List<String> texts = AppRun.rows(list);
        assertTrue(texts.toString(), texts.contains("Ждём вас на стенде в 15:00"));
    }

    @Test
    public void aMatchmakingPushOfAnotherExpositionOpensItsMatchmaking() throws Exception {
        // MainActivity is already running on exposition 1001, while the push later names
        // exposition 1002.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(run.app, MainActivity.class).putExtra("exposition_id", 1001L)).setup();
        BackendCommunicator c = CommunicatorFactory.createBackendCommunicator();
        c.initialize(run.app);
        // The promo code and GET_NEXT_EXPOSITIONS make exposition 1002 known to the app before the
        // push refers to it.
        c.activatePromoCode("FUTURE2027");
        run.app.startService(new Intent(run.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "GET_NEXT_EXPOSITIONS"));
        run.runServices();

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("click_action", "OPEN_MATCHMAKING",
                "expo_id", "1002", "id", "7001", "title", "Новая заявка на встречу", "body", "Сергей Павлов, 10:30"));
        main.newIntent(AppRun.tap(shown().get(0))); // tapped while the app runs
        AppointmentsFragment matchmaking = (AppointmentsFragment) AppRun.shown(main.get());
        // The matchmaking fragment must be created for the pushed exposition, not for the one the
        // activity was open on.
        assertEquals(1002L, matchmaking.getArguments().getLong("expositionId"));
    }

    @Test
    public void twoNewsPushesEachOpenTheirOwnNews() {
        // Two pushes of the same kind are posted one after the other, and the older notification
        // must keep its own news id.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("click_action", "OPEN_NEWS", "expo_id", "1001", "id", "6001",
                "title", "Открыта регистрация", "body", "CeMAT RUSSIA 2027"));
        service.onMessageReceived(push("click_action", "OPEN_NEWS", "expo_id", "1001", "id", "6003",
                "title", "Деловая программа", "body", "Опубликована"));

        Notification older = shown().stream().filter(x -> "Открыта регистрация".equals(
                String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        // If the second push overwrote the first one's intent extras, this would read 6003 instead
        // of 6001.
        assertEquals(6001L, AppRun.tap(older).getLongExtra("news_id", 0));
    }
}
