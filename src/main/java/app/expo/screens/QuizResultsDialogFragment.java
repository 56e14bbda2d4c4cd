/*
 * Shows a dialog that lists the answers to a quiz question and how many times each was given. The
 * data comes from the backend and is fetched again every ten seconds while the fragment is
 * resumed. The two ids come from newInstance and survive recreation through onSaveInstanceState
 * and onCreate; both are needed before any load starts. onResume calls reloadResults, whose
 * background task fills the list and then schedules a RefreshTask, which posts reloadResults back
 * to the main thread. onPause cancels the task and the timer, which breaks that loop.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetQuizResults;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.db2.Question;
import app.db2.SurveyQuestionDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;

public class QuizResultsDialogFragment extends TrackedFragment {

    /**
     * Package-private because RefreshTask uses it to reach the main looper.
     */
    Context context;
    private Long questionId;
    private Long expoId;

    private DatabaseManager repository;

    private ListView resultsList;
    private ProgressBar progressBar;
    /**
     * At most one load runs at a time, because reloadResults cancels the previous task before
     * starting another.
     */
    LoadQuizResultsTask loadTask;
    /**
     * A single-shot timer for the next reload; each scheduleRefresh replaces it.
     */
    Timer refreshTimer = null;

    public static QuizResultsDialogFragment newInstance(
            Bundle arguments, Long itemId, Long expositionId
    ) {
        QuizResultsDialogFragment fragment = new QuizResultsDialogFragment();
        fragment.setArguments(arguments);
        // A null item id leaves questionId null, so reloadResults never starts a load.
        if (itemId != null)
            fragment.setQuestionId(itemId);
        fragment.setExpoId(expositionId);

        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the ids saved in onSaveInstanceState; without saved state the values set by
        // newInstance stay in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("questionId"))
                questionId = savedInstanceState.getLong("questionId");
            if (savedInstanceState.containsKey("expoId"))
                expoId = savedInstanceState.getLong("expoId");
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (questionId != null)
            outState.putLong("questionId", questionId);
        if (expoId != null)
            outState.putLong("expoId", expoId);
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public void setExpoId(Long expoId) {
        this.expoId = expoId;
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stops the pending refresh when paused. A load already in flight is cancelled, so it does not
     * schedule a new timer.
     */
    @Override public void onPause() {
        super.onPause();
        if (loadTask != null)
            loadTask.cancel(true);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override public void onResume() {
        super.onResume();

        reloadResults();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Before attach there is no context, so the default dialog is returned and the list and
        // progress views stay unset.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with no parent because the AlertDialog supplies its own container.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_quiz_result_dialog, null);

        resultsList = view.findViewById(R.id.result_list);
        progressBar = view.findViewById(R.id.progress);

        builder.setView(view);

        repository = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());

        SurveyQuestionDao questionDao =
                new SurveyQuestionDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

        // expoId holds the question id (the callers pass it last), so it is passed to the lookup
        // by ids, and the first result titles the dialog. An empty result leaves the title as it
        // is in the layout.
        ArrayList questions = questionDao.getQuestionsByIds(String.valueOf(expoId));

        if (questions != null && questions.size() > 0) {
            TextView item_title = view.findViewById(R.id.expo_title);
            item_title.setText(((Question) questions.get(0)).formatTitle(AppPrefs.getInstance(context)));
        }

        builder.setNegativeButton(
                R.string.ok, (dialog, id) -> {

                    dialog.dismiss();
                }
        );

        screenName = "QuizResults";
        objectId = expoId;
        return builder.create();
    }

    private void showResults(final RawGetQuizResults results) {
        try {
            // Turns the fetched record list into two-column rows; its first row is the header
            // added by fetchResults. convertView is reused when one is given.
            BaseAdapter adapterResultsList = new BaseAdapter() {

                public int getCount() {
                    return results.RECORDITEMS.size();
                }

                public Object getItem(int position) {
                    return results.RECORDITEMS.get(position);
                }

                public long getItemId(int position) {
                    return position;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;

                    if (view == null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        view = inflater.inflate(R.layout.item_quiz_result, parent, false);
                    }

                    RawGetQuizResults.QuizResultRecordItem resultItem =
                            (RawGetQuizResults.QuizResultRecordItem) getItem(position);
                    String answer = resultItem.answer;
                    String answer_count = resultItem.answer_count;

                    TextView answerView = view.findViewById(R.id.textViewAnswer);
                    TextView answerCountView = (TextView) view.findViewById(R.id.textViewAnswerCount);

                    answerView.setText(answer);
                    answerCountView.setText(answer_count);

                    return view;
                }
            };

            resultsList.setAdapter(adapterResultsList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Package-private so RefreshTask can call it. Returning when an id is missing also means no
     * refresh is scheduled, so nothing repeats.
     */
    final void reloadResults() {
        if (loadTask != null)
            loadTask.cancel(true);

        if (questionId == null || expoId == null) {
            return;
        }
        loadTask = new LoadQuizResultsTask(context, questionId, expoId);
        loadTask.execute(new Void[0]);
    }

    private void scheduleRefresh() {
        // Each Timer runs its own thread, so the old one is cancelled before a new one is made.
        // The delay is 10 * 1000 ms, ten seconds, and the task runs once; repeating depends on
        // each finished load calling this again.
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        TimerTask task = new RefreshTask(this);
        refreshTimer.schedule(task, 10 * 1000);
    }

    /**
     * Non-static, so it writes to the fragment's progressBar and resultsList. It copies the
     * context and ids at creation, so a running load ignores later changes to the fragment's
     * fields. The null check in reloadResults keeps the unboxing to long from failing.
     */
    private class LoadQuizResultsTask extends AsyncTask {
        private Context context;

        private long questionId, expoId;

        private RawGetQuizResults results;

        public LoadQuizResultsTask(Context context, long questionId, long expoId) {
            super();

            this.context = context;
            this.questionId = questionId;
            this.expoId = expoId;
        }

        /**
         * Runs on the background thread. The header row built from string resources goes in at
         * index 0, so the list shows column titles first. A failed call is printed and leaves
         * results null or without the header.
         */
        protected Void fetchResults(Void... voids) {
            try {
                DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());

                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(context);

                results = backendCommunicator.getQuizResults(questionId, expoId);

                RawGetQuizResults.QuizResultRecordItem resultRecordItem =
                        new RawGetQuizResults.QuizResultRecordItem();
                resultRecordItem.answer = context.getResources().getString(R.string.quiz_answer);
                resultRecordItem.answer_count = context.getResources().getString(R.string.quiz_answer_count);
                results.RECORDITEMS.add(0, resultRecordItem);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the load. The refresh is scheduled even after an error, so
         * a failed load is tried again ten seconds later.
         */
        protected void showResultsOrError(Void o) {
            progressBar.setVisibility(ProgressBar.GONE);
            resultsList.setEnabled(true);

            try {
                showResults(results);
                progressBar.setVisibility(ProgressBar.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(
                        context, context.getResources().getString(R.string.quiz_error_reading_results),
                        Toast.LENGTH_LONG
                ).show();
            }
            scheduleRefresh();
        }

        @Override protected Object doInBackground(Object[] voids) {
            // The cast holds because reloadResults passes a Void[] array to execute.
            return fetchResults((Void[]) voids);
        }

        // can use UI thread here
        @Override protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(ProgressBar.VISIBLE);
            resultsList.setEnabled(false);
        }

        @Override protected void onPostExecute(Object o) {
            showResultsOrError((Void) o);
        }
    }

}
