/*
 * Shows one exposition's broadcasts in a dialog and opens the streaming screen for the one tapped.
 * onCreate reads the exposition id from the "EXPO_ID" argument, loads the broadcasts from the
 * session database through BroadcastDao, and dismisses at once when none exist. onCreateDialog
 * wraps the list layout in an alert dialog and fills it. A tap passes the chosen broadcast's id to
 * StreamingActivity under "broadcastId" and then closes the dialog.
 */
package app.expo.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db2.Broadcast;
import app.db2.BroadcastDao;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StreamingActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.session.AppSession;

import config.AppointmentType;

public class BroadcastListDialog extends TrackedFragment {
    private DatabaseManager dbHelper;
    /**
     * Holds Broadcast objects in a raw list; onCreate replaces it with the DAO result, and the
     * adapter casts each item back to Broadcast by position.
     */
    private ArrayList broadcasts = new ArrayList<Broadcast>();
    private ListView listView;
    private Context context;

    /**
     * Both onCreateDialog and onViewCreated call this, each only after assigning listView, which
     * populateList needs to be non-null.
     */
    private void reloadList() {
        populateList();
    }

    private void populateList() {
        AppPrefs k = AppPrefs.getInstance(context);

        BaseAdapter ba = new BaseAdapter() {
            @Override
            public int getCount() {
                return broadcasts.size();
            }

            @Override
            public Object getItem(int position) {
                return broadcasts.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the broadcast's own id, so the click listener's id argument is
                // that id, not the row position.
                return ((Broadcast)broadcasts.get(position)).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates a new one only
                // otherwise.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                Broadcast i = (Broadcast)getItem(position);

                String name = i.localizedName(k);

                TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                // Rows are numbered from 1, and %s takes the Spanned's plain text, so markup is
                // dropped: row 2 holding "<b>Live</b>" shows "3. Live".
                text.setText(String.format(Locale.US, "%d. %s", position + 1, Html.fromHtml(name)));

                return convertView;
            }
        };

        listView.setAdapter(ba);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putLong("broadcastId", id);

            Intent i = new Intent(context, StreamingActivity.class);
            i.putExtras(bundle);

            // getActivity is null once the fragment is detached; the activity then does not start,
            // but the dialog is still dismissed.
            Activity a = BroadcastListDialog.this.getActivity();
            if (a != null)
                a.startActivity(i);

            BroadcastListDialog.this.dismiss();
        });
    }

    public static BroadcastListDialog newInstance(Bundle bundle) {
        BroadcastListDialog fra = new BroadcastListDialog();
        fra.setArguments(bundle);
        return fra;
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

        // Stays -1 when there are no arguments; a bundle that lacks the key gives 0 from getLong.
        long meetId = -1;
        if (getArguments() != null) {
            meetId = getArguments().getLong("EXPO_ID");
        }
        // Sets the inherited tracking fields to the broadcasts screen and the exposition id.
        screenName = AppointmentType.BROADCASTS.name();
        objectId = meetId;

        dbHelper = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());
        BroadcastDao dao = new BroadcastDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        broadcasts = dao.getByExpositionId(meetId);

        // An exposition with no broadcasts never shows a list; the dialog is closed while it is
        // still being created.
        if (broadcasts.isEmpty())
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_streams, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view from onCreateView replaces the dialog's content, so its list is the shown one.
        listView = (ListView) view.findViewById(R.id.listView);

        reloadList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Before onAttach there is no context, so the default dialog is returned without the list.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.fragment_meet_streams, null);

        // Binds the dialog's list first, so reloadList can attach the adapter before the dialog
        // exists.
        listView = (ListView) v.findViewById(R.id.listView);

        builder.setView(v);

        reloadList();

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        return builder.create();
    }
}
