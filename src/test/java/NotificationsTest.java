/*
 * Checks two main menu entries of exposition 1001: notifications and the support chat. The
 * notifications entry opens a dialog listing messages under a day header. Opening it marks them
 * read, so the unread count in the user's database, read through ChatMessageDao, drops from 1 to
 * 0. The support entry must start ChatActivity for the same exposition, with the support title in
 * its action bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;


import com.dranomex.cemat_russia.ChatActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.db2.ChatMessageDao;
import app.format.DatabaseManager;
import app.session.AppSession;
import config.AppointmentType;

/** Notifications (the exposition's messages) and the chat with the support, both from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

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
    public void notificationsShowTheMessagesByDayAndMarkThemRead() {
        MainActivity main = run.openExposition();
        // Reads the same user database the app writes, so the counts reflect what the dialog
        // changed.
        ChatMessageDao messages = new ChatMessageDao(DatabaseManager.getInstance(run.app,
                AppSession.getInstance().getDatabaseName()).getDatabase(), "ru");
        assertEquals(1, messages.countUnread(1001L)); // the seed's message from the exhibitor

        AppRun.tapMenu(main, AppointmentType.CHATMSG);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.findViewById(R.id.syncview);
        // The adapter mixes day headers and messages. Position 0 is the header string and position
        // 1 is the message row.
        assertEquals(2, list.getAdapter().getCount()); // the day, then its message
        assertEquals("18 ноября", list.getAdapter().getItem(0));
        // The adapter builds the row directly because a dialog's list is not laid out.
        View row = list.getAdapter().getView(1, null, list);
        List<String> texts = AppRun.texts(row);
        AppRun.print("notifications: " + list.getAdapter().getItem(0) + " " + texts);
        assertTrue(texts.toString(), texts.contains("Здравствуйте! Приглашаем на стенд B205 — покажем новый ЭП-16."));
        // The empty view stays hidden because the list has entries.
        assertEquals(View.GONE, dialog.findViewById(R.id.syncListEmptyView).getVisibility());
        // Checked after the dialog is shown, since showing the messages is what marks them read;
        // the count was 1 before.
        assertEquals(0, messages.countUnread(1001L));
    }

    @Test
    public void chatWithTheSupportFromItsMenuItem() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.SUPPORT); // the item whose CHAT_API names the chat server
        ChatActivity chat = AppRun.follow(main, ChatActivity.class);
        assertEquals(1001L, chat.getIntent().getLongExtra("expo_id", 0));
        // The expected title comes from the support menu string resource, so the check holds in
        // the app's chosen language.
        assertEquals(main.getString(R.string.main_menu_item_support), String.valueOf(chat.getSupportActionBar().getTitle()));
    }
}
