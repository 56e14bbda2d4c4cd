/*
 * Checks surveys end to end. One is opened from the menu's list, answered in SurveyActivity with a
 * question shown by a rule, and its answers are uploaded to the test server. Its passed mark must
 * then survive a full reload. A second test opens the activity the way a session quiz does, with
 * explicit question ids, and checks that only answered questions are marked passed. Helpers read
 * the question on screen, pick an answer row by its text and read back what the server stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetSurveys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db2.SurveyDao;
import app.format.AppPrefs;
import config.AppointmentType;

/** Surveys: the exposition's survey opens from the main menu, is answered and its answers go up to the server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Per-test harness holding the app, its database and the test server.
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

    /** The answer rows of the question on screen. */
    private static RecyclerView answers(SurveyActivity survey) {
        // Idles first so the question fragment just placed in frame_container has its view before
        // its rows are read.
        ShadowLooper.idleMainLooper();
        Fragment question = survey.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return AppRun.laidOut((RecyclerView) question.getView().findViewById(R.id.answersRecyclerView));
    }

    private static void choose(SurveyActivity survey, String option) {
        RecyclerView rows = answers(survey);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRun.texts(rows.getChildAt(i)).contains(option)) {
                // The selecting click goes to the row's left_container view rather than to the row
                // itself, and the search stops at the first matching row.
                rows.getChildAt(i).findViewById(R.id.left_container).performClick();
                return;
            }
        }
        // Reached only when no row shows the option, and the message lists the rows that were on
        // screen.
        throw new AssertionError(option + " not in " + AppRun.texts(rows));
    }

    private static String shownQuestion(SurveyActivity survey) {
        return String.valueOf(((TextView) survey.findViewById(R.id.text_hint)).getText());
    }

    private JsonObject storedAnswer(long questionId) throws Exception {
        // The server keeps its datasets in a private store field, read here by reflection.
        // SURVEY_ANSWERS entries are matched on question_id, and null is returned when none
        // matches.
        Field store = FairServer.class.getDeclaredField("store");
        store.setAccessible(true);
        for (JsonElement e : ((JsonObject) store.get(run.server)).getAsJsonObject("datasets").getAsJsonArray("SURVEY_ANSWERS"))
            if (e.getAsJsonObject().get("question_id").getAsLong() == questionId) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void surveyFromTheMenuIsAnsweredAndItsAnswersGoUp() throws Exception {
        run.signIn();
        String lang = AppPrefs.getInstance(run.app).getDesiredLanguage();
        // Exposition 1001 already has one survey stored locally before the menu is used.
        assertEquals(1, new SurveyDao(run.db(), lang).getSurveys(false, 1001).size());

        MainActivity main = run.showExposition(1001L);
        AppRun.tapMenu(main, AppointmentType.SURVEYS);

        // The list of the exposition's surveys (refreshed from the server first).
        Dialog list = ShadowDialog.getLatestDialog();
        assertNotNull(list);
        ListView surveys = list.findViewById(R.id.ls_surveys);
        // The dialog's list is filled only after the server refresh, so it is polled until an
        // adapter is set and the list is enabled again.
        AppRun.waitFor(() -> surveys.getAdapter() != null && surveys.isEnabled());
        assertEquals(1, surveys.getAdapter().getCount());
        View row = AppRun.laidOut(surveys).getChildAt(0);
        assertEquals("1. Оценка выставки", String.valueOf(((TextView) row.findViewById(android.R.id.text1)).getText()));
        // Clicking item 0 with its row and id starts SurveyActivity for that survey.
        surveys.performItemClick(row, 0, surveys.getAdapter().getItemId(0));

        SurveyActivity survey = AppRun.follow(main, SurveyActivity.class);
        assertEquals("Как вы оцениваете выставку?", shownQuestion(survey));
        survey.findViewById(R.id.button_next).performClick(); // required: stays
        assertEquals("Как вы оцениваете выставку?", shownQuestion(survey));
        choose(survey, "Удовлетворительно");
        // With an answer chosen, Next moves on, and the answer decides which question comes next.
        survey.findViewById(R.id.button_next).performClick();
        // Shown by its rule "show;8101;Удовлетворительно".
        assertEquals("Что стоит улучшить?", shownQuestion(survey));
        choose(survey, "Парковка");
        survey.findViewById(R.id.button_next).performClick();
        assertEquals("Что вам понравилось больше всего?", shownQuestion(survey));
        ((EditText) answers(survey).getChildAt(0).findViewById(R.id.answer_input)).setText("Деловая программа");
        survey.findViewById(R.id.button_next).performClick();

        // Finished: the thank-you notice, the survey marked passed and UPLOAD_DATA queued.
        assertEquals(run.app.getString(R.string.dialog_after_successfullysurvey), AppRun.dialogMessage());
        assertTrue(new SurveyDao(run.db(), lang).getById(8001).isPassed());
        run.runServices();
        // An empty survey_answers table shows that every stored answer was uploaded by
        // runServices.
        try (Cursor left = run.db().query("survey_answers", null, null, null, null, null, null)) {
            assertEquals(0, left.getCount()); // all went up
        }
        assertEquals("Удовлетворительно", storedAnswer(8101).get("values").getAsString());
        assertEquals("Парковка", storedAnswer(8103).get("values").getAsString());
        assertEquals("Деловая программа", storedAnswer(8102).get("values").getAsString()); // typed text goes as the value

        BackendCommunicator server = CommunicatorFactory.createBackendCommunicator();
        server.initialize(run.app);
        RawGetSurveys onServer = server.getExpositionsData("1001", "SURVEYS", "").SURVEYS;
        // The server reports passed as the string "1" once the answers are in.
        assertEquals("1", onServer.RECORDITEMS.get(0).passed);

        // After a full reload (local tables wiped) the server's "passed" marks it done again.
        run.app.startService(new Intent(run.app, com.dranomex.cemat_russia.service.ServiceDranomexApi.class)
                .putExtra("COMMAND_NAME", "RELOAD_DATA"));
        // Runs the reload command queued by startService just above.
        run.runServices();
        // Survey 8001 must read as passed from the reloaded rows.
        assertTrue(new SurveyDao(run.db(), lang).getById(8001).isPassed());
    }

    @Test
    public void aQuizQuestionLeftBlankIsNotMarkedPassed() {
        run.signIn();
        // A session's quiz opens the survey with its question ids (ExpoProgramItemDetailsFragment).
        Intent intent = new Intent(run.app, SurveyActivity.class)
                .putExtra("quiz_questions_list", "8101,8102")
                .putExtra("exposition_id", 1001L);
        // The quiz names only 8101 and 8102, so the question after the first answer is 8102 and no
        // rule-driven question comes between them.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        assertEquals("Как вы оцениваете выставку?", shownQuestion(survey));
        choose(survey, "Отлично");
        survey.findViewById(R.id.button_next).performClick();
        assertEquals("Что вам понравилось больше всего?", shownQuestion(survey));
        survey.findViewById(R.id.button_next).performClick(); // optional, left blank

        // Only rows with is_passed set are read, ordered by question_id. Exactly one must remain,
        // the answered 8101.
        try (Cursor passed = run.db().query("Survey_questions", new String[]{"question_id"}, "is_passed = 1", null, null, null, "question_id")) {
            assertEquals(1, passed.getCount());
            passed.moveToFirst();
            assertEquals(8101, passed.getInt(0));
        }
    }
}
