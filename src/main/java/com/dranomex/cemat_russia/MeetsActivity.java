/*
 * Lists meeting records for an exposition and adds new ones in three ways: from a scanned QR code,
 * from a contact form, or from a photo of a card. onConfirm, onCancel and onNeutral start these
 * paths. The QR and photo paths come back through onActivityResult under request codes 2049 and
 * 2048, while the form path finishes inside its own submit callback. Each path calls
 * findOrCreateMeet to get or insert the record, reloads the list fragment captured by
 * onFragmentResult, and opens MeetExtActivity for that record. meetId and pendingFilePath carry
 * state between the start of a path and its result.
 */
package com.dranomex.cemat_russia;

import static app.form.SelfRegistrationFragment.jsonText;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.db2.CodeUserProfileStore;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ItemRecord;
import app.db2.LocalMeet;
import app.db2.MeetDao;
import app.db2.MeetExt;
import app.db2.MeetExtDao;
import app.db2.Profile;
import app.db2.ProfileDao;
import app.db2.RecordItem;
import app.expo.screens.AddExpoMeetDialog;
import app.expo.screens.ContactFormDialog;
import app.form.FragmentResultListener;
import app.form.ItemSelectListener;
import app.form.MeetCardsListFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import logging.Logger;

public class MeetsActivity extends BaseActivity implements ItemSelectListener,
        FragmentResultListener, AddExpoMeetDialog.PromocodeListener {

    /**
     * Absolute path of the photo file created in onNeutral. The camera writes to this file, and
     * the 2048 branch of onActivityResult reads the path and then sets it back to null.
     */
    private String pendingFilePath;
    /**
     * Written to the saved state under "archive_mode" and checked at the end of onResume.
     */
    private boolean archiveMode;

    /**
     * Dismissed in onPause when set.
     */
    private AlertDialog progressDialog;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Last submitted search text. It is put back into the search view when the menu is rebuilt and
     * is saved under "search_text".
     */
    private String searchQuery;
    /**
     * Created in onCreate and closed in onDestroy. Each result path gets a database from it and
     * closes that database when it is done.
     */
    private DatabaseManager dbHelper;

    /**
     * Dialog that onPause dismisses through dismissFragment.
     */
    private AddExpoMeetDialog currentFragment;
    /**
     * List fragment handed over by onFragmentResult. The form and result paths call loadData on
     * it, so they expect it to be set before they run.
     */
    private MeetCardsListFragment participantsFragment;
    /**
     * Passed as the exposition id to ExpositionDao.getById and appended to generated codes. It is
     * reset to 0 after a QR or photo result has been handled.
     */
    private long meetId;
    private static final String TAG = "MeetsActivity";

    /**
     * Registered in onResume and unregistered in onPause when it is not null.
     */
    private BroadcastReceiver backBroadcastReceiver;

    /**
     * Inserts a MeetExt row that attaches a file to the record, and can then start
     * ServiceDranomexApi with command UPLOAD_DATA. The photo path passes type 9 and false, so no
     * upload starts from there.
     */
    public static void saveFileRecord(
            final SQLiteDatabase db, final Activity activity, final ItemRecord meet, final String filePath,
            final boolean loadImmediately, final int type
    ) {
        MeetExtDao meetMessageDao = new MeetExtDao(db, AppPrefs.getInstance(activity).getDesiredLanguage());

        MeetExt meetMessage = new MeetExt();
        try {
            // The message is the file name in upper case: "/files/card_1.jpg" becomes
            // "CARD_1.JPG". A null path makes the File constructor throw, and the catch then
            // stores an empty message.
            String name = new File(filePath).getName().toUpperCase();
            meetMessage.setMsg(name);
        } catch (Exception e) {
            e.printStackTrace();
            meetMessage.setMsg("");
        }
        // dateCheck gets the current epoch milliseconds, while dateCreated stays 0.
        meetMessage.setDateCheck(new Date().getTime());
        meetMessage.setDateCreated(0);
        meetMessage.setInternalMeetId(meet.getId());
        meetMessage.setType(type);

        // An exception from setFilePath or insert is caught here, so the upload step below still
        // runs.
        try {
            meetMessage.setFilePath(filePath);
            meetMessageDao.insert(meetMessage);
        } catch (Exception e) {
        }

        // Запускаем выгрузку данных на сервер
        if (loadImmediately) {
            Intent serviceIntent = new Intent(activity, ServiceDranomexApi.class)
                    .putExtra("COMMAND_NAME", "UPLOAD_DATA");
            activity.startService(serviceIntent);
        }
    }

    /**
     * Returns true only when camera permission is already granted. Otherwise it asks for the
     * permission with request code 0 and returns false, so the caller does nothing now and the
     * user must trigger the action again after granting.
     */
    public static boolean checkCameraPermission(
            Activity activity
    ) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA
            )) {
                // Both branches send the same request, so the rationale check does not change the
                // outcome.
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 0);
            } else {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 0);
            }
            return false;
        } else {

            return true;
        }
    }

    /**
     * Does nothing when no dialog has been stored.
     */
    private void dismissFragment(
    ) {
        if (this.currentFragment != null) {
            this.currentFragment.dismiss();
        }
    }

    /**
     * Creates an empty, uniquely named JPEG file for the camera to fill, and throws IOException if
     * the file cannot be created.
     */
    public static File createImageFile(
            Context context
    ) throws IOException {
        // Create an image file name
        String s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The timestamp uses Locale.US so its digits stay ASCII. createTempFile appends a random
        // number and ".jpg" to the prefix, so two photos taken in the same second still get
        // distinct files.
        String imageFileName = "JPEG_" + s + "_";

        File storageDir = context.getExternalFilesDir(null);
        // Falls back to the external cache directory when the app's external files directory is
        // null, missing or not writable.
        if (storageDir == null || !storageDir.exists() || !storageDir.canWrite())
            // if fail try default
            storageDir = context.getExternalCacheDir();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /*
        Поиск встречи по коду: найденная встреча поднимается в начало списка,
        иначе создается новая. Код также сохраняется в профиле пользователя.
     */
    public static ItemRecord findOrCreateMeet(
            SQLiteDatabase db, Activity activity, long expoId, long userId, String code, String textJson
    ) {
        // The code is looked up with findByCartGuid. A null code passes straight into that lookup.
        ItemRecord meet;
        MeetDao meetDao = new MeetDao(db);
        meet = meetDao.findByCartGuid(code);
        // A new record is marked with setTrash(true). It gets the current epoch time through
        // setExpoId and the expoId argument through setDateCreated, and it stores the code through
        // setImage. The value returned by insert becomes its id.
        if (meet == null) {
            meet = new ItemRecord();
            meet.setTrash(true);
            meet.setExpoId(new Date().getTime());
            meet.setDateCreated(expoId);
            meet.setCompanyId(userId);
            meet.setTitle(activity.getResources().getString(R.string.NEW_ACTION_MSG));
            if (code != null) {
                meet.setImage(code);
            }
            meet.setId(meetDao.insert(meet));
        } else {
            // Перемещение вверх
            meet.setSortOrder(0);
            meetDao.replace(meet);
        }

        // Сохраняем данные в профиле пользователя
        if (code != null) {
            // With a null code, no profile record is written.
            CodeUserProfileStore profileDao = new CodeUserProfileStore(db, AppPrefs.getInstance(activity).getDesiredLanguage());
            RecordItem record = new RecordItem();
            record.setCode(code);
            // The exposition id is cut to int: the -1L passed from the form path stays -1.
            record.setExpoId(Long.valueOf(expoId).intValue());
            record.setMessage(textJson);
            // parseJson runs before replace, so fields read from textJson are stored together with
            // the raw message. The QR path passes null here.
            record.parseJson();
            profileDao.replace(record);
        }
        return meet;
    }

    /**
     * Создаем окно для редактирования анкеты пользователя
     */
    private void openMeetActivity(
            ItemRecord meet, boolean newItem, boolean anketaEnabled
    ) {
        // Открываем действие
        Bundle itemIds = new Bundle();
        // MeetExtActivity reads the record through "INTERNAL_MEET_ID". newItem becomes "load_cart"
        // and anketaEnabled becomes "skip_show_cart".
        itemIds.putLong("INTERNAL_MEET_ID", meet.getId());
        itemIds.putBoolean("load_cart", newItem);
        itemIds.putBoolean("skip_show_cart", anketaEnabled);
        Intent intentItemEdit = new Intent(this, MeetExtActivity.class);
        intentItemEdit.putExtras(itemIds);

        this.startActivity(intentItemEdit);
    }

    /**
     * Opens the QR reader under request 2049 only when camera permission is already granted. The
     * barcode comes back to onActivityResult.
     */
    @Override
    public void onConfirm(
    ) {
        if (MeetsActivity.checkCameraPermission(this)) {
            this.startActivityForResult(new Intent(this, ReadQRActivity.class), 2049);
        }
    }

    /**
     * Opens ContactFormDialog for the current exposition, with meetId cut to int. The submit
     * callback then does the whole add step itself, with no activity result involved.
     */
    @Override
    public void onCancel() {

        // Создаем окно для редактирования анкеты пользователя
        ContactFormDialog.newInstance(new ContactFormDialog.OnSubmitListener() {
            @Override
            public void onSubmit(
                    final Profile profile, final String expoName
            ) {
                // This database is closed below, after the profile insert and before the list is
                // reloaded.
                SQLiteDatabase db = MeetsActivity.this.dbHelper.getDatabase();

                ExpositionDao expoDao = new ExpositionDao(db, MeetsActivity.this.language);
                ExpoConfig expo = expoDao.getById(MeetsActivity.this.meetId);
                // Passes -1L as the exposition id and the exposition's manager company id as the
                // user, or 0 when the exposition is not found. The card key from the form becomes
                // the code.
                ItemRecord item = MeetsActivity.findOrCreateMeet(
                        db, MeetsActivity.this, -1L,
                        expo != null ? expo.getManagerCompId() : 0L, profile.getCardKey(),
                        String.format(
                                "{\"RECORDITEMS\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"},\"FIELDNAMES\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"}}",
                                jsonText(profile.getLastName()), jsonText(profile.getFirstName()), jsonText(profile.getSecondName()),
                                jsonText(profile.getEmail()), jsonText(profile.getEmailBiz()), jsonText(profile.getCity()),
                                jsonText(profile.getMobilePhone()), jsonText(profile.getPhone()), jsonText(profile.getWebsite()),
                                jsonText(profile.getCompany()),
                                MeetsActivity.this.getResources().getString(R.string.ID_LAST_NAME),
                                MeetsActivity.this.getResources().getString(R.string.ID_FIRST_NAME),
                                MeetsActivity.this.getResources().getString(R.string.ID_SECOND_NAME),
                                MeetsActivity.this.getResources().getString(R.string.ID_EMAIL),
                                MeetsActivity.this.getResources().getString(R.string.ID_EMAIL_BIZ),
                                MeetsActivity.this.getResources().getString(R.string.ID_CITY),
                                MeetsActivity.this.getResources().getString(R.string.ID_MOBILE_PHONE),
                                MeetsActivity.this.getResources().getString(R.string.ID_PHONE),
                                MeetsActivity.this.getResources().getString(R.string.ID_WEBSITE),
                                MeetsActivity.this.getResources().getString(R.string.ID_COMPANY)
                        )
                );
                // The profile is stored after the meeting record has been found or created.
                new ProfileDao(db, MeetsActivity.this.language).insertProfile(profile);
                db.close();
                MeetsActivity.this.participantsFragment.loadData(false);
                // The new record opens with both "load_cart" and "skip_show_cart" set to true.
                MeetsActivity.this.openMeetActivity(item, true, true);
            }
        }, Long.valueOf(MeetsActivity.this.meetId).intValue()
        ).show(this.getSupportFragmentManager(), "add_participant_dialog");
    }

    /**
     * The dialog's neutral button takes a photo into a new file, which the 2048 result attaches.
     */
    @Override
    public void onNeutral(
    ) {
        // When permission is missing, nothing starts and pendingFilePath keeps its old value.
        if (MeetsActivity.checkCameraPermission(this)) {
            try {
                File photo = MeetsActivity.createImageFile(this);
                // The path is saved before the camera starts, because the result intent for
                // request 2048 does not carry it.
                this.pendingFilePath = photo.getAbsolutePath();
                // FileProvider.getUriForFile needs a provider declared for this authority that
                // covers the storage directory chosen by createImageFile.
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.dranomex.cemat_russia.provider", photo));
                this.startActivityForResult(takePicture, 2048);
            } catch (IOException e) {
                // If the file cannot be created, the camera is not started.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(
            int position, final LocalMeet meet
    ) {
        // Casts the selected LocalMeet to ItemRecord and opens it as an existing record, with both
        // flags false.
        this.openMeetActivity((ItemRecord) meet, false, false);
    }

    @Override
    public void onFragmentResult(
            Fragment fragment, String requestKey
    ) {
        // Keeps the fragment so later code can reload and search it. requestKey is not used.
        this.participantsFragment = (MeetCardsListFragment) fragment;
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, final Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so a cancelled photo leaves pendingFilePath set.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2049 && data != null && data.hasExtra("barcode")) {
                SQLiteDatabase db = dbHelper.getDatabase();

                ExpositionDao expoDao = new ExpositionDao(db, this.language);
                ExpoConfig expo = expoDao.getById(this.meetId);
                long userId = expo != null ? expo.getManagerCompId() : 0;
                // The code is the barcode plus "-" plus the exposition id. For example, "ABC123"
                // with meetId 7 gives "ABC123-7", so the same badge scanned at different
                // expositions maps to different records.
                String code = data.getStringExtra("barcode").concat("-").concat(String.valueOf(this.meetId));
                ItemRecord item = MeetsActivity.findOrCreateMeet(db, this, this.meetId, userId, code, null);
                db.close();
                this.participantsFragment.loadData(false);
                this.openMeetActivity(item, true, false);
                // meetId is reset only after the record has been opened.
                meetId = 0;
            } else if (requestCode == 2048) {
                // The photo file is processed before its path is recorded against the record.
                MainActivity.processPhotoFile(this.pendingFilePath);
                SQLiteDatabase db = dbHelper.getDatabase();
                // The code is the device key, the yyMMddHHmmss time and meetId, joined by "-", as
                // in "D1-<12 digits>-7". Two photos taken in the same second on one device for one
                // exposition produce the same code and therefore reuse the same record.
                String code = AppPrefs.getInstance(this).getDeviceKey()
                        .concat("-")
                        .concat(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()).concat("-") + String.valueOf(this.meetId));
                ExpositionDao expoDao = new ExpositionDao(db, AppPrefs.getInstance(this).getDesiredLanguage());
                ExpoConfig expo = expoDao.getById(this.meetId);
                long userId = expo != null ? expo.getManagerCompId() : 0;
                // The placeholder JSON fills only lastname, using the "not known" text and its
                // localized label.
                ItemRecord item = MeetsActivity.findOrCreateMeet(
                        db, this, this.meetId, userId, code,
                        String.format(
                                "{\"RECORDITEMS\":{\"lastname\":\"%s\"},\"FIELDNAMES\":{\"lastname\":\"%s\"}}",
                                this.getResources().getString(R.string.NOT_KNOWN_MSG), this.getResources().getString(R.string.ID_LAST_NAME)
                        )
                );

                // Type 9 with loadImmediately false: the file is attached here but no upload is
                // started.
                MeetsActivity.saveFileRecord(db, this, item, this.pendingFilePath, false, 9);

                ProfileDao profileDao = new ProfileDao(db, this.language);
                Profile profile = new Profile();
                profile.setExpositionId(Long.valueOf(this.meetId).intValue());
                profile.setCardKey(code);
                // The profile stored for a photo card has email "-" and the "not known" last name.
                // Its datecheck is a yyyy-MM-dd HH:mm:ss string, not epoch time.
                profile.setEmail("-");
                profile.setLastName(this.getResources().getString(R.string.NOT_KNOWN_MSG));
                profile.setDatecheck(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                profile.setLanguage(this.language);
                profileDao.insertProfile(profile);
                // Cleared only after the path has been saved into the MeetExt row.
                this.pendingFilePath = null;

                db.close();

                this.participantsFragment.loadData(false);
                // The new photo record opens with "skip_show_cart" set to true, the same as the
                // form path.
                this.openMeetActivity(item, true, true);
                meetId = 0;
            }
        }
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {
        Logger.log(TAG, "onCreate()");
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // apiClient comes from BaseActivity and supplies the database name. It is used only after
        // super.onCreate has run.
        this.dbHelper = DatabaseManager.getInstance(this, apiClient.getDatabaseName());

        // Стиль элемента заголовка
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        toolbar.inflateMenu(R.menu.menu_main);
        DrawerLayout drawer = null;

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );

        drawer.addDrawerListener(toggle);
    }

    @Override
    protected void onDestroy(
    ) {
        super.onDestroy();

        Logger.log(TAG, "Called onDestroy()");

        // Closes the helper shared by all paths of this activity.
        this.dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu
    ) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        Logger.log("SEARCH", "onCreateOptionsMenu");
        // The search view takes its searchable configuration from this activity's own component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(true);

        // A query kept from before the menu was rebuilt is restored: the view is expanded, the
        // text is set and submitted, and focus is cleared. The listener below is attached only
        // after this, so this submit is not handled by it.
        if (searchQuery != null) {
            searchView.setIconified(false);
            searchMenuItem.expandActionView();
            searchView.setQuery(searchQuery, true);
            searchView.clearFocus();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(
                    String query
            ) {
                // Only submits reach the fragment. The query is stored first so it survives a menu
                // rebuild and is saved with the state.
                searchQuery = query;
                if (participantsFragment != null) {
                    participantsFragment.search(searchQuery);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(
                    String newText
            ) {
                // Typing alone does not filter the list.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button finishes the activity, and the item is still passed on to super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(
    ) {
        Logger.log(TAG, "Called onPause()");
        // Leaving the screen dismisses any open dialog before the search view is reset.
        this.dismissFragment();

        try {
            // The search field is collapsed and emptied, but searchQuery keeps the last submitted
            // text. Any exception from the views is caught and printed.
            if (this.searchView != null && this.searchView.isShown()) {
                this.searchMenuItem.collapseActionView();
                this.searchView.setQuery("", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.backBroadcastReceiver != null) {
            // This unregisters the receiver that onResume registered.
            this.unregisterReceiver(this.backBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume(
    ) {
        super.onResume();

        Logger.log(TAG, "Called onResume()");
        // для разных версий Android специфична обработка получателей широковещательных сообщений
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // api 33 + SDK >= 33 (T)
            this.registerReceiver(
                    this.backBroadcastReceiver, new IntentFilter(
                            "com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"
                    ), Context.RECEIVER_NOT_EXPORTED
            );
        } else { // android < 33
            this.registerReceiver(
                    this.backBroadcastReceiver, new IntentFilter(
                            "com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast"
                    )
            );
        }

        if (this.participantsFragment != null) {
            // Reloads the list each time the screen returns, so records added in MeetExtActivity
            // show up.
            this.participantsFragment.loadData(false);
        }

        if (!this.archiveMode) {
            throw new NullPointerException();
        }
    }

    @Override
    protected void onSaveInstanceState(
            Bundle outState
    ) {
        // The search text is saved only when a query has been submitted. The archive flag is
        // always saved.
        if (this.searchQuery != null) {
            outState.putString("search_text", this.searchQuery);
        }

        outState.putBoolean("archive_mode", this.archiveMode);

        super.onSaveInstanceState(outState);
    }

}
