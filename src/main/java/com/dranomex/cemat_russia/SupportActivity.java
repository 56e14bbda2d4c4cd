/*
 * Contact-us screen that stores a feedback message locally and has it uploaded. onCreate chooses
 * the layout by feature flag, binds the views and loads the exposition named by the expositionId
 * extra, if any. It shows the contacts field only in restricted access and fills the phone button
 * and contact link grid from that exposition. The send button goes through sendFeedbackFromInput
 * to sendFeedback. sendFeedback appends user and device details, inserts a SupportRequest and then
 * uploads it on a background thread or asks ServiceDranomexApi to do so; both paths toast and
 * finish. A window-insets listener keeps the app bar below the status bar and the input area above
 * the keyboard.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.SupportRequest;
import app.db2.SupportRequestDao;
import app.db.PhoneInfo;
import sync.SyncDataProcessor;
import config.AppointmentType;
import app.util.AppInfo;

public class SupportActivity extends BaseActivity {

    /**
     * Stays null when no expositionId extra is given or the lookup finds nothing;
     * bindExpositionInfo and the restricted-access checks both read it.
     */
    private ExpoConfig exposition = null;
    private RecyclerView recyclerView;
    TextView messageInput;
    TextView contactsInput;
    private TextView listTitle;
    private TextView listSubtitle;
    private Button sendButton;
    private TextView phoneLabel;
    private Button phoneButton;
    private TextView versionText;

    /**
     * Callers pass a non-empty message; sendFeedbackFromInput checks the length before calling.
     */
    private void sendFeedback(String message) {
        DatabaseManager service = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        final SupportRequestDao dao = new SupportRequestDao(service.getDatabase(), language);
        SupportRequest request = new SupportRequest();

        String deviceName = Build.MODEL;
        int androidVersion = Build.VERSION.SDK_INT;
        String androidVersionString = Build.VERSION.RELEASE;
        String applicationPackage = getPackageName();
        String email = apiClient.getEmail();
        String name = apiClient.getFullName();

        // Produces the user's text followed by one "Key: value" line each for name, email, model,
        // platform, SDK, package and version. A null name or email is written as "null" by string
        // concatenation.
        String fullMessage = message + "\n" +
                "Name: " + name + "\n" +
                "Email: " + email + "\n" +
                "Model: " + deviceName + "\n" +
                "Platform: Android" + "\n" +
                "SDK: " + androidVersion + ", " + androidVersionString + "\n" +
                "Package name: " + applicationPackage + "\n" +
                "Version: " + AppInfo.getVersionName(this);

        String contacts = contactsInput.getText().toString();
        // A non-empty contacts field is appended as a last line. When it is empty and the user is
        // restricted for this exposition, a limited-access toast is shown and nothing is saved or
        // sent.
        if (!TextUtils.isEmpty(contacts)) {
            fullMessage += "\n" +
                    "Contacts: " + contacts;
        } else if (apiClient.isRestricted(exposition)) {
            Toast.makeText(this, getResources().getString(R.string.limited_access_message), Toast.LENGTH_LONG).show();
            return;
        }
        request.setMessage(fullMessage);
        // The request is stored before either upload path runs, so both find it in the database.
        dao.insert(request);

        // This check passes null rather than the screen's exposition. The direct path runs
        // uploadMessages on a single background thread, then posts the toast and finish back to
        // the main looper because UI calls must run there.
        if(apiClient.isRestricted(null) && FeatureFlags.isDirectUploadEnabled()) {
            final SupportActivity mActivity = this;
            ExecutorService service1 = Executors.newSingleThreadExecutor();
            service1.submit(()->{
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(mActivity);
                SyncDataProcessor.uploadMessages(service.getDatabase(), mActivity, backendCommunicator);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.contact_us_message_sent), Toast.LENGTH_LONG).show();
                    // finish activity
                    mActivity.finish();
                });
            });
        } else {
            // Otherwise the upload is handed to the service with the UPLOAD_DATA command, and the
            // screen confirms and closes without waiting for the result.
            startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
            // Show successful sending message
            Toast.makeText(this, getResources().getString(R.string.contact_us_message_sent), Toast.LENGTH_LONG).show();
            // finish activity
            finish();
        }
    }

    private void sendFeedbackFromInput() {
        // Empty input is ignored silently: nothing is stored, sent or shown.
        if (messageInput.getText().length() > 0) {
            sendFeedback(messageInput.getText().toString());
        }
    }

    private void bindExpositionInfo() {
        // With no exposition, the contact list, its titles and the phone row are all hidden and
        // nothing else is bound.
        if (exposition == null) {
            recyclerView.setVisibility(View.GONE);
            listTitle.setVisibility(View.GONE);
            listSubtitle.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            phoneLabel.setVisibility(View.GONE);
            return;
        }
        int screenWidth =  getResources().getDisplayMetrics().widthPixels;

        recyclerView.setVisibility(View.VISIBLE);
        ArrayList contacts = exposition.getSupportContacts(this);
        // fullSessionId holds the desired-language value from AppPrefs and is the key passed to
        // getLabel and getNumber.
        String fullSessionId = AppPrefs.getInstance(this).getDesiredLanguage();
        PhoneInfo supportPhone = exposition.getSupportPhone(this);
        if (supportPhone == null || supportPhone.isEmpty()) {
            phoneLabel.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
        } else {
            phoneLabel.setText(supportPhone.getLabel(fullSessionId));
            phoneButton.setText(supportPhone.getNumber(fullSessionId));
            // ACTION_DIAL opens the dialer with the number filled in from a tel: URI; it does not
            // place the call.
            phoneButton.setOnClickListener((v) ->{
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + supportPhone.getNumber(fullSessionId)));
                startActivity(callIntent);
            });
        }

        if (contacts != null && contacts.size() > 0) {
            final SupportActivity mActivity = this;
            // The span count equals the number of contacts, so all of them sit in one row; for
            // example, three contacts give three equal columns.
            GridLayoutManager layoutManager = new GridLayoutManager(this, contacts.size());
            recyclerView.setLayoutManager(layoutManager);
            // Clicking an item opens its url with ACTION_VIEW. Any exception, such as having no
            // app to handle the url, is printed and ignored so the screen stays open.
            ImageListAdapter adapter = new ImageListAdapter(this, contacts, (url)-> {
                try {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(url));
                    mActivity.startActivity(browseIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            });
            recyclerView.setAdapter(adapter);

        } else {
            // An exposition without contacts hides the grid and its titles but keeps the phone row
            // if a phone was bound above.
            recyclerView.setVisibility(View.GONE);
            listTitle.setVisibility(View.GONE);
            listSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.applyFadeTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.ContactUsTheme);
        super.onCreate(savedInstanceState);
        if(FeatureFlags.isNewDesign()) {
            setContentView(R.layout.activity_support_v2);
        } else {
            setContentView(R.layout.activity_support);
        }

        messageInput = (TextView) findViewById(R.id.messageInput);
        contactsInput = (TextView) findViewById(R.id.contactsInput);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        listTitle = (TextView) findViewById(R.id.listTitle);
        listSubtitle = (TextView) findViewById(R.id.listSubtitle);
        sendButton = (Button) findViewById(R.id.send_button);
        phoneLabel = (TextView) findViewById(R.id.phoneLabel);
        phoneButton = (Button) findViewById(R.id.phoneButton);
        versionText = (TextView) findViewById(R.id.versionText);

        // Locale.US is used so the version hint is formatted the same way in every device locale.
        versionText.setText(String.format(Locale.US, getResources().getString(R.string.app_version_hint), AppInfo.getVersionName(this)));

        // Get expositionId from extras
        Intent data = getIntent();
        if (data.hasExtra("expositionId")) {
            long expositionId = data.getLongExtra("expositionId", -1);
            DatabaseManager serviceManager = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
            ExpositionDao expositionDao = new ExpositionDao(serviceManager.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
            exposition = expositionDao.getById(expositionId);
        }

        // Show contacts input if in limited access mode
        if (apiClient.isRestricted(exposition)) {
            contactsInput.setVisibility(View.VISIBLE);
        } else {
            contactsInput.setVisibility(View.GONE);
        }

        bindExpositionInfo();

        final SupportActivity mActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar acts as Back.
        toolbar.setOnClickListener(v -> onBackPressed());

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Assumes the theme provides an action bar; otherwise getSupportActionBar() is used here without a null
        // check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_contact_us));

        sendButton.setOnClickListener((v)->mActivity.sendFeedbackFromInput());

        screenName = AppointmentType.SUPPORT.name();
        // The tracking id is null when the screen has no exposition.
        trackingId = exposition == null ? null : exposition.getId();

        // The app bar's top margin is reset and its top padding set to the status-bar inset. The
        // keyboard view's bottom margin follows the IME when it is open and the system-bar inset
        // otherwise. For example, an 800 px keyboard gives 800, and with the keyboard closed a 48
        // px navigation bar gives 48.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.keyboard), (view, insets) -> {
            androidx.core.graphics.Insets insetTypeMask = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

            AppBarLayout content = findViewById(R.id.appbar);
            ViewGroup.MarginLayoutParams lpContent = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            lpContent.topMargin = 0;
            content.setPadding(0, insetTypeMask.top, 0, 0);
            content.setLayoutParams(lpContent);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (ime > 0) {
                lp.bottomMargin = ime;
            } else {
                lp.bottomMargin = insetTypeMask.bottom;
            }
            view.setLayoutParams(lp);

            // Returns CONSUMED so the insets are treated as handled here.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
