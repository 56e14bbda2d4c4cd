/*
 * Shows the detail screen for one company within one exposition, using records read from the local
 * database in the language chosen in AppPrefs. onCreate resolves the company, exposition and
 * exhibitor from intent extras and closes at once if the company or exposition is missing.
 * bindCompanyData then fills the logo, texts, link rows, profile, staff list, photo grid, rubric
 * chips and vacancy list, in that order. Favourite changes for the company and for vacancies are
 * written to the database, then ServiceDranomexApi is started with UPLOAD_DATA; while apiClient
 * reports the exposition as restricted, a sign-in dialog blocks them (for the company, only
 * turning the favourite on). Results go back through setResult: code 901 after a company favourite
 * change, or RESULT_OK with a map exhibitor id or a create-meeting flag.
 */
package com.dranomex.cemat_russia;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.ui.GradientImageButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import config.AppointmentType;
import app.expo.screens.ExpoGalleryFragment;
import app.form.ContactAdapter;
import app.form.ItemViewHolder;
import app.form.ProgramItemAdapter;
import app.form.SpeakerDetailsFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.CompGalleryStore;
import app.db2.CompanyDao;
import app.db2.Directory;
import app.db2.DirectoryDao;
import app.db2.EventCard;
import app.db2.ContactPerson;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.RubricatorDao;
import app.db2.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Uses meeting, apiClient, prefs and dialog without declaring them, so they are inherited through
 * BottomNavActivity; meeting is assigned in onCreate and read by nearly every binder below.
 */
public class CompanyDetailsActivity extends BottomNavActivity {

    TextView aboutText;
    Button expandButton;
    RecyclerView vacancyList;
    private TextView nameText;
    private TextView emailText;
    private TextView vacanciesLabel;
    private CheckBox favoriteCheck;
    private TextView addressText;
    private TextView spaceText;
    private TextView descriptionText;
    private Button secondaryButton;
    private LinearLayout tagContainer;
    /**
     * Contact whose card waits for the WRITE_CONTACTS grant. Only the staff menu click sets it and
     * nothing clears it, so a later grant shares the most recently chosen contact.
     */
    private ContactPerson pendingStaff;
    private EventCard company;
    /**
     * Stand number from the intent. When it is null or empty, the space text is hidden and the
     * contacts label gets no number suffix.
     */
    private String spaceNumber;
    private Button contactButton;
    private RecyclerView photoGrid;
    private ProgressBar progressBar;
    private RecyclerView staffList;
    private TextView addContactsLabel;
    private ImageView logoImage;
    private TextView websiteLabel;
    private TextView ftpLabel;
    private View infoSection;
    private View websiteRow;
    private View ftpRow;
    private View emailRow;
    private View contactsRow;
    /**
     * Caller's position for this company, only echoed back in the 901 favourite result.
     */
    private int companyPosition;
    /**
     * -1 when the extra is absent; onCreate overwrites it from the intent.
     */
    private long expositionId = -1;
    private long companyId = -1;
    DatabaseManager databaseHelper;
    ProgramItemAdapter vacancyAdapter;
    private CompanyDao companyRepository;
    private Exhibitor exhibitor;

    /**
     * Launches VacancyDetailsActivity. A RESULT_OK return rebuilds the vacancy list from the
     * database, replacing the adapter; other result codes change nothing.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), res -> { if (res.getResultCode() == Activity.RESULT_OK) { loadVacancies(); }});

    /**
     * Every exit goes through here, including the result-returning ones, so each gets the fade
     * transition, applied after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.applyFadeTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_expo_company);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A click on the toolbar body acts as back, while the navigation icon and the home menu
        // item call finish directly.
        toolbar.setOnClickListener((v) -> onBackPressed());
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v)->finish());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Reset to 0 before the extras are read; it stays 0 only when there is no intent at all.
        companyId = 0;

        if (getIntent() != null) {
            companyId = getIntent().getLongExtra("company_id", -1);
            companyPosition = getIntent().getIntExtra("company_position",-1);
            expositionId = getIntent().getLongExtra("exposition_id",-1);
            spaceNumber = getIntent().getStringExtra("space_number");
        }

        // Opens the database under the name apiClient supplies; the same name is passed to
        // ImageUrlActivity as userGuid.
        this.databaseHelper = DatabaseManager.getInstance(this, apiClient.getDatabaseName());

        contactButton = (Button) findViewById(R.id.contact_btn);
        contactButton.setVisibility(View.GONE);

        String lang = AppPrefs.getInstance(this).getDesiredLanguage();
        companyRepository = new CompanyDao(this.databaseHelper.getDatabase(), lang);

        // Both lookups use the chosen language. If either record is missing, the screen closes
        // before any view is bound, so the rest of onCreate can treat company and meeting as
        // non-null.
        company = companyRepository.findById(companyId);
        meeting = new ExpositionDao(this.databaseHelper.getDatabase(), lang).getById(this.expositionId);

        if (company == null || meeting == null) {
            finish();

            return;
        }

        ExhibitorDao exhibitorRepository = new ExhibitorDao(this.databaseHelper.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        // Can be null. bindCompanyData reads it without a check, so a null here ends binding at
        // the contacts row through that method's catch.
        exhibitor = exhibitorRepository.findByExpositionAndCompany(expositionId, companyId);

        //profile data
        infoSection = findViewById(R.id.info_section);
        emailRow = findViewById(R.id.email_row);
        contactsRow = findViewById(R.id.contacts_row);
        websiteRow = findViewById(R.id.website_row);
        ftpRow = findViewById(R.id.ftp_row);
        websiteLabel = findViewById(R.id.link_website);
        ftpLabel = findViewById(R.id.link_ftp);
        spaceText = findViewById(R.id.space_text);
        descriptionText = findViewById(R.id.desc_text);
        aboutText = findViewById(R.id.about_text);
        logoImage = findViewById(R.id.logo_img);
        expandButton = findViewById(R.id.expand_btn);
        addContactsLabel = findViewById(R.id.contacts_lbl);
        nameText = findViewById(R.id.name_text);
        emailText = findViewById(R.id.email_text);
        addressText = findViewById(R.id.address_text);
        progressBar = findViewById(R.id.progress_bar);
        staffList = findViewById(R.id.staff_list);
        secondaryButton = findViewById(R.id.btn_secondary);
        tagContainer = findViewById(R.id.tag_section);
        photoGrid = findViewById(R.id.photo_grid);
        vacanciesLabel = findViewById(R.id.vacancies_lbl);
        vacancyList = findViewById(R.id.vacancy_list);


        // The toolbar gets the HTML-parsed name last, so markup in the name is rendered rather
        // than shown as raw tags.
        getSupportActionBar().setTitle(company.getDisplaySpeaker(this.prefs));
        toolbar.setTitle(Html.fromHtml(company.getDisplaySpeaker(this.prefs)));

        // Must follow all the findViewById calls above, because every binder writes to those
        // fields.
        bindCompanyData();




        favoriteCheck = (CheckBox) findViewById(R.id.btn_like);
        // The initial state is set before the listener is attached, so setting it does not run the
        // favourite logic.
        favoriteCheck.setChecked(company.isFavorite(this.expositionId));

        favoriteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Guards against re-entry: the programmatic setChecked below fires this listener again
            // with a value that already matches the stored state. Example: a restricted user taps
            // on; the dialog opens, setChecked(false) re-enters with false, that equals
            // isFavorite, and the call returns here.
            if (isChecked == company.isFavorite(this.expositionId)) return;
            if (isChecked && this.apiClient.isRestricted(meeting)) {
                showRestrictionDialog();
                favoriteCheck.setChecked(false);
                return;
            }

            // Flips the in-memory flag first, so isFavorite reports the new state when the result
            // is built below.
            company.toggleFavorite(expositionId);

            FavCompanyDao favCompanyRepository = new FavCompanyDao(this.databaseHelper.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
            if (isChecked) {
                FavCompany favCompany = new FavCompany(expositionId, company.getEventId());

                favCompanyRepository.upsert(favCompany);
            }
            else {
                // Unchecking removes the row for this exposition and company; checking writes it
                // with upsert, so a repeated check does not add a second row.
                favCompanyRepository.deleteByExpoAndCompany(expositionId, company.getEventId());
            }

            try {
                // Asks the service to push local changes. If it cannot be started, the error is
                // only printed and the database change stays.
                startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent data = new Intent();
            data.putExtra("company_id", company.getEventId());
            data.putExtra("is_favorite", company.isFavorite(this.expositionId));
            data.putExtra("company_position", companyPosition);
            // Custom code 901 carries the company id, the new favourite state and the caller's
            // position. Any later setResult before finishing, such as the menu or map exits,
            // replaces it.
            setResult(901, data);
        });


        // Bottom nav
        setupNavigation(meeting, databaseHelper, findViewById(R.id.bottombar_expo), null, meeting.getConfig(this).getBottomItemIndex(AppointmentType.EXHIBITORS), AppointmentType.EXHIBITORS);

        //Menu button
        GradientImageButton menuButton = (GradientImageButton) findViewById(R.id.menu_btn);
        // Visibility follows isButtonEnabled() after setDisabled(meeting): INVISIBLE, which keeps
        // the layout space, when it returns true; VISIBLE otherwise.
        menuButton.setDisabled(meeting);
        menuButton.setVisibility(menuButton.isButtonEnabled() ? View.INVISIBLE : View.VISIBLE);
        menuButton.setOnClickListener((v) -> {
            if (this.apiClient.isRestricted(meeting)) {
                showRestrictionDialog();
                return;
            }

            Intent data = new Intent();
            data.putExtra("create_new_meet", true);
            // The caller gets RESULT_OK with create_new_meet set and no company id.
            setResult(Activity.RESULT_OK, data);
            finish();
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expo_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //respond to menu item selected
        switch(item.getItemId()){
            // Every item returns true, including unhandled ones, so none reaches the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Binds every section in a fixed order inside one try block. Any exception is printed, and the
     * steps after the failing one are skipped. Example: a null exhibitor fails at the contacts
     * row, so profile, staff, photos, tags and vacancies are never set up.
     */
    private void bindCompanyData() {
        try {
            // Prefix for stored paths that are not absolute http or https URLs.
            String baseUrl = AppPrefs.getInstance(this).getBaseUrl();

            //logo
            bindLogo(baseUrl);

            //about text
            if (!TextUtils.isEmpty(company.getDisplayContact(this.prefs))) {
                // Html.fromHtml collapses plain newlines, so they become <br/> to keep the
                // paragraph breaks.
                String html = company.getDisplayContact(this.prefs).replace("\n", "<br/>");
                aboutText.setText(Html.fromHtml(html));
                aboutText.setVisibility(View.VISIBLE);
            }
            else {
                aboutText.setVisibility(View.GONE);
            }

            //description text
            if (!TextUtils.isEmpty(company.getDisplaySpeaker(this.prefs))) {
                descriptionText.setText(Html.fromHtml(company.getDisplaySpeaker(this.prefs)));
                descriptionText.setVisibility(View.VISIBLE);
            }
            else {
                descriptionText.setVisibility(View.GONE);
            }

            //space number
            if (!TextUtils.isEmpty(spaceNumber)) {
                spaceText.setText(spaceNumber);
                spaceText.setVisibility(View.VISIBLE);
            }
            else {
                spaceText.setVisibility(View.GONE);
            }

            //secondary button
            secondaryButton.setVisibility(View.GONE);

            // Link rows
            bindFields(baseUrl);

            //contacts/space row
            if (TextUtils.isEmpty(exhibitor.getSchemePos())) {
                contactsRow.setVisibility(View.GONE);
            }
            else {
                spaceText.setOnClickListener((v)->finishWithExhibitor());

                String text = getResources().getString(R.string.btn_contacts);
                // Example: btn_contacts text followed by ", A12" when spaceNumber is A12; the
                // whole string is then underlined.
                if (!TextUtils.isEmpty(spaceNumber)) text +=  ", " + spaceNumber;

                SpannableString s = new SpannableString(text);
                s.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                addContactsLabel.setText(s);

                contactsRow.setVisibility(View.VISIBLE);

                contactsRow.setOnClickListener((v) -> finishWithExhibitor());
            }




            //More less button
            // Check visibile line count;
            if (aboutText.getLineCount() > 5) aboutText.setMaxLines(3);
            else expandButton.setVisibility(View.GONE);

            // Re-checks after the pending layout: the button shows only while the text has more
            // lines than maxLines allows.
            aboutText.post(() -> {
                if (aboutText.getLineCount() > aboutText.getMaxLines()) expandButton.setVisibility(View.VISIBLE);
                else expandButton.setVisibility(View.GONE);
            });

            // One-shot listener that runs the same check after the first full layout; it removes
            // itself so later layouts, such as the expand animation, do not trigger it again.
            aboutText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Удаляем слушатель после первого вызова
                    aboutText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Выполнение кода после полной прорисовки TextView
                    aboutText.post(() -> {
                        if (aboutText.getLineCount() > aboutText.getMaxLines()) expandButton.setVisibility(View.VISIBLE);
                        else expandButton.setVisibility(View.GONE);
                    });
                }
            });

            expandButton.setOnClickListener((v) -> {
                // Animates maxLines from its current value up to the full line count over 300 ms;
                // the button is hidden for good afterwards.
                ObjectAnimator.ofInt(aboutText, "maxLines", aboutText.getLineCount()).setDuration(300).start();
                v.setVisibility(View.GONE);
            });

            // Profile data
            bindProfileData();

            // Staff list
            setupStaffList();

            // Photo grid
            setupPhotoGrid();

            // Tag section
            populateTagGroups();

            // Vacancies data
            loadVacancies();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the website row from getLinkPres() and the FTP row from getLinkVideo(). Each row
     * shows an underlined label and opens its URL with ACTION_VIEW, or is hidden when its value is
     * empty.
     */
    private void bindFields(String baseUrl) {
        String address = company.getImage();
        String requisites = company.getLogo();
        String ftp = company.getLinkVideo();
        String website = company.getLinkPres();
        if (!TextUtils.isEmpty(website) && !website.toLowerCase().startsWith("http://") && !website.toLowerCase().startsWith("https://")) website = baseUrl + website;
        if (!TextUtils.isEmpty(ftp) && !ftp.toLowerCase().startsWith("http://") && !ftp.toLowerCase().startsWith("https://")) ftp = baseUrl + ftp;

        if (address != null && !address.toLowerCase().startsWith("http://") && !address.toLowerCase().startsWith("https://")) address = baseUrl + address;
        if (requisites != null && !requisites.toLowerCase().startsWith("http://") && !requisites.toLowerCase().startsWith("https://")) requisites = baseUrl + requisites;

        //www row
        if (TextUtils.isEmpty(website)) {
            websiteRow.setVisibility(View.GONE);
        }
        else {
            SpannableString s = new SpannableString(getResources().getString(R.string.link_website));
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            websiteLabel.setText(s);

            // The copy is needed because the lambda needs an effectively final variable, and
            // website is reassigned above.
            String url = website;
            websiteRow.setOnClickListener((v) -> {
                try {
                    Uri webpage = Uri.parse(url);
                    // If no app handles the URL, the exception is printed and the click does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, webpage));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            websiteRow.setVisibility(View.VISIBLE);
        }

        //ftp row
        if (TextUtils.isEmpty(ftp)) {
            ftpRow.setVisibility(View.GONE);
        }
        else {
            SpannableString s = new SpannableString(getResources().getString(R.string.link_ftp));
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            ftpLabel.setText(s);

            String url = ftp;
            ftpRow.setOnClickListener((v) -> {
                try {
                    Uri webpage = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, webpage));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            ftpRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads getLogo() with Glide: an absolute http or https URL (case-insensitive) is loaded as
     * given, any other value is appended to baseUrl, and an empty value shows the no_image
     * drawable. The view is visible in every case.
     */
    private void bindLogo(String baseUrl) {
        String logo = company.getLogo();

        if (!TextUtils.isEmpty(logo)) {
            if (logo.toLowerCase().startsWith("http://") || logo.toLowerCase().startsWith("https://"))
                Glide.with(this).load(logo).fitCenter().into(logoImage);
            else
                Glide.with(this).load(baseUrl + logo).fitCenter().into(logoImage);

            logoImage.setVisibility(View.VISIBLE);
        }
        else {
            Glide.with(this).load(R.drawable.no_image).fitCenter().into(logoImage);
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The info section follows getWebsite(); the email row opens the email value; the address
     * shows the display description as plain text.
     */
    private void bindProfileData() {
        //category
        if (!TextUtils.isEmpty(company.getWebsite())) {
            nameText.setText(company.getWebsite());
            infoSection.setVisibility(View.VISIBLE);
        }
        else {
            infoSection.setVisibility(View.GONE);
        }

        //mail url
        if (!TextUtils.isEmpty(company.getEmail())) {
            emailText.setText(company.getEmail());
            emailRow.setOnClickListener((v) -> {
                try {
                    // Parses the stored value as it is, with no scheme added, and hands it to
                    // whatever activity handles ACTION_VIEW for it.
                    Uri webpage = Uri.parse(company.getEmail());
                    startActivity(new Intent(Intent.ACTION_VIEW, webpage));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            emailRow.setVisibility(View.VISIBLE);
        }
        else {
            emailRow.setVisibility(View.GONE);
        }

        //address text
        if (!TextUtils.isEmpty(company.getDisplayDescription(this.prefs))) {
            // fromHtml turns the added <br/> back into line breaks, then toString() drops the
            // styling and trim() removes edge whitespace.
            addressText.setText(Html.fromHtml(company.getDisplayDescription(this.prefs).replace("\n", "<br/>")).toString().trim());
        }
        else addressText.setVisibility(View.GONE);
    }

    /**
     * Vertical list of the company's contacts; the adapter's detail button leads to matchmaking
     * and its menu adds the contact to the address book.
     */
    private void setupStaffList() {
        staffList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        ArrayList<ContactPerson> contacts = company.getContacts();
        ContactAdapter adapter = new ContactAdapter(this, contacts, new ContactAdapter.ContactActionListener() {
            @Override public void onDetailsClick(ContactPerson contact) {
                // In restricted mode the dialog opens and the favourite checkbox is set back to
                // its stored state.
                if (apiClient.isRestricted(meeting)) {
                    showRestrictionDialog();
                    favoriteCheck.setChecked(company.isFavorite(expositionId));
                    return;
                }

                // Opens matchmaking between the current visitor (apiClient id) and this staff
                // member within the exposition.
                Intent mmIntent = new Intent(CompanyDetailsActivity.this, MatchMakingActivity.class);
                mmIntent.putExtra("expositionId", meeting.getId());
                mmIntent.putExtra("visitorId", apiClient.getId());
                mmIntent.putExtra("staffId", contact.getUserId());
                mmIntent.putExtra("staffName", contact.getFullName());

                startActivity(mmIntent);
            }

            @Override public void onMenuClick(ContactPerson contact) {
                // Stored before the permission check, so that if a permission request is started,
                // onRequestPermissionsResult can finish the share.
                pendingStaff = contact;

                if (requestContactsPermission(CompanyDetailsActivity.this)) {
                    shareStaffCard(contact);
                }
            }

        }, meeting.isMatchmakingEnabled(this));

        staffList.setAdapter(adapter);
    }

    /**
     * Adds a staff member to the device address book. The company's display name goes in the
     * organisation slot, and the three trailing flags are all true.
     */
    private void shareStaffCard(ContactPerson contact) {

        String mail = contact.getEmail();
        String fullName = company.getDisplaySpeaker(this.prefs);
        String position = contact.getPost();
        String mobile = contact.getMobilePhone();
        String phone = contact.getPhone();
        String avatar = contact.getAvatar();

        if (!TextUtils.isEmpty(avatar)) {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {

                @SuppressLint("CheckResult")
                @Override
                public void onResourceReady(@NonNull Bitmap myImage, @Nullable Transition<? super Bitmap> simpleTarget) {
                    // Runs only once Glide has delivered the bitmap, so if the avatar fails to
                    // load, no contact is added.
                    SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this, contact.getFullName(), mobile, mail, fullName, position, phone, myImage, true, true, true);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // Clear resources (optional)
                }
            };

            // Unlike the logo, the avatar is always prefixed with the base URL, with no check for
            // an absolute URL.
            String url = AppPrefs.getInstance(this).getBaseUrl() + avatar;

            Glide.with(this).asBitmap().load(url).into(target);
        }
        else {
            // Without an avatar the contact is added at once, with a null image.
            SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this, contact.getFullName(), mobile, mail, fullName, position, phone, null, true, true, true);

        }
    }


    /**
     * Returns true when WRITE_CONTACTS is already granted, or on API levels below M, where no
     * runtime request is made. Otherwise it requests the permission with code 0 and returns false,
     * and the answer arrives in onRequestPermissionsResult.
     */
    public boolean requestContactsPermission(Activity activity) {
        boolean permitted = true;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            // Contacts permission is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches do the same thing: no rationale is shown, and the permission is
                // requested either way.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    permitted = false;
                    int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 0;
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);

                } else {
                    // No explanation needed; request the permission
                    permitted = false;
                    int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 0;
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);

                }
            }
        }

        return permitted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingStaff != null) {
                // Rechecks the permission, which is now granted, so the share runs for the contact
                // stored earlier.
                if (requestContactsPermission(this)) {
                    shareStaffCard(pendingStaff);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three-column grid of the company's gallery records from CompGalleryStore; a tap opens
     * ImageUrlActivity at the tapped index.
     */
    private void setupPhotoGrid() {
        CompGalleryStore galleryStore = new CompGalleryStore(databaseHelper.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage());
        ArrayList<EventCard> images = galleryStore.findByCompId(companyId);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoGrid.setLayoutManager(layoutManager);

        photoGrid.setHasFixedSize(true);

        // 10 dp in pixels. Example: at density 2.0 this is 20 px on every side, so neighbouring
        // photos sit 40 px apart.
        int space = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();

        // Adds the spacing only once, so repeated calls do not stack offsets.
        if (photoGrid.getItemDecorationCount() == 0) {
            photoGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    parent.getChildAdapterPosition(view);

                    if (parent.getAdapter() == null) return;

                    parent.getAdapter().getItemCount();

                    outRect.left = space;
                    outRect.right = space;
                    outRect.top = space;
                    outRect.bottom = space;
                }
            });
        }

        PhotoAdapter adapter = new PhotoAdapter(this, images, (position) -> {
            Intent intent = new Intent(CompanyDetailsActivity.this, ImageUrlActivity.class);
            intent.putExtra("title", company.getDisplaySpeaker(this.prefs));
            intent.putExtra("index", position);
            intent.putExtra("compId", companyId);
            // ImageUrlActivity gets the company id, the tapped position and the database name,
            // from which it opens the gallery.
            intent.putExtra("userGuid", apiClient.getDatabaseName());
            startActivity(intent);
        });
        photoGrid.setAdapter(adapter);
    }

    /**
     * Builds one titled ChipGroup per parent rubric that has matching children for this exhibitor.
     * The exposition's comma-separated rubricator ids limit which rubrics are looked up.
     */
    private void populateTagGroups() {
        // Clears the groups from any earlier call before rebuilding.
        tagContainer.removeAllViews();

        String lang = AppPrefs.getInstance(this).getDesiredLanguage();
        RubricatorDao rubricRepo = new RubricatorDao(databaseHelper.getDatabase(), lang);

        String rubricIds = meeting.getRubricatorsText();
        // Example: "12,,40" gives {12, 40}; empty parts are skipped and order is kept. A part that
        // Long.valueOf cannot parse throws, and bindCompanyData's catch then skips the vacancy
        // list.
        String[] rubricSplit = rubricIds.split(",");
        LinkedHashSet<Long> rubricValues = new LinkedHashSet<>();
        for (String idStr : rubricSplit) {
            if (!TextUtils.isEmpty(idStr)) rubricValues.add(Long.valueOf(idStr));
        }

        // Maps each parent rubric id to the child ids this exhibitor has. An empty map hides the
        // section.
        HashMap<Long, HashSet<Long>> rubrics = rubricRepo.findByExpoAndCompany(exhibitor.getExpositionId(), exhibitor.getCompanyId(), rubricValues);
        if (rubrics.size() == 0) {
            tagContainer.setVisibility(View.GONE);
            return;
        }
        else tagContainer.setVisibility(View.VISIBLE);

        DirectoryDao directoryRepo = new DirectoryDao(databaseHelper.getDatabase(), lang);

        int gid = 13211;

        for (Map.Entry<Long, HashSet<Long>> entry : rubrics.entrySet()) {
            // Key 0 is skipped, so entries under id 0 never get a group.
            if (entry.getKey() == 0) continue;

            Directory parent = directoryRepo.findById(entry.getKey());

            // Only the children whose _id is in this entry's set become chips; a parent with none
            // gets no label either.
            ArrayList<Directory> rubricItems = directoryRepo.getChildrenInSet(entry.getKey(), "_id", entry.getValue());
            if (rubricItems.size() == 0) continue;


            TextView label = new TextView(this);
            label.setText(parent.getFullLocalizedTitle(this.prefs));


            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // 8 dp below each chip group separates it from the next label.
            tagParams.bottomMargin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

            label.setLayoutParams(labelParams);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setTextColor(Color.parseColor("#000000"));
            label.setTypeface(ResourcesCompat.getFont(this, R.font.font_semibold));
            tagContainer.addView(label);


            ChipGroup chipGroup = new ChipGroup(this);
            // Group ids start at 13211 and rise by one per group.
            chipGroup.setId(gid);
            chipGroup.setLayoutParams(tagParams);

            // Chip ids restart at 129830 in each group, so they are unique only within one group.
            int id = 129830;

            for (Directory item : rubricItems) {
                Chip chip = new Chip(this);
                chip.setId(id);
                chip.setText(item.getLastLocalizedPart(this.prefs));
                chip.setChipBackgroundColorResource(R.color.colorSeparator);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                chip.setChipCornerRadius(getResources().getDimension(R.dimen.dim_16));

                chipGroup.addView(chip);

                id++;
            }

            tagContainer.addView(chipGroup);

            gid++;
        }
    }

    private void loadVacancies() {
        vacanciesLabel.setText(getResources().getString(R.string.vacancies));

        AppPrefs prefs = AppPrefs.getInstance(this);
        // 3 — VACANCY
        ExpoProgramDao programRepo = new ExpoProgramDao(this.databaseHelper.getDatabase(), prefs.getDesiredLanguage());
        // Only program items of that type for this exposition and company.
        ArrayList<Session> items = programRepo.getByCompany(prefs, meeting.getId(), companyId, 3);

        DirectoryDao directoryRepo = new DirectoryDao(this.databaseHelper.getDatabase(), prefs.getDesiredLanguage());
        // Child directories of meeting.getRubrProgram(), grouped by parent id, are handed to the
        // adapter.
        LinkedHashMap<Long, LinkedHashSet<Directory>> footers = directoryRepo.getChildrenMap(meeting.getRubrProgram(), "_id");

        // Label and list are shown or hidden together, by whether any item exists.
        if (items.size() > 0) {
            vacancyList.setVisibility(View.VISIBLE);
            vacanciesLabel.setVisibility(View.VISIBLE);
        }
        else {
            vacancyList.setVisibility(View.GONE);
            vacanciesLabel.setVisibility(View.GONE);
        }

        // A new adapter is built on every call, including after VacancyDetailsActivity returns, so
        // rows reflect the current database state.
        vacancyAdapter = new ProgramItemAdapter(this, items, null, new ItemViewHolder.ItemListener() {

            @Override
            public void onItemClick(int position) {
                List<?> items = vacancyAdapter.getVisibleItems();
                // The visible list can hold entries that are not sessions; taps on those are
                // ignored.
                if (!(items.get(position) instanceof Session)) return;
                Session item = (Session) items.get(position);

                if (apiClient.isRestricted(CompanyDetailsActivity.this.meeting)) {
                    showRestrictionDialog();
                    return;
                }

                Intent intent = new Intent(CompanyDetailsActivity.this, VacancyDetailsActivity.class);
                intent.putExtra("expo_program_item_id", item.getItemId());
                intent.putExtra("exposition_id", meeting.getId());
                // Launched through activityLauncher, so a RESULT_OK return reloads this list.
                activityLauncher.launch(intent);
            }

            @Override
            public void onItemToggle(int position, boolean isChecked) {
                if (apiClient.isRestricted(CompanyDetailsActivity.this.meeting)) {
                    showRestrictionDialog();
                    // Rebinding the row restores its stored favourite state, undoing the toggle on
                    // screen. post defers the notification so it does not happen while the list is
                    // in layout or binding.
                    vacancyList.post(()->vacancyAdapter.notifyItemChanged(position));
                    return;
                }

                List<?> items = vacancyAdapter.getVisibleItems();
                if (!(items.get(position) instanceof Session)) return;
                Session item = (Session) items.get(position);

                // Updates the session's in-memory flag before the database, so the notified row
                // redraws with the new state.
                item.setFavorite(meeting.getId(), isChecked);

                FavProgramDao favProgramDao = new FavProgramDao(databaseHelper.getDatabase(), AppPrefs.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());

                // The favourite row is keyed by exposition id and item id.
                if (isChecked) favProgramDao.save(new FavProgram(meeting.getId(), item.getItemId()));
                else favProgramDao.remove(meeting.getId(), item.getItemId());


                vacancyList.post(()-> {
                    if (vacancyAdapter!=null) vacancyAdapter.notifyItemChanged(position);
                });

                // Upload favorite items to server
                try {
                    startService(new Intent(CompanyDetailsActivity.this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The rest of this listener is unused here: these methods return null or do nothing.
            @Override
            public RecyclerView getRecyclerView() {
                return null;
            }

            @Override
            public void onSecondaryClick(int position) {

            }

            @Override
            public ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList fileArray) {
                return null;
            }

            @Override
            public void onCheckedChange(boolean isChecked) {
            }
        }, true, false, footers);

        vacancyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        vacancyList.setAdapter(vacancyAdapter);
    }



    /** The demo (restricted) session may not keep favourites or meet people: offers to sign in. */
    private void showRestrictionDialog() {
        // Kept in the dialog field. The sign-in button calls logout(this), and cancel just closes
        // it.
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.restricted_message)
                .setPositiveButton(R.string.action_sign_in, (d, w) -> logout(this))
                .setNegativeButton(R.string.cancel_action, null)
                .show();
    }

    /**
     * Returns RESULT_OK with the exhibitor's company id under map_exhibitor_id and closes. It
     * replaces any 901 result set earlier by a favourite change.
     */
    private void finishWithExhibitor() {
        Intent data = new Intent();
        data.putExtra("map_exhibitor_id", exhibitor.getCompanyId());
        setResult(RESULT_OK, data);
        finish();
    }

}
