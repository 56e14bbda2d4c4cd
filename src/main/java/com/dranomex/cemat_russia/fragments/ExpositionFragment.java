/*
 * Shows one exposition's details, either as native views filled from database records or as a
 * WebView that renders the exposition's localized HTML description. newInstance stores the
 * exposition id and the display mode in the arguments. onCreate reads the mode, and onCreateView
 * inflates the matching layout once and caches it. onActivityCreated and onSyncCompleted both go
 * through bindSelectedMode to load the record and fill the screen, using the context, host
 * callback and database manager that onAttach sets up first. onResume and onPause swap between the
 * fragment's own action bar title and the host's custom action bar view.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.dialogs.ChatMsgListDialogFragment;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.CompanyProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.MobAppImage;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.google.android.material.badge.BadgeDrawable;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ExpositionFragment extends Fragment  {

    private static final String LOG_TAG = "ExpositionFragment";

    /**
     * Key under which newInstance stores the exposition id; both bindViews and bindWebView read it
     * back to select the record.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private ImageView mExpoImageView;
    private TextView mDatesTextView;
    private TextView mLocationTextView;
    private TextView mDescriptionTextView;
    private TextView mOrganizerTextView;
    private TextView mWebsiteTextView;
    private TextView mVisitorStatusTextView;
    private TextView mContactsTextView;
    private ConstraintLayout mConstraintLayout;
    private WebView mWebView;

    /**
     * Fixed in onCreate and used to pick both the layout and the bind method. Only the view fields
     * for the chosen mode are ever assigned, so the fields for the other mode stay null.
     */
    private boolean mIsWebViewMode = false;
    public static final String WEB_VIEW_MODE_BUNDLE_KEY = "webViewMode";

    private Context mContext;
    private MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * Cached root view. onCreateView returns it unchanged when the fragment's view is recreated,
     * so inflation and the findViewById lookups run only once per fragment instance.
     */
    private View mView;
    /**
     * Loaded by whichever bind method runs; showNotifications and onPause read it, so they rely on
     * a bind having loaded the record first.
     */
    private Exposition mExposition;

    BadgeDrawable mBadgeDrawable;

    public ExpositionFragment() {
        // Required empty public constructor
    }


    public static ExpositionFragment newInstance(long expoId,boolean mIsWebViewMode) {
        final Bundle arguments = new Bundle();
        arguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expoId);
        arguments.putBoolean(WEB_VIEW_MODE_BUNDLE_KEY,mIsWebViewMode);
        final ExpositionFragment fragment = new ExpositionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {

            // getBoolean yields false when the key is absent, so the native-view layout is the
            // default.
            mIsWebViewMode = bundle.getBoolean(WEB_VIEW_MODE_BUNDLE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if (mView == null) {

            if(mIsWebViewMode){
                mView = inflater.inflate(R.layout.fragment_exposition_info_webview, container, false);
                mWebView = mView.findViewById(R.id.webView);
            }else{

                mView = inflater.inflate(R.layout.fragment_exposition_info, container, false);
                mExpoImageView = mView.findViewById(R.id.expoImageView);
                mDatesTextView = mView.findViewById(R.id.datesTextView);
                mLocationTextView = mView.findViewById(R.id.locationTextView);
                mDescriptionTextView = mView.findViewById(R.id.descriptionTextView);
                mOrganizerTextView = mView.findViewById(R.id.organizerTextView);
                mContactsTextView = mView.findViewById(R.id.contactsTextView);
                mWebsiteTextView = mView.findViewById(R.id.websiteTextView);
                mConstraintLayout = mView.findViewById(R.id.constraintLayout);
                mVisitorStatusTextView = mView.findViewById(R.id.visitorStatusTextView);
            }

        }

        return mView;
    }

    /**
     * Selects the exposition by the id in the arguments and fills each native view. Any exception
     * in the outer try is printed, and the views not yet filled keep their previous content. Needs
     * mContext and mDatabaseManager from onAttach.
     */
    public void bindViews(){

        try {

            AuxManager auxManager = AuxManager.getInstance(mContext);

            final Bundle bundle = getArguments();
            // Without arguments there is no id to look up, so the views are left untouched.
            if(bundle == null) return;
            final long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);

            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionId);

            // Gives text such as "05 March 10:00", with the month name in the device's default
            // locale.
            SimpleDateFormat datesFormat = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());

           Glide.with(mContext).load(mExposition.getImageUrl()).fitCenter().into(mExpoImageView);

           // The java.sql.Date constructor takes epoch milliseconds, so the stored start and
           // finish values are read as millisecond timestamps.
           Date dateStart = new Date(mExposition.getDateStart());
           Date dateFinish = new Date(mExposition.getDateFinish());
            // Produces, for example, "05 March 10:00 — 08 March 18:00".
            mDatesTextView.setText(String.format(Locale.US, "%s — %s", datesFormat.format(dateStart), datesFormat.format(dateFinish)));

            // Both parts are required. An empty city or an empty address hides the whole location
            // line instead of showing a partial one.
            if (TextUtils.isEmpty(mExposition.getCity()) || TextUtils.isEmpty(mExposition.getAddress())) {
                mLocationTextView.setVisibility(View.GONE);
            } else {
                mLocationTextView.setText(String.format(Locale.US, "%s, %s", mExposition.getCity(), Html.fromHtml(mExposition.getAddress())));
            }
            mDescriptionTextView.setText(Html.fromHtml(mExposition.getLocalizedDescription(auxManager)));
            // LinkMovementMethod makes the links in the parsed HTML description respond to taps.
            mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Organizer loading has its own try, so a failure while selecting or formatting the
            // company only hides the organizer line and the rest of the binding continues.
            try {

                Company company = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage()).select(mExposition.getCompanyId());

                StringBuilder companyName = new StringBuilder();
                // Name and contacts are joined with <br>, and newlines in the contacts become <br>
                // so HTML parsing keeps the line breaks. For example, name "A" with contacts
                // "x\ny" gives "A<br>x<br>y".
                if(company.getNameLocalized(auxManager) != null){
                    companyName.append(company.getNameLocalized(auxManager));
                }
                if(company.getContactsLocalized(auxManager) != null){
                    if(companyName.length()>0){
                        companyName.append("<br>");
                    }
                    companyName.append(company.getContactsLocalized(auxManager).replace("\n", "<br>"));

                }

                if (companyName.length() > 0){
                    // The Spanned result of Html.fromHtml is inserted through %s, so only its
                    // text, not its styling, reaches the view.
                    mOrganizerTextView.setText(String.format(Locale.US, "%s: %s", mContext.getResources().getString(R.string.fragment_exposition_organizer),Html.fromHtml(
                            companyName.toString().trim())));
                    mOrganizerTextView.setVisibility(View.VISIBLE);
                }else{
                    mOrganizerTextView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mOrganizerTextView.setVisibility(View.GONE);
            }

            String contacts = mExposition.getContactsLocalized(auxManager);
            if (contacts != null) {
                // Newlines become <br/> because Html.fromHtml would otherwise fold them into
                // spaces.
                contacts = contacts.replace("\n", "<br/>");
            }

            String visitorFormat = mContext.getResources().getString(R.string.visitor_status_visitor);
            // Uses the manager wording when the exposition is available for managers, and the
            // visitor wording otherwise.
            if(mExposition.isAvailableAsForManager()) visitorFormat = mContext.getResources().getString(R.string.visitor_status_manager);

            mVisitorStatusTextView.setText(String.format(Locale.US, "%s", visitorFormat));
            // The status label is filled but then set to GONE, so it is not displayed.
            mVisitorStatusTextView.setVisibility(View.GONE);



            if (!TextUtils.isEmpty(contacts)) {
                // toString().trim() reduces the parsed contacts to plain text with the surrounding
                // whitespace removed.
                mContactsTextView.setText(Html.fromHtml(contacts).toString().trim());
                mContactsTextView.setVisibility(View.VISIBLE);
                mContactsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mContactsTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mExposition.getWebsite())) {
                mWebsiteTextView.setText(String.format(Locale.US, "%s: %s", mContext.getResources().getString(R.string.fragment_exposition_website), mExposition.getWebsite()));
                mWebsiteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // An empty website clears the text but leaves the view's visibility as it is.
                mWebsiteTextView.setText(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the message list dialog for this exposition by passing its id under "EXPO_ID". It must
     * only be called after a bind has loaded mExposition.
     */
    public void showNotifications() {

        Bundle bundle = new Bundle();
        bundle.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment dialogFragment =
                ChatMsgListDialogFragment.newInstance(bundle);
        dialogFragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");

    }

    public void updateBadge(int unreadMessagesCount) {
    }
    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host activity is MainActivity.
        final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if(actionBar != null && actionBar.getCustomView() != null){

            // Hides the host's custom action bar view so the plain title below is shown; onPause
            // makes it visible again.
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if(interfaceSettings != null){
            // The title comes from the host's interface strings for the PAGEEXPO item, in the
            // language derived from the context. The string resource is used only when the host
            // has no settings.
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEEXPO).get(InterfaceLanguage.initFromContext(mContext),mContext));
        }else{
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_description));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public void onPause() {
        super.onPause();

        // The try catches failures such as mExposition never having been loaded, so pausing cannot
        // crash the fragment.
        try {
            final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {

                actionBar.setTitle(null);

                if(actionBar.getCustomView() != null){

                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                }else{
                    // When there is no custom view to restore, the exposition's short name becomes
                    // the title instead.
                    actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the exposition and renders its localized HTML description in the WebView, with link
     * handling. Exceptions are printed and leave the WebView as it was.
     */
    private void bindWebView(){

        try{

            final Bundle bundle = getArguments();
            if(bundle == null) return;
            final long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);


               ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
               this.mExposition = expositionProvider.select(expositionId);

            mExposition = expositionProvider.select(expositionId);

            // JavaScript is enabled so scripts embedded in the description can run.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {

                    if(urlString != null && (urlString.startsWith("http://") || urlString.startsWith("https://"))){
                        webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                        return true;
                    }else if(urlString != null && (urlString.startsWith("tel:") || urlString.startsWith("mailto:"))){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlString));

                        // Uses the fragment's startActivity, while web links start from the
                        // WebView's context.
                        startActivity(intent);
                        return true;
                    }
                    return false; // let the WebView load it itself
                }
            });

            // Fixes text zoom at 100% so the system font scale does not resize the HTML.
            mWebView.getSettings().setTextZoom(100);

            String oldHtmlText = mExposition.getDescHtmlLocalized(AuxManager.getInstance(mContext));

            // Quote entities are turned back into plain quote characters before the HTML is
            // loaded, so attribute values written with &quot; are read as real quotes.
            String newHtmlText = oldHtmlText.replaceAll("&quot;", "\"");


            // The markup is encoded as UTF-8 bytes and then Base64, so loadData with the "base64"
            // encoding receives every character, including non-ASCII text, unchanged.
            byte[] data = newHtmlText.getBytes("UTF-8");
            String encodedHtml = Base64.encodeToString(data, Base64.DEFAULT);

            mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first bind runs here, after onCreateView has supplied the views for the chosen mode.
        bindSelectedMode();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored for the binding and action bar methods and cleared again in onDetach.
        mContext = context;

        try {

            // The host must implement MainFragmentInterface. A failed cast is rethrown with a
            // message naming the host.
            mCallbackListener = (MainFragmentInterface) context;

            // The database manager is obtained for the current user's GUID, which the host
            // provides.
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());

        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping these references keeps a detached fragment from holding the activity. Any bind
        // after detach would fail, which is why onSyncCompleted checks isAdded.
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Callbacks the host activity provides. Within this class only getUserGUID and
     * getInterfaceSettings are called.
     */
    public interface MainFragmentInterface {
        String getUserGUID();
        String getVisitorSearchString();
        void setVisitorSearchString(String searchString);
        long getCurrentUserId();
        String getCurrentUsername();
        ArrayList<Directory> getVisitorCategories();
        void selectBottomMenuItem(MainMenuItemType menuItemType);
        void onMobAppImageClicked(MobAppImage mobAppImage);
        boolean isDemoMode();
        void showNotAuthorizedAlert();
        void setSearchVisibility(boolean isVisible);
        InterfaceSettings getInterfaceSettings();
        UserProfile getUserProfile();
        void showMapFragment(boolean showMapFragment,long expoId);
        void setSyncOnResume(boolean syncOnResume);
    }

    // Public Methods ----------------------------------------------------------------------------------


    public void onSyncCompleted() {

        // A sync can complete after the fragment has been removed, so the rebind is skipped unless
        // the fragment is still attached.
        if (!isAdded()) return;

        bindSelectedMode();

    }
    /**
     * Re-reads the exposition from the database in the current mode, so calling it again after a
     * sync refreshes the displayed data.
     */
    private void bindSelectedMode(){
        if (mIsWebViewMode) {
            bindWebView();
        } else {
            bindViews();
        }
    }



}
