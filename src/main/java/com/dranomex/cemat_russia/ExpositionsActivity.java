/*
 * Lists the expositions stored in the user's local database and opens MainActivity for the one
 * tapped. The list is read again in onResume and whenever a status broadcast with code 200
 * arrives. The receiver is created once in onCreate but is registered only between onResume and
 * onPause, so updates arrive only while the screen is in front. The options menu offers promo-code
 * activation, which starts the API service, and logout.
 */
package com.dranomex.cemat_russia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.expo.screens.AddExpoMeetDialog;
import app.format.AppPrefs;
import app.format.DatabaseManager;

/**
 * List of the user's expositions; opening one starts MainActivity with its id. The list is read
 * again when the service has loaded the expositions (after a promo code, a sync or a reload).
 */
public class ExpositionsActivity extends BaseActivity implements MeetingAdapter.OnMeetingClickListener {

    /**
     * Ids used to tell the two menu items apart in onOptionsItemSelected. They only need to differ
     * from each other and from the ids the superclass handles.
     */
    private static final int MENU_ACTIVATION = 1;
    private static final int MENU_EXIT = 2;

    private MeetingAdapter adapter;
    private View emptyView;
    private BroadcastReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expositions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.expositions_title);

        RecyclerView list = findViewById(R.id.expositions_list);
        emptyView = findViewById(R.id.expositions_empty);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeetingAdapter(this, loadExpositions(), this);
        list.setAdapter(adapter);
        updateEmptyView();

        // Built here but registered only in onResume. A broadcast sent while the screen is paused
        // is therefore missed, and the reload in onResume covers that gap.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing STATUS extra reads as 0 and is ignored. Only 200 triggers a reload.
                if (intent.getIntExtra("STATUS", 0) == 200) {
                    adapter.updateMeetings(loadExpositions());
                    updateEmptyView();
                }
            }
        };
    }

    /**
     * Opens the database named after the signed-in user and reads the expositions in the preferred
     * language. Each call returns a new list.
     */
    private ArrayList loadExpositions() {
        DatabaseManager db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        return new ExpositionDao(db.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).getExpositions();
    }

    private void updateEmptyView() {
        // Must run after every updateMeetings call, so that the empty message follows the current
        // item count.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMeetingClick(ExpoConfig meeting) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets only the id and reads the exposition itself.
        intent.putExtra("exposition_id", meeting.getId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: the list is read again (a code activated meanwhile added an exposition).
        adapter.updateMeetings(loadExpositions());
        updateEmptyView();
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 on and stops broadcasts from other
        // apps from reaching the receiver. Older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(statusReceiver, new IntentFilter(MainActivity.STATUS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(statusReceiver, new IntentFilter(MainActivity.STATUS_ACTION));
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two must stay balanced.
        unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ACTIVATION, 0, R.string.main_menu_item_activation_code);
        menu.add(Menu.NONE, MENU_EXIT, 1, R.string.main_menu_item_exit);
        return true;
    }

    /** Activation by promo code loads the expositions again; exit logs out. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTIVATION) {
            // The dialog is kept in the inherited field. Its callback asks the service to fetch
            // the expositions, and the resulting status broadcast refreshes the list.
            dialog = AddExpoMeetDialog.createPromocodeDialog(this, null, null, () ->
                    startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "GET_NEXT_EXPOSITIONS")));
            return true;
        } else if (item.getItemId() == MENU_EXIT) {
            showLogoutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
