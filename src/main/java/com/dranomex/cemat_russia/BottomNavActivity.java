package com.dranomex.cemat_russia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.db2.ExpoConfig;
import app.format.DatabaseManager;
import com.dranomex.cemat_russia.ui.GradientImageButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import config.AppointmentType;
import config.MenuItem2;

/**
 * Nested screens never switch tabs themselves; they finish with a result carrying the chosen item
 * id, and the caller performs the switch.
 */
public abstract class BottomNavActivity extends BaseActivity implements NavigationBarView.OnItemReselectedListener, NavigationBarView.OnItemSelectedListener {

    protected ExpoConfig meeting;
    /**
     * Handle the reselect event to close the nested activities
     * @param item - reselected item
     */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
        // Only acts when the layout actually has a bottom navigation view; otherwise reselecting
        // does nothing.
        BottomNavigationView navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (navigationView != null) {
            Intent intent = new Intent();
            intent.putExtra("bottom_item_id", item.getItemId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Starts at -1 so it can never match a real menu item id.
     */
    int lastSelectedItem = -1;
    /** True while setupNavigation selects the screen's own tab, which must not finish the screen. */
    private boolean selectingOwnTab = false;
    /**
     * Navigation event listener common for all bottom navigation activities
     * @param item - selected item
     * @return "true" to continue selection, "false" to disable selection for current action.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (selectingOwnTab) return true;

        // For a restricted meeting, tabs that need a signed-in user are refused and the logout
        // prompt is shown; returning false keeps the current tab highlighted.
        if(meeting != null && apiClient.isRestricted(meeting)) {
            // The menu item id is used as an index into the meeting menu's item list, so ids must
            // match list positions.
            MenuItem2 mItem = meeting.getConfig(this).getBottomMenuItems().get(item.getItemId());
            switch (mItem.getType()) {
                case PROFILE:
                case TICKET:
                case FAVORITES:
                case SCAN:
                case VISITORS:
                case VCARDEXT:
                case MATCHMAKING:
                    showLogoutDialog();
                    return false;
            }
        }
        
        BottomNavigationView navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (navigationView != null) {
            // Selecting the already selected tab does not finish the screen, so setSelectedItemId
            // from setupNavigation on the current item is a no-op here.
            if(navigationView.getSelectedItemId() != item.getItemId()) {
                Intent intent = new Intent();
                intent.putExtra("bottom_item_id", item.getItemId());
                setResult(RESULT_OK, intent);
                finish();
            }        
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setup common bottom navigation menu for all activities that support bottom navigation
     *
     * @param meeting          - current meeting
     * @param dao              - meeting database
     * @param navigationView   - view of the bottom navigation
     * @param fabMenu          - view of the floating action button
     * @param selectId         - Id of the item to select
     * @param appointmentType  - type of the floating action button
     */
    protected void setupNavigation(ExpoConfig meeting,
                                   DatabaseManager dao,
                                   BottomNavigationView navigationView,
                                   FloatingActionButton fabMenu,
                                   Integer selectId,
                                   AppointmentType appointmentType) {
        // Must be stored before selection below, because onNavigationItemSelected reads it to
        // apply the restriction check.
        this.meeting = meeting;
        GradientImageButton fabButton = (GradientImageButton) findViewById(R.id.bottom_create);
        MainActivity.setupBottomNavigation(fabButton, meeting, dao, this, navigationView, this, this, appointmentType);

        // Selecting the screen's own tab fires onNavigationItemSelected, which must not finish
        // this screen then; later taps on other tabs finish it with their id as its result.
        if (selectId != null && selectId != navigationView.getSelectedItemId()) {
            selectingOwnTab = true;
            navigationView.setSelectedItemId(selectId);
            selectingOwnTab = false;
        }
        // The create button also finishes with a result; the caller opens the new meeting form.
        if (fabButton != null) fabButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("create_new_meet", true);
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
