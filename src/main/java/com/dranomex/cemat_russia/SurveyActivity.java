/*
 * Presents a survey's questions one at a time, saves the answers to SQLite and then starts a
 * background service with an upload command. onCreate loads the questions from a survey id, from a
 * question-list string, or from saved instance state, and may tie the answers to an internal
 * meeting record. questionIndex is the shared cursor that the prev/next buttons, the side ListView
 * and the hosted question fragments all read. Forward and backward moves skip questions that a
 * mapping rule hides, and each question is shown in a fragment swapped into the frame container.
 * When the forward walk runs out, saveAnswers writes a row per question and builds an HTML
 * summary, and uploadAndFinish starts the upload and closes the screen, directly or after a
 * dialog.
 */
package com.dranomex.cemat_russia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.form.QuestionFragments;

import app.db2.ExpoState;
import app.db2.SurveyDao;
import app.db2.Question;
import app.db2.SurveyQuestionDao;
import app.db2.ItemRecord;
import app.db2.MeetExt;
import app.db2.MeetExtDao;
import app.db2.MeetDao;

import app.format.DatabaseManager;

import app.form2.Barcode;
import app.form2.Direction;
import app.form2.QuestionType;

import logging.Logger;

public class SurveyActivity extends BaseActivity implements QuestionFragments.QuestionHost {
    /**
     * Set to true only in onCreate, when an internal_meet_id arrives and its record loads; it
     * switches how card_key is built, where the summary goes and which title is shown.
     */
    private boolean internalMode;
    /**
     * Loaded from MeetDao in internal mode; its image becomes card_key and its dateCreated the
     * expo_id of each answer row.
     */
    private ItemRecord meetRecord;
    private AlertDialog dialog3;

    private Button prevButton;
    private Button nextButton;
    private TextView questionNumberView;
    private TextView countView;
    private TextView hintView;
    private FloatingActionButton fab;
    private ListView questionList;
    private FrameLayout frameContainer;
    private TextView questionText;

    /**
     * Root questions in display order; a position here is also the ListView row position and the
     * questionIndex value.
     */
    private ArrayList<Question> questions;
    /**
     * Boxed so null can mean no position yet; showFirstQuestion sets it to 0 unless saved state
     * restored a value.
     */
    private Integer questionIndex;
    private DatabaseManager databaseProvider;
    /**
     * Either the survey loaded by id or, in question-list mode, an ExpoState built in onCreate
     * with expanded set to true.
     */
    private ExpoState surveyData;

    public SurveyActivity() {
        this.internalMode = false;
    }

    /**
     * Advances questionIndex itself as a side effect, so each call moves the cursor one visible
     * step; after the last visible question it leaves the cursor at -1 and returns null.
     */
    private Question currentQuestion() {
        questionIndex = findNextVisibleIndex(questionIndex);
        if (questionIndex != -1) {
            return questions.get(questionIndex);
        }
        return null;
    }

    // Moves forward past questions whose display condition hides them; -1 when none is left.
    private int findNextVisibleIndex(int currentIndex) {
        int nextIndex = currentIndex + 1;
        // Looks ahead only when a later item exists; at the last index the current index comes
        // back unchanged, and navigate avoids that case by uploading instead.
        if (currentIndex < questions.size() - 1) {
            if (questions.get(nextIndex).getMappingRules() != null) {
                Barcode condition = questions.get(nextIndex).getMappingRules();
                Integer conditionId = condition.getId();
                String conditionValue = condition.getValue();

                boolean found = false;
                // Only the first top-level question with the condition's id is checked: the break
                // stops the scan whether or not it matched, and sub-questions are not searched
                // here.
                for (Question q : questions) {
                    if (!q.getQuestionId().equals(conditionId)) continue;
                    // A match is either an exact entry among the selected answers or a free-text
                    // answer equal to the value ignoring case.
                    if (q.getSelectedAnswers().contains(conditionValue) ||
                            (q.getAnswer() != null && q.getAnswer().equalsIgnoreCase(conditionValue))) {
                        found = true;
                    }
                    break;
                }

                // Show-mode rules make the question visible only on a match; any other mode hides
                // it on a match. Example: Q0, Q1 (show if Q0 is "yes"), Q2; from index 0 with Q0
                // answered "no", index 1 fails, the recursion from 1 returns 2, and if Q1 were
                // last the result would be -1.
                if (condition.getMode() == Barcode.ConditionType.show) {
                    if (found) return nextIndex;
                    else if (nextIndex < questions.size() - 1)
                        return findNextVisibleIndex(nextIndex);
                    else
                        return -1;
                } else {
                    if (found) {
                        if (nextIndex < questions.size() - 1)
                            return findNextVisibleIndex(nextIndex);
                        else
                            return -1;
                    }
                }
            }
            // No rule, or a non-show rule that did not match, leaves the next question visible.
            return nextIndex;
        }
        return currentIndex;
    }

    private void uploadAndFinish() {
        // Rows are written before the upload command starts, so the answers exist in the database
        // when the service is asked to send data.
        saveAnswers();
        startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        setResult(RESULT_OK);

        // Internal mode and surveys with isViewStartMp close at once; the rest show a confirmation
        // dialog whose button finishes the activity.
        if (internalMode || surveyData.isViewStartMp()) {
            finish();
            return;
        }

        // The inherited dialog field is dismissed and then reassigned, so only the confirmation
        // dialog stays open.
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_after_successfullysurvey);
        builder.setPositiveButton(R.string.text_close, (dialog3, which) -> {
            this.setResult(RESULT_OK);
            this.finish();
        });
        dialog = builder.show();
    }

    private void showFragment(Fragment fragment, Direction direction) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Slide takes Gravity constants: 5 is Gravity.RIGHT, so forward moves enter from the
        // right, and 3 is Gravity.LEFT for backward; a null direction (first display or list tap)
        // only fades in.
        if (direction != null) {
            if (direction == Direction.forward) {
                fragment.setEnterTransition(new Slide(5));
                fragment.setExitTransition(new Fade());
            } else {
                fragment.setEnterTransition(new Slide(3));
                fragment.setExitTransition(new Fade());
            }
        } else {
            fragment.setEnterTransition(new Fade());
        }

        // The class name is the fragment tag; if this very instance is already registered under
        // it, attaching it is enough, otherwise it replaces whatever the container holds.
        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) != fragment) {
            transaction.replace(frameContainer.getId(), fragment, fragment.getClass().getName());
            transaction.commit();
        } else {
            transaction.attach(fragment);
            transaction.commit();
        }
    }

    private void navigate(Direction direction) {
        if (direction == Direction.backward) {
            // Going back is allowed only from index 1 onward, so findPreviousVisibleIndex always
            // receives a positive index.
            if (questionIndex >= 1) {
                showQuestion(getPreviousQuestion(), Direction.backward);
            }
        } else if (direction == Direction.forward) {
            // Example with 5 questions: at index 4 the survey uploads directly; at index 3 with Q4
            // hidden, currentQuestion returns null and the survey uploads as well.
            if (questionIndex < questions.size() - 1) {
                Question current = currentQuestion();
                if (current != null) {
                    showQuestion(current, Direction.forward);
                } else {
                    uploadAndFinish();
                }
            } else {
                uploadAndFinish();
            }
        }
    }

    private void bindContainer() {
        frameContainer = (FrameLayout) findViewById(R.id.frame_container);
    }

    private void setupQuestionList() {
        questionList = (ListView) findViewById(R.id.list_questions);
        // The adapter reads questions and questionIndex live, so notifyDataSetChanged after any
        // cursor change is enough to move the highlight.
        questionList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public Object getItem(int position) {
                return questions.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The question id doubles as the stable row id.
                return questions.get(position).getQuestionId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(SurveyActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                Typeface typeface;
                // The current question is drawn bold white and the others regular light grey; a
                // recycled view is restyled every time, so no stale style is left over.
                if (questionIndex == position) {
                    typeface = ResourcesCompat.getFont(SurveyActivity.this, R.font.roboto_bold);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(typeface);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    typeface = ResourcesCompat.getFont(SurveyActivity.this, R.font.roboto_regular);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(typeface);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#cccccc"));
                }

                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the row gets 8dp of top and bottom
                // padding converted to pixels for the screen density.
                convertView.findViewById(android.R.id.text1).setPadding(0, Float.valueOf(TypedValue.applyDimension(1, 8.0f, getResources().getDisplayMetrics())).intValue(), 0, Float.valueOf(TypedValue.applyDimension(1, 8.0f, getResources().getDisplayMetrics())).intValue());
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format(Locale.US, "%d. %s", position + 1, ((Question) getItem(position)).formatTitle(prefs)));
                return convertView;
            }
        });

        // The gradient runs from right to left, so each divider is dark grey at its right end and
        // white towards the left.
        int[] colors = {0xFF333333, 0xFFFFFFFF, 0xFFFFFFFF};
        questionList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        questionList.setDividerHeight(1);

        // A tap jumps straight to any question, skipping both the visibility rules and the next
        // button's validation, and uses a fade because no direction is given.
        questionList.setOnItemClickListener((parent, view, position, id) -> {
            questionIndex = position;
            showQuestion(questions.get(position), null);
            ((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();
        });
    }

    /**
     * Callers set questionIndex before calling, because the prev button state and the number text
     * are derived from it here.
     */
    private void showQuestion(Question question, Direction direction) {
        questionText.setText(question.formatTitle(prefs));
        prevButton.setEnabled(questionIndex != 0);
        // The number, count and hint views are hidden on every question even though their text is
        // still kept up to date.
        questionNumberView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        questionNumberView.setText(String.valueOf(questionIndex + 1));

        ((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();

        // Both branches build the fragment with QuestionFragments.create; for selectSearch
        // questions no fragment is created here.
        if (question.getType() == QuestionType.formname) {
            showFragment(QuestionFragments.create(question), direction);
        } else if (question.getType() != QuestionType.selectSearch) {
            showFragment(QuestionFragments.create(question), direction);
        }
    }

    private void showFirstQuestion() {
        // Keeps a restored index and starts at 0 otherwise; with an empty list nothing is shown.
        if (questionIndex == null) {
            questionIndex = 0;
        }
        if (questions.size() == 0) {
            return;
        }
        showQuestion(questions.get(questionIndex), null);
    }

    private void saveAnswers() {
        SurveyQuestionDao surveyQuestionDao = new SurveyQuestionDao(databaseProvider.getDatabase(), language);
        // A single timestamp in seconds is shared by every row of this submission.
        long timestamp = System.currentTimeMillis() / 1000L;

        // The HTML summary starts with the localized survey name as a heading, followed by one
        // numbered entry per question.
        StringBuilder formBuilder = new StringBuilder(String.format(Locale.US, "<h4>%s</h4><br/>", surveyData.localizedName(prefs)));
        int counter = 1;

        for (Question question : questions) {
            try {
                // Selected answers are joined with "; " and any free text follows after a space;
                // for example, selected ["A", "B"] with text "other" gives "A; B other".
                String answerList = TextUtils.join("; ", question.getSelectedAnswers());
                if (question.getAnswer() != null && question.getAnswer().length() > 0) {
                    answerList += " " + question.getAnswer();
                }
                formBuilder.append(String.format(Locale.US, "%d. %s<br/><b>%s</b><br/><br/>", counter, question.formatTitle(prefs), answerList));

                // formname is matched by enum name ignoring case; its parent gets no row, while
                // each sub-question gets its own row and a number such as 3.1 or 3.2.
                if (!question.getType().name().equalsIgnoreCase("formname")) {
                    insertAnswer(databaseProvider.getDatabase(), surveyQuestionDao, question, timestamp);
                } else {
                    int subCounter = 1;
                    for (Question subQuestion : question.getSubQuestions()) {
                        String subAnswerList = TextUtils.join("; ", subQuestion.getSelectedAnswers());
                        if (subQuestion.getAnswer() != null && subQuestion.getAnswer().length() > 0) {
                            subAnswerList += " " + subQuestion.getAnswer();
                        }
                        formBuilder.append(String.format(Locale.US, "%d.%d %s<br/><b>%s</b><br/><br/>", counter, subCounter, subQuestion.formatTitle(prefs), subAnswerList));
                        insertAnswer(databaseProvider.getDatabase(), surveyQuestionDao, subQuestion, timestamp);
                        subCounter++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            counter++;
        }

        // In internal mode the whole summary is stored as a MeetExt of type 5 linked to the
        // meeting record; otherwise a survey that is not expanded is marked passed in memory and
        // in the database.
        if (internalMode) {
            MeetExtDao meetExtDao = new MeetExtDao(databaseProvider.getDatabase(), language);
            MeetExt meetExt = new MeetExt();
            meetExt.setMsg(formBuilder.toString());
            meetExt.setDateCheck((new Date()).getTime());
            meetExt.setDateCreated(0L);
            meetExt.setInternalMeetId(meetRecord.getId());
            meetExt.setType(5L);
            meetExtDao.insert(meetExt);
        } else if (!isSurveyOnly()) {
            SurveyDao surveyDao = new SurveyDao(databaseProvider.getDatabase(), language);
            surveyData.setPassed(true);
            surveyDao.setPassed(surveyData, true);
        }
    }

    private void insertAnswer(SQLiteDatabase db, SurveyQuestionDao surveyQuestionDao, Question question, long timestamp) {
        ContentValues values = new ContentValues();

        String answerValues = question.joinSelectedAnswers();
        String answerText = question.getAnswer();

        // A missing value or the literal string "null" is stored as an empty string.
        if (answerValues == null || answerValues.equalsIgnoreCase("null")) {
            answerValues = "";
        }
        if (answerText == null || answerText.equalsIgnoreCase("null")) {
            answerText = "";
        }

        values.clear();
        // Internal answers are keyed by the meeting record; the rest use "<cart guid>-<event id>",
        // so a guid of abc and event 12 give card_key "abc-12".
        if (internalMode) {
            values.put("card_key", meetRecord.getImage());
            values.put("expo_id", meetRecord.getDateCreated());
            values.put("company_id", meetRecord.getCompanyId());
        } else {
            String cardKey = String.format("%s-%s", apiClient.getCartGuid(), surveyData.getEventId());
            values.put("expo_id", surveyData.getEventId());
            values.put("company_id", surveyData.getCompanyId());
            values.put("card_key", cardKey);
        }

        // These two columns are explicitly stored as NULL.
        values.put("manager_id", (Integer) null);
        values.put("meet_num", (String) null);

        // Expanded surveys store each question's own survey id and mark a question passed once it
        // has any answer; other surveys store the survey's type as survey_id.
        if (surveyData.isExpanded()) {
            values.put("survey_id", question.getSurveyId());
            if (!TextUtils.isEmpty(answerValues) || !TextUtils.isEmpty(answerText)) {
                question.setPassed(true);
                surveyQuestionDao.setPassed(question, true);
            }
        } else {
            values.put("survey_id", surveyData.getType());
        }

        values.put("question_id", question.getQuestionId());
        values.put("answer_values", answerValues);
        values.put("answer_value_other", answerText);
        values.put("timestamp", timestamp);
        // New rows start with transferred 0 and carry the current language.
        values.put("transferred", 0);
        values.put("lang", language);

        // SQLiteDatabase.insert returns -1 on failure; the user sees a toast, the error is logged,
        // and the remaining answers are still written.
        if (db.insert("survey_answers", null, values) == -1L) {
            Toast.makeText(this, "Failed to insert answers into database!", Toast.LENGTH_LONG).show();
            Logger.log("LOG_TAG", "Ошибка добавления ответа в базу");
        }
    }

    private Question getPreviousQuestion() {
        // Moves the cursor as a side effect before returning the question at the new index.
        questionIndex = findPreviousVisibleIndex(questionIndex);
        return questions.get(questionIndex);
    }

    // Moves backward past questions whose display condition hides them.
    private int findPreviousVisibleIndex(int currentIndex) {
        int prevIndex = currentIndex - 1;
        if (currentIndex > 0) {
            if (questions.get(prevIndex).getMappingRules() != null) {
                Barcode condition = questions.get(prevIndex).getMappingRules();
                Integer conditionId = condition.getId();
                String conditionValue = condition.getValue();

                boolean found = false;
                for (Question q : questions) {
                    if (!q.getQuestionId().equals(conditionId)) continue;
                    if (q.getSelectedAnswers().contains(conditionValue) ||
                            (q.getAnswer() != null && q.getAnswer().equalsIgnoreCase(conditionValue))) {
                        found = true;
                    }
                    break;
                }

                // Mirrors the forward walk: an unmatched show rule or a matched hide rule keeps
                // stepping back. There is no -1 here, because the recursion stops at index 0 and
                // returns 0. Example: at index 2 with Q1 hidden and Q0 without a rule, the result
                // is 0.
                if (condition.getMode() == Barcode.ConditionType.show) {
                    if (found) return prevIndex;
                    else return findPreviousVisibleIndex(prevIndex);
                } else {
                    if (found) return findPreviousVisibleIndex(prevIndex);
                    else return prevIndex;
                }
            }
            return prevIndex;
        }
        return currentIndex;
    }

    public boolean isSurveyOnly() {
        // True exactly when the survey is expanded, which includes every question-list session.
        return surveyData.isExpanded();
    }

    /**
     * Returns true on the first answer found in any entry's set; an empty condition map gives
     * false, and any hidden-mode condition with entries gives false before its answers are
     * checked.
     */
    public boolean isConditionMet(Barcode condition) {
        Iterator<Question> iterator2;
        for (Map.Entry<Integer, HashSet<String>> entry : (condition).getConditions().entrySet()) {
            iterator2 = questions.iterator();
            Integer questionId = entry.getKey();
            HashSet<String> answers = entry.getValue();
            if ((condition).getMode() == Barcode.ConditionType.hidden) {
                return false;
            }
            while (iterator2.hasNext()) {
                Question question = iterator2.next();
                // A matching top-level question is checked for free text and selected answers,
                // then the scan for that entry stops; sub-questions are searched only inside
                // top-level questions whose own id differs. Example: {7: {"yes"}} with question 7
                // selecting "yes" returns true.
                if (question.getQuestionId().equals(questionId)) {
                    if (question.getAnswer() != null && answers.contains(question.getAnswer())) {
                        return true;
                    }
                    for (String answer : question.getSelectedAnswers()) {
                        if (answers.contains(String.valueOf(answer))) {
                            return true;
                        }
                    }
                    break;
                } else if (question.getSubQuestions() != null) {
                    for (Question subQuestion : question.getSubQuestions()) {
                        if (!subQuestion.getQuestionId().equals(questionId)) continue;
                        if (subQuestion.getAnswer() != null && answers.contains(subQuestion.getAnswer())) {
                            return true;
                        }
                        for (String answer : subQuestion.getSelectedAnswers()) {
                            if (answers.contains(String.valueOf(answer))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Question selectedQuestion() {
        // Checks the range because the cursor can be -1 after the forward walk has ended.
        if (questionIndex >= 0 && questionIndex < questions.size()) {
            return questions.get(questionIndex);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        questionText = (TextView) findViewById(R.id.text_hint);
        questionText.setVisibility(View.GONE);
        prevButton = (Button) findViewById(R.id.button_prev);
        nextButton = (Button) findViewById(R.id.button_next);
        questionNumberView = (TextView) findViewById(R.id.text_number);
        countView = (TextView) findViewById(R.id.text_count);
        fab = (FloatingActionButton) findViewById(R.id.fab_back);
        hintView = (TextView) findViewById(R.id.text_title);

        prevButton.setOnClickListener(view -> navigate(Direction.backward));

        nextButton.setOnClickListener(view -> {
            if (questions.get(questionIndex).validate(this)) {
                navigate(Direction.forward);
            } else {
                Toast.makeText(SurveyActivity.this, getResources().getString(R.string.dialog_validation_error), Toast.LENGTH_SHORT).show();
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // -1 marks an absent extra; actionBarTitle holds the survey_id extra and intent holds the
        // quiz_questions_list string.
        long meetId = -1L;
        long actionBarTitle = -1L;
        String intent = null;
        long expoId = -1L;

        if (getIntent() != null) {
            Intent extras = getIntent();
            if (extras.hasExtra("internal_meet_id")) {
                meetId = extras.getLongExtra("internal_meet_id", -1L);
            }
            if (extras.hasExtra("survey_id")) {
                actionBarTitle = extras.getLongExtra("survey_id", -1L);
            }
            if (extras.hasExtra("quiz_questions_list")) {
                intent = extras.getStringExtra("quiz_questions_list");
            }
            if (extras.hasExtra("exposition_id")) {
                expoId = extras.getLongExtra("exposition_id", -1L);
            }
        }

        // Saved state overrides the extras and brings back the questions with their answers and
        // the cursor, so a recreated activity keeps its progress.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("internal_meet_id")) {
                meetId = savedInstanceState.getLong("internal_meet_id");
            }
            if (savedInstanceState.containsKey("survey_id")) {
                actionBarTitle = savedInstanceState.getLong("survey_id");
            }
            if (savedInstanceState.containsKey("question_number")) {
                questionIndex = savedInstanceState.getInt("question_number");
            }
            if (savedInstanceState.containsKey("questions")) {
                questions = savedInstanceState.getParcelableArrayList("questions");
            }
        }

        DatabaseManager databaseManager = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        databaseProvider = databaseManager;

        // A meeting id that does not resolve to a record with an image ends the activity, because
        // card_key for internal answers comes from that image.
        if (meetId >= 0L) {
            internalMode = true;
            MeetDao meetDao = new MeetDao(databaseManager.getDatabase());
            meetRecord = meetDao.findById(meetId);
            if (meetRecord == null || meetRecord.getImage() == null) {
                finish();
                return;
            }
        }

        SurveyQuestionDao questionDao = new SurveyQuestionDao(databaseProvider.getDatabase(), language);

        // Survey-id mode reloads root questions only when none were restored; question-list mode
        // always loads its questions by the id list and builds an expanded ExpoState for the
        // event.
        if (actionBarTitle >= 0L) {
            SurveyDao surveyDao = new SurveyDao(databaseProvider.getDatabase(), language);
            surveyData = surveyDao.getById(Long.valueOf(actionBarTitle).intValue());

            if (questions == null || questions.size() == 0) {
                questions = questionDao.getRootQuestions(Long.valueOf(actionBarTitle).intValue());
            }
        } else if (!TextUtils.isEmpty(intent)) {
            surveyData = new ExpoState("RU");
            surveyData.setEventId(expoId);
            surveyData.setExpanded(true);
            questions = questionDao.getQuestionsByIds(intent);
        }

        // The list and the container must exist before showFirstQuestion, which refreshes the
        // adapter and places a fragment in the frame.
        setupQuestionList();
        bindContainer();
        countView.setText(String.valueOf(questions.size()));
        showFirstQuestion();

        // The title reflects the mode: internal meeting, expanded survey, or plain question set.
        if (internalMode) {
            actionBar.setTitle(R.string.access_internal);
        } else if (isSurveyOnly()) {
            actionBar.setTitle(R.string.title_survey);
        } else {
            actionBar.setTitle(R.string.action_questions);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without saving answers; every menu item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only dialog3 is dismissed here.
        if (dialog3 != null) {
            dialog3.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The questions list is saved with their current answers; survey_id is saved only for
        // surveys that are not expanded, as the survey type that onCreate passes to
        // SurveyDao.getById.
        outState.putParcelableArrayList("questions", questions);
        if (questionIndex != null) {
            outState.putInt("question_number", questionIndex);
        }
        if (meetRecord != null) {
            outState.putLong("internal_meet_id", meetRecord.getId());
        }
        if (surveyData != null && !surveyData.isExpanded()) {
            outState.putLong("survey_id", surveyData.getType());
        }
        super.onSaveInstanceState(outState);
    }
}
