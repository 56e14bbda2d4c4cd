/*
 * Shows the broadcasts of one exposition as a numbered list and opens StreamingActivity for the
 * one tapped. onCreate reads a long exposition id from the arguments and loads matching broadcasts
 * in the desired language from the current user's database, dismissing at once if there are none.
 * onCreateDialog wraps the list layout in an AlertDialog with a cancel button, and init/loadData
 * bind an adapter and click handler to the list. init runs from both onCreateDialog and
 * onActivityCreated, each call replacing the adapter and listener.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StreamingActivity;
import com.dranomex.cemat_russia.providers.Broadcast;
import com.dranomex.cemat_russia.providers.BroadcastProvider;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class BroadcastsListDialogFragment extends DialogFragment {

    private static final String TAG = "BroadcastsListDialogFragment";

    /**
     * The value is read with getLong, so callers must store the exposition id as a long under this
     * key.
     */
    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";

    private Context mContext;

    private ListView mBroadcastsListView;

    /**
     * Starts empty so the adapter has a valid list before onCreate loads the real one.
     */
    private ArrayList<Broadcast> mBroadcasts = new ArrayList<>();

    private DatabaseManager mDatabaseManager;

    public static BroadcastsListDialogFragment newInstance(Bundle extras) {
        BroadcastsListDialogFragment broadcastsListDialogFragment = new BroadcastsListDialogFragment();
        broadcastsListDialogFragment.setArguments(extras);
        return broadcastsListDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays -1 only when there are no arguments at all; missing the key inside a bundle gives
        // getLong's default of 0.
        long expositionId = -1;
        if (getArguments() != null) {
            expositionId = getArguments().getLong(EXTRA_EXPOSITION_ID);
        }
        // mContext is already set here because onAttach runs before onCreate; the database is
        // opened for the current user's guid.
        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());


        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mBroadcasts = broadcastProvider.selectByExpositionId(expositionId);
        // With nothing to list, the dialog closes at once.
        if(mBroadcasts.size()==0){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_broadcasts_list, container, false);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without a context the default dialog is returned and mBroadcastsListView stays unbound.
        if (mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        View root = LayoutInflater.from(mContext).inflate(R.layout.fragment_broadcasts_list, null);
        mBroadcastsListView = root.findViewById(R.id.broadcastsListView);
        alertDialogBuilder.setView(root);

        // init needs mBroadcastsListView, which must be found in root before this call.
        init();

        alertDialogBuilder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        return alertDialog;

    }

    private void init() {
        loadData();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }


    private void loadData() {
        final AuxManager auxManager = AuxManager.getInstance(mContext);

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mBroadcasts.size();
            }

            @Override
            public Object getItem(int i) {
                return mBroadcasts.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The broadcast id returned here reaches onItemClick as its id argument.
                return mBroadcasts.get(i).getId();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View result = convertView;
                // Reuses a recycled row when the list offers one and inflates a new row only
                // otherwise.
                if (result == null) {
                    result = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
                }
                TextView nameTextView = result.findViewById(android.R.id.text1);
                // Numbering is 1-based and the name is parsed as HTML, so position 0 with
                // "<b>Opening</b>" shows "1. Opening", since %s takes the parsed text without
                // tags.
                nameTextView.setText(String.format(Locale.US, "%d. %s", position + 1, Html.fromHtml(((Broadcast) getItem(position)).getLocalizedName(auxManager))));

                return result;
            }
        };

        mBroadcastsListView.setAdapter(baseAdapter);
        mBroadcastsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The id passed on is the broadcast id supplied by getItemId.
                bundle.putLong("broadcastId", id);
                Intent intent = new Intent(mContext, StreamingActivity.class);
                intent.putExtras(bundle);
                Activity activity = getActivity();
                // With no host activity nothing is started, but the dialog is still dismissed
                // below.
                if(activity != null) {
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void showError(boolean showFlag) {
    }
}
