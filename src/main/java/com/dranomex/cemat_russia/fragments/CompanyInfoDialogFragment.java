/*
 * Shows one company's exhibitor card in a bottom sheet stretched to the full window height.
 * newInstance puts the company id, stand number, list position and exposition id into the
 * arguments. onAttach takes the database manager and callback from the host activity.
 * onViewCreated loads the company and exposition from the local database and, only when both
 * exist, finds the views and calls loadData, which fills the header, links and description and
 * then builds the persons list, gallery, rubric chips and vacancy list. Favorite changes for the
 * company and for vacancies are written to local favorite tables, then an upload command is sent
 * to ServiceDranomexApi, while demo-mode users get an alert instead.
 */
package com.dranomex.cemat_russia.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.cemat_russia.GalleryViewAdapter;
import com.dranomex.cemat_russia.ImageUrlActivity;
import com.dranomex.cemat_russia.MatchMakingActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.VacancyDetailsActivity;
import com.dranomex.cemat_russia.providers.CodeUserProfile;
import com.dranomex.cemat_russia.providers.CompGalleryProvider;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.CompanyPerson;
import com.dranomex.cemat_russia.providers.CompanyProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.Exhibitor;
import com.dranomex.cemat_russia.providers.ExhibitorProvider;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ExpoProgramItemProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.FavComp;
import com.dranomex.cemat_russia.providers.FavCompProvider;
import com.dranomex.cemat_russia.providers.FavProgr;
import com.dranomex.cemat_russia.providers.FavProgramProvider;
import com.dranomex.cemat_russia.providers.Gallery;
import com.dranomex.cemat_russia.providers.RubricatorProvider;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Create instances through newInstance. The favorite listener lives only in a field, not in the
 * arguments, so a fragment the system rebuilds from its arguments has a null listener and reports
 * no favorite changes.
 */
public class CompanyInfoDialogFragment extends BottomSheetDialogFragment {

    private static final String LOG_TAG = "CompanyInfoDialogFragment";
    /**
     * Bundle keys under which newInstance stores the arguments that onViewCreated reads back.
     */
    public static final String COMPANY_ID_JSON_KEY = "company_id";
    public static final String COMPANY_POSITION_JSON_KEY = "company_position";
    public static final String EXPOSITION_ID_JSON_KEY = "exposition_id";
    public static final String SPACE_NUMBER_BUNDLE_KEY = "space_number";
    public static final String IS_FAVORITE_STATE = "is_favorite";
    public static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";
    private Context mContext;
    private View mView;

    private Company mCompany;
    private CompanyProvider mCompanyProvider;
    /**
     * Overwritten in onViewCreated: it is first set to 0, then to the argument value, or to -1
     * when the arguments exist but lack the key.
     */
    private long mCompanyId = -1;
    /**
     * Read from the arguments, with -1 when the key is absent.
     */
    private int mCompanyPosition;
    private Exhibitor mExhibitor;

    private CheckBox mFavoriteCheckBox;
    /**
     * Set only by newInstance and checked for null before use, so favorite changes are reported
     * only when the sheet was built that way.
     */
    private CompanyInfoDialogFragmentInterface mOnFavoriteChangeListener;
    private ImageView mFlagImageView;
    private TextView mCountryTextView;
    private TextView mCompanyNameTextView;
    private TextView mCompanyDescriptionTextView;
    private Button mMoreButton;
    private RecyclerView mPersonsRecyclerView;
    private ImageView mLogoImageView;
    private View mPresContainer;
    private View mVideoContainer;
    private TextView mPresTextView;
    private TextView mVideoTextView;
    private ProgressBar mProgressBar;
    private String mSpaceNumber;
    /**
     * Holds the person whose add-to-contacts action ran last, so onRequestPermissionsResult can
     * finish adding that person once WRITE_CONTACTS is granted.
     */
    private CompanyPerson mLastClickedCompanyPerson;
    private Button mShowOnMapButton;
    /**
     * The host activity cast in onAttach and cleared in onDetach; map, alert and user data calls
     * go through it.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private Exposition mExposition;
    private CodeUserProfile mCodeUserProfile;
    /**
     * Stays -1 when newInstance got a non-positive exposition id, because that key is then left
     * out of the arguments and onViewCreated reads -1 as the default.
     */
    private long mExpositionId = -1;
    private UserProfile mUserProfile;
    /**
     * Obtained in onAttach for the host's user GUID. Every provider in this class is built on its
     * database handle, so nothing can load before onAttach has run.
     */
    private DatabaseManager mDatabaseManager;
    private LinearLayout mRubricatorsLinearLayout;
    private RecyclerView mCompGalleryRecyclerView;
    private Button mMatchmakingButton;

    public static final int COMPANY_CHANGED_RESULT_CODE = 901;

    private View mWebsiteContainer;
    private View mEmailContainer;
    private TextView mWebsiteTextView;
    private TextView mEmailTextView;
    private TextView mContactsTextView;
    private View mShowOnMapContainer;
    private TextView mShowOnMapTextView;
    private NestedScrollView mScrollView;
    private RecyclerView mVacanciesRecyclerView;
    private TextView mVacanyListTextView;
    /**
     * Kept in a field so the vacancy callbacks can reach the adapter that is currently shown;
     * setupVacancies replaces it on every call.
     */
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    /**
     * Registered in the field initializer, that is, while the fragment is constructed, which the
     * Activity Result API requires to happen before the fragment starts. When
     * VacancyDetailsActivity returns RESULT_OK the vacancy list is rebuilt from the database, so
     * changes made there appear here.
     */
    ActivityResultLauncher<Intent> vacancyResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        setupVacancies();
                    }
                }
            });

    /**
     * Builds a sheet for one company. The exposition id is stored only when it is positive;
     * otherwise onViewCreated looks up exposition -1, and if that gives no row the view is left
     * unbound. The listener is assigned directly to the new instance and not put into the bundle.
     */
    public static CompanyInfoDialogFragment newInstance(long companyId, String spaceNumber, int position, long expositionId, CompanyInfoDialogFragmentInterface customListener) {
        Bundle args = new Bundle();
        args.putLong(COMPANY_ID_JSON_KEY, companyId);
        args.putString(SPACE_NUMBER_BUNDLE_KEY, spaceNumber);
        args.putInt(COMPANY_POSITION_JSON_KEY, position);

        if (expositionId > 0) {
            args.putLong(EXPOSITION_ID_JSON_KEY, expositionId);
        }

        CompanyInfoDialogFragment compSheet = new CompanyInfoDialogFragment();
        compSheet.setArguments(args);
        compSheet.mOnFavoriteChangeListener = customListener;
        return compSheet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            setupFullHeight(d);

            // The material library's design_bottom_sheet id names the FrameLayout that carries the
            // BottomSheetBehavior.
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheet.getLayoutParams().height = getWindowHeight();
            bottomSheet.requestLayout();
            mView.requestLayout();
        });
        return dialog;
    }

    /**
     * Sets the sheet's layout height to the display height in pixels and expands it. Any
     * exception, for example when the container is not found, is printed and ignored so the dialog
     * still shows.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        try {
            FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight = getWindowHeight();
            // Only the height is changed when parameters exist; setLayoutParams is called either
            // way to apply them.
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the height in pixels from the default display of the hosting activity. The context
     * must be an Activity or the cast throws. For example, a display that reports heightPixels
     * 2340 gives a sheet 2340 px tall.
     */
    private int getWindowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // prevent re-creating this fragment because it makes view not-found-able again
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_company_details, container, false);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This affects later showings only; it stays a dialog unless it was added to a
        // container.
        setShowsDialog(getId() == 0);

        // Lets vector drawables referenced from resources inflate through AppCompat. This is a
        // process-wide switch, not limited to this sheet.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Reset before the arguments are read, so without any arguments the company lookup uses id
        // 0.
        mCompanyId = 0;
        Bundle args = getArguments();

        if (args != null) {
            mCompanyId = args.getLong(COMPANY_ID_JSON_KEY, -1);
            mCompanyPosition = args.getInt(COMPANY_POSITION_JSON_KEY, -1);
            mExpositionId = args.getLong(EXPOSITION_ID_JSON_KEY, -1);
            mSpaceNumber = args.getString(SPACE_NUMBER_BUNDLE_KEY);
        }

        // Replaces the profile taken from the host in onAttach with the UserProfile singleton; all
        // demo-mode checks below use this one.
        mUserProfile = UserProfile.getInstance();

        // Hidden here and never shown again by this class; matchmaking is reached per person from
        // the persons list instead.
        mMatchmakingButton = view.findViewById(R.id.matchmakingButton);
        mMatchmakingButton.setVisibility(View.GONE);

        // Every provider gets the language chosen in AuxManager, so the localized getters return
        // text for that language.
        String languageCode = AuxManager.getInstance(mContext).getDesiredLanguage();
        mCompanyProvider = new CompanyProvider(mDatabaseManager.getDb(), languageCode);
        mCompany = mCompanyProvider.select(mCompanyId);

        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), languageCode);
        mExposition = expositionProvider.select(mExpositionId);

        // Without both rows nothing below runs: no views are looked up, no listeners are attached
        // and the favorite checkbox keeps its inflated state.
        if (mCompany == null || mExposition == null) {
            return;
        }

        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        // Links the company to this exposition. It may be null, in which case loadData hides the
        // show-on-map row.
        mExhibitor = exhibitorProvider.select(mExpositionId, mCompanyId);
        mWebsiteContainer = view.findViewById(R.id.websiteContainer);
        mEmailContainer = view.findViewById(R.id.emailContainer);
        mShowOnMapContainer = view.findViewById(R.id.showOnMapContainer);
        mPresContainer = view.findViewById(R.id.presContainer);
        mVideoContainer = view.findViewById(R.id.videoContainer);
        mPresTextView = view.findViewById(R.id.presTextView);
        mVideoTextView = view.findViewById(R.id.videoTextView);
        mCountryTextView = view.findViewById(R.id.countryTextView);
        mFlagImageView = view.findViewById(R.id.flagImageView);
        mCompanyNameTextView = view.findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = view.findViewById(R.id.companyDescriptionTextView);
        mLogoImageView = view.findViewById(R.id.logoImageView);
        mMoreButton = view.findViewById(R.id.moreButton);
        mScrollView = view.findViewById(R.id.scrollView);
        mShowOnMapTextView = view.findViewById(R.id.showOnMapTextView);
        mWebsiteTextView = view.findViewById(R.id.websiteTextView);
        mEmailTextView = view.findViewById(R.id.emailTextView);
        mContactsTextView = view.findViewById(R.id.contactsTextView);

        mProgressBar = view.findViewById(R.id.progressBar);

        mPersonsRecyclerView = view.findViewById(R.id.personsRecyclerView);
        mShowOnMapButton = view.findViewById(R.id.showOnMapButton);
        mRubricatorsLinearLayout = view.findViewById(R.id.rubricatorsLinearLayout);
        mCompGalleryRecyclerView = view.findViewById(R.id.compGalleryRecyclerView);
        mVacanyListTextView = view.findViewById(R.id.vacancyListTextView);
        mVacanciesRecyclerView = view.findViewById(R.id.vacanciesRecyclerView);

        // The back item in the toolbar's own menu closes the sheet. The listener is set on the
        // item itself, so onOptionsItemSelected plays no part in it.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem menuItem = menu.findItem(R.id.action_back);

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });

        // Must run after every view field above has been found, because loadData writes to those
        // fields directly.
        loadData();

        mFavoriteCheckBox = view.findViewById(R.id.checkBox);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not trigger a favorite write or an upload.
        boolean isCompanyFavorite = mCompany.isFavorite(mExpositionId);
        mFavoriteCheckBox.setChecked(isCompanyFavorite);

        mFavoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // In demo mode users may not add a favorite: the host shows its alert and the box is
            // unchecked again. Unchecking is not blocked.
            if (isChecked && mUserProfile.isDemoMode(mExposition)) {
                mCallbackListener.showNotAuthorizedAlert();
                mFavoriteCheckBox.setChecked(false);
                return;
            }

            // The in-memory Company is updated first, then the FavComp table follows the new
            // checkbox state: replace is called with the exposition and company pair when checked,
            // and deleteByCompanyId when unchecked.
            mCompany.toggleFavorite(mExpositionId);

            FavCompProvider favoritesCompanyProvider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            if (isChecked) {
                favoritesCompanyProvider.replace(new FavComp(mExpositionId, mCompany.getId()));
            } else {
                favoritesCompanyProvider.deleteByCompanyId(mExpositionId, mCompany.getId());
            }

            try {
                // Starts ServiceDranomexApi with the UPLOAD_DATA command after the local write.
                // startService can throw, for example when the platform refuses to start a service
                // from the background; the exception is printed and the local change stays in
                // place.
                mContext.startService(new Intent(mContext, ServiceDranomexApi.class)
                        .putExtra("COMMAND_NAME", "UPLOAD_DATA"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mOnFavoriteChangeListener != null) {
                // Reports the new state to whoever opened the sheet.
                mOnFavoriteChangeListener.onFavoriteStatusChanged(isChecked);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mLastClickedCompanyPerson != null && checkAddrBookPermissions(mContext)) {
                    addCompanyPersonToAddrBook(mLastClickedCompanyPerson);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header views from mCompany and mExhibitor, then builds the four lists. Everything
     * runs inside one try block, so an exception in any step skips all later steps, leaves those
     * views as inflated, and is only printed.
     */
    private void loadData() {
        try {
            String host = AuxManager.getInstance(mContext).getApiHost();
            String imageUrl = mCompany.getImage();
            String logoUrl = mCompany.getLogo();
            String linkVideo = mCompany.getLinkVideo();
            String linkPres = mCompany.getLinkPres();

            if (!TextUtils.isEmpty(linkPres))
                if (!linkPres.toLowerCase().startsWith("http://") & !linkPres.toLowerCase().startsWith("https://"))
                    linkPres = host + linkPres;

            if (!TextUtils.isEmpty(linkVideo))
                if (!linkVideo.toLowerCase().startsWith("http://") & !linkVideo.toLowerCase().startsWith("https://"))
                    linkVideo = host + linkVideo;

            // The image and logo strings are checked only for null, not for emptiness, so an empty
            // value becomes the bare host.
            if (imageUrl != null)
                if (!imageUrl.toLowerCase().startsWith("http://") & !imageUrl.toLowerCase().startsWith("https://"))
                    imageUrl = host + imageUrl;

            if (logoUrl != null)
                if (!logoUrl.toLowerCase().startsWith("http://") & !logoUrl.toLowerCase().startsWith("https://"))
                    logoUrl = host + logoUrl;

            // The logo view is made visible on both paths: it shows the company logo scaled to
            // fit, made absolute by the same prefix rule, or the no_image drawable when the
            // company has no logo.
            String temp = mCompany.getLogo();
            if (!TextUtils.isEmpty(temp)) {
                if (!temp.toLowerCase().startsWith("http://") & !temp.toLowerCase().startsWith("https://"))
                    Glide.with(this).load(host + temp).fitCenter().into(mLogoImageView);
                else
                    Glide.with(this).load(mCompany.getLogo()).fitCenter().into(mLogoImageView);

                mLogoImageView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(this).load(R.drawable.no_image).fitCenter().into(mLogoImageView);
                mLogoImageView.setVisibility(View.VISIBLE);
            }

            AuxManager auxManager = AuxManager.getInstance(mContext);
            String tmpDescr = mCompany.getDescriptionLocalized(auxManager);

            if (!TextUtils.isEmpty(tmpDescr)) {
                // The description is parsed as HTML. Plain newlines are first turned into line
                // break tags, because Html.fromHtml treats a newline as whitespace. For example,
                // "Line1\nLine2" renders on two lines instead of as "Line1 Line2".
                String html = tmpDescr.replace("\n", "<br/>");
                mCompanyDescriptionTextView.setText(Html.fromHtml(html));
                mCompanyDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyDescriptionTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getNameLocalized(auxManager))) {
                // The name is also parsed as HTML, so entities and inline tags in stored names
                // display as formatted text.
                mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized(auxManager)));
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }
            // May be null; the check below treats null, zero and negative ids as having no
            // country.
            Integer countryId = mCompany.getCountryId();

            // The flag drawable is looked up by name as "country_" followed by the id, for example
            // "country_7". If no such drawable exists the identifier is 0 and the flag is hidden.
            if (mCompany != null && countryId != null && countryId > 0) {
                String languageCode = AuxManager.getInstance(mContext).getDesiredLanguage();
                DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), languageCode);
                // The country's title comes from the directory table, looked up by the same id
                // that names the flag drawable.
                Directory country = directoryProvider.select(countryId);

                int flagId = mContext.getResources().getIdentifier("country_" + mCompany.getCountryId(),
                        "drawable", mContext.getPackageName());
                if (flagId != 0) {
                    mFlagImageView.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), flagId, null));
                } else {
                    mFlagImageView.setVisibility(View.GONE);
                }

                // The title is set even when the flag drawable is missing, so a country without a
                // flag still shows its name.
                mCountryTextView.setText(country.getTitleLocalized(auxManager));
            } else {
                mFlagImageView.setVisibility(View.GONE);
                mCountryTextView.setVisibility(View.GONE);
            }

            // The standalone button stays hidden; the map is offered through mShowOnMapContainer
            // below.
            mShowOnMapButton.setVisibility(View.GONE);

            // When a link exists, the row shows the underlined link_pres string and opens the
            // absolute link with an ACTION_VIEW intent. If no app can handle it, startActivity
            // throws, and the exception is printed.
            if (TextUtils.isEmpty(linkPres)) {
                mPresContainer.setVisibility(View.GONE);
            } else {
                SpannableString content = new SpannableString(getResources().getString(R.string.link_pres));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mPresTextView.setText(content);
                // Copied into an effectively final local so the anonymous listener can capture it,
                // since linkPres may have been reassigned above.
                String finalLinkPres = linkPres;
                mPresContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri link = Uri.parse(finalLinkPres);
                            Intent siteLinkIntent = new Intent(Intent.ACTION_VIEW, link);
                            startActivity(siteLinkIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mPresContainer.setVisibility(View.VISIBLE);
            }

            // Same handling as the presentation link, with the link_video label.
            if (TextUtils.isEmpty(linkVideo)) {
                mVideoContainer.setVisibility(View.GONE);
            } else {
                SpannableString content = new SpannableString(getResources().getString(R.string.link_video));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mVideoTextView.setText(content);
                String finalLinkVideo = linkVideo;
                mVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri link = Uri.parse(finalLinkVideo);
                            Intent siteLinkIntent = new Intent(Intent.ACTION_VIEW, link);
                            startActivity(siteLinkIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mVideoContainer.setVisibility(View.VISIBLE);
            }

            // The map row appears only when this exhibitor has a scheme position. The stand number
            // is appended to the label: for example, a label "Show on map" with stand "B12" gives
            // "Show on map, B12", underlined over its whole length.
            if (mExhibitor == null || TextUtils.isEmpty(mExhibitor.getSchemePos())) {
                mShowOnMapContainer.setVisibility(View.GONE);
            } else {
                String mapText = getResources().getString(R.string.exhibitor_show_on_map);

                if (!TextUtils.isEmpty(mSpaceNumber)) {
                    mapText += ", " + mSpaceNumber;
                }
                SpannableString content = new SpannableString(mapText);
                content.setSpan(new UnderlineSpan(), 0, mapText.length(), 0);
                mShowOnMapTextView.setText(content);
                mShowOnMapContainer.setVisibility(View.VISIBLE);

                mShowOnMapContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbackListener != null) {
                            // Passes the company id to the host, which switches to the map; after
                            // onDetach clears the callback a tap does nothing.
                            mCallbackListener.showMapFragment(true, mExhibitor.getCompanyId());
                        }
                    }
                });
            }

            // если текст целиком не умещается в BottomSheetDialog
            if (mCompanyDescriptionTextView.getLineCount() > 5) {
                // Right after setText the TextView may not be laid out yet, and getLineCount then
                // returns 0, so this branch hides the button. The posted check and the layout
                // listener below set the button again once the real line count is known. Text
                // longer than 5 lines is cut to 3.
                mCompanyDescriptionTextView.setMaxLines(3);
            } else {
                mMoreButton.setVisibility(View.GONE);
            }

            // повторная проверка после отрисовки текста
            mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the button only when the text has more lines than the limit now in
                    // force, so text cut to 3 lines gets it and short text does not.
                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                        mMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        mMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            // это выполнится при окончательной загрузке лэйаута
            mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on its first call so the check runs once per load. The check
                            // itself is posted so it runs after the current layout pass has
                            // finished.
                            mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mCompanyDescriptionTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                                        mMoreButton.setVisibility(View.VISIBLE);
                                    } else {
                                        mMoreButton.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ObjectAnimator drives setMaxLines through the "maxLines" property name,
                    // growing the limit from its current value to the full line count over 300 ms;
                    // for example, from 3 to 12 the text opens step by step. The button then hides
                    // itself, as there is no collapse action.
                    ObjectAnimator animation = ObjectAnimator.ofInt(mCompanyDescriptionTextView, "maxLines", mCompanyDescriptionTextView.getLineCount());
                    animation.setDuration(300).start();
                    v.setVisibility(View.GONE);
                }
            });

            // The website and email are shown as plain text, and each row is hidden when its value
            // is empty.
            if (TextUtils.isEmpty(mCompany.getWebsite())) {
                mWebsiteContainer.setVisibility(View.GONE);
            } else {
                mWebsiteTextView.setText(mCompany.getWebsite());
                mWebsiteContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mCompany.getEmail())) {
                mEmailContainer.setVisibility(View.GONE);
            } else {
                mEmailTextView.setText(mCompany.getEmail());
                mEmailContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mCompany.getContactsLocalized(auxManager))) {
                mContactsTextView.setVisibility(View.GONE);
            } else {
                // Contacts go through HTML like the description but are turned back into plain
                // text and trimmed. Line break tags made from newlines come out as newline
                // characters, while other tags are dropped.
                String clPhone = mCompany.getContactsLocalized(auxManager).replace("\n", "<br/>");
                mContactsTextView.setText(Html.fromHtml(clPhone).toString().trim());
            }

            // Each of these reads the database again. setupRubricators catches its own exceptions,
            // while the other three pass theirs to the catch block in this method.
            setupRecyclerView();
            setupCompGallery();
            setupRubricators();
            setupVacancies();

            // Posted so it runs after the added content has been laid out, which leaves the sheet
            // scrolled to the header.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (mScrollView != null) {
                        mScrollView.scrollTo(0, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when WRITE_CONTACTS is already held. Otherwise, on API 23 and later, it starts
     * a permission request with code 0 and returns false, leaving onRequestPermissionsResult to
     * finish the action. Both rationale branches send the same request, and no explanation is
     * shown. Below API 23 no request is made and true is returned.
     */
    public boolean checkAddrBookPermissions(Context context) {
        boolean isPermissionGranted = true;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPermissionGranted = false;
                if (shouldShowRequestPermissionRationale(
                        android.Manifest.permission.WRITE_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
                } else {
                    // Запрос разрешения
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
                }
            }
        }
        return isPermissionGranted;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept for the providers and intents used later and cleared again in
        // onDetach.
        mContext = context;

        try {
            // The host must implement MainFragmentInterface. Its user GUID selects the
            // DatabaseManager instance that every provider here uses. A host without the interface
            // is rejected with a ClassCastException naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            String userGuid = mCallbackListener.getUserGUID();
            mDatabaseManager = DatabaseManager.getInstance(context, userGuid);
            // Replaced by the UserProfile singleton in onViewCreated.
            mUserProfile = mCallbackListener.getUserProfile();
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Builds one heading per top-level rubric, each followed by a ChipGroup of the items chosen
     * for this company at this exposition. The exposition's rubricator field is a comma-separated
     * id list. Empty pieces are skipped and duplicates dropped while the first-seen order is kept,
     * so "5,,12,5" gives 5 and 12. A piece that is not a number throws, and the exception is
     * caught below.
     */
    private void setupRubricators() {
        try {
            // Existing heading and chip views are removed first, so a repeated call does not add
            // them twice.
            mRubricatorsLinearLayout.removeAllViews();
            String languageCode = AuxManager.getInstance(mContext).getDesiredLanguage();
            RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), languageCode);
            String rubricators = mExposition.getRubricators();

            String[] splits = rubricators.split(",");
            LinkedHashSet<Long> lhs = new LinkedHashSet<>();

            for (int i = 0; i < splits.length; i++) {
                if (!TextUtils.isEmpty(splits[i])) {
                    lhs.add(Long.valueOf(splits[i]));
                }
            }
            // The map's keys are used below as top-level directory ids, and each value set limits
            // which items of that category are loaded.
            HashMap<Long, HashSet<Long>> rubricatorsMap = rubricatorProvider
                    .selectByCompanyAndExpoId(mExhibitor.getExpositionId(), mExhibitor.getCompanyId(), lhs);


            // When the exhibitor has no rubric data at all, the whole block is hidden.
            if (rubricatorsMap.size() == 0) {
                mRubricatorsLinearLayout.setVisibility(View.GONE);
                return;
            } else {
                mRubricatorsLinearLayout.setVisibility(View.VISIBLE);
            }

            rubricatorsMap.remove(Long.valueOf(3));

            AuxManager auxManager = AuxManager.getInstance(mContext);
            DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), languageCode);

            // 4 dp converted to pixels and truncated; at density 2.75 this is 11 px. It is used as
            // the spacing between chips and, doubled, as the label's side padding.
            int spaceSizeInPx = Float.valueOf(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4,
                    getResources().getDisplayMetrics()
            )).intValue();

            // View ids for the created ChipGroups start at this value and go up by one per group,
            // so each group gets its own id.
            int index = 13211;

            for (Map.Entry<Long, HashSet<Long>> entry : rubricatorsMap.entrySet()) {

                // Entries with key 0 get no heading.
                if (entry.getKey() == 0)
                    continue;

                Directory topLevelDir = directoryProvider.select(entry.getKey());

                // Loads this category's items limited to the ids in the entry's value set. A
                // category with no matching rows gets neither a heading nor a chip group.
                ArrayList<Directory> leveledItems = directoryProvider.selectAllFromCategory(entry.getKey(),
                        "_id", entry.getValue());

                if (leveledItems.size() == 0)
                    continue;

                TextView tlTextView = new TextView(mContext);
                tlTextView.setText(topLevelDir.getTitleLocalized(auxManager));

                ViewGroup.LayoutParams tlTextViewLP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams chipGroupLP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Both the chip group and the heading get an 8 dp bottom margin, converted to
                // whole pixels.
                int chipGroupMarginInPx = Float.valueOf(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        getResources().getDisplayMetrics()
                )).intValue();

                chipGroupLP.bottomMargin = chipGroupMarginInPx;

                int tlTextViewMarginInPx = Float.valueOf(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        getResources().getDisplayMetrics()
                )).intValue();

                ((LinearLayout.LayoutParams) tlTextViewLP).bottomMargin = tlTextViewMarginInPx;

                tlTextView.setLayoutParams(tlTextViewLP);
                tlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tlTextView.setTextColor(Color.parseColor("#000000"));

                // The heading uses the semibold Montserrat font resource, loaded through
                // ResourcesCompat so it also works on older platform versions.
                Typeface montserrat = ResourcesCompat.getFont(mContext, R.font.montserrat_semibold);
                tlTextView.setTypeface(montserrat);

                // add toplevel
                mRubricatorsLinearLayout.addView(tlTextView);

                ChipGroup chipGroup = new ChipGroup(mContext);
                chipGroup.setId(index++);
                chipGroup.setLayoutParams(chipGroupLP);

                for (Directory dir : leveledItems) {

                    // Each chip is a LinearLayout wrapper with right and bottom padding of 4 dp
                    // around its label, so chips are spaced by that padding instead of by
                    // ChipGroup spacing.
                    ViewGroup chipLayout = new LinearLayout(mContext);
                    chipLayout.setPadding(0, 0, spaceSizeInPx, spaceSizeInPx);

                    TextView tv = new TextView(mContext);
                    chipLayout.addView(tv);

                    ChipGroup.LayoutParams chipGroupLP1 = new ChipGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The label has 8 dp padding on the left and right and 4 dp on the top and
                    // bottom; at density 2.75 that is 22 px and 11 px.
                    tv.setPadding(
                            spaceSizeInPx * 2,
                            spaceSizeInPx,
                            spaceSizeInPx * 2,
                            spaceSizeInPx);

                    // These margins are raw pixels, not dp, so their size on screen changes with
                    // the display density.
                    chipGroupLP1.setMargins(8, 8, 8, 8);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    chipLayout.setLayoutParams(chipGroupLP1);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setText(dir.getLeveledTitle(auxManager));

                    // Each label gets the background_rubricator_chip drawable behind its white
                    // text.
                    Drawable unwrappedDrawable = mContext.getResources()
                            .getDrawable(R.drawable.background_rubricator_chip);

                    tv.setBackground(unwrappedDrawable);
                    chipGroup.addView(chipLayout);
                }

                mRubricatorsLinearLayout.addView(chipGroup);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMap() {
        Intent data = new Intent();
        data.putExtra("map_exhibitor_id", mExhibitor.getCompanyId());
    }

    @Override
    public void onDetach() {
        // Clearing the callback makes the map and alert paths that check it do nothing after
        // detach.
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String searchText) {
        if (!isVisible()) return;


    }

    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }

    }

    private void setupCompGallery() {
        // Shows the company's gallery images in a 3-column grid.
        CompGalleryProvider provider = new CompGalleryProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        ArrayList<Gallery> galleryItems = provider.selectByCompId(mCompanyId);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mCompGalleryRecyclerView.setLayoutManager(gridLayoutManager);
        mCompGalleryRecyclerView.setHasFixedSize(true);

        // прежде чем добавлять декоратор - проверяем уже добавлен или нет
        if (mCompGalleryRecyclerView.getItemDecorationCount() == 0) {
            mCompGalleryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view); //get position

                    // No offsets are applied until an adapter is attached.
                    if (parent.getAdapter() == null)
                        return;

                    int itemCount = parent.getAdapter().getItemCount();
                    int spaceInPx = Float.valueOf(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            getResources().getDisplayMetrics()
                    )).intValue();

                    // Each cell gets 10 dp on every side, so the gap between neighbouring cells is
                    // 20 dp and the gap at the outer edges is 10 dp.
                    outRect.left = spaceInPx;
                    outRect.right = spaceInPx;
                    outRect.top = spaceInPx;
                    outRect.bottom = spaceInPx;
                }
            });
        }

        GalleryViewAdapter adapter = new GalleryViewAdapter(mContext, galleryItems, new GalleryViewAdapter.CallbackListener() {
            @Override
            public void onClick(int position) {
                // Opens ImageUrlActivity with the company name as title, the index of the tapped
                // image, the company id and the current user's GUID.
                Intent intent = new Intent(mContext, ImageUrlActivity.class);
                AuxManager auxManager = AuxManager.getInstance(mContext);
                intent.putExtra("title", mCompany.getNameLocalized(auxManager));
                intent.putExtra("index", position);
                intent.putExtra("compId", mCompanyId);
                intent.putExtra("userGuid", mUserProfile.getUserGuid());
                startActivity(intent);
            }
        });

        mCompGalleryRecyclerView.setAdapter(adapter);
    }

    private void setupRecyclerView() {
        // Lists the company's contact persons vertically, with actions to add a person to the
        // address book or to start matchmaking.
        mPersonsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ArrayList<CompanyPerson> personArrayList = mCompany.getCompanyPersons();

        CompanyPersonsAdapter adapter = new CompanyPersonsAdapter(mContext, personArrayList,
                new CompanyPersonsAdapter.CompanyPersonListener() {
                    @Override
                    public void onCompanyPersonAddToAddrBookClicked(CompanyPerson person) {
                        // Stored before the permission check, so a grant that arrives later still
                        // knows which person to add.
                        mLastClickedCompanyPerson = person;
                        if (checkAddrBookPermissions(mContext)) {
                            addCompanyPersonToAddrBook(person);
                        }
                    }

                    @Override
                    public void onShowMatchMakingClicked(CompanyPerson person) {
                        // Demo mode blocks matchmaking and keeps the company favorite checkbox
                        // at its stored state.
                        if (mUserProfile.isDemoMode(mExposition)) {
                            mCallbackListener.showNotAuthorizedAlert();
                            mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));
                            return;
                        }

                        // Opens matchmaking with the exposition id, the current visitor's id, and
                        // the staff person's user id and full name as extras.
                        Intent matchmakingIntent = new Intent(mContext, MatchMakingActivity.class);
                        matchmakingIntent.putExtra("expositionId", mExposition.getId());
                        matchmakingIntent.putExtra("visitorId", mUserProfile.getId());
                        matchmakingIntent.putExtra("staffId", person.getUserId());
                        matchmakingIntent.putExtra("staffName", person.getFullName());

                        startActivity(matchmakingIntent);
                    }
                });

        mPersonsRecyclerView.setAdapter(adapter);
    }

    /**
     * Loads this company's program items for the exposition through selectByCompId, with 3 as its
     * last argument. The heading and the list are shown or hidden together, depending on whether
     * any items come back. It runs from loadData and again when VacancyDetailsActivity returns
     * RESULT_OK, and each run builds a new adapter.
     */
    private void setupVacancies() {
        mVacanyListTextView.setText(getResources().getString(R.string.vacancies_of_company));
        AuxManager auxManager = AuxManager.getInstance(mContext);

        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        ArrayList<ExpoProgramItem> list = expoProgramItemProvider.selectByCompId(auxManager, mExposition.getId(), mCompanyId, 3);

        if (list.size() > 0) {
            mVacanciesRecyclerView.setVisibility(View.VISIBLE);
            mVacanyListTextView.setVisibility(View.VISIBLE);
        } else {
            mVacanciesRecyclerView.setVisibility(View.GONE);
            mVacanyListTextView.setVisibility(View.GONE);
        }

        mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, list, new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
            @Override
            public void onCheckedChange(int position, boolean isFavorite) {
                // In demo mode the change is not stored. The row is rebound on a later frame so
                // its checkbox shows the stored state again; posting keeps the adapter from being
                // notified while the RecyclerView is still dispatching the check event.
                if (mUserProfile.isDemoMode(mExposition)) {
                    mCallbackListener.showNotAuthorizedAlert();
                    mVacanciesRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mExpoProgramItemAdapter.notifyItemChanged(position);
                        }
                    });
                    return;
                }

                // The reported position indexes the adapter's filtered list. The item's in-memory
                // favorite flag is updated first, and then the FavProgr table follows it, as with
                // the company favorite.
                ExpoProgramItem programItem = (ExpoProgramItem) mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                programItem.setFavorite(mExposition.getId(), isFavorite);
                FavProgramProvider favoritesProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());

                if (isFavorite) {
                    favoritesProgramProvider.replace(new FavProgr(mExposition.getId(), programItem.getId()));
                } else {
                    favoritesProgramProvider.deleteByExpoProgramId(mExposition.getId(), programItem.getId());
                }

                // The rebind is posted, and the adapter null check guards against a call that runs
                // after the field has changed.
                mVacanciesRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mExpoProgramItemAdapter != null) {
                            mExpoProgramItemAdapter.notifyItemChanged(position);
                        }
                    }
                });

                try {
                    // The same upload command as for the company favorite; a failure to start the
                    // service is printed and the local change stays in place.
                    mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSpeakerClicked(long position) {
            }

            @Override
            public void onBroadcastClicked(int position) {
            }

            @Override
            public void onClick(int position) {
                // The item is looked up before the demo check, and demo users get only the alert.
                ExpoProgramItem programItem = (ExpoProgramItem) mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                if (mUserProfile.isDemoMode(mExposition)) {
                    mCallbackListener.showNotAuthorizedAlert();
                    return;
                }

                Intent vacancyDetailsActivityIntent = new Intent(mContext, VacancyDetailsActivity.class);
                vacancyDetailsActivityIntent.putExtra("expo_program_item_id", programItem.getId());
                vacancyDetailsActivityIntent.putExtra("exposition_id", mExposition.getId());
                // Launched through the registered launcher so a RESULT_OK return rebuilds this
                // list.
                vacancyResultLauncher.launch(vacancyDetailsActivityIntent);
            }

            @Override
            public void onReloadResult(boolean result) {
            }

        }, true, false);

        mVacanciesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mVacanciesRecyclerView.setAdapter(mExpoProgramItemAdapter);
    }

    /**
     * Gathers the person's full name, mobile and work phones, email, job title and the localized
     * company name, and passes them to SpeakerDetailsFragment.addToAddressBook; the three trailing
     * true flags are the same on every path.
     */
    private void addCompanyPersonToAddrBook(CompanyPerson companyPerson) {
        String emailID = companyPerson.getEmail();
        String company = mCompany.getNameLocalized(AuxManager.getInstance(mContext));
        String jobTitle = companyPerson.getPost();
        String workPhone = companyPerson.getPhone();

        String avatar = companyPerson.getAvatar();
        // With an avatar, the contact is written only after Glide delivers the bitmap. If the load
        // fails the contact is added without a photo. A relative avatar path is prefixed with the API host.
        if (!TextUtils.isEmpty(avatar)) {
            CustomTarget<Bitmap> bitmapCustomTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    SpeakerDetailsFragment.addToAddressBook(mContext, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID,
                            company, jobTitle, workPhone, resource, true, true, true);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    SpeakerDetailsFragment.addToAddressBook(mContext, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID,
                            company, jobTitle, workPhone, null, true, true, true);
                }
            };

            // Glide is tied to this fragment's lifecycle, so if the fragment is destroyed before
            // the download ends the request is cleared and neither callback that writes the
            // contact runs.
            Glide.with(this)
                    .asBitmap()
                    .load(avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://")
                            ? avatar : AuxManager.getInstance(mContext).getApiHost() + avatar)
                    .into(bitmapCustomTarget);

        } else {
            SpeakerDetailsFragment.addToAddressBook(mContext, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID,
                    company, jobTitle, workPhone, null, true, true, true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity();
                break;
        }
        return false;
    }

    private void bindViews() {

    }
    /**
     * Implemented by the caller of newInstance. It is called on the main thread with the new
     * checkbox state, after the local favorite write and the upload request.
     */
    public interface CompanyInfoDialogFragmentInterface {
        void onFavoriteStatusChanged(boolean isFavorite);
    }
}
