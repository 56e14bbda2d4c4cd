/*
 * Shows the detail screen for one stored meet record. onCreate loads the record, its exposition
 * and its profile info from the session database, then sets up the toolbar and the contacts
 * button. onResume shows or refreshes a MeetFilesFragment built from the launching Intent's
 * extras. A broadcast receiver refreshes the list when a sync or upload command reports status
 * 200; it is registered in onResume and unregistered in onPause. An optional profile sync runs on
 * a single-thread executor and refreshes the list on the main thread when it ends. Photos are
 * taken through the camera app, and the pending file path and mode survive recreation.
 */
package com.dranomex.cemat_russia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.ui.GradientImageButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ItemRecord;
import app.db2.MeetDao;
import app.db2.Profile;
import app.db2.ProfileDao;
import app.db2.RecordItem;
import app.db2.CodeUserProfileStore;

import app.form.MeetFilesFragment;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import config.AppointmentType;
import app.expo.screens.ContactFormDialog;
import app.expo.screens.MeetProfileDialog;
import app.expo.screens.SurveyListFragment;
import app.session.AppSession;
import logging.Logger;
import sync.SyncDataProcessor;

public class MeetExtActivity extends BottomNavActivity implements ContactFormDialog.OnSubmitListener {
    // Контейнер диалогов
    private ViewGroup rootLayout;

    /**
     * Comes from the "visitor_mode" extra and chooses the visitor or staff fallback label in
     * loadMeet.
     */
    private boolean visitorMode;
    // Слушатель глобальных изменений макета
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // Runs on every layout pass. For example, a root height of 2000 and a container
                // height of 1400 give a difference of 600, which hides the bar. Once the
                // difference is 400 or less, the bar is shown again.
                @Override
                public void onGlobalLayout() {
                    // Разница высот окна и контейнера
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                    // Разница высот окна и контейнера диалогов больше 400 пикселей,
                    // вероятно на ней отображается клавиатура
                    if (heightDiff > 400) {
                        // Клавиатура отображается, скрываем нижнее меню
                        hideBottomBar(0);
                    } else {
                        // Showing only while hidden avoids repeated visibility changes on ordinary
                        // layouts. Because bottomBarVisible starts false, the first layout without
                        // a keyboard makes the bar visible.
                        if(!bottomBarVisible){
                            showBottomBar();
                        }
                    }
                }
            };

    /**
     * Stays 0 when the extra is absent, and findById then decides whether a record exists.
     */
    private long meetId = 0;
    /**
     * Loaded in loadMeet. Its getImage value serves as the profile code and its getDateCreated
     * value as the exposition id, both for lookups and for the background sync.
     */
    private ItemRecord meet;
    private RecordItem meetInfo;
    private ExpoConfig expo;
    private DatabaseManager dbHelper;
    private FrameLayout fragmentContainer;
    MeetFilesFragment detailFragment;
    MeetProfileDialog dialogFragment;
    /**
     * Absolute path of the photo file handed to the camera. It is kept across recreation and
     * cleared once a successful result has been attached.
     */
    String imagePath;
    private BottomNavigationView bottomNav;
    private ConstraintLayout constraintLayout;
    boolean bottomBarVisible = false;
    /**
     * Prevents a second registration of the layout listener and tells onDestroy whether there is a
     * listener to remove.
     */
    private boolean layoutListenerAdded = false;
    /**
     * One thread, so background syncs run one at a time. shutdownNow in onDestroy drops queued
     * tasks and interrupts a running one.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private BroadcastReceiver commandReceiver;
    private GradientImageButton contactsButton;
    private FloatingActionButton fab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the window created there.
        setTheme(R.style.Theme_ProfileDialog);
        super.onCreate(savedInstanceState);
        // The path and mode are restored before any camera result can be delivered to the
        // recreated activity.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
            pendingMode = savedInstanceState.getInt("pending_mode", 0);
        }
        setContentView(R.layout.activity_meet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);


        boolean skipShowCart = false;
        boolean execSave = false;
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("INTERNAL_MEET_ID")) {
                meetId = intent.getLongExtra("INTERNAL_MEET_ID", 0);
            }
            if (intent.hasExtra("visitor_mode")) {
                visitorMode = intent.getBooleanExtra("visitor_mode", false);
            }
            // The background sync runs only when "load_cart" is true; the default is false.
            execSave = intent.getBooleanExtra("load_cart", false);
            skipShowCart = intent.getBooleanExtra("skip_show_cart", true);
        }

        bottomNav = findViewById(R.id.bottom_navigation);
        fragmentContainer = findViewById(R.id.fab_container);
        // The database must be open before loadMeet reads from it.
        dbHelper = DatabaseManager.getInstance(this, apiClient.getDatabaseName());


        loadMeet();
        if(execSave){
            // Depends on the meet loaded just above. If loadMeet found no record, the task throws
            // inside its try block and the exception is only printed.
            syncInBackground();
        }

        // Created here but registered only in onResume. Only SYNC_DATA_NO_TIMEOUT and UPLOAD_DATA
        // with STATUS 200 trigger refreshData. Other commands, other statuses and a missing STATUS
        // (read as -1) are ignored, and any exception is printed.
        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String command = intent.getStringExtra("COMMAND_NAME");
                    int status = intent.getIntExtra("STATUS", -1);
                    String error = intent.getStringExtra("ERROR_TEXT");
                    if(command != null){
                        switch (command) {
                            case "SYNC_DATA_NO_TIMEOUT":
                            case "UPLOAD_DATA":
                                if(status == 200){
                                    refreshData();
                                }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };



        // Must come after setContentView because it looks up container_layout_id.
        registerLayoutListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meet_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a fresh communicator on the worker thread and saves the user profile for this meet's
     * code and exposition. It then posts refreshData to the main looper, because fragment views
     * may only be touched on the UI thread. The database name comes from the AppSession singleton.
     * If anything fails, the error is printed and no refresh happens.
     */
    private void syncInBackground(){
        executor.submit(() -> {
            DatabaseManager dbManager = DatabaseManager.getInstance(this, AppSession.getInstance().getDatabaseName());
            try {
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(this);
                SyncDataProcessor.saveUserProfile(new CodeUserProfileStore(dbManager.getDatabase(),
                                AppPrefs.getInstance(this).getDesiredLanguage()),
                        backendCommunicator,  meet.getImage(),
                        meet.getDateCreated(), false);

                // Обновление ui на основном потоке
                new Handler(Looper.getMainLooper()).post(() -> {
                    refreshData();
                });

            } catch(Exception ex){
                ex.printStackTrace();
            }
        });
    }

    /**
     * In this file only collapseCart changes it, and only back to false.
     */
    private boolean expanded = false;
    /**
     * Copies the constraints of the expanded or normal layout resource and animates the switch
     * over 150 ms. constraintLayout and fab must be non-null when it runs.
     */
    private void updateFabState() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this, expanded? R.layout.activity_meet_expanded : R.layout.activity_meet);
        TransitionManager.beginDelayedTransition(constraintLayout,
                new AutoTransition().addTransition(new Fade()).setDuration(150));
        if(expanded){
            fab.setImageResource(R.drawable.ic_close);
        } else {
            fab.setImageResource(R.drawable.ic_add_white_24dp);
        }
        set.applyTo(constraintLayout);
    }

    /**
     * The first resume builds the fragment from the Intent extras; later resumes refresh its list.
     * showFragment then finds the same instance under its tag and pops back to it instead of
     * replacing it.
     */
    private void refreshDetailFragment(){
        if(detailFragment == null){
            detailFragment = MeetFilesFragment.newInstance(getIntent().getExtras());
        } else {
            detailFragment.refreshList();
        }

        MeetExtActivity.showFragment(getSupportFragmentManager(), fragmentContainer,
                detailFragment, false);
    }

    /**
     * Shared helper, also used by MapActivity and MatchMakingActivity, that never animates.
     */
    public static void showFragment(FragmentManager fragmentManager, FrameLayout container, Fragment f, boolean back) {
        MeetExtActivity.attachFragment(fragmentManager, container, f, false ,back);
    }

    /**
     * Tags every fragment with its class name. If the fragment found under that tag is the same
     * instance, nothing is replaced and the back stack is popped down to that class's entry; flag
     * 0 keeps the entry, and an unknown name pops nothing. Otherwise the fragment replaces the
     * container's contents, with an optional slide-in and an optional back-stack entry named after
     * the class.
     */
    public static void attachFragment(FragmentManager fragmentManager, FrameLayout container, Fragment f, boolean animated, boolean back){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragm = fragmentManager.findFragmentByTag(f.getClass().getName());
        if(currentFragm != f){
            if(animated) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_activity, R.anim.slide_in_left_activity);
            }
            if(back){
                fragmentTransaction.addToBackStack(f.getClass().getName());
            }
            fragmentTransaction.replace(container.getId(), f, f.getClass().getName());
            fragmentTransaction.commit();
        } else {
            fragmentManager.popBackStackImmediate(f.getClass().getName(), 0);
        }
    }


    /**
     * Only takes effect when called right after finish or startActivity, which is where every
     * caller here uses it.
     */
    public static void applyFadeTransition(Activity activity){
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The flag makes repeated calls harmless; only the first call looks up rootLayout and attaches
     * keyboardListener.
     */
    protected void registerLayoutListener(){
        if(layoutListenerAdded){
            return;
        }
        // Получаем ссылку на контейнер диалогов
        rootLayout = (ViewGroup) findViewById(R.id.container_layout_id);
        // Добавляем слушателя
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        layoutListenerAdded = true;
    }

    /**
     * Animates only when the state actually changes from expanded.
     */
    public void collapseCart() {
        if(expanded){
            expanded = false;
            updateFabState();
        }
    }

    /**
     * Does nothing until the files fragment exists. The receiver and the background sync both
     * refresh through here.
     */
    public void refreshData() {
        if(detailFragment != null){
            detailFragment.refreshList();
        }
    }

    /**
     * Making R.id.fab visible here also overrides the visibility loadMeet chose for the contacts
     * button, since both refer to the same view.
     */
    protected void showBottomBar(){
        findViewById(R.id.main_bottom_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
        findViewById(R.id.fab).setVisibility(View.VISIBLE);
        bottomBarVisible = true;
    }

    protected void hideBottomBar(int placeholderVisibilty){
        findViewById(R.id.main_bottom_layout).setVisibility(View.GONE);
        findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
        findViewById(R.id.fab).setVisibility(View.GONE);
        bottomBarVisible = false;
    }

    /**
     * The meet and its exposition are required: a missing one triggers back navigation and stops
     * loading. The profile info may be null, in which case the visitor or staff label is used.
     */
    public void loadMeet() {
        meet = new MeetDao(dbHelper.getDatabase()).findById(meetId);
        if(meet == null){
            onBackPressed();
            return;
        }
        // The meet's getDateCreated value serves as the exposition id for this lookup.
        expo = new ExpositionDao(dbHelper.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).getById(meet.getDateCreated());
        if(expo == null){
            onBackPressed();
            return;
        }
        // The same value, narrowed to int, selects the exposition for the profile lookup, and
        // meet.getImage() supplies the code.
        meetInfo = new CodeUserProfileStore(dbHelper.getDatabase(),
                AppPrefs.getInstance(this).getDesiredLanguage()).findByCodeAndExposition(meet.getImage(), Long.valueOf(meet.getDateCreated()).intValue());

        expo.getMenuParams();
        String text = "";
        String text2 = "";
        if(meetInfo != null) {
            // When the profile has no full name, text gets the visitor or staff label, and a
            // non-empty post then replaces it. For example, no name and post "Engineer" end with
            // text "Engineer".
            if (meetInfo.getFullName() != null && !meetInfo.getFullName().isEmpty()) {

            } else {
                text = visitorMode ? getResources().getString(R.string.visitor) : getResources().getString(R.string.staff);
            }
            if (meetInfo.getPost() != null && !meetInfo.getPost().isEmpty()) {
                text = meetInfo.getPost();
            }
            if (meetInfo.getCompany() != null && !meetInfo.getCompany().isEmpty()) {
                text2 = meetInfo.getCompany();
            }
        } else {
            text = visitorMode?getResources().getString(R.string.visitor):getResources().getString(R.string.staff);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            if(!TextUtils.isEmpty(text)){
                if (!TextUtils.isEmpty(text2)) {
                }
            }
            if(visitorMode){
                actionBar.setTitle(getResources().getString(R.string.main_info));
            } else {
                actionBar.setTitle(getResources().getString(R.string.main_info));
            }
        }
        // R.id.fab is typed as GradientImageButton here. setDisabled receives the exposition
        // before setupContactsButton wires the button to the bottom navigation.
        contactsButton = findViewById(R.id.fab);
        contactsButton.setDisabled(expo);
        MainActivity.setupContactsButton(contactsButton, expo, dbHelper, this, bottomNav, this, this, AppointmentType.CONTACTS);
        contactsButton.setVisibility(contactsButton.isButtonEnabled() ? View.INVISIBLE : View.VISIBLE);

        // This replaces any click listener set by setupContactsButton. It returns RESULT_OK with
        // create_new_meet to the caller and closes the screen.
        contactsButton.setOnClickListener(view -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("create_new_meet", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        });
    }
    public static class IndexedLabel {
        public int index;
        public String label;

        public IndexedLabel(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }
    /**
     * Passes this activity's Intent extras to the survey list and shows it as a dialog under a
     * fixed tag.
     */
    public void showSurveyList() {
        SurveyListFragment dialog = SurveyListFragment.newInstance(getIntent().getExtras(), null);
        dialog.show(getSupportFragmentManager(), "surveyListDialogFragment");
    }
    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the activity is started. On RESULT_OK the photo at imagePath is scanned and attached to the
     * meet with the stored mode, then the list refreshes and scrolls to the new entry. Any other
     * result leaves imagePath set.
     */
    ActivityResultLauncher imageCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        MainActivity.scanImageFile(imagePath);
                        MainActivity.attachPhoto(dbHelper.getDatabase(), MeetExtActivity.this, meet, imagePath, true, pendingMode);
                        imagePath = null;
                        if (detailFragment != null) {
                            detailFragment.refreshList();
                            detailFragment.smoothScrollToLast();
                        }
                    }
                }
            }
    );
    /**
     * The mode is recorded at launch and read when the result arrives. It is saved with the
     * instance state because the activity may be recreated while the camera is open.
     */
    private int pendingMode = 0;
    public void dispatchImageCapture(int mode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MainActivity.createImageFile(this);
                imagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                Logger.e("LOG_TAG", "Error creating image file", ex);
            }
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this, "com.dranomex.cemat_russia.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                pendingMode = mode;
                imageCaptureLauncher.launch(takePictureIntent);
            }
        }
    }

    /**
     * Does nothing until the files fragment exists. Otherwise it stores the submitted profile
     * first and then sends the message through the fragment.
     */
    @Override
    public void onSubmit(Profile profile, String message) {
        if (detailFragment != null) {
            ProfileDao profileDao = new ProfileDao(dbHelper.getDatabase(),
                    AppPrefs.getInstance(this).getDesiredLanguage());
            profileDao.insertProfile(profile);
            detailFragment.sendMessage(message);
        }
    }

    @Override
    public void finish() {
        super.finish();
        applyFadeTransition(this);
    }

    /**
     * Result path for requests started with startActivityForResult. Request 2048 attaches
     * imagePath with mode 1, and request 2304 only clears the path and refreshes. The call always
     * reaches super so that other request codes are still delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 2048:{
                    MainActivity.scanImageFile(imagePath);
                    MainActivity.attachPhoto(dbHelper.getDatabase(), this, meet, imagePath, true, 1);
                    imagePath = null;
                    if (detailFragment != null) {
                        detailFragment.refreshList();
                        detailFragment.smoothScrollToLast();
                    }
                }
                break;
                case 2304:{
                    imagePath = null;
                    if (detailFragment != null) {
                        detailFragment.refreshList();
                        detailFragment.smoothScrollToLast();
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void dismissDialog(){
        if (dialogFragment != null) {
            try {
                dialogFragment.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs with onResume: the receiver registered there is removed here, and any open profile
     * dialog is dismissed. A failed dismiss is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
        unregisterReceiver(commandReceiver);
    }

    /**
     * Each resume either creates the files fragment or refreshes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshDetailFragment();
        // Привязка broadcast-приёмника
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, new IntentFilter("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"));
        }
    }

    /**
     * Keeps the camera target path and mode so that imageCaptureLauncher can still attach the
     * photo after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", imagePath);
        outState.putInt("pending_mode", pendingMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Завершение фонового потока
        executor.shutdownNow();
        // Удаление слушателя глобальных событий
        if(layoutListenerAdded){
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }

    }


}
