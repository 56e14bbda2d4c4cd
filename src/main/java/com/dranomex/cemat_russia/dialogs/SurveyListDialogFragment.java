/*
 * Shows a dialog listing the surveys of one exposition, or of a manager meet's exposition, and
 * opens a chosen survey unless it is already passed. When an expositionId is set, init first runs
 * a background task that syncs that exposition's surveys from the backend into the local database;
 * loadData then reads the surveys from the database and binds them to the list. Without an
 * expositionId, loadData runs at once and uses the meet loaded in onCreate. mContext comes from
 * onAttach, which runs before onCreate and onCreateDialog, and both use it for database access and
 * inflation. Choosing a survey that is not passed starts SurveyActivity for a result and dismisses
 * the dialog.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.ManagerMeet;
import com.dranomex.cemat_russia.providers.ManagerMeetProvider;
import com.dranomex.cemat_russia.providers.Survey;
import com.dranomex.cemat_russia.providers.SurveyProvider;
import com.dranomex.cemat_russia.service.SyncDataProcessor;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class SurveyListDialogFragment extends DialogFragment {

    /**
     * The sync task currently running, if any; init cancels it before it starts another one.
     */
    RefreshSurveysListAsyncTask mRefreshSurveysListAsyncTask;

    private static final String TAG = "SurveyListFragment";

    private Context mContext;

    public static final String EXPOSITION_ID = "EXPOSITION_ID";

    /**
     * A null id skips the sync and lists surveys through the meet; loadData also treats a negative
     * id as absent.
     */
    private Long mExpositionId;

    public Long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Long expositionId) {
        this.mExpositionId = expositionId;
    }

    /**
     * The expositionId is kept in a field, not in the arguments bundle, and is saved with the
     * instance state so it survives recreation. A null expositionId leaves the field untouched.
     */
    public static SurveyListDialogFragment newInstance(Bundle extras, Long expositionId) {
        SurveyListDialogFragment f = new SurveyListDialogFragment();
        f.setArguments(extras);
        if(expositionId != null)
            f.setExpositionId(expositionId);
        return f;
    }


    private ListView mSurveysListView;
    private ProgressBar mProgressBar;
    private TextView mEmptyTextView;

    private AlertDialog mAlertDialog;

    private DatabaseManager mDatabaseManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved id is restored only when its key is present, so an id that was never set stays
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXPOSITION_ID)) {
            mExpositionId = savedInstanceState.getLong(EXPOSITION_ID);
        }

        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        // Arguments carrying INTERNAL_MEET_ID switch on meet mode: loadData passes isMeetsMode to
        // the query, and a survey click forwards the meet's internal id to SurveyActivity.
        if (getArguments() != null && getArguments().containsKey("INTERNAL_MEET_ID")) {

            long meetId = getArguments().getLong("INTERNAL_MEET_ID");

            isMeetsMode = true;

            ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
            mManagerMeet = managerMeetProvider.selectByInternalId(meetId);

            // An unknown meet id dismisses the dialog. mManagerMeet stays null, and loadData
            // returns early when mExpositionId is null or negative.
            if(mManagerMeet == null)
            {
                dismiss();
            }

        } else if (getArguments() != null && getArguments().containsKey("INTERNAL_MEET_ID")) {

            long meetId = getArguments().getLong("INTERNAL_MEET_ID");

            isMeetsMode = true;

            ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
            mManagerMeet = managerMeetProvider.selectByInternalId(meetId);

            if(mManagerMeet == null)
            {
                dismiss();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_surveys_list, container, false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Without a context the default dialog is returned, and the list, progress and empty views
        // are never looked up.
        if(mContext == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder b = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The list layout is inflated here, not in onCreateView, because it becomes the
        // AlertDialog's content view.
        final View rootView = inflater.inflate(R.layout.fragment_surveys_list, null);

        mSurveysListView = (ListView) rootView.findViewById(R.id.surveysListView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.emptyText);

        b.setView(rootView);

        // init must come after the findViewById calls, because both of its branches touch the
        // progress bar or the list.
        init();

        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return b.create();
    }

    private void init()
    {
        // cancel(true) interrupts a sync that is still in flight, so an earlier task cannot reload
        // the list after a newer one has started.
        if(mRefreshSurveysListAsyncTask != null)
        {
            mRefreshSurveysListAsyncTask.cancel(true);
        }

        if(mExpositionId != null) {
            mRefreshSurveysListAsyncTask = new RefreshSurveysListAsyncTask(mContext, mExpositionId);
            mRefreshSurveysListAsyncTask.execute();
        } else {
            mProgressBar.setVisibility(View.GONE);
            loadData();
        }
    }

    private void loadData()
    {
        // When neither a non-negative exposition id nor a meet is available, the list stays empty.
        // Example: mExpositionId = -1 and mManagerMeet = null returns here.
        if ((mExpositionId == null || mExpositionId.intValue() < 0) && mManagerMeet == null)
            return;
        final SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        // The exposition comes from mExpositionId when it is non-null and >= 0, otherwise from the
        // meet. Example: mExpositionId = null and a meet with exposition 7 queries exposition 7.
        // intValue narrows the long to an int.
        final ArrayList<Survey> surveys = surveyProvider.getAllSurveysWithQuestions(isMeetsMode, (mExpositionId != null && mExpositionId.intValue() >= 0 ? mExpositionId : Long.valueOf(mManagerMeet.getExpositionId())).intValue());
        final AuxManager auxManager = AuxManager.getInstance(mContext);

        // The empty-state text shows only when the query returns no surveys.
        mEmptyTextView.setVisibility(surveys.size() == 0 ? View.VISIBLE: View.GONE);

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return surveys.size();
            }

            @Override
            public Object getItem(int position)
            {
                return surveys.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // The survey id serves as the row id, so onItemClick receives it as id and sends
                // it on as survey_id.
                return surveys.get(position).getSurveyId();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                final View view;
                // Recycled rows are reused, and only new rows are inflated from the platform's
                // one-line item layout.
                if (convertView != null) {
                    view = convertView;
                } else {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view =  inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                final Survey item = (Survey) getItem(position);

                String localizedTitle = item.getLocalizedTitle(auxManager);
                // A passed survey is drawn in grey (#AAAAAA), even though the variable is named
                // red. Any other survey is drawn in black.
                int colorRed  = Color.parseColor("#AAAAAA");
                int colorBlack = Color.parseColor("#000000");
                int color = item.isPassed() ? colorRed : colorBlack;
                TextView mItemTextView = (TextView) view.findViewById(android.R.id.text1);
                mItemTextView.setTextColor(color);
                // Rows are numbered from 1. Example: position 0 with title "Feedback" shows "1.
                // Feedback". Html.fromHtml renders the markup in the title, and Locale.US keeps
                // the digits ASCII.
                mItemTextView.setText(String.format(Locale.US, "%d. %s", (position + 1), Html.fromHtml(localizedTitle)));

                return view;
            }
        };

        mSurveysListView.setAdapter(baseAdapter);

        mSurveysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A passed survey shows a notice instead of opening. mAlertDialog is kept so that
                // onPause can close the notice.
                if(surveys.get(position).isPassed())
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                    b.setMessage(R.string.survey_is_passed);
                    b.setNegativeButton(R.string.agree, null);
                    mAlertDialog = b.show();

                } else {

                    Bundle extras = new Bundle();

                    // The meet id is added only in meet mode with a loaded meet, so
                    // exposition-mode launches carry just survey_id.
                    if(isMeetsMode && mManagerMeet != null) {
                        extras.putLong("internal_meet_id", mManagerMeet.getInternalId());
                    }

                    extras.putLong("survey_id", id);

                    Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtras(extras);

                    Activity activity = getActivity();

                    if (activity != null) {
                        // The hosting activity starts SurveyActivity, so the result arrives in
                        // that activity's onActivityResult with request code 2304, not in this
                        // fragment.
                        activity.startActivityForResult(intent, 2304);
                    }

                    // The dialog is dismissed even when no activity is attached and nothing was
                    // launched.
                    dismiss();
                }
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is written only when it is non-null, which matches the containsKey check in
        // onCreate.
        if (mExpositionId != null) {
            outState.putLong(EXPOSITION_ID, mExpositionId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the "survey is passed" notice so it does not outlive the paused dialog.
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }



    /**
     * onPreExecute shows the progress bar and disables the list, doInBackground syncs one
     * exposition's surveys into the database, and onPostExecute re-enables the list and reloads it
     * from the database.
     */
    private class RefreshSurveysListAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set to true only when the sync finishes without an exception.
         */
        private boolean isSuccess = false;

        private long mExpoId = -1;
        /**
         * This shadows the fragment's mContext and holds the context passed to the constructor.
         */
        private Context mContext;

        public RefreshSurveysListAsyncTask(Context context, long expoId)
        {
            this.mContext = context;
            this.mExpoId = expoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
            mSurveysListView.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(mContext);

                // The list holds only the exposition selected by mExpoId, so the sync covers just
                // that exposition.
                ArrayList<Exposition> allExpositions = new ArrayList<>();
                allExpositions.add(new ExpositionProvider(databaseManager.getDb(),AuxManager.getInstance(mContext).getDesiredLanguage())
                        .select(
                                mExpoId
                        ));

                SyncDataProcessor.synchronizeSurveys(AuxManager.getInstance(mContext).getDesiredLanguage(), databaseManager.getDb(), backendCommunicator, allExpositions);

                isSuccess = true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            mProgressBar.setVisibility(View.GONE);
            mSurveysListView.setEnabled(true);

            // If reading or binding the local data throws, a no-internet toast is shown instead of
            // a list.
            try {

                loadData();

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

        }
    }

    /**
     * Set to true in onCreate only when the arguments carry INTERNAL_MEET_ID.
     */
    private boolean isMeetsMode = false;
    /**
     * Loaded in onCreate from INTERNAL_MEET_ID. It stays null in exposition mode or when no meet
     * matches.
     */
    private ManagerMeet mManagerMeet;

    private void showError(boolean show)
    {
    }

}
