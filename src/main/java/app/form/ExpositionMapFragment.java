/*
 * Shows an exposition's hall maps in a WebView, with one tab per map image, and lets the user find
 * companies, draw a route between two exhibitors and open detail dialogs. renderRoutes reads the
 * database, builds the tabs and wires every button. Selecting a tab calls loadTabContent. That
 * method either loads the cached image file straight into the WebView, or builds a generated page
 * through SchemeMapPage and loadMap when the scheme mode has placed exhibitors. The page calls
 * back through the JsBridge object registered as "LeadER", and the fragment drives the page by
 * running its JavaScript functions through loadUrl. The route endpoints fromItem and toItem are
 * shared with the RouteSheet and the info panel. onViewCreated needs the views bound by
 * onCreateView, and it must open the database before it calls renderRoutes.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.db.SchemeMapPage;

import com.dranomex.cemat_russia.R;

import app.db2.Directory;
import app.db2.DirectoryDao;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ImageDao;
import app.db2.MediaFile;
import app.db2.RubricatorBundle;
import app.db2.RubricatorDao;
import app.db2.SchemeObject;
import app.db2.SchemeObjectDao;

import app.expo.screens.TrackedFragment2;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.format.StatManager;

import app.config.FeatureFlags;
import logging.Logger;
import app.session.AppSession;
import config.AppointmentType;

/**
 * Implements RouteSheet.RouteListener so that child sheets can read and set the route endpoints,
 * start a route and ask for a company to be shown on the map.
 */
public class ExpositionMapFragment extends TrackedFragment2
        implements RouteSheet.RouteListener {

    /**
     * Set in onAttach and cleared in onDetach; renderRoutes, saveRoute and showErrorDialog read
     * it, so they work only while the fragment is attached.
     */
    private Context context;
    private View rootView;
    private AppSession appSession;
    private DatabaseManager databaseFactory;
    private ProgressBar loader;
    private WebView mapView;
    /**
     * Loaded in renderRoutes; loadMap reads the scheme URL and the cached routes text from it, so
     * a generated page can only be built after renderRoutes has set it.
     */
    private ExpoConfig exposition;
    private AppPrefs databaseProvider;

    /**
     * Read from the "expoId" argument in onViewCreated; every database query in this class is
     * scoped by it.
     */
    private Long exhibitionId;
    /**
     * True selects the scheme mode: type-4 map images, the route bar and the route buttons. False
     * selects plans: type-3 images and the directions button. onViewCreated defaults it to true
     * when the argument is missing.
     */
    private boolean showLayoutFirst = false;
    /**
     * Id of the map image whose tab should open first; -1 means none, so the first tab opens.
     * renderRoutes replaces it with the selected company's scheme id.
     */
    private long appImageId = -1;
    private ImageButton companySearchButton;
    private ImageButton clearRouteButton;
    private Button countButton;
    private ImageButton shareButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton resetViewButton;
    private ImageButton banners, rubricatorsButton;
    private LinearLayout routeBar;
    private Button directionsButton;
    private ConstraintLayout infoPanel;
    private Button resetRouteButton;
    private ImageButton closeButton, swapButton;
    private TextView fromText, toText;
    private AlertDialog dialog;
    /**
     * Each tab's tag holds the MediaFile it shows, and the tab listener and clearPoint read it
     * back from there.
     */
    private TabLayout tabLayout;

    private ExhibitorDao itemRepository;

    /**
     * Looks the sheet up by the tag that showFindRouteDialog uses, so opening a new route sheet
     * first removes any one already shown.
     */
    public void dismissFindRouteDialog() {
        RouteSheet bottomSheetDialogFragment = (RouteSheet) getChildFragmentManager().findFragmentByTag("mapFindRouteDialogFragment");
        if (bottomSheetDialogFragment != null) {
            bottomSheetDialogFragment.dismiss();
        }
    }

    /**
     * fromItem and toItem are the route endpoints shared with the route sheet and the info panel;
     * fromPoint and toPoint are only cleared, by the reset-view button.
     */
    private Exhibitor fromItem, fromPoint;
    private Exhibitor toItem, toPoint;

    /**
     * True only in scheme mode when the exposition has placed exhibitors. It picks a generated
     * page over a plain file, and it stops onPageFinished from hiding the loader, because
     * JsBridge.done hides it instead.
     */
    private boolean hasRoutes = false;
    /**
     * Raw list of placed exhibitors for the exposition, reloaded on each renderRoutes and filtered
     * per tab in loadTabContent.
     */
    private ArrayList items;
    /**
     * Company to focus. Its scheme id picks the opening tab, its company key is passed into the
     * page, and it sets the starting zoom.
     */
    private Exhibitor selectedItem;

    /**
     * Builds the interactive map for one image. It enables zoom and JavaScript, creates a
     * SchemeMapPage from the exhibitors on this image, the exposition's scheme objects, the
     * focused company key and the color and type indices, registers the bridge, installs a page
     * client and loads the page. Any exception, including database errors, is only printed and
     * leaves the loader showing.
     */
    private void loadMap(ArrayList items, MediaFile theMediaFile, long eid) {
        mapView = rootView.findViewById(R.id.webView);
        WebSettings webSettings = mapView.getSettings();
        String url = exposition.getSchemeWebUrl(context);
        final boolean useOnlineView = !TextUtils.isEmpty(url);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        mapView.getSettings().setLoadWithOverviewMode(false);
        mapView.getSettings().setUseWideViewPort(true);
        mapView.getSettings().setBuiltInZoomControls(true);
        mapView.getSettings().setDisplayZoomControls(false);
        mapView.getSettings().setJavaScriptEnabled(true);
        // Initial scale is a percentage: 25 gives an overview of the whole map, and 100 shows the
        // natural size when a company is focused.
        if (selectedItem == null) {
            mapView.setInitialScale(25);
        } else {
            mapView.setInitialScale(100);
        }
        loader.setVisibility(View.VISIBLE);
        try {
            SchemeObjectDao schemeObjectDao = new SchemeObjectDao(databaseFactory.getDatabase(),
                    databaseProvider.getDesiredLanguage());
            // -1 stands for no focused company in the page.
            long companyKey = selectedItem != null ? selectedItem.getCompanyKey() : -1;
            SchemeMapPage page = new SchemeMapPage(context, theMediaFile, items, schemeObjectDao.getByExpositionId(exhibitionId), eid,
                    companyKey, colorIndex, typeIndex);
            // The name "LeadER" must match the name the injected mobileBridge script tests for.
            // Empty cached routes text becomes "{}" inside the bridge.
            mapView.addJavascriptInterface(
                    new JsBridge(mapView, page.getDataUri(), exposition.readCachedText(context)), "LeadER");
            mapView.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // With routes the page reports readiness through JsBridge.done, which hides
                    // the loader after a delay.
                    if (!hasRoutes) {
                        loader.setVisibility(View.GONE);
                    }
                    // Script that forwards map clicks to the LeadER bridge
                    final String replace = "function mobileBridge(compId){  if (typeof LeadER !== \"undefined\"){\n" +
                            "        LeadER.linkClick(\"\", compId);\n" +
                            "    }return true;}";

                    // The script is base64-encoded with NO_WRAP so it can sit inside a
                    // single-quoted JavaScript string without line breaks or quotes. The page
                    // decodes it with atob and appends it to head. Every finished load injects it
                    // again, which redefines mobileBridge.
                    String bundleBase64 = "";
                    try {
                        bundleBase64 = Base64.encodeToString(replace.getBytes("UTF-8"), Base64.NO_WRAP);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Stays empty only if UTF-8 encoding failed, and then nothing is injected.
                    if (!TextUtils.isEmpty(bundleBase64)) {
                        mapView.loadUrl("javascript:(function(){ console.log('trying to inject');" +
                                "var parent = document.getElementsByTagName('head')[0];" +
                                "var script = document.createElement('script');" +
                                "script.type = 'text/javascript';" +
                                "script.innerHTML = window.atob('" + bundleBase64 + "');" +
                                "parent.appendChild(script);" +
                                "console.log('Injection completed'); })();");
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    // Keeps the latest WebView scale; scrollTo and pendingScroll multiply page
                    // coordinates by it to get pixel scroll offsets.
                    zoomScale = newScale;
                    // The centring set up by scrollToCompany is posted again after every scale
                    // change until a touch clears it, so it uses the scale that was just applied.
                    if (pendingScroll != null) {
                        new Handler(Looper.getMainLooper()).post(pendingScroll);
                    }
                    super.onScaleChanged(view, oldScale, newScale);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load every navigation itself.
                    return false;
                }
            });
            // Passing the HTML as base64 means loadData needs no percent-escaping of characters
            // such as '#' or '%' in the page.
            String page64 = Base64.encodeToString(page.getHtmlPage().getBytes("UTF-8"), Base64.DEFAULT);
            mapView.loadData(page64, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding the panel always clears the drawn route in the page as well.
     */
    private void hideRoutePanel() {
        infoPanel.setVisibility(View.GONE);
        clearRoute();
    }

    /**
     * Shows a cached image file through a file URI in overview mode, which fits it to the width.
     * It uses the plain client, whose page start shows the loader.
     */
    private void loadLocalPage(String theMediaFile) {
        mapView.getSettings().setLoadWithOverviewMode(true);
        mapView.getSettings().setUseWideViewPort(true);
        Uri url = Uri.fromFile(new File(theMediaFile));
        configureWebViewClient(false);
        mapView.loadUrl(url.toString());
    }


    /**
     * The id, the flag and the image id go into the arguments and survive recreation. The selected
     * item, the endpoints and the color and type indices are only set on fields, so a fragment the
     * system recreates starts with them null or zero.
     */
    public static ExpositionMapFragment newInstance(long exhibitionId, boolean showLayoutFirst, Exhibitor selectedItem,
                                                    long appImageId, int colorId, int typeId, Exhibitor fromItem, Exhibitor toItem) {
        Bundle args = new Bundle();
        args.putLong("expoId", exhibitionId);
        args.putBoolean("showLayoutFirst", showLayoutFirst);
        args.putLong("mobAppImageId", appImageId);
        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(args);
        fragment.setTypeIndex(typeId);
        fragment.setColorIndex(colorId);
        fragment.setSelectedItem(selectedItem);
        fragment.setFromItem(fromItem);
        fragment.setToItem(toItem);
        return fragment;
    }

    private void loadTabContent(MediaFile theMediaFile) {
        // A tab without a MediaFile tag loads nothing.
        if (theMediaFile == null) return;
        if (!hasRoutes) {
            loader.setVisibility(View.VISIBLE);
            loadLocalPage(theMediaFile.cachedFile(context, databaseProvider).getAbsolutePath());
        } else {
            // Keeps only the exhibitors placed on this image. Example: A is on scheme 5 and B is
            // on scheme 7, so the tab for image 5 gets [A].
            ArrayList stackItems = new ArrayList();
            for (Object item : items) {
                Exhibitor full = (Exhibitor) item;
                if (full.containsSchemeId(theMediaFile.getId())) {
                    stackItems.add(full);
                }
            }
            loadMap(stackItems, theMediaFile, exhibitionId);
        }
    }

    /**
     * Set by the page through setViewPortSize; the scroll methods measure the WebView into local
     * variables of the same names instead.
     */
    private float viewPortWidth, viewPortHeight;

    // Methods called from the map page's JavaScript
    public class JsBridge {
        private String routesJson = null;
        private String imageBase64Data;
        float imageWidth, imageHeight;


        public JsBridge(WebView toast, String imageBase64Data, String routes) {
            this.imageBase64Data = imageBase64Data;
            // Null or empty routes become "{}", so the page always receives JSON object text.
            if (TextUtils.isEmpty(routes)) {
                this.routesJson = "{}";
            } else {
                this.routesJson = routes;
            }
        }

        @JavascriptInterface
        public void scrollTo(String top, String left, String imgHeight, String imgWidth) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    mapView.computeScroll();
                    final int viewPortHeight = Math.max(mapView.getHeight(), mapView.getMeasuredHeight());
                    final int viewPortWidth = Math.max(mapView.getWidth(), mapView.getMeasuredWidth());
                    Float originWidth = Float.valueOf(imgWidth);
                    Float mapWidth = Float.valueOf(left);
                    Float mapHeight = Float.valueOf(top);
                    Float scrollLeft = ((mapWidth - originWidth / 2));
                    Float scrollTop = mapHeight;
                    float scaleX = mapView.getScaleX();
                    float scaleY = mapView.getScaleY();
                    scrollLeft *= zoomScale;
                    scrollTop *= zoomScale;
                    mapView.scrollTo(Math.round(scrollLeft), Math.round(scrollTop));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 900);
        }

        @JavascriptInterface
        public void scrollToCompany(String top, String left, String imgHeight, String imgWidth) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    mapView.computeScroll();
                    final int viewPortHeight = Math.max(mapView.getHeight(), mapView.getMeasuredHeight());
                    final int viewPortWidth = Math.max(mapView.getWidth(), mapView.getMeasuredWidth());
                    float scaleX = mapView.getScaleX();
                    float scaleY = mapView.getScaleY();
                    pendingScroll = null;
                    float calculatedScale = Math.min(
                            viewPortHeight / (Float.parseFloat(imgHeight) * 3),
                            viewPortWidth / (Float.parseFloat(imgWidth) * 3));
                    // Setting a throwaway scale first makes the second call a change of value,
                    // even when the target equals the previous scale.
                    mapView.setInitialScale(2);
                    mapView.setInitialScale(Math.round(calculatedScale * 100));
                    // Any touch drops the pending centring, so later scale changes do not snap the
                    // map back; returning false lets the WebView still handle the touch.
                    mapView.setOnTouchListener((view, motionEvent) -> {
                        pendingScroll = null;
                        return false;
                    });
                    // Runs once the new scale is applied, centring the company
                    pendingScroll = () -> {
                        Float scrollLeft = ((Float.parseFloat(left) + Float.parseFloat(imgWidth) / 2) * zoomScale) - (viewPortWidth / 2);
                        Float scrollTop = ((Float.parseFloat(top) + Float.parseFloat(imgHeight) / 2) * zoomScale) - (viewPortHeight / 2);
                        int y = infoPanel.getVisibility() == View.VISIBLE ? infoPanel.getHeight() : 0;
                        scrollTop += y / 2;
                        mapView.setScrollY(Math.round(scrollTop));
                        mapView.setScrollX(Math.round(scrollLeft));
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        }

        @JavascriptInterface
        public void setViewPortSize(String width, String height) {
            viewPortWidth = Float.parseFloat(width);
            viewPortHeight = Float.parseFloat(height);
        }

        @JavascriptInterface
        public void setImageSize(float width, float height) {
            imageWidth = width;
            imageHeight = height;
        }

        @JavascriptInterface
        public void linkClick(String url, long id) {
            linkClick(url, id, 0);
        }

        @JavascriptInterface
        public void linkClick(String url, long id, long sid) {
            Logger.log("ExpositionMapFragment", sid + " was clicked");
            if (id > 0) {
                try {
                    Exhibitor full = itemRepository.findDetailed(exhibitionId, id);
                    ExpositionMapFragment.this.toggleFavorite(full);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (sid > 0) {
                try {
                    SchemeObjectDao dao = new SchemeObjectDao(databaseFactory.getDatabase(), databaseProvider.getDesiredLanguage());
                    SchemeObject full = dao.getById(sid);
                    ExpositionMapFragment.this.toggleFavorite(full);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void done() {
            Logger.log("LOG_TAG", "done");
            try {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        loader.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void log(String message) {
            Logger.log("LOG_TAG", message);
        }

        @JavascriptInterface
        public String getImageBase64Data() {
            return imageBase64Data;
        }

        @JavascriptInterface
        public String getRoutes() {
            return routesJson;
        }

        @JavascriptInterface
        public void showAlert(String message) {
            showErrorDialog(message);
        }

    }

    /**
     * Posts to the main looper because the bridge calls this from a WebView thread. It dismisses
     * any earlier dialog so only one shows, hides the panel, which clears the route, and keeps the
     * dialog so onPause can dismiss it.
     */
    private void showErrorDialog(String message) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            hideRoutePanel();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.pBtnOk, (dialog1, id) -> {
            });
            dialog = builder.show();
        });
    }

    private Runnable pendingScroll;
    /**
     * Starts at 1 until the first onScaleChanged from a generated page.
     */
    private float zoomScale = 1;

    /**
     * Needs both endpoints to be non-null, since it reads their names; saveRoute checks this
     * before calling. Names are stored as HTML, so they are converted to plain text and shown on
     * one line with an ellipsis.
     */
    private void showRouteInfo() {
        infoPanel.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(v -> hideRoutePanel());
        // Swapping runs saveRoute again, which redraws the reversed route and refreshes both
        // texts.
        swapButton.setOnClickListener(v -> {
            Exhibitor tmpItem = fromItem;
            fromItem = toItem;
            toItem = tmpItem;
            saveRoute(fromItem, toItem);
        });
        // Reuses the clear-route button's listener, so reset also drops the endpoints and reopens
        // the route sheet.
        resetRouteButton.setOnClickListener(v -> clearRouteButton.callOnClick());

        fromText.setMaxLines(1);
        toText.setMaxLines(1);
        fromText.setEllipsize(TextUtils.TruncateAt.END);
        toText.setEllipsize(TextUtils.TruncateAt.END);

        fromText.setText(Html.fromHtml(fromItem.getCompanyName(databaseProvider)).toString());
        toText.setText(Html.fromHtml(toItem.getCompanyName(databaseProvider)).toString());
    }

    /**
     * The color and type indices are handed to SchemeMapPage. rubricators holds Directory entries
     * built in renderRoutes and returned by getWaypoints.
     */
    private int colorIndex, typeIndex;
    private ArrayList rubricators = new ArrayList();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once, so later calls return the same view and WebView, with whatever page
        // it has loaded; the view lookups below run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_expo_map, container, false);
        }
        loader = rootView.findViewById(R.id.wLoader);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        mapView = rootView.findViewById(R.id.webView);
        mapView.setBackgroundColor(context.getResources().getColor(R.color.f3));
        directionsButton = rootView.findViewById(R.id.btnDirections);
        companySearchButton = rootView.findViewById(R.id.btnSearch);
        clearRouteButton = rootView.findViewById(R.id.btnClearRoute);
        countButton = rootView.findViewById(R.id.btnSearchCount);

        shareButton = rootView.findViewById(R.id.btnShare);
        zoomInButton = rootView.findViewById(R.id.btnZoomIn);
        zoomOutButton = rootView.findViewById(R.id.btnZoomOut);
        resetViewButton = rootView.findViewById(R.id.btnResetView);
        banners = rootView.findViewById(R.id.btnBanner);
        rubricatorsButton = rootView.findViewById(R.id.b_rubricators);
        routeBar = rootView.findViewById(R.id.routeBar);
        infoPanel = rootView.findViewById(R.id.infoPanel);
        resetRouteButton = rootView.findViewById(R.id.b_reset_route);
        closeButton = rootView.findViewById(R.id.b_close);
        swapButton = rootView.findViewById(R.id.b_swap);
        fromText = rootView.findViewById(R.id.tv_from);
        toText = rootView.findViewById(R.id.tv_to);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onPause() {
        // Dismisses any open alert so none stays on screen after pause.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Main setup, run on first show and again from clearPoint. It builds the tabs, wires the
     * listeners and buttons, loads the first map and fills the rubricator list. Everything runs in
     * one try, so a failure part-way skips the rest and is only printed.
     */
    public void renderRoutes() {
        final ExpositionMapFragment self = this;
        try {
            databaseProvider.getDesiredLanguage();
            ImageDao imageDao = new ImageDao(databaseFactory.getDatabase(), databaseProvider.getDesiredLanguage());
            // Key used for the statistics event that saveRoute records.
            sessionKey = (showLayoutFirst ? AppointmentType.SCHEME : AppointmentType.DIRECTIONS).name();
            fromId = exhibitionId;
            // A focused company overrides appImageId with its scheme id, so the tab holding it
            // opens.
            if (selectedItem != null) {
                appImageId = selectedItem.getSchemeId();
            }

            tabLayout.removeAllTabs();
            items = itemRepository.getPlacedByExposition(exhibitionId);
            int selected = 0;
            if (showLayoutFirst) {
                // hasRoutes changes only in this branch; in plans mode it keeps its earlier value,
                // false at first.
                hasRoutes = items.size() > 0;
                ArrayList<MediaFile> mapFiles = imageDao.listByExpositionAndType(exhibitionId, 4L);
                int count = 0;
                // Only images with a remote URL get a tab. count counts added tabs only, so
                // selected matches a tab position. Example: images 10 (no URL), 11 and 12 with
                // appImageId 12 give tabs 11 and 12, and selected = 1.
                for (MediaFile theMediaFile : mapFiles) {
                    if (!TextUtils.isEmpty(theMediaFile.resolveRemoteUrl(databaseProvider))) {
                        TabLayout.Tab mapTab = tabLayout.newTab();
                        mapTab.setTag(theMediaFile);
                        mapTab.setText(theMediaFile.resolveLocalUrl(databaseProvider));
                        tabLayout.addTab(mapTab);
                        if (appImageId == theMediaFile.getId()) {
                            selected = count;
                        }
                        count++;
                    }
                }
            } else {
                ArrayList<MediaFile> plansFiles = imageDao.listByExpositionAndType(exhibitionId, 3L);
                for (MediaFile theMediaFile : plansFiles) {
                    if (!TextUtils.isEmpty(theMediaFile.resolveRemoteUrl(databaseProvider))) {
                        TabLayout.Tab plansTab = tabLayout.newTab();
                        plansTab.setTag(theMediaFile);
                        plansTab.setText(theMediaFile.resolveLocalUrl(databaseProvider));
                        tabLayout.addTab(plansTab);
                    }
                }
            }
            // Zeroes the outer margins of the first and last tab views; a failure on one tab skips
            // only that tab.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                try {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    if (i == 0) {
                        p.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    } else if (i == tabLayout.getTabCount() - 1) {
                        p.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With one tab or none, the strip is hidden and the map moves up to the top.
            if (tabLayout.getTabCount() <= 1) {
                tabLayout.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) mapView.getLayoutParams()).topMargin = 0;
            } else {
                // Adds a 20 dp top margin to the strip when the feature flag asks for it.
                if (FeatureFlags.needsTopMargin()) {
                    ((ConstraintLayout.LayoutParams) tabLayout.getLayoutParams())
                            .topMargin = Float
                            .valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()))
                            .intValue();
                }
                tabLayout.setVisibility(View.VISIBLE);
            }

            // The listener is added only after the tabs exist, so selecting the first tab while
            // tabs are added loads nothing; loading happens explicitly below.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    MediaFile theMediaFile = (MediaFile) tab.getTag();
                    loadTabContent(theMediaFile);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            ExpositionDao dao = new ExpositionDao(databaseFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            exposition = dao.getById(exhibitionId);

            // The directions button shows only in plans mode with stored coordinates.
            if (exposition == null || showLayoutFirst) {
                directionsButton.setVisibility(View.GONE);
            } else {
                Float[] coordinates = exposition.getDirectionsCoordinates(context);
                if (coordinates == null) {
                    directionsButton.setVisibility(View.GONE);
                } else {
                    directionsButton.setVisibility(View.VISIBLE);
                    directionsButton.setOnClickListener(v -> {
                        try {
                            // Opens a web map URL centred on the coordinates at zoom 17 in
                            // whatever app handles ACTION_VIEW; a failure, such as no handler, is
                            // caught.
                            String uri = "https://yandex.ru/maps/?ll=" + coordinates[0] + "," + coordinates[1] + "&z=17";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
            // Prepares the WebView for a plain image, with a wide viewport off and zoom handled by
            // pinch without on-screen controls.
            if (!hasRoutes) {
                mapView = rootView.findViewById(R.id.webView);
                mapView.getSettings().setJavaScriptEnabled(true);
                WebSettings webSettings = mapView.getSettings();
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowContentAccess(true);
                mapView.getSettings().setLoadWithOverviewMode(false);
                mapView.getSettings().setUseWideViewPort(false);
                mapView.getSettings().setBuiltInZoomControls(true);
                mapView.getSettings().setDisplayZoomControls(false);
            }
            // The first added tab is already selected, so select() on it reports only a reselect,
            // which does nothing; the explicit loadTabContent is what loads it. If appImageId
            // matched no tab, selected stays 0.
            if (tabLayout.getTabCount() > 1) {
                TabLayout.Tab tab = null;
                if (appImageId >= 0) {
                    tab = tabLayout.getTabAt(selected);
                } else {
                    tab = tabLayout.getTabAt(0);
                }
                tab.select();
                loadTabContent((MediaFile) tab.getTag());
            } else if (tabLayout.getTabCount() > 0) {
                tabLayout.getTabAt(0).select();
                loadTabContent((MediaFile) tabLayout.getTabAt(0).getTag());
            }

            // The search button and the count badge open the same company search sheet under the
            // same tag.
            companySearchButton.setOnClickListener(v ->
                    MapFindCompanyFragment.newInstance(exhibitionId, self).show(self.getChildFragmentManager(), "mapSearchCompanyDialogFragment"));
            countButton.setOnClickListener(v ->
                    MapFindCompanyFragment.newInstance(exhibitionId, self).show(self.getChildFragmentManager(), "mapSearchCompanyDialogFragment"));
            // Hides the panel, which clears the route in the page, drops both endpoints and
            // reopens an empty route sheet.
            clearRouteButton.setOnClickListener(v -> {
                hideRoutePanel();
                fromItem = null;
                toItem = null;
                showFindRouteDialog();
            });
            shareButton.setOnClickListener(v -> {

            });
            zoomInButton.setOnClickListener(v -> {
            });
            // Returns to the 25% overview using the same two-step scale, then clears the route and
            // the company highlight in the page and hides the panel.
            resetViewButton.setOnClickListener(v -> {
                mapView.setInitialScale(2);
                mapView.setInitialScale(25);
                clearRoute();
                clearCompanySelection();
                hideRoutePanel();
                fromPoint = null;
                toPoint = null;
            });
            zoomOutButton.setOnClickListener(v -> mapView.zoomOut());
            zoomInButton.setOnClickListener(v -> mapView.zoomIn());
            banners.setOnClickListener(v -> {
                BannersDialog.newInstance(exhibitionId, self).show(self.getChildFragmentManager(), "mapFindBannersDialogFragment");
            });
            rubricatorsButton.setOnClickListener(v -> {
                ExpositionInfoSheetFragment.newInstance(exposition.getId(), self).show(self.getChildFragmentManager(), "mapSearchCompanyRubricatorsDialogFragment");
            });
            routeBar.setVisibility(showLayoutFirst ? View.VISIBLE : View.GONE);
            rubricators.clear();
            RubricatorDao rubricatorsDao = new RubricatorDao(databaseFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            RubricatorBundle rubricatorBundle = rubricatorsDao.getBundleByExpo(exposition.getId());
            DirectoryDao directoryDao = new DirectoryDao(databaseFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            // Rubricator ids come from getRubricators, or from getRubricatorsText when that is
            // empty, separated by commas. Each id adds its directory entry, with children limited
            // to the bundle's ids, and its sub-directory count. Example: counts 3 and 0 give the
            // badge "3". An empty list splits to one empty id, which fails to parse and is
            // skipped, so the badge hides.
            String foo = exposition.getRubricators(context);
            String[] bar = (TextUtils.isEmpty(foo) ? exposition.getRubricatorsText() : foo).split(",");
            int children = 0;
            for (String id : bar) {
                try {
                    Directory item = directoryDao.findById(Long.parseLong(id));
                    ArrayList directoryChildren = directoryDao.getChildrenInSet(Long.parseLong(id), "_id", rubricatorBundle.getIds());
                    item.setChildren(directoryChildren);
                    children += item.getSubDirectories().size();
                    rubricators.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            removeAt(children);
            rootView.findViewById(R.id.premiumContentTab).setVisibility(imageDao.hasPremiumImages(exhibitionId) ? View.VISIBLE : View.GONE);
            // The clear-route and info buttons show only in scheme mode when a routes path exists;
            // info is hidden again when no reference URL exists for the language.
            if (!TextUtils.isEmpty(exposition.getRoutesPath(context)) && showLayoutFirst) {
                clearRouteButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnInfo).setVisibility(View.VISIBLE);
            } else {
                clearRouteButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.btnInfo).setVisibility(View.GONE);
            }

            // Picks one of three reference values according to the preferred language.
            String infoUrl = databaseProvider.localize(exposition.getReferenceSchemeMpRu(), exposition.getReferenceSchemeMpEn(), exposition.getReferenceSchemeMpLang3());
            if (TextUtils.isEmpty(infoUrl)) {
                rootView.findViewById(R.id.btnInfo).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page client for plain image files. It injects the same bridge script as loadMap's client,
     * and disableLoader decides whether a page start shows the loader. It does not update
     * zoomScale, so scale changes are tracked only on generated pages.
     */
    private void configureWebViewClient(boolean disableLoader) {
        mapView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!hasRoutes) {
                    loader.setVisibility(View.GONE);
                }
                // Script that forwards map clicks to the LeadER bridge
                final String replace = "function mobileBridge(compId){  if (typeof LeadER !== \"undefined\"){\n" +
                        "        LeadER.linkClick(\"\", compId);\n" +
                        "    }return true;}";

                String bundleBase64 = "";
                try {
                    bundleBase64 = Base64.encodeToString(replace.getBytes("UTF-8"), Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(bundleBase64)) {
                    mapView.loadUrl("javascript:(function(){ console.log('trying to inject');" +
                            "var parent = document.getElementsByTagName('head')[0];" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            "script.innerHTML = window.atob('" + bundleBase64 + "');" +
                            "parent.appendChild(script);" +
                            "console.log('Injection completed'); })();");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (disableLoader) {
                    loader.setVisibility(View.GONE);
                } else {
                    loader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setFromItem(Exhibitor fromItem) {
        this.fromItem = fromItem;
    }

    /**
     * Reads the singleton session rather than appSession, which is set only in onViewCreated.
     */
    @Override
    public String getMapKey() {
        // The shared session: sheets that the system recreates ask for it before this view exists.
        return AppSession.getInstance().getDatabaseName();
    }

    public void setToItem(Exhibitor toItem) {
        this.toItem = toItem;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public void setSelectedItem(Exhibitor selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public Exhibitor getStartPoint() {
        return fromItem;
    }

    @Override
    public void setStartPoint(Exhibitor fromItem) {
        this.fromItem = fromItem;
    }

    /**
     * Removes any open route sheet first, so at most one exists under this tag.
     */
    public void showFindRouteDialog() {
        dismissFindRouteDialog();
        RouteSheet.newInstance(exhibitionId, this).show(getChildFragmentManager(), "mapFindRouteDialogFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loader.setVisibility(View.VISIBLE);
        if (context != null) {
            Bundle args = getArguments();
            if (args != null) {
                exhibitionId = args.getLong("expoId");
                appSession = AppSession.getInstance();
                databaseFactory = DatabaseManager.getInstance(context, appSession.getDatabaseName());
                databaseProvider = AppPrefs.getInstance(context);
                itemRepository = new ExhibitorDao(databaseFactory.getDatabase(), databaseProvider.getDesiredLanguage());
                setRoutePoints(fromItem, toItem);
                showLayoutFirst = args.getBoolean("showLayoutFirst", true);
                appImageId = args.getLong("mobAppImageId", -1);
                renderRoutes();
                // Endpoints passed into newInstance open the route sheet right away.
                if (fromItem != null || toItem != null) {
                    showFindRouteDialog();
                }
                final ExpositionMapFragment self = this;
                // Sets margins from the system bar insets plus a 20 dp spacing. Example: a 48 px
                // bottom inset at density 2 gives the panel a bottom margin of 48 + 40 = 88. The
                // map's bottom margin follows the inset only in plans mode. Returning CONSUMED
                // stops the insets from reaching child views.
                ViewCompat.setOnApplyWindowInsetsListener(infoPanel, (view1, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    int topInsetHeight = Float.valueOf(0).intValue();
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) infoPanel.getLayoutParams();
                    int spacing = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            20, self.getResources().getDisplayMetrics())).intValue();
                    mlp.leftMargin = insets.left;
                    mlp.bottomMargin = insets.bottom + spacing;
                    mlp.rightMargin = insets.right;
                    infoPanel.setLayoutParams(mlp);

                    mlp = (ViewGroup.MarginLayoutParams) routeBar.getLayoutParams();
                    mlp.leftMargin = insets.left;
                    mlp.bottomMargin = insets.bottom;
                    mlp.rightMargin = insets.right + spacing;
                    routeBar.setLayoutParams(mlp);

                    mlp = (ViewGroup.MarginLayoutParams) directionsButton.getLayoutParams();
                    mlp.leftMargin = insets.left + spacing;
                    mlp.bottomMargin = insets.bottom + spacing;
                    mlp.rightMargin = insets.right + spacing;
                    directionsButton.setLayoutParams(mlp);
                    if (!showLayoutFirst) {
                        mlp = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
                        mlp.bottomMargin = insets.bottom;
                        mapView.setLayoutParams(mlp);
                    }
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        }
    }

    @Override
    public void saveRoute(Exhibitor fromItem, Exhibitor toItem) {
        if (fromItem == null || toItem == null) {
            showErrorDialog(context.getResources().getString(R.string.select_start_and_end_point));
            hideRoutePanel();
        } else {
            StatManager statManager = StatManager.getInstance();
            if (statManager != null) {
                statManager.addEvent(sessionKey, "route", fromItem.getCompanyId(), toItem.getCompanyId());
            }
            this.fromItem = fromItem;
            this.toItem = toItem;
            mapView.loadUrl("javascript:(function(){ buildAndDrawShortRoute(" + fromItem.getCompanyKey() + "," + toItem.getCompanyKey() + "); })();");
            showRouteInfo();
        }
    }

    @Override
    public void removeAt(int children) {
        if (children > 0) {
            countButton.setVisibility(View.VISIBLE);
            countButton.setText(String.valueOf(children));
        } else {
            countButton.setVisibility(View.GONE);
        }
    }

    private void clearRoute() {
        mapView.loadUrl("javascript:(function(){ clearRoute(); })();");
    }

    private void clearCompanySelection() {
        mapView.loadUrl("javascript:(function(){ clearCompanySelection(); })();");
    }

    @Override
    public void clearPoint(Exhibitor company) {
        dismissFindRouteDialog();
        clearRoute();
        hideRoutePanel();
        long schemeId = company instanceof SchemeObject
                ? company.getSchemeId() : company.getSchemeId();
        if (((MediaFile) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag())
                .getId() != schemeId) {
            selectedItem = company;
            renderRoutes();
        } else {
            mapView.setInitialScale(2);
            mapView.setInitialScale(100);
            long id = company instanceof SchemeObject ? company.getRowId() : company.getCompanyId();
            mapView.loadUrl("javascript:(function(){ showCompany(" + id + "); })();");
        }
    }

    @Override
    public void setEndPoint(Exhibitor item) {
        toItem = item;
    }

    @Override
    public void toggleFavorite(Exhibitor itemObject) {
        if (itemObject instanceof SchemeObject) {
            SchemeInfoDialog.newInstance(itemObject.getRowId())
                    .show(getChildFragmentManager(), "schemeObjectInfoDialogFragment");
        } else {
            CompanyDetailFragment.newInstance(itemObject.getCompanyId(),
                    itemObject.getSpaceNumber(), -1, exhibitionId, -1, new CompanyDetailFragment.CompanyDetailListener() {
                        @Override
                        public void onFavoriteChanged(boolean newFavoriteState) {
                        }

                        @Override
                        public void onDetailsClosed() {

                        }
                    })
                    .show(getChildFragmentManager(), "companyInfoDialogFragment");
        }
    }

    @Override
    public ArrayList getWaypoints() {
        return rubricators;
    }

    @Override
    public Exhibitor getEndPoint() {
        return toItem;
    }

    /**
     * A null argument keeps the current endpoint, so only non-null values replace it.
     */
    public void setRoutePoints(Exhibitor from, Exhibitor to) {
        if (from != null) {
            fromItem = from;
        }
        if (to != null) {
            toItem = to;
        }
    }
}
