/*
 * Exercises the self-registration screen that MainActivity starts for a result. Its form is built
 * from the standard fields plus the questionnaire, filled in row by row and submitted. The first
 * test then checks the local tables for the registration, the saved visitor and the badge print
 * job. It closes the print dialog and runs the queued services until the registration is marked
 * sent. The second test rewrites a questionnaire rule in the database before opening the screen,
 * to check that the affected field is listed only once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.ProfileFormAdapter;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SelfRegistrationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.ScanItem;
import viewholders.FieldViewHolder;

/** On-site self-registration: the questionnaire is filled in, stored, uploaded and its badge queued. */
@RunWith(RobolectricTestRunner.class)
public class SelfRegistrationTest {

    /**
     * Per-test harness whose database the count helper queries.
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

    /**
     * Runs a single-value query and returns its first column, or -1 when the cursor has no row. A
     * missing result therefore fails the assertions in a way distinct from a count of zero.
     */
    private int count(String sql, String... args) {
        try (Cursor c = run.db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void questionnaireIsStoredUploadedAndItsBadgeQueued() {
        MainActivity main = run.openExposition();

        // The REGISTRATION entry of the menu opens the standalone registration screen.
        main.openRegistration();
        // The screen is started for a result, so the intent is taken from
        // getNextStartedActivityForResult and used to build the activity by hand.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelfRegistrationActivity.class.getName(), started.getComponent().getClassName());
        // The exposition id travels as a long extra. The default 0 would show up if the extra were
        // missing.
        assertEquals(1001L, started.getLongExtra("expoId", 0));
        SelfRegistrationActivity screen = Robolectric.buildActivity(SelfRegistrationActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        // The form: the standard fields plus the questionnaire downloaded by get_anket.
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // Measuring and laying out at 1080 by 20000 pixels binds every form row at once. The fill
        // loop below only reaches rows that have child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        ProfileFormAdapter adapter = (ProfileFormAdapter) list.getAdapter();
        List<String> guids = new ArrayList<>();
        for (Object o : adapter.getVisibleItems()) guids.add(((ScanItem) o).getName());
        AppRun.print("form: " + guids + " " + AppRun.texts(list));
        assertTrue(guids.toString(), guids.contains("company_field") && guids.contains("purpose"));
        assertTrue(guids.toString(), guids.contains("email") && guids.contains("lastname"));
        // Every visible item must have a bound child view, which the fill loop relies on.
        assertEquals(guids.size(), list.getChildCount());

        // Typed in as a visitor would, row by row.
        Map<String, String> answers = new HashMap<>();
        answers.put("email", "new.visitor@example.com");
        answers.put("lastname", "Смирнов");
        answers.put("firstname", "Игорь");
        answers.put("secondname", "Петрович");
        answers.put("mobilephone", "+79161234567");
        answers.put("company_field", "Логистика");
        answers.put("purpose", "Закупка");
        // Each child is mapped back to its field through the holder's adapter position. Only rows
        // with an EditText whose field name has an answer are filled, and entries whose field is
        // not on the form are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            FieldViewHolder holder = (FieldViewHolder) list.getChildViewHolder(list.getChildAt(i));
            ScanItem field = (ScanItem) adapter.getVisibleItems().get(holder.getAdapterPosition());
            if (holder.mEditText != null && answers.containsKey(field.getName()))
                holder.mEditText.setText(answers.get(field.getName()));
        }
        screen.findViewById(R.id.registration_button).performClick();
        ShadowLooper.idleMainLooper();

        // Stored locally with a generated card key, the visitor saved, the badge print job queued.
        assertEquals(1, count("select count(*) from Registrations where exposition_id = 1001"));
        // The visitor's cart_guid must end in the exposition id, so the LIKE pattern matches a
        // card key generated for exposition 1001.
        assertEquals(1, count("select count(*) from Visitors where email = ? and cart_guid like '%-1001'", "new.visitor@example.com"));
        assertEquals(1, count("select count(*) from PrintTasks where expoId = 1001 and lastName = ? and isRegistrationPrint = 1", "Смирнов"));
        // The latest dialog after submission is the badge printing dialog, and it must still be
        // open.
        Dialog printing = ShadowDialog.getLatestDialog();
        assertNotNull(printing);
        assertTrue(printing.isShowing());

        // Closing the print dialog ends the flow and queues the upload; sync sends the
        // registration to add_cart and marks it sent once the stand-in answers with its CART_GUID.
        Button close = ((AlertDialog) printing).getButton(AlertDialog.BUTTON_POSITIVE);
        close.performClick();
        ShadowLooper.idleMainLooper();
        // The positive button ends the registration flow and finishes the screen.
        assertTrue(screen.isFinishing());
        run.runServices();
        // The upload runs through services and the server's reply, so the test polls until the
        // registration row has is_sent set.
        AppRun.waitFor(() -> count("select count(*) from Registrations where is_sent = 1") == 1);
        try (Cursor c = run.db().rawQuery("select card_key, params from Registrations", null)) {
            c.moveToFirst();
            AppRun.print("registration: " + c.getString(0) + " " + c.getString(1));
            // The params column holds the stored answers, so the company answer typed above must
            // appear in it.
            assertTrue(c.getString(1), c.getString(1).contains("Логистика"));
        }
    }

    @Test
    public void aFieldWhoseRuleNamesFieldsNotInTheFormIsShownOnce() throws Exception {
        MainActivity main = run.openExposition();
        // "Цель посещения" is shown by a rule on two questions this form doesn't have.
        run.db().execSQL("UPDATE Ankets SET sr_mapping_rules = ? WHERE _id = ?", new Object[]{"show;9001,9002;1", 8202});
        main.openRegistration();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SelfRegistrationActivity screen = Robolectric.buildActivity(SelfRegistrationActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        ProfileFormAdapter adapter = (ProfileFormAdapter) ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter();
        List<String> guids = new ArrayList<>();
        for (Object o : adapter.getVisibleItems()) guids.add(((ScanItem) o).getName());
        // indexOf equal to lastIndexOf means purpose appears at most once. The next assertion
        // rules out its being absent.
        assertEquals(guids.toString(), guids.indexOf("purpose"), guids.lastIndexOf("purpose"));
        assertTrue(guids.toString(), guids.contains("purpose"));
    }
}
