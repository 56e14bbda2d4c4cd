/*
 * Shows an exposition's maps in a WebView, one tab per map image read from the local database.
 * Each map is shown either as a local image file or as an interactive HTML map with exhibitor
 * positions, taken from the exposition's web link or built by SvgMap. Arguments from newInstance
 * are read in onActivityCreated, which runs init; init builds the tabs, picks the mode and selects
 * a tab, and onMobAppImageSelected then routes to loadMap or drawHtmlMap. Page scripts call back
 * into Java through the JavaScriptInterface registered as LeadER to center an element, hide the
 * progress bar or open a company dialog. Views, providers, the exposition and the exhibitor list
 * are shared fields filled by onCreateView and init, so init needs both the views and an attached
 * context.
 */
package com.dranomex.cemat_russia.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranomex.cemat_russia.MapActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.helpers.SvgMap;
import com.dranomex.cemat_russia.providers.Exhibitor;
import com.dranomex.cemat_russia.providers.ExhibitorProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.MobAppImage;
import com.dranomex.cemat_russia.providers.MobAppImageProvider;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Needs an arguments bundle as built by newInstance; without one, onActivityCreated returns early
 * and the progress bar stays visible.
 */
public class ExpositionMapFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated; the show-layout
     * flag uses the literal key "showLayoutFirst" instead of a constant.
     */
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    private static final String LOG_TAG = "ExpositionMapFragment";

    private TabLayout mMapTabLayout;
    private ProgressBar mProgressBar;
    private View mView;
    private UserProfile mUserProfile;
    private WebView mWebView;
    private Button mShowOnMapButton;
    /**
     * Exhibitors of the exposition that carry a scheme position, loaded by init;
     * onMobAppImageSelected filters this list for the selected map image.
     */
    private ArrayList<Exhibitor> mExhibitorsWithSchemePos;
    private ExhibitorProvider mExhibitorProvider;
    private Exposition mExposition;
    /**
     * True when maps are drawn as HTML with exhibitor markers; set only in the layout-first branch
     * of init, otherwise it keeps its previous value, false at start.
     */
    private boolean mIsHtmlMode = false;
    /**
     * -1 means no exhibitor to focus; replaced when a result arrives at
     * someActivityResultLauncher.
     */
    private long mExhibitorId = -1;
    private Long mExpositionId;
    private Context mContext;
    /**
     * Id of the map image whose tab init preselects; -1 when neither the exhibitor nor the
     * arguments give one.
     */
    private long mSchemeId = -1;
    private boolean mShowLayoutMapFirst = false;
    private long mMobAppImageId = -1;

    public ExpositionMapFragment() {
        // Required empty public constructor
    }

    /**
     * Packs all four values into the arguments; pass -1 for exhibitorId or mobAppImageId to mean
     * none, since init only uses values of 0 or more.
     */
    public static ExpositionMapFragment newInstance(long expositionId, boolean showLayoutMapFirst, long exhibitorId, long mobAppImageId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ExpositionMapFragment.EXPOSITION_ID_BUNDLE_KEY, expositionId);
        bundle.putLong(ExpositionMapFragment.EXHIBITOR_ID_BUNDLE_KEY, exhibitorId);
        bundle.putBoolean("showLayoutFirst", showLayoutMapFirst);
        bundle.putLong(ExpositionMapFragment.MOB_APP_IMAGE_ID_BUNDLE_KEY, mobAppImageId);

        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the framework asks for the view
        // again, while the child views are looked up on every call so the fields match the
        // returned hierarchy.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        }

        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mMapTabLayout = (TabLayout) mView.findViewById(R.id.mapTabLayout);
        mWebView = (WebView) mView.findViewById(R.id.webView);
        mShowOnMapButton = (Button) mView.findViewById(R.id.showOnMapButton);


        return mView;
    }

    /**
     * Loads the HTML map by one of two paths: the exposition's scheme web link when it has one,
     * otherwise a page generated locally by SvgMap for the given image and exhibitors.
     */
    private void drawHtmlMap(final ArrayList<Exhibitor> exhibitors, final MobAppImage selectedMobAppImage, final long expositionId, final long loadExhibitorId) {
        mWebView = (WebView) mView.findViewById(R.id.webView);
        WebSettings set = mWebView.getSettings();
        String schemeWebLink = mExposition.getSchemeWebLink(mContext);
        if (!TextUtils.isEmpty(schemeWebLink)) {
            mWebView.setInitialScale(100);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setBlockNetworkImage(false);
            mWebView.getSettings().setBlockNetworkLoads(false);
            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            setWebViewClient(true);
            // The bridge is added before loading because WebView exposes a newly added object to a
            // page only from its next load; this one carries no image data.
            mWebView.addJavascriptInterface(new JavaScriptInterface(mWebView, null), "LeadER");
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The check reads the field while the URL uses loadExhibitorId; both hold the same
            // value when called from onMobAppImageSelected. The id is appended as a compid
            // parameter after '&'.
            if (mExhibitorId > 0) {
                mWebView.loadUrl(schemeWebLink + "&compid=" + loadExhibitorId);
            } else {
                mWebView.loadUrl(schemeWebLink);
            }
            // Progress bar and tab bar are hidden at once instead of waiting for the page to
            // finish.
            mProgressBar.setVisibility(View.GONE);
            mMapTabLayout.setVisibility(View.GONE);
        } else {

            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Without an exhibitor to focus the page starts zoomed out to 25 percent; with one it
            // starts at 100 percent.
            if (mExhibitorId == -1) {
                mWebView.setInitialScale(25);
            } else {
                mWebView.setInitialScale(100);
            }

            mProgressBar.setVisibility(View.VISIBLE);

            try {
                // SvgMap builds both the page and a base64 image; the image string is exposed to
                // the page through getImageBase64Data on the bridge.
                SvgMap svgMap = new SvgMap(mContext, selectedMobAppImage, exhibitors, expositionId, loadExhibitorId);
                mWebView.addJavascriptInterface(new JavaScriptInterface(mWebView, svgMap.getImageBase64()), "LeadER");
                String head = svgMap.getHtml();

                // The HTML is base64-encoded and loaded with the "base64" encoding so characters
                // such as '#' or '%' in the markup are not read as URL syntax by loadData. Any
                // failure, SvgMap's included, is only printed and the progress bar stays visible.
                String encodedHtml = Base64.encodeToString(head.getBytes("UTF-8"), Base64.DEFAULT);
                mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the tab bar of map images, picks the display mode and the tab to preselect, sets up
     * the show-on-map button and loads the first map. It relies on fields set in onActivityCreated
     * and views from onCreateView, and runs again after an OK result reaches the launcher. Any
     * exception aborts the remaining steps and is only printed.
     */
    public void init() {
        try {
            AuxManager auxManager = AuxManager.getInstance(mContext);
            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());

            String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

            MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(databaseManager.getDb(), auxManager.getDesiredLanguage());
            mExhibitorProvider = new ExhibitorProvider(databaseManager.getDb(), auxManager.getDesiredLanguage());
            // An exhibitor to focus decides the map image to preselect through its scheme id.
            if (mExhibitorId >= 0) {
                mSchemeId = mExhibitorProvider.select(mExpositionId, mExhibitorId).getSchemeId();
            }

            // The image id from the arguments is used only when the exhibitor gave none; e.g.
            // mExhibitorId -1 and mMobAppImageId 12 give mSchemeId 12.
            if (mMobAppImageId >= 0 && mSchemeId == -1) {
                mSchemeId = mMobAppImageId;
            }

            // Clearing first keeps a re-run of init from duplicating tabs.
            mMapTabLayout.removeAllTabs();
            mExhibitorsWithSchemePos = mExhibitorProvider.selectExhibitorsWithSchemePos(mExpositionId);

            int schemeIndex = 0;
            // Layout-first mode switches to HTML maps when any exhibitor has a scheme position and
            // queries images with 4L as second argument; the other branch queries with 3L and
            // leaves schemeIndex at 0.
            if (mShowLayoutMapFirst) {
                mIsHtmlMode = mExhibitorsWithSchemePos.size() > 0 ? true : false;
                ArrayList<MobAppImage> mobAppImages = mobAppImageProvider.selectByExpositionId(mExpositionId, 4L);

                int idx = 0;
                for (MobAppImage mobAppImage : mobAppImages) {
                    // Images without a localized image get no tab, so tab indexes count only the
                    // kept images.
                    if (TextUtils.isEmpty(mobAppImage.getImageLocalized(auxManager))) continue;

                    TabLayout.Tab tab = mMapTabLayout.newTab();
                    tab.setTag(mobAppImage);
                    String title = mobAppImage.getTitleLocalized(auxManager);

                    tab.setText(title);

                    mMapTabLayout.addTab(tab);

                    // idx is raised after the tab is added, so idx - 1 is that tab's index; e.g.
                    // with images A (no image), B, C and mSchemeId equal to C's id, B gets index
                    // 0, C index 1, and schemeIndex becomes 1.
                    idx++;

                    if (mSchemeId == mobAppImage.getId()) {
                        schemeIndex = idx - 1;
                    }
                }
            } else {
                ArrayList<MobAppImage> mobAppImages = mobAppImageProvider.selectByExpositionId(mExpositionId, 3L);

                for (MobAppImage mobAppImage : mobAppImages) {
                    if (TextUtils.isEmpty(mobAppImage.getImageLocalized(auxManager))) continue;

                    TabLayout.Tab tab = mMapTabLayout.newTab();
                    tab.setTag(mobAppImage);
                    String title = mobAppImage.getTitleLocalized(auxManager);

                    tab.setText(title);

                    mMapTabLayout.addTab(tab);
                }

            }


            // Zeroes the margins of the first and last tab; with a single tab only the first
            // branch runs, and a failure on one tab is printed while the loop goes on.
            for (int i = 0; i < mMapTabLayout.getTabCount(); i++) {
                try {
                    TabLayout.Tab tab = mMapTabLayout.getTabAt(i);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();

                    if (i == 0) {
                        p.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    } else if (i == mMapTabLayout.getTabCount() - 1) {
                        p.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                } catch (Exception iExcep) {
                    iExcep.printStackTrace();
                }
            }

            // With one tab or none the tab bar is hidden and the web view's top margin is set to
            // 0.
            if (mMapTabLayout.getTabCount() <= 1) {
                mMapTabLayout.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) mWebView.getLayoutParams();
                params.topMargin = 0;
            } else {
                if (AppContract.isCematMode()) {
                    // Converts 20 dp to pixels for this screen; at a density of 2.0 the tab bar
                    // gets a 40 px top margin.
                    int pixels = 20;
                    int dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, mContext.getResources().getDisplayMetrics())).intValue();
                    ConstraintLayout.LayoutParams params =
                            (ConstraintLayout.LayoutParams) mMapTabLayout.getLayoutParams();
                    params.topMargin = dp;
                }

                mMapTabLayout.setVisibility(View.VISIBLE);
            }

            // The listener is added after the tabs, so the automatic selection of the first added
            // tab loads nothing here; loading happens in the explicit selection at the end of
            // init.
            mMapTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    onMobAppImageSelected((MobAppImage) tab.getTag());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            ExpositionProvider expoProvider = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expoProvider.select(mExpositionId);

            // The directions button is offered only outside layout-first mode and only when the
            // exposition has coordinates.
            if (mExposition != null && !mShowLayoutMapFirst) {
                final Float[] coordinates = mExposition.getDirectionsCoordinates(mContext);

                if (coordinates == null) {
                    mShowOnMapButton.setVisibility(View.GONE);
                } else {
                    mShowOnMapButton.setVisibility(View.VISIBLE);
                    mShowOnMapButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Opens a Yandex Maps web link at the first and second coordinate
                                // with zoom 17; a failure such as no app handling the intent is
                                // printed.
                                String url = "https://yandex.ru/maps/?ll=" + String.valueOf(coordinates[0]) + "," + String.valueOf(coordinates[1]) + "&z=17";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception excep) {
                                excep.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                mShowOnMapButton.setVisibility(View.GONE);
            }

            // Image mode prepares the web view for a local file; loadMap later turns overview mode
            // and wide viewport on.
            if (!mIsHtmlMode) {
                mWebView = (WebView) mView.findViewById(R.id.webView);

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setAllowFileAccess(true);
                mWebView.getSettings().setAllowContentAccess(true);
                mWebView.getSettings().setLoadWithOverviewMode(false);
                mWebView.getSettings().setUseWideViewPort(false);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setDisplayZoomControls(false);
            }

            // The first added tab is already selected, and selecting it again fires only
            // onTabReselected, which does nothing, so onMobAppImageSelected is called directly.
            // With more than one tab the scheme tab is chosen when mSchemeId is set, else the
            // first.
            if (mMapTabLayout.getTabCount() > 1) {
                TabLayout.Tab tab = null;
                if (mSchemeId >= 0) {
                    tab = mMapTabLayout.getTabAt(schemeIndex);
                } else {
                    tab = mMapTabLayout.getTabAt(0);
                }
                tab.select();

                onMobAppImageSelected((MobAppImage) tab.getTag());
            } else if (mMapTabLayout.getTabCount() > 0) {
                mMapTabLayout.getTabAt(0).select();
                onMobAppImageSelected((MobAppImage) mMapTabLayout.getTabAt(0).getTag());
            }

        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar is shown before the checks, so it stays visible when there is no
        // context or no arguments.
        mProgressBar.setVisibility(View.VISIBLE);
        if (mContext == null) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        mExpositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mExhibitorId = arguments.getLong(EXHIBITOR_ID_BUNDLE_KEY);
        mUserProfile = UserProfile.getInstance();
        // Defaults to layout-first when the key is absent; newInstance always sets it.
        mShowLayoutMapFirst = arguments.getBoolean("showLayoutFirst", true);
        mMobAppImageId = arguments.getLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        init();
    }

    /**
     * Loads the map for a chosen tab. Image mode opens the image's local file; HTML mode keeps
     * only the exhibitors whose shouldAddToMap accepts this image's id and draws them. A null tag
     * is ignored.
     */
    private void onMobAppImageSelected(MobAppImage mobAppImage) {
        if (mobAppImage == null) {
            return;
        }
        AuxManager auxManager = AuxManager.getInstance(mContext);

        if (!mIsHtmlMode) {
            mProgressBar.setVisibility(View.VISIBLE);
            loadMap(mobAppImage.getImageLocalFile(mContext, auxManager).getAbsolutePath());
        } else {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) mWebView.getLayoutParams();
            params.topMargin = 0;

            ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
            for (Exhibitor exhibitor : mExhibitorsWithSchemePos) {
                if (exhibitor.shouldAddToMap(mobAppImage.getId())) {
                    exhibitors.add(exhibitor);
                }
            }

            drawHtmlMap(exhibitors, mobAppImage, mExpositionId, mExhibitorId);
        }
    }

    /**
     * Installs a new client on each load. With isLocalImage true the progress bar hides as soon as
     * a page starts; with false it shows until onPageFinished hides it in image mode or done()
     * hides it in HTML mode.
     */
    private void setWebViewClient(final boolean isLocalImage) {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (isLocalImage) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // In HTML mode the bar stays until the page calls done().
                if (!mIsHtmlMode) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // Defines a mobileBridge(compId) function for the page that forwards a company id
                // to LeadER.linkClick when the bridge exists. NO_WRAP keeps the base64 text on one
                // line so it fits inside the single-quoted atob argument.
                String base64Code = "";
                try {
                    base64Code = Base64.encodeToString(("function mobileBridge(compId){ console.log(\"clicked!!\"); " +
                            " if (typeof LeadER !== \"undefined\"){\n" +
                            "        LeadER.linkClick(\"\", compId);\n" +
                            "    }" +
                            "return true;" +
                            "}").getBytes("UTF-8"), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException excep) {
                    excep.printStackTrace();
                }
                // The script is appended to the head through a javascript: URL, so it runs in the
                // page after each finished load; if encoding failed the string stays empty and
                // nothing is injected.
                if (!TextUtils.isEmpty(base64Code)) {
                    String s = "javascript:" +
                            "(function(){ " +
                            "console.log('trying to inject');" +
                            "var parent = document.getElementsByTagName('head')[0];" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            "script.innerHTML = window.atob('" + base64Code + "');" +
                            "parent.appendChild(script);" +
                            "console.log('Injection completed'); " +
                            "})();";
                    mWebView.loadUrl(s);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load every navigation itself instead of
                // handing it to another app.
                return false;
            }
        });
    }

    /**
     * Shows a local image file by its file URI with overview mode and wide viewport on, so it
     * starts fitted to the view width; setWebViewClient(false) keeps the progress bar up until the
     * page finishes.
     */
    private void loadMap(String filepath) {
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        Uri uri = Uri.fromFile(new File(filepath));
        setWebViewClient(false);
        mWebView.loadUrl(uri.toString());
    }

    /**
     * Loads the exposition's driving directions, preferring the downloaded local file and falling
     * back to the exposition's remote address when the file is absent.
     */
    private void loadDrivingDirections() {
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        File f = mExposition.getDrivingDirectionsLocalFile(mContext);

        // load driving directions into the webview
        Uri uri;
        if (f.exists()) { // check file
            // load locally
            uri = Uri.fromFile(f);
        } else {
            uri = Uri.parse(mExposition.getDrivingDirections());
        }
        setWebViewClient(false);
        mWebView.loadUrl(uri.toString());
    }

    /**
     * Scales by densityDpi / 160; e.g. 10 dp at 320 dpi gives 10 * 2.0 = 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel; e.g. 20 px at 320 dpi gives 20 / 2.0 = 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Without layout regions it shows driving directions as loadDrivingDirections does, but with
     * overview mode and wide viewport off. With regions it loads a page holding a zero-size img
     * whose source is the local layout file when it exists, else the remote layout address; errors
     * are printed.
     */
    private void loadLayout() {
        try {
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);

            if (TextUtils.isEmpty(mExposition.getLayoutRegions())) {
                setWebViewClient(false);

                File f = mExposition.getDrivingDirectionsLocalFile(mContext);

                // load driving directions into the webview
                Uri uri;
                if (f.exists()) { // check file
                    // load locally
                    uri = Uri.fromFile(f);
                } else {
                    uri = Uri.parse(mExposition.getDrivingDirections());
                }
                setWebViewClient(false);
                mWebView.loadUrl(uri.toString());
            } else {
                File layoutFile = mExposition.getLayoutImageLocalFile(mContext);
                if (layoutFile.exists()) { // check layout
                    setWebViewClient(true);
                    // The file path is the storage directory joined directly with the layout file
                    // name, and the same directory serves as the page's base URL.
                    String summary = "<html><img width='0' height='0' style='width: 0px !important; height: 0px !important;' src='file://"
                            + mExposition.getStorageDir(mContext).getAbsolutePath() + mExposition.getFilenameFromLayoutExpo()
                            + "'></html>";

                    mWebView.loadDataWithBaseURL(mExposition.getStorageDir(mContext).getAbsolutePath(), summary,
                            "text/html", "utf-8", null);

                } else {
                    setWebViewClient(false);
                    mWebView.loadData("<html><img width='0' height='0' style='width: 0px !important; height: 0px !important;' src='"
                            + mExposition.getLayoutExpo() + "'></html>", "text/html", "utf-8");
                }
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    /**
     * Registered in a field initializer, so registration happens before the fragment is created,
     * as AndroidX requires. On RESULT_OK it takes the exhibitor id from map_exhibitor_id, -1 when
     * absent, and re-runs init; a result with bottom_item_id instead passes that item to a hosting
     * MapActivity and returns without reloading. A result without data still re-runs init.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        Intent intent = result.getData();
                        if (intent != null) {
                            mExhibitorId = intent.getLongExtra("map_exhibitor_id", -1);
                            if (intent.hasExtra("bottom_item_id")) {
                                try {
                                    FragmentActivity fragmentActivity = getActivity();
                                    if (fragmentActivity != null && fragmentActivity instanceof MapActivity) {
                                        MapActivity mapActivity = (MapActivity) fragmentActivity;
                                        mapActivity.setSelectedBottomMenuItemId(intent.getIntExtra("bottom_item_id", 0));
                                    }
                                } catch (Exception excep) {
                                    excep.printStackTrace();
                                }
                                return;
                            }
                        }

                        init();
                    }
                }
            });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context feeds the providers and resources; cleared in onDetach so later uses find
        // null.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Object exposed to page scripts as LeadER. Its annotated methods are called on a WebView
     * background thread, so work on views is posted to the main looper.
     */
    public class JavaScriptInterface {
        Context context;
        WebView webView;
        private String mImageData = null;

        /**
         * Stores the context and web view; the other constructor keeps only the image data, and
         * the methods use the fragment's mWebView field.
         */
        JavaScriptInterface(Context con, WebView wbView) {
            this.context = con;
            this.webView = wbView;
        }

        public JavaScriptInterface(WebView mWebView, String imageBase64) {
            mImageData = imageBase64;
        }

        @JavascriptInterface
        public void log(String message) {
            DranomexHelper.logVerbose("LOG_TAG", message);
        }

        @JavascriptInterface
        public void scrollTo(String top, String left, String height, String width) {
            DranomexHelper.logVerbose("LOG_TAG", top);

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.computeScroll();

                        float scaleX = mWebView.getScaleX();
                        float scaleY = mWebView.getScaleY();

                        // Takes the larger of laid-out and measured size; the halves use integer
                        // division, so a width of 801 gives 400.
                        int webViewHeight = Math.max(mWebView.getHeight(), mWebView.getMeasuredHeight());
                        int webViewWidth = Math.max(mWebView.getWidth(), mWebView.getMeasuredWidth());

                        Float scrollXFloat = Float.parseFloat(left) * scaleX + ((Float.parseFloat(width) / 2) * scaleX) - ((webViewWidth / 2) * scaleX);
                        Float scrollYFloat = Float.parseFloat(top) * scaleY + ((Float.parseFloat(height) / 2) * scaleY) - ((webViewHeight / 2) * scaleY);


                        ObjectAnimator animation = ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getScrollY(), Math.round(scrollYFloat));
                        animation.setDuration(300);
                        animation.start();

                        ObjectAnimator animation2 = ObjectAnimator.ofInt(mWebView, "scrollX", mWebView.getScrollX(), Math.round(scrollXFloat));
                        animation2.setDuration(300);
                        animation2.start();
                    } catch (Exception excep) {
                        excep.printStackTrace();
                    }
                }
            };

            mainHandler.postDelayed(myRunnable, 300);
        }

        @JavascriptInterface
        public String getImageBase64Data() {
            return mImageData;
        }

        @JavascriptInterface
        public void done() {
            DranomexHelper.logVerbose("LOG_TAG", "done done done");
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    }
                };

                mainHandler.postDelayed(myRunnable, 300);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }

        @JavascriptInterface
        public void linkClick(String str, long id) {
            if (id == -1) {
                return;
            }

            try {
                Exhibitor exhibitor = mExhibitorProvider.select(mExpositionId, id);

                CompanyInfoDialogFragment.newInstance(exhibitor.getCompanyId(), exhibitor.getSpaceNumber(), -1, mExpositionId,
                        new CompanyInfoDialogFragment.CompanyInfoDialogFragmentInterface() {
                            @Override
                            public void onFavoriteStatusChanged(boolean newStatus) {

                            }
                        }).show(getChildFragmentManager(), "companyInfoDialogFragment");
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
    }


}
