/*
 * Shows an exposition map screen inside the bottom-navigation shell. onCreate reads the exposition
 * id, the mode flag, a selected point and optional route endpoints from the launching Intent, and
 * loads each point as an Exhibitor through ExhibitorDao or SchemeObjectDao. renderMap then checks
 * the exposition, sets the toolbar title and the bottom-menu item, and hands off to updateRoute.
 * updateRoute builds the map fragment once; after that it only pushes new route points into it or
 * clears a selection. Hosted fragments call back through setMenuItems to change the mode and
 * points, which runs renderMap again. Several interface callbacks are empty or return null.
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

import java.util.ArrayList;

import app.db2.Exhibitor;

import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.MediaFile;
import app.db2.SchemeObjectDao;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.form.ExpositionMapFragment;
import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

public class MapActivity extends BottomNavActivity implements MainFragmentInterface {

    /**
     * Built in onCreate and used only there, to turn exhibitor ids from the Intent into Exhibitor
     * records for the current exposition.
     */
    private ExhibitorDao exhibitorRepo;

    /**
     * Comes from the "expoId" extra with -1 as the default, and renderMap finishes the activity
     * when it is negative.
     */
    private Long expoId;
    private FrameLayout fragmentContainer;
    /**
     * Null until the first updateRoute call, which uses this to choose between building a new
     * fragment and updating the existing one.
     */
    ExpositionMapFragment mapFragment;
    /**
     * This is the point to highlight. If both the exhibitorId and schemeObjectId extras are
     * positive, the scheme object wins because it is looked up second.
     */
    private Exhibitor selectedPoint;
    /**
     * Route endpoints follow the same rule: a positive scheme-object extra replaces a company
     * loaded for the same end.
     */
    Exhibitor fromPoint;
    Exhibitor toPoint;
    /**
     * Defaults to -1 when the extra is missing and is passed to the fragment unchanged.
     */
    private Long mobAppImageId;
    /**
     * true selects SCHEME mode for the title and bottom-menu item, and false selects DIRECTIONS
     * mode; the value is also forwarded to the fragment.
     */
    private boolean showLayoutFirst;

    private DatabaseManager db;
    /**
     * With no session it asks the activity to finish and returns an empty string, so callers still
     * get a non-null value. finish() only requests closing, so the caller keeps running.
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
    public AppSession getSession() {
        return apiClient;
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
     * Returns -1 to signal that there is no session, using the same finish-and-return pattern as
     * getDatabaseName.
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
    public ExpoConfig getExposition() {
        return null;
    }

    @Override
    public AppConfig getAppConfig() {
        return meeting.getConfig(this);
    }

    @Override
    public void selectItem(boolean show, AppointmentType moduleId) {

    }

    @Override
    public void setCurrentMenuItem(AppointmentType menuType) {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void showBackButton(boolean id) {

    }

    @Override
    public void setToolbarVisible(boolean title) {

    }

    @Override
    public void showRestrictedMessage() {

    }

    /**
     * The fade is applied after super.finish so it replaces the default closing animation. Every
     * early exit here that calls finish gets it too.
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.applyFadeTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);

        // The database must be open before the two DAOs below are built on it.
        db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        exhibitorRepo = new ExhibitorDao(db.getDatabase(), language);
        SchemeObjectDao schemeObjectDao = new SchemeObjectDao(db.getDatabase(), language);

        Intent intent = getIntent();
        if(intent != null){
            // The -1 default feeds the expoId < 0 guard in renderMap.
            expoId = intent.getLongExtra("expoId", -1L);
            showLayoutFirst = intent.getBooleanExtra("showLayoutFirst", false);

            long companyId = intent.getLongExtra("exhibitorId", -1L);
            long schemeId = intent.getLongExtra("schemeObjectId", -1L);

            // Ids of 0 or less count as absent.
            if(companyId > 0){
                selectedPoint = exhibitorRepo.findDetailed(expoId, companyId);
            }
            // This runs after the exhibitor lookup, so exhibitorId=5 together with
            // schemeObjectId=9 leaves selectedPoint as scheme object 9.
            if(schemeId > 0){
                selectedPoint = schemeObjectDao.getById(schemeId);
            }

            long companyFrom = intent.getLongExtra("companyFrom", -1L);
            long companyTo = intent.getLongExtra("companyTo", -1L);
            long schemeObjectFrom = intent.getLongExtra("schemeObjectFrom", -1L);
            long schemeObjectTo = intent.getLongExtra("schemeObjectTo", -1L);

            if(companyFrom > 0){
                fromPoint = exhibitorRepo.findDetailed(expoId, companyFrom);
            }
            if(companyTo > 0){
                toPoint = exhibitorRepo.findDetailed(expoId, companyTo);
            }
            // Scheme-object endpoints are checked after company ones and replace them when both
            // are given for the same end.
            if(schemeObjectFrom > 0){
                fromPoint = schemeObjectDao.getById(schemeObjectFrom);
            }
            if(schemeObjectTo > 0){
                toPoint = schemeObjectDao.getById(schemeObjectTo);
            }
            mobAppImageId = intent.getLongExtra("mobAppImageId", -1L);
        }

        // The container must be looked up before renderMap, because renderMap reaches updateRoute
        // and the fragment transaction.
        fragmentContainer = findViewById(R.id.fab_container);
        renderMap();
    }

    /**
     * Called from onCreate and again from setMenuItems. On each call it redoes the title and
     * navigation setup, but the fragment is created only once.
     */
    private void renderMap(){
        if(expoId < 0){
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();

        ExpoConfig expo = new ExpositionDao(db.getDatabase(), language).getById(expoId);
        if(expo == null){
            finish();
            return;
        }

        AppConfig config = expo.getConfig(this);
        Language lang = Language.fromContext(this);

        if(actionBar != null){
            // Picks the SCHEME or DIRECTIONS label from the exposition's interface strings in the
            // device language. When the exposition has no config, it falls back to the built-in
            // string resources.
            actionBar.setTitle(showLayoutFirst?(config != null?config.getInterfaceStrings().get(AppointmentType.SCHEME).get(lang, this):getResources().getString(R.string.layout_scheme)):(config != null?config.getInterfaceStrings().get(AppointmentType.DIRECTIONS).get(lang, this):getResources().getString(R.string.directions)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // If the config has no bottom item for the chosen mode, the MENU item is highlighted
        // instead. For example, showLayoutFirst=false with no DIRECTIONS index gives menuType MENU
        // and the MENU index. Without a config, defaultMenuId stays null.
        AppointmentType menuType = showLayoutFirst?AppointmentType.SCHEME:AppointmentType.DIRECTIONS;
        Integer defaultMenuId = config != null ? config.getBottomItemIndex(menuType) : null;
        if(defaultMenuId == null && config != null){
            menuType = AppointmentType.MENU;
            defaultMenuId = config.getBottomItemIndex(menuType);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        // No floating button is passed for this screen.
        setupNavigation(expo, db, bottomNavigationView, null, defaultMenuId,
                menuType);

        // Passes the fields themselves, so on later runs the fragment sees whatever setMenuItems
        // stored.
        updateRoute(fromPoint, toPoint);
    }

    /**
     * On the first call it builds the fragment from all current fields and shows it without a
     * back-stack entry. On later calls, if either endpoint is set, it pushes both and opens the
     * route dialog; otherwise, if there is a selection, it calls clearPoint with it. Only the
     * route points and the selection reach an existing fragment.
     */
    private void updateRoute(Exhibitor fromPoint, Exhibitor toPoint){
        if(mapFragment == null) {
            ExpoConfig.Scheme schemeBorders = meeting.getSchemeBorders(this);
            mapFragment = ExpositionMapFragment.newInstance(expoId, showLayoutFirst, selectedPoint, mobAppImageId,
                    schemeBorders.border,
                    schemeBorders.pointer,
                    this.fromPoint, this.toPoint);
            MeetExtActivity.showFragment(getSupportFragmentManager(), fragmentContainer, mapFragment, false);
        } else {
            if (fromPoint != null || toPoint != null) {
                mapFragment.setRoutePoints(fromPoint, toPoint);
                mapFragment.showFindRouteDialog();
            } else if(selectedPoint != null){
                mapFragment.clearPoint(selectedPoint);
            }
        }
    }

    /**
     * A non-null selection replaces both endpoints, nulls included. Otherwise only non-null
     * endpoints overwrite the stored ones. For example, stored from=A and to=B, called with
     * selection=null, from=null and to=C, keep from=A and set to=C. selectedPoint is always
     * replaced, even with null.
     */
    @Override
    public void setMenuItems(boolean showLayoutFirst, Exhibitor selectedPoint, Exhibitor fromPoint, Exhibitor toPoint) {
        this.selectedPoint = selectedPoint;
        if(selectedPoint != null){
            this.fromPoint = fromPoint;
            this.toPoint = toPoint;
        }
        if(fromPoint != null){
            this.fromPoint = fromPoint;
        }
        if(toPoint != null){
            this.toPoint = toPoint;
        }

        this.showLayoutFirst = showLayoutFirst;
        renderMap();
    }

    @Override
    public String getSearchQuery() {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return apiClient.isRestricted(meeting);
    }

    @Override
    public void setNavigationVisible(boolean visible) {

    }
    @Override
    public ArrayList getBanners() {
        return null;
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

    @Override
    public void setActive(boolean isLoading) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
