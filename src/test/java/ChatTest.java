import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ChatActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SupportActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetChatHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.db2.SupportRequestDao;
import app.format.DatabaseManager;
import app.session.AppSession;

/** Chat with the support, the support screen and favourites against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The chat server's own view of user 501's chat (what another device of the user would see). */
    private List<String> serverChat(BackendCommunicator c, String chatUrl) {
        // Takes a token of its own for user 501, separate from the "web" token the test writes
        // with.
        String token = c.getChatToken(chatUrl, 501, "test", "-").token;
        RawGetChatHistory h = c.getChatHistory(chatUrl, token, null, null, null, null, null, null, null, 0);
        List<String> out = new ArrayList<>();
        for (RawGetChatHistory.ChatMsgItem i : h.RECORDITEMS) out.add(i.message);
        return out;
    }

    @Test
    public void chatWithTheSupportLoadsHistoryAndSends() {
        MainActivity main = run.openExposition();
        String chatUrl = main.getExposition().getChatApi(main);
        assertEquals("http://127.0.0.1:" + run.server.port() + "/chat/", chatUrl);

        // The user wrote to the support from another device after this one synced
        BackendCommunicator c = CommunicatorFactory.createBackendCommunicator();
        c.initialize(run.app);
        String token = c.getChatToken(chatUrl, 501, "web", "-").token;
        // Sent before the chat screen opens, so it can appear there only through the history load.
        assertEquals("OK", c.addChatMessage(chatUrl, 1001, -100, "Где получить бейдж?", token).RES);

        main.openChat();
        ChatActivity chat = AppRun.follow(main, ChatActivity.class);
        // The chat must be opened for the same exposition, 1001.
        assertEquals(1001L, chat.getIntent().getLongExtra("expo_id", 0));
        RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        // History arrives from a background load, so this waits instead of reading once.
        AppRun.waitFor(() -> AppRun.texts(list).contains("Где получить бейдж?"));
        AppRun.print("chat: " + AppRun.texts(list));
        run.runServices(); // read marks the list queued

        // A message typed here reaches the chat server and stays in the list
        AppRun.enter(chat, R.id.edittextChatbox, "Спасибо, нашла стойку регистрации");
        chat.findViewById(R.id.btnSend).performClick();
        ShadowLooper.idleMainLooper();
        // Shown at once, before any upload runs.
        assertTrue(AppRun.texts(list).contains("Спасибо, нашла стойку регистрации"));
        run.runServices(); // the UPLOAD_DATA the send queued
        // Read back through a separate token, so the message must have reached the chat server.
        List<String> onServer = serverChat(c, chatUrl);
        AppRun.print("on the chat server: " + onServer);
        assertTrue(onServer.toString(), onServer.contains("Спасибо, нашла стойку регистрации"));
        // After reloading from the server, the sent message must still be listed.
        chat.refreshChat();
        assertTrue(AppRun.texts(list).contains("Спасибо, нашла стойку регистрации"));
    }

    @Test
    public void supportScreenShowsTheExpositionsContacts() {
        MainActivity main = run.openExposition();
        main.openSupport();
        SupportActivity support = AppRun.follow(main, SupportActivity.class);
        RecyclerView contacts = support.findViewById(R.id.recycler_view);
        AppRun.texts(contacts);
        assertEquals(2, contacts.getAdapter().getItemCount()); // Telegram and WhatsApp of SUPPORT_USER
        assertEquals("+7 495 000-00-00", String.valueOf(((TextView) support.findViewById(R.id.phoneButton)).getText()));
        AppRun.print("support: " + AppRun.texts(support.getWindow().getDecorView()));

        // A message to the support is stored and uploaded with the app's data
        AppRun.enter(support, R.id.messageInput, "Не приходит письмо с билетом");
        support.findViewById(R.id.send_button).performClick();
        // Sending closes the screen at once. Delivery waits for the services run next.
        assertTrue(support.isFinishing());
        // Runs the upload the send queued. Afterwards no stored request may remain.
        run.runServices();
        assertTrue(new SupportRequestDao(DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName())
                .getDatabase(), "ru").getAll().isEmpty()); // sent with add_message and dropped
    }
}
