/*
 * Lists the surveys of an exposition or of an internal meet in a dialog, greying out those already
 * passed. onCreate restores the exposition id from saved state and, when the arguments hold
 * "INTERNAL_MEET_ID", loads that meet and switches to internal mode. onCreateDialog binds the
 * list, progress bar and empty view, then calls loadSurveys. With an id set, a background task
 * first syncs surveys from the backend into the local database; otherwise the list is filled from
 * the database at once. Tapping an unpassed survey starts SurveyActivity for a result and
 * dismisses.
 */
package app.expo.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.db2.ExpoState;
import app.db2.ExpositionDao;
import app.db2.ItemRecord;
import app.db2.MeetDao;
import app.db2.SurveyDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;

import java.util.ArrayList;
import java.util.Locale;

import app.session.AppSession;

import config.AppointmentType;

import sync.SyncDataProcessor;

public class SurveyListFragment extends TrackedFragment {
    private DatabaseManager dbHelper;
    /**
     * Null unless set by newInstance or restored from saved state; null means the list is built
     * without a network sync.
     */
    private Long meetId;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Holds the "survey completed" message so that onPause can close it.
     */
    private AlertDialog dialog;
    SurveyLoadTask loadTask;
    private ItemRecord meet;
    private Context context;
    /**
     * True only when the arguments name an existing internal meet; it changes the SurveyDao query
     * and adds the internal meet id to the launch extras.
     */
    private boolean internalMeet = false;

    /**
     * Must run after the views are bound, since both branches touch the progress bar and the list.
     */
    private void loadSurveys() {
        screenName = AppointmentType.SURVEYS.name();
        objectId = meetId;
        // A cancelled AsyncTask does not run onPostExecute, so a stale task cannot fill the list
        // after a newer load starts.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (meetId != null) {
            loadTask = new SurveyLoadTask(context, meetId);
            loadTask.execute();
        } else {
            progressBar.setVisibility(View.GONE);
            populateList();
        }
    }

    private void populateList() {
        // With no usable id and no meet, nothing is queried and the list stays without an adapter.
        if ((meetId == null || meetId.intValue() < 0) && meet == null)
            return;
        SurveyDao dao = new SurveyDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        Long meetId = this.meetId;
        // A null or negative id falls back to the meet's creation date as the lookup key.
        if (meetId == null || meetId.intValue() < 0) {
            meetId = Long.valueOf(meet.getDateCreated());
        }
        // intValue keeps only the low 32 bits of the key, so 4294967297 is queried as 1.
        final ArrayList<ExpoState> surveys = dao.getSurveys(internalMeet, meetId.intValue());
        AppPrefs k = AppPrefs.getInstance(context);

        // The empty-state text is shown only when the query returns no surveys.
        emptyView.setVisibility(surveys.size() == 0 ? View.VISIBLE : View.GONE);

        BaseAdapter ba = new BaseAdapter() {
            @Override
            public int getCount() {
                return surveys.size();
            }

            @Override
            public Object getItem(int position) {
                return surveys.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the survey's type, which the click handler sends as "survey_id".
                return surveys.get(position).getType();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater il = LayoutInflater.from(context);
                    convertView = il.inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                ExpoState s = (ExpoState)getItem(position);

                String name = s.localizedName(k);

                int readColor = Color.parseColor("#AAAAAA");
                int textColor = Color.parseColor("#000000");
                // Passed surveys are drawn in grey (#AAAAAA), all others in black.
                int lineColor = s.isPassed() ? readColor : textColor;

                TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                text.setTextColor(lineColor);
                text.setText(String.format(Locale.US, "%d. %s", position + 1, Html.fromHtml(name)));

                return convertView;
            }
        };

        listView.setAdapter(ba);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A passed survey only shows a message and is not reopened; the dialog is kept so
            // onPause can dismiss it.
            if (surveys.get(position).isPassed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.survey_completed);
                builder.setNegativeButton(R.string.ok, null);
                dialog = builder.show();
                return;
            }

            Bundle bundle = new Bundle();
            // The internal meet id is sent only in internal mode and only when the meet was found.
            if (internalMeet && meet != null)
                bundle.putLong("internal_meet_id", meet.getId());

            bundle.putLong("survey_id", id);

            Intent i = new Intent(context, SurveyActivity.class);
            i.putExtras(bundle);

            Activity a = SurveyListFragment.this.getActivity();
            // The result, under request code 2304, goes to the host activity's onActivityResult;
            // without an activity nothing starts, but the dialog still closes.
            if (a != null)
                a.startActivityForResult(i, 2304);

            SurveyListFragment.this.dismiss();
        });
    }

    /**
     * A null meetId leaves the field unset, so loadSurveys skips the network sync. The id is saved
     * with the instance state so it survives recreation.
     */
    public static SurveyListFragment newInstance(Bundle bundle, Long meetId) {
        SurveyListFragment list = new SurveyListFragment();
        list.setArguments(bundle);

        if (meetId != null) {
            list.setMeetId(meetId);
        }

        return list;
    }

    /**
     * An inner class, so its callbacks use the fragment's progress bar and list; its own context
     * field shadows the fragment's.
     */
    private class SurveyLoadTask extends AsyncTask<Void, Integer, Void> {
        private Context context;
        private long meetId;
        private boolean loaded = false;

        public SurveyLoadTask(Context context, long meetId) {
            this.context = context;
            this.meetId = meetId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The list is disabled while the sync runs, so no survey can be opened mid-update.
            listView.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DatabaseManager db = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(context);
                ExpositionDao edao = new ExpositionDao(db.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                ArrayList exps = new ArrayList<>();
                exps.add(edao.getById(meetId));
                SyncDataProcessor.syncSurveys(AppPrefs.getInstance(context).getDesiredLanguage(), db.getDatabase(), communicator, exps);
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hides the progress bar and enables the list again before filling it, so both happen
            // even if populateList throws.
            progressBar.setVisibility(View.GONE);
            listView.setEnabled(true);

            try {
                populateList();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while filling the list shows a long error toast instead of ending the
                // dialog.
                Toast.makeText(context, context.getResources().getString(R.string.error_loading_expositions_2), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setMeetId(Long meetId) {
        this.meetId = meetId;
    }

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("EXPO_ID")) {
            // Restores the id saved in onSaveInstanceState, since the field set by newInstance
            // does not survive recreation.
            meetId = savedInstanceState.getLong("EXPO_ID");
        }

        dbHelper = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());

        if (getArguments() != null) {
            // Loads the named meet from the local database and dismisses the dialog when no meet
            // with that id exists.
            if (getArguments().containsKey("INTERNAL_MEET_ID")) {
                final long meetId = getArguments().getLong("INTERNAL_MEET_ID");
                internalMeet = true;
                meet = new MeetDao(dbHelper.getDatabase()).findById(meetId);
                if (meet == null) {
                    dismiss();
                }
            } else if (getArguments().containsKey("INTERNAL_MEET_ID")) {
                final long meetId = getArguments().getLong("INTERNAL_MEET_ID");
                internalMeet = true;
                meet = new MeetDao(dbHelper.getDatabase()).findById(meetId);
                if (meet == null) {
                    dismiss();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views bound in onCreateDialog are the ones loadSurveys and the task update.
        return inflater.inflate(R.layout.fragment_surveys, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (meetId != null) {
            // Saved only when set, so a null id stays null after recreation.
            outState.putLong("EXPO_ID", meetId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the completed-survey message so it does not stay open after the fragment pauses.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context, no views are bound and loadSurveys is not called.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.fragment_surveys, null);

        listView = (ListView) dialogView.findViewById(R.id.ls_surveys);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_loading);
        emptyView = (TextView) dialogView.findViewById(R.id.txt_empty);

        builder.setView(dialogView);

        // The views already exist once inflated, so loading can start before the dialog is built.
        loadSurveys();

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        return builder.create();
    }
    //endregion
}
