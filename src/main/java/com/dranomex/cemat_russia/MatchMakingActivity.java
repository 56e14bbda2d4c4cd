/*
 * Hosts the appointments list for one exposition inside the bottom-navigation shell. onCreate
 * reads the exposition, visitor and staff details from the Intent. It finishes when the exposition
 * id is negative or not found in the session database. Otherwise it highlights the MENU bottom
 * item and shows an AppointmentsFragment built from those values, fading the container in. Many
 * interface callbacks are empty, and the session getters ask the activity to finish when there is
 * no session.
 */
package com.dranomex.cemat_russia;

import app.main.MainFragmentInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.db2.Exhibitor;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.MediaFile;
import app.format.DatabaseManager;
import app.form.AppointmentsFragment;
import app.session.AppSession;
import config.AppConfig;
import config.AppointmentType;

public class MatchMakingActivity extends BottomNavActivity implements MainFragmentInterface {

    /**
     * Comes from the "expositionId" extra; the -1 default makes onCreate finish before any
     * database work.
     */
    private Long expositionId;
    private FrameLayout fragmentContainer;
    public String getScreenTitle() {
        return null;
    }

    /**
     * True only when a session exists and isRestricted reports it as unrestricted for the current
     * meeting.
     */
    @Override
    public boolean isLoggedIn() {
        return apiClient != null && !apiClient.isRestricted(meeting);
    }

    @Override
    public void setNavigationVisible(boolean visible) {

    }
    @Override
    public ArrayList getBanners() {
        return null;
    }
    @Override
    public AppConfig getAppConfig() {
        return meeting.getConfig(this);
    }

    @Override
    public ExpoConfig getExposition() {
        return null;
    }

    @Override
    public void selectItem(boolean enabled, AppointmentType type) {

    }

    @Override
    public void setToolbarVisible(boolean isLoading) {

    }

    /**
     * This is an overload, not an override of Activity.setTitle(CharSequence). A call with a
     * String argument picks this method and changes nothing.
     */
    public void setTitle(String title) {

    }

    /**
     * Has an empty body, so subtitle requests are dropped.
     */
    public void setSubtitle(String title) {

    }

    @Override
    public void setCurrentMenuItem(AppointmentType type) {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    public void setSelectedId(long id) {

    }

    @Override
    public AppSession getSession() {
        return apiClient;
    }

    @Override
    public void showBackButton(boolean visible) {

    }

    /**
     * Answers a restricted-access event by showing the logout dialog.
     */
    @Override
    public void showRestrictedMessage() {
        showLogoutDialog();
    }

    /**
     * With no session it asks the activity to finish and returns an empty string, so callers still
     * get a non-null value.
     */
    @Override
    public String getDatabaseName() {
        if(apiClient == null){
            finish();
            return "";
        }
        return apiClient.getDatabaseName();
    }

    @Override
    public void openMedia(MediaFile f) {

    }

    public String getApiKey() {
        if(apiClient == null){
            finish();
            return "";
        }
        return apiClient.getDatabaseName();
    }

    /**
     * Returns -1 as the no-session value after requesting finish.
     */
    @Override
    public long getCurrentUserId() {
        if(apiClient == null){
            finish();
            return -1L;
        }
        return apiClient.getUserId();
    }

    @Override
    public void setMenuItems(boolean showLayoutFirst, Exhibitor selectedPoint, Exhibitor fromPoint, Exhibitor toPoint) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchmaking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        // When the extras are absent, these -1 and null defaults are passed through to the
        // fragment unchanged.
        long visitorId = -1;
        long staffId = -1;
        String staffName = null;
        if(intent != null){
            expositionId = intent.getLongExtra("expositionId", -1L);
            visitorId = intent.getLongExtra("visitorId", -1L);
            staffId = intent.getLongExtra("staffId", -1L);
            staffName = intent.getStringExtra("staffName");
        }
        // Checked before the database is opened, so a missing id never touches storage.
        if(expositionId < 0){
            finish();
            return;
        }
        DatabaseManager db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());

        // An id that is not in the session database also ends the screen.
        ExpoConfig expo = new ExpositionDao(db.getDatabase(), language).getById(expositionId);
        if(expo == null){
            finish();
            return;
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        // Unlike MapActivity, the floating button is handed to setupNavigation, and the MENU item
        // is always the one selected.
        setupNavigation(expo, db, bottomNavigationView, floatingActionButton, expo.getConfig(this).getBottomItemIndex(AppointmentType.MENU),
                AppointmentType.MENU);

        fragmentContainer = findViewById(R.id.fab_container);
        // Shown without a back-stack entry, so Back leaves the activity instead of removing the
        // list.
        MeetExtActivity.showFragment(getSupportFragmentManager(), fragmentContainer,
                AppointmentsFragment.newInstance(expositionId,
                visitorId, staffId, staffName, false), false);
        fragmentContainer.animate().alpha(1.0f).setDuration(300);
    }

    /**
     * The Up arrow closes the screen, and returning true marks every menu click as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
