/*
 * Shows the live answer counts for one survey question of an exposition, refreshing them every ten
 * seconds while the dialog is visible. onCreateDialog builds the dialog and sets the title from
 * the locally stored question. onResume starts a background task that fetches the results from the
 * backend, puts a header row first and binds the list. Each finished task schedules a one-shot
 * Timer that posts the next fetch to the main thread. onPause cancels the timer and any task in
 * flight, which stops the loop until the next onResume.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetQuizResults;
import com.dranomex.cemat_russia.providers.SurveyQuestion;
import com.dranomex.cemat_russia.providers.SurveyQuestionProvider;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SurveyResultsDialogFragment extends DialogFragment {

    /**
     * The fetch in flight. It is cancelled before a new one starts and on pause.
     */
    RefreshSurveyResultsListAsyncTask mRefreshSurveysListAsyncTask;

    private static final String TAG = "SurveyResultsDialogFragment";

    private Context mContext;

    public static final String EXPOSITION_ID = "EXPOSITION_ID";
    public static final String QUESTION_ID = "QUESTION_ID";

    /**
     * Both ids are needed for a fetch. loadDataFromServer does nothing while either one is null.
     */
    private Long mExpositionId;
    private Long mQuestionId;

    public Long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Long expositionId) {
        this.mExpositionId = expositionId;
    }

    public Long getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(Long questionId) {
        this.mQuestionId = questionId;
    }

    public static SurveyResultsDialogFragment newInstance(Bundle extras, Long expositionId, Long questionId) {
        SurveyResultsDialogFragment f = new SurveyResultsDialogFragment();
        f.setArguments(extras);
        if(expositionId != null)
            f.setExpositionId(expositionId);

        // Unlike expositionId, the question id is assigned even when it is null.
        f.setQuestionId(questionId);
        return f;
    }


    private ListView mSurveysResultsListView;
    private ProgressBar mProgressBar;

    private DatabaseManager mDatabaseManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id is restored only if it was saved, and onSaveInstanceState saves only non-null
        // ids.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey(EXPOSITION_ID))
                mExpositionId = savedInstanceState.getLong(EXPOSITION_ID);
            if(savedInstanceState.containsKey(QUESTION_ID))
                mQuestionId = savedInstanceState.getLong(QUESTION_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mExpositionId != null)
            outState.putLong(EXPOSITION_ID, mExpositionId);
        if(mQuestionId != null)
            outState.putLong(QUESTION_ID, mQuestionId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The visible content comes from the AlertDialog built in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Without a context the default dialog is returned, and the list and progress views are
        // never looked up.
        if(mContext == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder b = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View rootView = inflater.inflate(R.layout.fragment_surveys_results, null);

        mSurveysResultsListView = (ListView) rootView.findViewById(R.id.surveysResultsListView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        b.setView(rootView);

        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());

        // The question is looked up by its id as a string. The title is set only when a row is
        // found; otherwise the layout's own text stays.
        ArrayList<SurveyQuestion> questions = (new SurveyQuestionProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage()
        ).select(String.valueOf(mQuestionId)));

        if(questions != null && questions.size() > 0)
        {
            TextView textView = (TextView) rootView.findViewById(R.id.questionTitleTextView);
            textView.setText(questions.get(0).getLocalizedTitle(AuxManager.getInstance(mContext)));
        }

        b.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return b.create();
    }

    /**
     * A fresh one-shot Timer is created for each refresh. Only the latest one is kept, so onPause
     * can cancel it.
     */
    Timer timer = null;

    private void scheduleTimer()
    {
        // Cancelling the previous timer leaves at most one pending refresh.
        if(timer != null)
        {
            timer.cancel();
        }

        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's background thread. The Handler on the main looper
                // moves loadDataFromServer to the UI thread, where the AsyncTask must be started
                // and the views touched.
                Handler mainHandler = new Handler(mContext.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadDataFromServer();
                    }
                };

                mainHandler.post(myRunnable);

            }
        };

        // A single 10,000 ms delay. The refresh repeats only because each task's onPostExecute
        // calls scheduleTimer again.
        timer.schedule(
                task,
                10 * 1000
        );

    }

    private void loadDataFromServer()
    {
        if(mRefreshSurveysListAsyncTask != null)
        {
            mRefreshSurveysListAsyncTask.cancel(true);
        }

        // When an id is missing, no task runs, and since only onPostExecute schedules the timer,
        // no further refresh happens.
        if(mExpositionId != null && mQuestionId != null) {

            mRefreshSurveysListAsyncTask = new RefreshSurveyResultsListAsyncTask(
                    mContext,
                    mExpositionId,
                    mQuestionId
            );

            mRefreshSurveysListAsyncTask.execute();

        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops the pending refresh so no fetch is posted while the dialog is paused.
        if(timer != null)
        {
            timer.cancel();
        }
        if(mRefreshSurveysListAsyncTask != null)
        {
            // A task cancelled this way gets onCancelled instead of onPostExecute, so it does not
            // schedule a new timer.
            mRefreshSurveysListAsyncTask.cancel(true);
        }
    }

    private void loadData(RawGetQuizResults quizResults)
    {
        // A null quizResults, left by a failed request, is skipped, so the previous list stays.
        if(quizResults == null)
            return;
        try {
            BaseAdapter baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // The count includes the header row that the task inserts at index 0.
                    return quizResults.RECORDITEMS.size();
                }

                @Override
                public Object getItem(int position)
                {
                    return quizResults.RECORDITEMS.get(position);
                }

                @Override
                public long getItemId(int position)
                {
                    // Rows have no stable id, so the position serves as the id.
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent)
                {
                    final View view;
                    if (convertView != null) {
                        view = convertView;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        view =  inflater.inflate(R.layout.cell_quiz_result, parent, false);
                    }

                    final RawGetQuizResults.QuizResultRecordItem item = (RawGetQuizResults.QuizResultRecordItem) getItem(position);

                    String answer = item.answer;
                    String answerCount = item.answer_count;

                    TextView answerTextView = (TextView) view.findViewById(R.id.answer_text_view);
                    TextView answerCountTextView = (TextView) view.findViewById(R.id.answer_count_text_view);

                    answerTextView.setText(answer);
                    answerCountTextView.setText(answerCount);

                    return view;
                }
            };

            mSurveysResultsListView.setAdapter(baseAdapter);


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches at once and restarts the refresh loop that onPause stopped.
        loadDataFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    private class RefreshSurveyResultsListAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * These are copies of the ids taken when the task is created, so later setter calls do not
         * affect a running task.
         */
        private long mExpoId = -1;
        private long mQuestionId = -1;
        private Context mContext;


        /**
         * Stays null when the request throws before assignment, and loadData then leaves the
         * current list unchanged.
         */
        private RawGetQuizResults mQuizResults;

        public RefreshSurveyResultsListAsyncTask(Context context, long expoId, long questionId)
        {
            this.mContext = context;
            this.mExpoId = expoId;
            this.mQuestionId = questionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
            mSurveysResultsListView.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(mContext);

                mQuizResults = backendCommunicator.getQuizResults(mExpoId, mQuestionId);


                // The header row is built from the column-title strings and put at index 0, so it
                // shows as the first row of the list.
                RawGetQuizResults.QuizResultRecordItem newHeader = new RawGetQuizResults.QuizResultRecordItem();

                newHeader.answer = mContext.getResources().getString(R.string.quiz_results_answer);
                newHeader.answer_count = mContext.getResources().getString(R.string.quiz_results_answer_count);

                mQuizResults.RECORDITEMS.add(0, newHeader);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The progress bar and list are reset before loadData, so they recover even if binding
            // throws.
            mProgressBar.setVisibility(View.GONE);
            mSurveysResultsListView.setEnabled(true);

            try {

                // If binding throws, the error is printed and a no-internet toast is shown.
                loadData(mQuizResults);

                mProgressBar.setVisibility(View.GONE);

            } catch (Exception e)
            {

                e.printStackTrace();
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.error_no_inet_connection),
                        Toast.LENGTH_LONG
                ).show();
            }


            // The next refresh is scheduled whether or not this fetch succeeded, so a failed
            // request is retried after ten seconds.
            scheduleTimer();
        }
    }


    private void showError(boolean show)
    {
    }
}
