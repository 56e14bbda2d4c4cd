/*
 * Shows one exhibiting company as a full-height bottom sheet built from the local database, or one
 * of its novelties when a positive novelty id is given. newInstance packs the ids into arguments
 * and onAttach takes the host, database and session. onViewCreated then reads the arguments, loads
 * the company, exposition and stand, finds the views and calls bindViews, which fills the rows and
 * then the photo, staff, tag, program and linked-company sections. The favorite checkbox and
 * program toggles store favorites and start the upload service. Staff cards go to device contacts
 * behind the contacts permission, and linked companies open nested sheets of this same class.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.CompGalleryStore;
import app.db2.CompanyDao;
import app.db2.ContactPerson;
import app.db2.DirectoryDao;
import app.db2.Directory;
import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.ExpositionItem;
import app.db2.FavCompany;
import app.db2.FavCompanyDao;
import app.db2.NoveltyDao;
import app.db2.RubricatorDao;
import app.db2.Session;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.list.CompanyAdapter;
import app.session.AppSession;
import config.AppointmentType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.cemat_russia.ImageUrlActivity;
import com.dranomex.cemat_russia.MatchMakingActivity;
import com.dranomex.cemat_russia.PhotoAdapter;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Views and loaded records live in fields so that bindViews, the setup methods and the helper
 * listener classes in this package share them; the fields without private are read by those
 * helpers.
 */
public class CompanyDetailFragment extends app.expo.screens.TrackedBottomSheetFragment {
    private TextView countryName;

    /**
     * Callbacks to whoever opened the sheet; onFavoriteChanged receives the new checkbox state
     * only after the change has been stored.
     */
    public interface CompanyDetailListener {
        void onFavoriteChanged(boolean isFavorite);

        void onDetailsClosed();
    }

    private NestedScrollView scrollView;

    private ImageView countryFlag;
    private ImageView logoImage;
    private TextView addressText;
    private TextView titleText;
    private TextView phoneText;
    private TextView emailText;
    private TextView profileText;
    private TextView contactLabel;

    private CheckBox favoriteCheckBox;
    Button expandButton;

    private Button requestButton;
    private Button extraButton;


    private View rootView;

    private ProgressBar progressBar;
    private View phoneRow;
    private View websiteRow;
    private View emailRow;
    private View spaceRow;
    private View websiteLinkRow;
    private View facebookRow;


    private TextView websiteLabel;
    private TextView facebookLabel;


    /**
     * Loaded only when noveltyId is positive; otherwise it stays null and bindViews takes the
     * logo, description and title from the company instead.
     */
    private ExpositionItem novelty;
    /**
     * Stand of the company at this exposition from ExhibitorDao.findDetailed; bindViews checks it
     * for null before building the stand row.
     */
    private Exhibitor space;
    private RecyclerView staffList;
    private LinearLayout tagContainer;
    private RecyclerView photoList;
    private TextView programsHeader;

    RecyclerView programList;

    private RecyclerView companyList;

    private TextView companyListHeader;


    private Button boothButton;
    private Button sampleButton;

    private ConstraintLayout spaceContainer;

    /**
     * Set from the host in onAttach, then replaced by AppSession.getInstance() in onViewCreated.
     */
    AppSession visitor;

    /**
     * Stays -1 when the arguments have no exposition_id, which newInstance omits for ids of 0 or
     * less.
     */
    private long expositionId = -1;

    /**
     * onViewCreated sets this to 0 when there are no arguments, and to -1 when the arguments lack
     * the key.
     */
    private long companyId = -1;
    private long noveltyId = -1;

    private CompanyDao companyRepository;
    private EventCard company;

    private int companyPosition;

    /**
     * Appended to the stand label when it is not empty.
     */
    private String spaceNumber;

    /**
     * Person whose card was last requested, kept so onRequestPermissionsResult can finish the
     * export after the user grants access.
     */
    private ContactPerson selectedStaff;

    ExpoConfig exposition;

    private CompanyAdapter companyAdapter;
    /**
     * Read by ProgramItemClickListener to map row positions to items; each run of setupProgramList
     * replaces it.
     */
    ProgramItemAdapter programAdapter;


    DatabaseManager dbHelper;

    TextView descriptionText;
    Context context;
    MainFragmentInterface mainHost;

    /**
     * Set only by newInstance; CompanyDetailCallbackAdapter calls onDetailsClosed on it when a
     * nested sheet changes a favorite.
     */
    CompanyDetailListener detailListener;

    /**
     * Covers both the -1 default and an explicit 0 or negative id passed to newInstance.
     */
    private boolean isNoveltyAbsent() {
        return noveltyId <= 0;
    }

    /**
     * Registered during field initialization because AndroidX only allows
     * registerForActivityResult before the fragment is created. ProgramItemClickListener launches
     * the vacancy screen through it; a RESULT_OK return rebuilds the program list from the
     * database, and any other result leaves it as is.
     */
    ActivityResultLauncher<Intent> vacancyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            setupProgramList();
        }
    });

    /**
     * Writes the person to the device contacts. With a photo path, insertion waits until the image
     * loads (a relative path from server URL + path); without one it inserts at once with a null
     * bitmap.
     */
    private void sendStaffCard(ContactPerson person) {
        String phone = person.getEmail();
        String companyName = this.company.getDisplaySpeaker(AppPrefs.getInstance(this.context));
        String role = person.getPost();
        String phoneNumber = person.getPhone();
        String photoUrl = person.getAvatar();
        // A null or empty avatar takes the direct path at the end.
        if (!TextUtils.isEmpty(photoUrl)) {
            // If the image load fails, the contact is inserted without a photo.
            CustomTarget target = new CustomTarget() {
                // Shared by the ready and failed callbacks, so both insert the contact through one
                // call.
                public void l(Bitmap resource, Transition transition) {
                    SpeakerDetailsFragment.addToAddressBook(context, person.getFullName(), person.getMobilePhone(), phone, companyName, role, phoneNumber, resource, true, true, true);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    // The request was built with asBitmap, so the resource arrives as a Bitmap.
                    l((Bitmap) resource, transition);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    l(null, null);
                }
            };

            // Absolute http or https URLs, matched case-insensitively, load as given; anything
            // else is treated as a path on the API host, so "/photos/7.jpg" becomes getApiHost()
            // followed by "/photos/7.jpg".
            Glide.with(this).asBitmap().load(photoUrl.toLowerCase().startsWith("http://") || photoUrl.toLowerCase().startsWith("https://")
                    ? photoUrl : AppPrefs.getInstance(this.context).getApiHost() + photoUrl).into(target);
        } else {
            SpeakerDetailsFragment.addToAddressBook(this.context, person.getFullName(), person.getMobilePhone(), phone, companyName, role, phoneNumber, (Bitmap) null, true, true, true);
        }
    }

    /**
     * Returns the sheet height in pixels: the display height minus the gap above the content view.
     * The starting guess for the gap is 25 dp, 75 px at density 3, and it is replaced by the
     * measured distance from the visible frame top to the content view top when that measurement
     * succeeds; abs keeps a negative difference positive. With a 2400 px display and a 75 px gap
     * the result is 2325. Any failure in the outer block returns 100 px.
     */
    private int computeSheetHeight() {
        try {
            int statusBarHeight = Math.round(context.getResources().getDisplayMetrics().density * 25);

            try {
                Rect rect = new Rect();
                Activity activity = requireActivity();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int top = rect.top;
                statusBarHeight = window.findViewById(android.R.id.content).getTop() - top;
            } catch (Exception e) {
                e.printStackTrace();
            }
            int contentViewTop = Math.abs(statusBarHeight);
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            int screenHeight = localDisplayMetrics.heightPixels;
            return screenHeight - contentViewTop;

        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        }
    }

    /**
     * Fills every section from company, novelty, space and exposition, which onViewCreated must
     * already have loaded and checked, and from the view fields it found. The whole body runs in
     * one try, so an exception stops binding at that point and leaves the rest of the sections as
     * inflated. The list sections are set up last, after the text rows.
     */
    private void bindViews() {
        try {
            String serverUrl = AppPrefs.getInstance(this.context).getApiHost();
            String pdfUrl = this.company.getImage();
            String websiteUrl = this.company.getLogo();
            String locationUrl = this.company.getLinkVideo();
            String profileUrl = this.company.getLinkPres();


            // The getLinkPres value drives the website row and the getLinkVideo value drives the
            // location row; a relative value gets the API host prefixed, so the rows always open a
            // full URL.
            if (!TextUtils.isEmpty(profileUrl) && !profileUrl.toLowerCase().startsWith("http://") && !profileUrl.toLowerCase().startsWith("https://")) {
                profileUrl = serverUrl + profileUrl;
            }

            if (!TextUtils.isEmpty(locationUrl) && !locationUrl.toLowerCase().startsWith("http://") && !locationUrl.toLowerCase().startsWith("https://")) {
                locationUrl = serverUrl + locationUrl;
            }

            // These checks have no effect.
            if (pdfUrl != null && !pdfUrl.toLowerCase().startsWith("http://")) {
                pdfUrl.toLowerCase().startsWith("https://");
            }
            if (websiteUrl != null && !websiteUrl.toLowerCase().startsWith("http://")) {
                websiteUrl.toLowerCase().startsWith("https://");
            }

         // In novelty mode the logo view is made square with a 1:1 ratio and equal width and
         // height.
         if (!isNoveltyAbsent()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.logoImage.getLayoutParams();
                params.dimensionRatio = "1:1";
                params.width = params.height;
                this.logoImage.setLayoutParams(params);
            }

            String finalLogoUrl = isNoveltyAbsent() ? this.company.getLogo() : this.novelty.getImage();
            // A 7 dp corner radius in pixels, truncated by intValue; at density 2.625 that is
            // 18.375, so 18.
            int outlineRadius = Float.valueOf(TypedValue.applyDimension(1, 7.0F, this.context.getResources().getDisplayMetrics())).intValue();
            if (!TextUtils.isEmpty(finalLogoUrl)) {
                // Relative paths load from the API host with center crop and rounded corners;
                // absolute URLs load fit-centered without rounding.
                if (!finalLogoUrl.toLowerCase().startsWith("http://") && !finalLogoUrl.toLowerCase().startsWith("https://")) {
                    Glide.with(this)
                            .load(serverUrl + finalLogoUrl)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(outlineRadius)))
                            .into(this.logoImage);
                } else {
                    Glide.with(this)
                            .load(finalLogoUrl)
                            .fitCenter()
                            .into(this.logoImage);
                }

                this.logoImage.setVisibility(View.VISIBLE);
            } else {
                // With no image at all the bundled no_logo drawable is shown, with the same crop
                // and corners.
                Glide.with(this)
                        .load(R.drawable.no_logo)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(outlineRadius)))
                        .into(this.logoImage);

                this.logoImage.setVisibility(View.VISIBLE);
            }

            AppPrefs prefs = AppPrefs.getInstance(this.context);
            // Novelty mode shows the novelty description, with prefs.localize choosing among its
            // three language variants; company mode shows the company's display contact text.
            String descriptionHtml = isNoveltyAbsent() ? this.company.getDisplayContact(prefs) : prefs.localize(this.novelty.getDescription(), this.novelty.getDescriptionEn(), this.novelty.getDescriptionLang3());

            if (!TextUtils.isEmpty(descriptionHtml)) {
                // Plain newlines would collapse to spaces in HTML, so they become <br/> before
                // Html.fromHtml.
                descriptionHtml = descriptionHtml.replace("\n", "<br/>");
                this.descriptionText.setText(Html.fromHtml(descriptionHtml));
                this.descriptionText.setVisibility(View.VISIBLE);
            } else {
                this.descriptionText.setVisibility(View.GONE);
            }

            // Same switch for the title line: the localized product name for a novelty, the
            // display speaker name for a company.
            String addressHtml = isNoveltyAbsent()  ? this.company.getDisplaySpeaker(prefs) : prefs.localize(this.novelty.getProductName(), this.novelty.getProductNameEn(), this.novelty.getProductNameLang3());
            if (!TextUtils.isEmpty(addressHtml)) {
                this.addressText.setText(Html.fromHtml(addressHtml));
                this.addressText.setVisibility(View.VISIBLE);
            } else {
                this.addressText.setVisibility(View.GONE);
            }

            Integer statusId = this.company.getCountryId();
            // A null, zero or negative country id hides both the flag and the country name.
            if (this.company != null && statusId != null && statusId > 0) {
                String appLang = AppPrefs.getInstance(this.context).getDesiredLanguage();
                SQLiteDatabase db = this.dbHelper.getDatabase();
                DirectoryDao dirDao = new DirectoryDao(db, appLang);
                Directory country = dirDao.findById(statusId.intValue());

                // The flag drawable is looked up by name "country_<id>". A missing drawable gives
                // resource id 0 and the flag is hidden.
                int flagResId = this.context.getResources().getIdentifier("country_" + this.company.getCountryId(), "drawable", this.context.getPackageName());

                if (flagResId != 0) {
                    this.countryFlag.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), flagResId, null));
                    this.countryFlag.setClipToOutline(true);
                } else {
                    this.countryFlag.setVisibility(View.GONE);
                }

                this.countryName.setText(country.getFullLocalizedTitle(prefs));
            } else {
                this.countryFlag.setVisibility(View.GONE);
                this.countryName.setVisibility(View.GONE);
            }

            // The request button is always hidden on this screen.
            this.requestButton.setVisibility(View.GONE);


            if (TextUtils.isEmpty(profileUrl)) {
                this.websiteLinkRow.setVisibility(View.GONE);
            } else {
                // The label is underlined over its full length; a tap opens the URL with
                // ACTION_VIEW, and a missing handler is caught and only logged.
                String websiteText = this.getResources().getString(R.string.website);
                SpannableString spannableText = new SpannableString(websiteText);
                spannableText.setSpan(new UnderlineSpan(), 0, spannableText.length(), 0);
                this.websiteLabel.setText(spannableText);
                final String websiteLink = profileUrl;
                this.websiteLinkRow.setOnClickListener(v -> {
                    try {
                        Uri uri = Uri.parse(websiteLink);
                        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                        CompanyDetailFragment.this.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                this.websiteLinkRow.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(locationUrl)) {
                this.facebookRow.setVisibility(View.GONE);
            } else {
                // The location row follows the same pattern with the getLinkVideo URL.
                String locationText = this.getResources().getString(R.string.location);
                SpannableString spannableLocation = new SpannableString(locationText);
                spannableLocation.setSpan(new UnderlineSpan(), 0, spannableLocation.length(), 0);
                this.facebookLabel.setText(spannableLocation);
                final String locationLink = locationUrl;
                this.facebookRow.setOnClickListener(v -> {
                    try {
                        Uri uri = Uri.parse(locationLink);
                        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                        CompanyDetailFragment.this.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                this.facebookRow.setVisibility(View.VISIBLE);
            }

            // The stand row appears only when the stand has a scheme position. The container with
            // the booth and sample buttons also needs a routes path from the exposition; when that
            // container is hidden, the scroll view loses its bottom padding.
            if (this.space != null && !TextUtils.isEmpty(this.space.getSchemePos())) {
                if (TextUtils.isEmpty(this.exposition.getRoutesPath(this.context))) {
                    this.spaceContainer.setVisibility(View.GONE);
                    this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(),
                            this.scrollView.getPaddingRight(), 0);
                } else {
                    this.spaceContainer.setVisibility(View.VISIBLE);
                }

                String spaceLabel = this.getResources().getString(R.string.stand);
                // For example, a stand string of "Stand" with number "B12" reads "Stand, B12";
                // without a number only the string is shown.
                if (!TextUtils.isEmpty(this.spaceNumber)) {
                    spaceLabel = spaceLabel + ", " + this.spaceNumber;
                }

                SpannableString spannableSpace = new SpannableString(spaceLabel);
                spannableSpace.setSpan(new UnderlineSpan(), 0, spaceLabel.length(), 0);
                this.contactLabel.setText(spannableSpace);
                this.spaceRow.setVisibility(View.VISIBLE);
                // The three actions pass the stand to setMenuItems in different argument slots:
                // first for the stand row, second for the booth button, third for the sample
                // button. Each then dismisses the sheet.
                this.spaceRow.setOnClickListener(v -> {
                    if (this.mainHost != null) {
                        this.mainHost.setMenuItems(true, this.space, null, null);
                    }
                    dismiss();
                });

                this.boothButton.setOnClickListener(v -> {
                    this.mainHost.setMenuItems(true, null, this.space, null);
                    dismiss();
                });

                this.sampleButton.setOnClickListener(v -> {
                    this.mainHost.setMenuItems(true, null, null, this.space);
                    dismiss();
                });
            } else {
                this.spaceRow.setVisibility(View.GONE);
                this.spaceContainer.setVisibility(View.GONE);

                this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(),
                        this.scrollView.getPaddingRight(), 0);
            }

            // Before the first layout pass getLineCount can return 0, so this branch may only hide
            // the button; the posted check and the layout listener decide again once real line
            // counts exist. When more than 5 lines are already known, the text collapses to 3.
            if (this.descriptionText.getLineCount() > 5) {
                this.descriptionText.setMaxLines(3);
            } else {
                this.expandButton.setVisibility(View.GONE);
            }

            // Runs after the queued layout; with 8 lines and maxLines 3 the button shows, and when
            // maxLines was never lowered it stays hidden.
            this.descriptionText.post(() -> {
                if (this.descriptionText.getLineCount() > this.descriptionText.getMaxLines()) {
                    this.expandButton.setVisibility(View.VISIBLE);
                } else {
                    this.expandButton.setVisibility(View.GONE);
                }
            });

            // A further re-check from ExpandableTextLayoutListener, which removes itself after the
            // first layout.
            this.descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandableTextLayoutListener(this));

            // Animates maxLines from its current value up to the full line count over 300 ms, then
            // hides the button, so the text cannot be collapsed again from this screen.
            this.expandButton.setOnClickListener(v -> {
                ObjectAnimator animation = ObjectAnimator.ofInt(this.descriptionText, "maxLines",
                        this.descriptionText.getLineCount());
                animation.setDuration(300L).start();
                v.setVisibility(View.GONE);
            });

            String categoryText = company.getWebsite();
            if (!TextUtils.isEmpty(categoryText)) {
                this.titleText.setText(company.getWebsite());
                this.websiteRow.setVisibility(View.VISIBLE);
            } else {
                this.websiteRow.setVisibility(View.GONE);
            }

            String phoneText = company.getPhone();
            if (!TextUtils.isEmpty(phoneText)) {
                SpannableString phoneSpannable = new SpannableString(phoneText);
                phoneSpannable.setSpan(new UnderlineSpan(), 0, phoneSpannable.length(), 0);
                this.phoneText.setText(phoneSpannable);
                this.phoneRow.setVisibility(View.VISIBLE);
                Pattern pattern = Pattern.compile(".*", 2);
                Linkify.addLinks(this.phoneText, pattern, "tel://");
                // A row tap uses ACTION_DIAL, which opens the dialer with the number filled in and
                // needs no call permission.
                this.phoneRow.setOnClickListener(v -> {
                    Intent dialIntent = new Intent("android.intent.action.DIAL");
                    dialIntent.setData(Uri.parse("tel:" + CompanyDetailFragment.this.company.getPhone()));
                    CompanyDetailFragment.this.context.startActivity(dialIntent);
                });
            } else {
                this.phoneRow.setVisibility(View.GONE);
            }

            String emailText = company.getEmail();
            if (!TextUtils.isEmpty(emailText)) {
                this.emailText.setText(company.getEmail());
                this.emailRow.setVisibility(View.VISIBLE);
                // Opens a mail app through a mailto: URI built from the current email; a missing
                // handler is only logged.
                this.emailRow.setOnClickListener(v -> {
                    try {
                        Uri emailUri = Uri.parse("mailto:" + CompanyDetailFragment.this.company.getEmail());
                        Intent emailIntent = new Intent("android.intent.action.VIEW", emailUri);
                        CompanyDetailFragment.this.startActivity(emailIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                this.emailRow.setVisibility(View.GONE);
            }

            String profileHtml = company.getDisplayDescription(prefs);
            if (!TextUtils.isEmpty(profileHtml)) {
                profileHtml = profileHtml.replace("\n", "<br/>");
                // toString drops all markup, so the profile shows as trimmed plain text with the
                // <br/> breaks kept as newlines.
                this.profileText.setText(Html.fromHtml(profileHtml).toString().trim());
            } else {
                this.profileText.setVisibility(View.GONE);
            }
            // The sections load their own data; setupTagChips and setupCompanyList read space, and
            // setupProgramList reads exposition.
            setupStaffList();

            setupPhotoGrid();
            setupTagChips();
            setupProgramList();
            setupCompanyList();

            // Posted so the reset to the top happens after the new content has been laid out.
            scrollView.post(() -> {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the ids, the stand number and the position go into the arguments bundle; the listener
     * is kept in a field. exposition_id is written only when positive, so onViewCreated otherwise
     * falls back to -1. noveltyId is always written, and a value of 0 or less selects company
     * mode.
     */
    public static CompanyDetailFragment newInstance(long companyId, String spaceNumber, int position, long expositionId, long noveltyId,
                                                    CompanyDetailListener listener) {

        Bundle args = new Bundle();
        args.putLong("company_id", companyId);
        args.putString("space_number", spaceNumber);
        args.putInt("company_position", position);
        if (expositionId > 0)
            args.putLong("exposition_id", expositionId);
        args.putLong("novelty_id", noveltyId);

        CompanyDetailFragment fragment = new CompanyDetailFragment();
        fragment.setArguments(args);
        fragment.detailListener = listener;
        return fragment;
    }

    /**
     * Loads the gallery URLs for companyId and shows them in a 3-column grid. The spacing
     * decoration is added only when none exists, so calling this again does not stack offsets;
     * each cell gets 10 dp on all four sides. Tapping photo n opens ImageUrlActivity at index n
     * with the company title, the company id and the visitor's user guid.
     */
    private void setupPhotoGrid() {
        CompGalleryStore photoRepo = new CompGalleryStore(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        ArrayList<String> urls = photoRepo.findByCompId(companyId);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        photoList.setLayoutManager(layoutManager);
        photoList.setHasFixedSize(true);
        if (photoList.getItemDecorationCount() == 0) {
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    parent.getChildAdapterPosition(view);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    parent.getAdapter().getItemCount();
                    int spacing = Float.valueOf(TypedValue.applyDimension(1, 10, getResources().getDisplayMetrics())).intValue();
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                }
            };
            photoList.addItemDecoration(itemDecoration);
        }

        PhotoAdapter adapter = new PhotoAdapter(context, urls, position -> {
            Intent intent = new Intent(context, ImageUrlActivity.class);
            AppPrefs prefs = AppPrefs.getInstance(context);
            String title = company.getDisplaySpeaker(prefs);
            intent.putExtra("title", title);
            intent.putExtra("index", position);
            intent.putExtra("compId", companyId);
            intent.putExtra("userGuid", visitor.getUserGuid());
            this.startActivity(intent);
        });
        photoList.setAdapter(adapter);
    }

    /**
     * Sizes the sheet's design_bottom_sheet container to computeSheetHeight and forces the
     * expanded state, so the sheet opens at full height instead of its collapsed peek. If the
     * container is missing or has no behavior, the exception is logged and the sheet keeps its
     * defaults.
     */
    private void expandBottomSheet(BottomSheetDialog sheetDialog) {
        try {
            View sheetView = sheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetView);

            ViewGroup.LayoutParams params = sheetView.getLayoutParams();
            int fittedHeight = computeSheetHeight();
            if (params != null) {
                params.height = fittedHeight;
            }
            sheetView.setLayoutParams(params);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the companies whose ids are in the stand's linked-company string as a 2-column grid;
     * the list and its header are hidden when the string is empty or the lookup finds nothing.
     */
    private void setupCompanyList() {
        String linkCompanyIds = space.getLinkCompanyIds();

        if (!TextUtils.isEmpty(linkCompanyIds)) {
            CompanyDao companyRepo = new CompanyDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            ArrayList<EventCard> companies = companyRepo.findByIds(linkCompanyIds);
            if (companies.size() > 0) {
                companyList.setVisibility(View.VISIBLE);
                companyListHeader.setVisibility(View.VISIBLE);
            } else {
                companyList.setVisibility(View.GONE);
                companyListHeader.setVisibility(View.GONE);

            }
            // Tapping a linked company opens a nested sheet for it, with no position and no
            // novelty. A company with no stand at this exposition opens with no space number.
            companyAdapter = new CompanyAdapter(context, companies, position -> {
                EventCard company = companies.get(position);
                long mCompanyId = company.getEventId();
                ExhibitorDao exhibitorDao = new ExhibitorDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
                Exhibitor space = exhibitorDao.findByExpositionAndCompany(expositionId, mCompanyId);
                CompanyDetailFragment dialog = CompanyDetailFragment.newInstance(mCompanyId, space != null ? space.getSpaceNumber() : null,
                        -1, expositionId, -1, new CompanyDetailCallbackAdapter(this));
                // Shown through the child fragment manager, so the nested sheet belongs to this
                // one; CompanyDetailCallbackAdapter turns its favorite changes into
                // onDetailsClosed on this sheet's listener.
                dialog.show(getChildFragmentManager(), "companyInfoDialogFragment");
            });

            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            companyList.setLayoutManager(layoutManager);
            companyList.setHasFixedSize(true);
            // Added once, as in the photo grid. Positions 0 and 1, the first row, get no top or
            // bottom spacing; later items get 10 dp above and below.
            if (companyList.getItemDecorationCount() == 0) {
                RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        if (parent.getAdapter() == null) {
                            return;
                        }
                        parent.getAdapter().getItemCount();
                        int spacing = Float.valueOf(TypedValue.applyDimension(1, 10, getResources().getDisplayMetrics())).intValue();
                        if ((position + 1) % 2 == 2) {
                            outRect.right = 0;
                            outRect.left = spacing;
                        } else {
                            outRect.left = 0;
                            outRect.right = spacing;
                        }
                        if (position <= 1) {
                            outRect.top = 0;
                            outRect.bottom = 0;
                        } else {
                            outRect.top = spacing;
                            outRect.bottom = spacing;

                        }
                    }
                };

                companyList.addItemDecoration(itemDecoration);
            }

            companyList.setAdapter(companyAdapter);
        } else {
            companyList.setVisibility(View.GONE);
            companyListHeader.setVisibility(View.GONE);
        }


    }


    /**
     * Lists the company's contacts vertically. The adapter gets the exposition's matchmaking flag,
     * and its two callbacks either export a contact card or open matchmaking with that person.
     */
    private void setupStaffList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        staffList.setLayoutManager(layoutManager);

        ArrayList<ContactPerson> persons = this.company.getContacts();

        ContactAdapter adapter = new ContactAdapter(context, persons, new ContactAdapter.ContactActionListener() {
            @Override
            public void onMenuClick(ContactPerson person) {
                // Stored before the permission check so that, when a request is triggered,
                // onRequestPermissionsResult can export the same person.
                CompanyDetailFragment.this.selectedStaff = person;
                if (CompanyDetailFragment.this.checkContactsPermission(context)) {
                    CompanyDetailFragment.this.sendStaffCard(person);
                }
            }

            @Override
            public void onDetailsClick(ContactPerson person) {
                // The favorite box keeps its stored state.
                if (CompanyDetailFragment.this.visitor.isRestricted(exposition)) {
                    CompanyDetailFragment.this.mainHost.showRestrictedMessage();
                    CompanyDetailFragment.this.favoriteCheckBox.setChecked(CompanyDetailFragment.this.company.isFavorite(expositionId));
                } else {
                    Intent intent = new Intent(CompanyDetailFragment.this.context, MatchMakingActivity.class);
                    intent.putExtra("expositionId", CompanyDetailFragment.this.exposition.getId());
                    intent.putExtra("visitorId", CompanyDetailFragment.this.visitor.getId());
                    intent.putExtra("staffId", person.getUserId());
                    intent.putExtra("staffName", person.getFullName());
                    CompanyDetailFragment.this.startActivity(intent);
                }

            }
        }, exposition.isMatchmakingEnabled(context));

        staffList.setAdapter(adapter);
    }

    /**
     * Builds one bold header and one ChipGroup of white text chips for each parent category the
     * company has at this exposition, limited to the rubricator ids configured on the exposition.
     * Old views are removed first so a rebuild does not duplicate them. Any parse or lookup error
     * is logged and leaves whatever was built so far.
     */
    private void setupTagChips() {
        try {
            this.tagContainer.removeAllViews();

            String appLang = AppPrefs.getInstance(this.context).getDesiredLanguage();
            RubricatorDao rubricRepo = new RubricatorDao(this.dbHelper.getDatabase(), appLang);

            // The ids are comma-separated; empty pieces are skipped, and the set keeps order
            // without duplicates, so "5,,7,5" gives {5, 7}. A non-numeric piece throws and ends
            // chip building.
            String[] idStrings = this.exposition.getRubricatorsText().split(",");

            LinkedHashSet<Long> visibleCategories = new LinkedHashSet<Long>();
            for (String rawId : idStrings) {
                if (!TextUtils.isEmpty(rawId))
                    visibleCategories.add(Long.valueOf(rawId));
            }

            // Maps each parent category id to the set of child ids the company has among the
            // visible categories.
            HashMap<Long, HashSet<Long>> categoryMap = rubricRepo.findByExpoAndCompany(space.getExpositionId(), space.getCompanyId(),
                    visibleCategories);

            // This test runs before keys 3 and 0 are dropped, so the container can stay visible
            // with no groups in it.
            if (categoryMap.size() == 0) {
                this.tagContainer.setVisibility(View.GONE);
                return;
            }

            this.tagContainer.setVisibility(View.VISIBLE);

            categoryMap.remove(3L);

            AppPrefs prefs = AppPrefs.getInstance(this.context);
            DirectoryDao directoryDao = new DirectoryDao(this.dbHelper.getDatabase(), appLang);
            // View ids for the generated chip groups.
            int viewId = 13211;
            int chipPadding = Float.valueOf(TypedValue.applyDimension(1, 4.0F, this.getResources().getDisplayMetrics())).intValue();

            for (Map.Entry<Long, HashSet<Long>> entry : categoryMap.entrySet()) {

                if (entry.getKey() == 0L) {
                    continue;
                }

                Directory parentCategory = directoryDao.findById(entry.getKey());
                ArrayList<Directory> childTags = directoryDao.getChildrenInSet(entry.getKey(), "_id", entry.getValue());

                // Parents with no matching children are skipped, so a header never appears without
                // chips.
                if (childTags.size() == 0) {
                    continue;
                }

                TextView headerView = new TextView(this.context);
                headerView.setText(parentCategory.getFullLocalizedTitle(prefs));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Leaves 8 dp under each chip group; tvParams gives the header the same gap.
                layoutParams.bottomMargin = Float.valueOf(TypedValue.applyDimension(1, 8.0F, this.getResources().getDisplayMetrics())).intValue();
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.bottomMargin = Float.valueOf(TypedValue.applyDimension(1, 8.0F, this.getResources().getDisplayMetrics())).intValue();
                headerView.setLayoutParams(tvParams);

                headerView.setTextSize(2, 14.0F);
                headerView.setTextColor(Color.parseColor("#000000"));
                headerView.setTypeface(ResourcesCompat.getFont(this.context, R.font.bold_font));

                this.tagContainer.addView(headerView);

                ChipGroup chipGroup = new ChipGroup(this.context);
                chipGroup.setId(viewId);
                chipGroup.setLayoutParams(layoutParams);

                for (Directory childCategory : childTags) {

                    LinearLayout chipContainer = new LinearLayout(this.context);
                    // Each chip is a TextView inside a LinearLayout whose 4 dp right and bottom
                    // padding spaces it from its neighbours; the text itself gets 8 dp horizontal
                    // and 4 dp vertical padding.
                    chipContainer.setPadding(0, 0, chipPadding, chipPadding);

                    TextView chipText = new TextView(this.context);
                    chipContainer.addView(chipText);

                    ChipGroup.LayoutParams chipParams = new ChipGroup
                            .LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, ChipGroup.LayoutParams.WRAP_CONTENT);

                    chipText.setPadding(chipPadding * 2, chipPadding, chipPadding * 2, chipPadding);

                    // setMargins takes pixels, so these 8s are not scaled by density.
                    chipParams.setMargins(8, 8, 8, 8);

                    ViewGroup.LayoutParams chipContainerParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    chipText.setLayoutParams(chipContainerParams);
                    chipContainer.setLayoutParams(chipParams);

                    chipText.setTextSize(2, 14.0F);
                    chipText.setTextColor(Color.parseColor("#ffffff"));

                    // Chips show only the last part of the localized title, while headers show the
                    // full title.
                    chipText.setText(childCategory.getLastLocalizedPart(prefs));
                    chipText.setBackground(this.context.getResources().getDrawable(R.drawable.round_corner));

                    chipGroup.addView(chipContainer);
                }

                this.tagContainer.addView(chipGroup);
                viewId++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the company's program entries for this exposition, labels the section with the
     * vacancies string, and hides header and list when nothing is found. The adapter also gets the
     * program rubric's child categories keyed by _id. This runs from bindViews and again when the
     * vacancy screen returns RESULT_OK, and each run replaces programAdapter, which
     * ProgramItemClickListener reads at click time.
     */
    private void setupProgramList() {
        this.programsHeader.setText(this.getResources().getString(R.string.vacancies));
        AppPrefs prefs = AppPrefs.getInstance(this.context);
        ExpoProgramDao programDao = new ExpoProgramDao(dbHelper.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
        ArrayList<Session> programItems = programDao.getByCompany(prefs, exposition.getId(), companyId, 3);

        if (programItems.size() > 0) {
            this.programList.setVisibility(View.VISIBLE);
            this.programsHeader.setVisibility(View.VISIBLE);
        } else {
            this.programList.setVisibility(View.GONE);
            this.programsHeader.setVisibility(View.GONE);

        }
        DirectoryDao directoryDao = new DirectoryDao(this.dbHelper.getDatabase(), prefs.getDesiredLanguage());
        LinkedHashMap categoryMap = directoryDao.getChildrenMap(exposition.getRubrProgram(), "_id");
        programAdapter = new ProgramItemAdapter(this.context, programItems, null, new ProgramItemClickListener(this),
                Boolean.valueOf(true), Boolean.valueOf(false), categoryMap);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, 1, false);
        this.programList.setLayoutManager(layoutManager);
        this.programList.setAdapter(programAdapter);

    }


    /**
     * The host activity must implement MainFragmentInterface; it supplies the database name for
     * DatabaseManager and the session. A host of any other type fails here with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            this.mainHost = (MainFragmentInterface) context;
            this.dbHelper = DatabaseManager.getInstance(this.context, this.mainHost.getDatabaseName());
            this.visitor = this.mainHost.getSession();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a view recreated while this instance lives returns the
        // same hierarchy with its bound state.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_company_detail, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDetach() {
        // From here on, context and mainHost are null until the next onAttach.
        super.onDetach();
        this.context = null;
        this.mainHost = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            getActivity();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Completes a contact export started by onMenuClick. grantResults[0] == 0 means granted, the
     * permission is checked again, and selectedStaff must be set. An empty result array, as on a
     * cancelled request, throws inside the try and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults[0] == 0 && selectedStaff != null &&
                    CompanyDetailFragment.this.checkContactsPermission(context)) {
                CompanyDetailFragment.this.sendStaffCard(selectedStaff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getId() is 0 when the fragment was not added into a container, so it acts as a dialog
        // only when shown on its own.
        setShowsDialog(getId() == 0);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        companyId = 0L;


        BaseBundle args = getArguments();
        if (args != null) {
            companyId = args.getLong("company_id", -1);
            companyPosition = args.getInt("company_position", -1);
            expositionId = args.getLong("exposition_id", -1);
            spaceNumber = args.getString("space_number");
            noveltyId = args.getLong("novelty_id", -1);
        }
        // Replaces the session taken from the host in onAttach.
        this.visitor = AppSession.getInstance();
        extraButton = view.findViewById(R.id.extraButton);
        extraButton.setVisibility(View.GONE);

        // dbHelper comes from onAttach, so this must run after attachment.
        String appLang = AppPrefs.getInstance(this.context).getDesiredLanguage();
        this.companyRepository = new CompanyDao(this.dbHelper.getDatabase(), appLang);
        this.company = this.companyRepository.findById(this.companyId);

        if (noveltyId > 0) {
            NoveltyDao noveltyDao = new NoveltyDao(dbHelper.getDatabase(), appLang);
            this.novelty = noveltyDao.getById(noveltyId);
        }

        ExpositionDao expositionDao = new ExpositionDao(this.dbHelper.getDatabase(), appLang);
        this.exposition = expositionDao.getById(this.expositionId);


        // Without a company or an exposition the sheet stays as inflated: no views are found,
        // nothing is bound and the favorite box gets no listener.
        if (this.company == null || this.exposition == null) {
            return;
        }

        ExhibitorDao exhibitorDao = new ExhibitorDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        space = exhibitorDao.findDetailed(expositionId, companyId);

        this.phoneRow = view.findViewById(R.id.phoneRow);
        this.websiteRow = view.findViewById(R.id.websiteRow);
        this.emailRow = view.findViewById(R.id.emailRow);
        this.spaceRow = view.findViewById(R.id.spaceRow);
        this.websiteLinkRow = view.findViewById(R.id.websiteLinkRow);
        this.facebookRow = view.findViewById(R.id.facebookRow);


        this.websiteLabel = view.findViewById(R.id.websiteLabel);
        this.facebookLabel = view.findViewById(R.id.facebookLabel);

        this.phoneText = view.findViewById(R.id.phoneText);
        this.countryName = view.findViewById(R.id.countryName);
        this.countryFlag = view.findViewById(R.id.countryFlag);
        this.addressText = view.findViewById(R.id.addressText);
        this.descriptionText = view.findViewById(R.id.descriptionText);
        this.logoImage = view.findViewById(R.id.logoImage);
        this.expandButton = view.findViewById(R.id.expandButton);
        this.scrollView = view.findViewById(R.id.scrollView);

        this.contactLabel = view.findViewById(R.id.contactLabel);
        this.titleText = view.findViewById(R.id.titleText);
        this.emailText = view.findViewById(R.id.emailText);
        this.profileText = view.findViewById(R.id.profileText);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.staffList = view.findViewById(R.id.staffList);
        this.requestButton = view.findViewById(R.id.requestButton);
        this.tagContainer = view.findViewById(R.id.tagContainer);
        this.photoList = view.findViewById(R.id.photoList);
        this.programsHeader = view.findViewById(R.id.programsHeader);
        this.programList = view.findViewById(R.id.programList);
        this.companyList = view.findViewById(R.id.companyList);
        this.companyListHeader = view.findViewById(R.id.companyListHeader);
        this.spaceContainer = view.findViewById(R.id.spaceContainer);
        this.boothButton = view.findViewById(R.id.btnBooth);
        this.sampleButton = view.findViewById(R.id.btnSample);

        Toolbar toolbar = view.findViewById(R.id.toolbar_detail);
        Menu menu = toolbar.getMenu();
        // The toolbar's close item dismisses the sheet.
        menu.findItem(R.id.action_close).setOnMenuItemClickListener(menuItem -> {
            CompanyDetailFragment.this.dismiss();
            return true;
        });

        // All view fields above must be set first, since bindViews reads them.
        bindViews();

        this.favoriteCheckBox = view.findViewById(R.id.favCheckBox);
        // Set before the listener is attached, so the initial state does not trigger a write.
        this.favoriteCheckBox.setChecked(this.company.isFavorite(expositionId));

        this.favoriteCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            // Ignores events that match the stored state. This also absorbs the setChecked(false)
            // below: after a refused check the company is still not a favorite, so that second
            // call returns here.
            if (isChecked == CompanyDetailFragment.this.company.isFavorite(CompanyDetailFragment.this.expositionId)) return;
            // Restricted visitors are only blocked from adding a favorite; removing one is always
            // allowed.
            if (isChecked && CompanyDetailFragment.this.visitor.isRestricted(CompanyDetailFragment.this.exposition)) {
                CompanyDetailFragment.this.mainHost.showRestrictedMessage();
                CompanyDetailFragment.this.favoriteCheckBox.setChecked(false);
                return;
            }
            // The in-memory flag is toggled first, then the favorite row is upserted or deleted,
            // then the upload service is asked to send the data.
            CompanyDetailFragment.this.company.toggleFavorite(CompanyDetailFragment.this.expositionId);
            FavCompanyDao favCompanyDao = new FavCompanyDao(CompanyDetailFragment.this.dbHelper.getDatabase(), AppPrefs.getInstance(CompanyDetailFragment.this.context).getDesiredLanguage());
            if (isChecked) {
                FavCompany favCompany = new FavCompany(CompanyDetailFragment.this.expositionId, CompanyDetailFragment.this.company.getEventId());
                favCompanyDao.upsert(favCompany);
            } else {
                favCompanyDao.deleteByExpoAndCompany(CompanyDetailFragment.this.expositionId, CompanyDetailFragment.this.company.getEventId());
            }

            // startService can throw, for example when the app is in the background on newer
            // Android versions; the failure is logged and the local change stays.
            try {
                CompanyDetailFragment.this.context.startService(new Intent(CompanyDetailFragment.this.context,
                        ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CompanyDetailFragment.this.detailListener != null) {
                CompanyDetailFragment.this.detailListener.onFavoriteChanged(isChecked);
            }
        });

        // Fields inherited from the base sheet class: screenName is the enum name followed by
        // "Chat", and objectId is the exposition id.
        this.screenName = AppointmentType.SUPPORT.name() + "Chat";
        this.objectId = this.expositionId;
    }

    /**
     * Returns true when WRITE_CONTACTS is granted, and always on versions below 23, where
     * permissions are granted at install time. Otherwise it requests the permission with request
     * code 0 and returns false; both rationale branches make the same request, and
     * onRequestPermissionsResult finishes the export once access is granted.
     */
    public boolean checkContactsPermission(Context context) {
        int permissionState = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS");
        if (permissionState != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_CONTACTS")) {
                requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 0);
                return false;
            }
            requestPermissions(new String[]{"android.permission.WRITE_CONTACTS"}, 0);
            return false;
        }
        return true;
    }

    /**
     * On show, the sheet is sized and expanded twice: once through expandBottomSheet and again
     * here with a fresh height, after which layout is requested on both the sheet container and
     * the root view. The cast requires the base class to create a BottomSheetDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) dialogInterface;
            expandBottomSheet(sheetDialog);
            View sheetView = sheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetView);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetView.getLayoutParams().height = computeSheetHeight();
            sheetView.requestLayout();
            rootView.requestLayout();
        });
        return dialog;
    }


}
