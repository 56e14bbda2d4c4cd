/*
 * Regression checks for several screens: the favourites entry, toolbar search over the exhibitors
 * list and the programme, the expositions list after an activation code, the reset screen's
 * registration link, deleting a chat message and the about page. Each test builds a fresh AppRun,
 * so the session, the local database and the test server's data start from the same sample every
 * time. Most tests enter through MainActivity via openExposition and read screens back with AppRun
 * helpers. The code and chat tests run the queued services by hand, because background commands
 * only execute when runServices is called.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.ChatActivity;
import com.dranomex.cemat_russia.ExpositionsActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetChatHistory;
import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.login.PasswordResetActivity;
import com.dranomex.cemat_russia.login.RegistrationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.ChatMessageDao;
import app.form.ExhibitorsFragment;
import app.form.FavoritesFragment;
import app.form.ItemSelectionHost;
import app.format.DatabaseManager;
import app.session.AppSession;
import config.AppointmentType;

/** The Favorites row, the exhibitors search field, the expositions list after a code, the reset screen's link, a chat delete. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFaultsTest {

    /**
     * Per-test harness, created in setUp and closed in tearDown.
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
    public void favoritesRowOpensTheFavouritesWithTheSampleData() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.FAVORITES); // the sample's bottom menu has no FAVORITES tab
        // tapMenu reaches the entry by its type even though no tab shows it, so the check is on
        // the fragment it opens.
        Fragment f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof FavoritesFragment);
    }

    @Test
    public void toolbarSearchNarrowsTheExhibitorsList() {
        MainActivity main = run.openExposition();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(0); // the EXHIBITORS tab
        Fragment f = AppRun.shown(main);
        assertTrue(String.valueOf(f), f instanceof ExhibitorsFragment);
        RecyclerView list = f.getView().findViewById(R.id.exhibitors_list);
        // The sample holds three exhibitors. This count is the baseline the search narrows and
        // that clearing the query must restore.
        assertEquals(3, list.getAdapter().getItemCount());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's search item, so the query is set on
        // it directly rather than typed.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("погрузчики", false);
        // Flushes the main looper so that work posted by the query change has run before the count
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("B205"));
        // The query is also kept on the activity, not only in the search view.
        assertEquals("погрузчики", main.getSearchQuery());
        search.setQuery("", false);
        // No looper idle here, so clearing the query must bring all three rows back at once.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void toolbarQueryNarrowsTheProgramme() {
        MainActivity main = run.openExposition();
        AppRun.tapMenu(main, AppointmentType.PROGRAMS);
        RecyclerView list = AppRun.shown(main).getView().findViewById(R.id.scheduler_recycler);
        // Before filtering, the programme includes the Склад 2030 session, which the WMS query
        // must then drop.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).toString().contains("Склад 2030"));

        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("WMS", false);
        // Read right after setQuery with no looper idle, so the programme filter must apply at
        // once.
        List<String> rows = AppRun.texts(list);
        AppRun.print("programme for WMS: " + rows);
        assertTrue(rows.toString(), rows.toString().contains("Внедрение WMS"));
        assertFalse(rows.toString(), rows.toString().contains("Склад 2030"));
    }

    @Test
    public void expositionsListShowsTheExpositionACodeAddedWhenTheUserComesBack() {
        // signIn leaves LoginActivity having started the expositions list. Its next started intent
        // is replayed to build that screen under a controller that can later restart it.
        LoginActivity login = run.signIn();
        ActivityController<ExpositionsActivity> listScreen =
                Robolectric.buildActivity(ExpositionsActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RecyclerView list = listScreen.get().findViewById(R.id.expositions_list);
        // Only one exposition is listed before the code is entered.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // The list screen is paused and stopped as it would be behind MainActivity, so that
        // restart and resume later replay the user coming back to it.
        listScreen.pause().stop();
        MainActivity main = AppRun.follow(listScreen.get(), MainActivity.class);

        main.openSettings();
        AppRun.tapMenu(main, AppointmentType.ACTIVATION);
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code dialog's EditText is found by type in its decor view.
        AppRun.find(code.getWindow().getDecorView(), EditText.class).setText("FUTURE2027");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the code starts a service. The wait ends once the service is queued, and
        // runServices then executes it.
        AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedService() != null);
        run.runServices(); // GET_NEXT_EXPOSITIONS

        main.finish(); // back to the list
        listScreen.restart().resume();
        // list is the same RecyclerView captured before the code was entered. Resuming the screen
        // must refill it with the exposition the code added.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void passwordResetScreensRegistrationLinkOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reset_password).performClick();
        PasswordResetActivity reset = AppRun.follow(login, PasswordResetActivity.class);
        View link = reset.findViewById(R.id.register);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link must lead from the reset screen to RegistrationActivity, which follow checks as
        // the last step.
        AppRun.follow(reset, RegistrationActivity.class);
    }

    @Test
    public void deletingAMessageToTheUserIsAcceptedByTheServer() {
        MainActivity main = run.openExposition();
        // The exhibitor's manager (user 502) writes to the user
        BackendCommunicator c = CommunicatorFactory.createBackendCommunicator();
        // This communicator calls the test server directly, apart from the app's screens, to seed
        // a message from the exhibitor's side.
        c.initialize(run.app);
        String chatUrl = main.getExposition().getChatApi(main);
        String fromExhibitor = "Ждём вас на стенде B205";
        // The message is addressed from 501 to exposition 1001 under a token issued for user 502.
        // Its chat_msg_id is kept so the server's copy can be found later.
        long id = c.addChatMessage(chatUrl, 1001, 501, fromExhibitor, c.getChatToken(chatUrl, 502, "web", "-").token).chat_msg_id;

        main.openChat();
        ChatActivity chat = AppRun.follow(main, ChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        // Polls until the incoming message appears in the chat list.
        AppRun.waitFor(() -> AppRun.texts(list).contains(fromExhibitor));
        run.runServices(); // read marks the list queued
        // Only the row holding the message gets the long click. That click opens the delete
        // confirmation, which is accepted on the next line.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppRun.texts(list.getChildAt(i)).contains(fromExhibitor)) list.getChildAt(i).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        run.runServices(); // the UPLOAD_DATA the delete queued

        DatabaseManager db = DatabaseManager.getInstance(run.app, AppSession.getInstance().getDatabaseName());
        // An empty pending-upload queue shows the delete was delivered, so nothing is left to
        // retry.
        assertTrue(new ChatMessageDao(db.getDatabase(), "ru").getPendingUploads().isEmpty()); // not sent again
        // The history is read back with a token for user 501, and the seeded id is looked up to
        // read its trash flag.
        RawGetChatHistory history = c.getChatHistory(chatUrl, c.getChatToken(chatUrl, 501, "test", "-").token,
                null, null, null, null, null, null, null, 0);
        // Stays -1 if the message is missing from the history, so the check below also fails when
        // the message is absent.
        int trash = -1;
        for (RawGetChatHistory.ChatMsgItem m : history.RECORDITEMS)
            if (m.id == id) trash = m.trash;
        assertEquals(1, trash); // deleted on the chat server
        // After a refresh the deleted message must be gone from the screen too, not only from the
        // server.
        chat.refreshChat();
        assertFalse(AppRun.texts(list).contains(fromExhibitor));
    }

    @Test
    public void aboutPageShowsTheHtmlDescriptionAndPageSixWithContentIsInTheMenu() {
        MainActivity main = run.openExposition();
        // Gathers every text in the shown menu fragment's view, so the check can see which entries
        // are listed.
        List<String> menu = AppRun.texts(AppRun.shown(main).getView());
        assertTrue(menu.toString(), menu.contains(main.getString(R.string.main_menu_item_novelties))); // PAGEINFO_6, the sample's only info page in the menu

        AppRun.tapMenu(main, AppointmentType.PAGEEXPO);
        assertTrue(String.valueOf(AppRun.shown(main)), AppRun.shown(main) instanceof ItemSelectionHost);
        WebView page = AppRun.shown(main).getView().findViewById(R.id.article_webview);
        // The article reaches the WebView as Base64 data through loadData, so it is decoded as
        // UTF-8 before the text check.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Три дня деловой программы")); // descr_html_ru of the sample
    }
}
