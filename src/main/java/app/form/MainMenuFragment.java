package app.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.HelpActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.TicketActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.flags.FeatureFlags;

import app.expo.screens.BroadcastListDialog;
import app.expo.screens.ExpoGalleryFragment;
import app.expo.screens.InstructionFragment;
import app.expo.screens.TrackedFragment2;

import app.db2.Broadcast;
import app.db2.BroadcastDao;
import app.db2.ChatMessageDao;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.FaqDao;
import app.db2.FormFieldRepository;
import app.db2.GalleryDao;
import app.db2.ImageDao;
import app.db2.MeetCardRepository;
import app.db2.MediaFile;
import app.db2.NewsDao;
import app.db2.NoveltyDao;
import app.db2.SpeakerDao;
import app.db2.SurveyDao;
import app.db2.VisitorDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.session.AppSession;
import app.session.AvatarStore;

import app.main.MainFragmentInterface;

import app.model.AppConfig;
import app.model.AppointmentType;
import app.model.Language;
import app.model.MenuItem2;
import app.model.MenuSection;

import org.json.JSONObject;

/**
 * Menu screen for one exposition: builds the visible items of one configured section and sends
 * item clicks to the hosting MainActivity. The host must implement MainFragmentInterface, or
 * attaching throws.
 */
public class MainMenuFragment extends TrackedFragment2 implements InstructionFragment.InstructionListener {

    private Context appContext;
    private RecyclerView recycler;
    private DatabaseManager dataProvider;
    private ExpoConfig expo;
    private MainFragmentInterface mainCallback;
    private AppointmentType menuItemType;
    private FeedAdapter menuAdapter;
    private AlertDialog alertDialog;
    private View rootView;
    private ArrayList sections = new ArrayList();
    private boolean restricted = false;
    boolean isGrid = false;

    /**
     * In restricted mode only tab 6 shows the restriction message; every other tab opens normally.
     */
    private void openTab(int pos) {
        if (restricted && pos == 6) {
            mainCallback.showRestrictedMessage();
        } else {
            MainActivity atv = (MainActivity) C();
            if (atv != null) atv.openTab(pos);
        }
    }

    /**
     * Exactly one broadcast opens directly. Zero or several open the list dialog, so an empty list
     * still shows the dialog.
     */
    private void openBroadcasts() {
        BroadcastDao broadcastDao = new BroadcastDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        ArrayList broadcasts = broadcastDao.getByExpositionId(expo.getUserId());

        if (broadcasts.size() == 1) {
            MainActivity atv = (MainActivity) C();
            if (atv != null) atv.openBroadcast(((Broadcast) broadcasts.get(0)).getId());
        } else {
            Bundle args = new Bundle();
            args.putLong("EXPO_ID", expo.getUserId());
            BroadcastListDialog broadcastListDialog = BroadcastListDialog.newInstance(args);
            broadcastListDialog.x2(I(), "broadcastsListDialogFragment");
        }
    }

    private void openPageIndex(int pos) {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openPageInfo(pos);
    }

    /**
     * A configured menu index is used only when it is non-negative. A null or negative index falls
     * back to the dedicated contacts screen. Exhibitors, novelty and registration check only for
     * null.
     */
    private void openContacts() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getMenuIndex(AppointmentType.CONTACTS);
            if (id != null && id >= 0)
                atv.openMenuItem(id);
            else
                atv.openContacts();
        }
    }

    private void openProfile() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openProfile();
    }

    private void openSearch() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.showSearch(false);
    }

    private void openGallery() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openGallery();
    }

    private void openScanner() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openScanner();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The menu index is passed on without a null check, unlike the other lookups.
     */
    private void openFavorites() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openMenuItem(expo.getConfig(appContext).getMenuIndex(AppointmentType.FAVORITES));
    }

    private void openMap() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMap();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openNotes() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.showSearch(true);
    }

    private void openSchedule() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSchedule();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openProgramList() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) C();
            if (atv != null) atv.openProgramList(false, null);
        }
    }

    private void openNews() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openNews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openNovelty() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getMenuIndex(AppointmentType.NOVELTY);
            if (id != null)
                atv.openMenuItem(id);
            else
                atv.openNovelty();
        }
    }

    private void openSections() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openSections();
    }

    private void openExhibitors() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getMenuIndex(AppointmentType.EXHIBITORS);
            if (id != null)
                atv.openMenuItem(id);
            else
                atv.openExhibitors();
        }
    }

    private void openSpeakers() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSpeakers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openChat() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openChat();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openRegistration() {
        MainActivity atv = (MainActivity) C();
        if (atv != null)
            {
                Integer id = expo.getConfig(appContext).getMenuIndex(AppointmentType.REGISTRATION);
                if (id != null)
                    atv.openMenuItem(id);
                else
                    atv.openRegistration();
            }
    }

    private void openVisitors() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) C();
            if (atv != null) atv.openVisitors();
        }
    }

    private void openAbout() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openAbout();
    }

    private void openMessages() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMessages();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openChatList() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openChatList();
    }

    private void openTicket() {
        openTicketActivity(false);
    }

    /**
     * Request code 901 is shared with the vCard variant below. Both results come back to the host
     * activity, not to this fragment.
     */
    private void openTicketActivity(boolean openPdf) {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            Intent intent = new Intent(appContext, TicketActivity.class);
            intent.putExtra("expoId", expo.getUserId());
            intent.putExtra("openPdf", openPdf);
            Activity ctx = C();
            if (ctx != null) ctx.startActivityForResult(intent, 901);
        }
    }

    private void openVcardTicket() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            Intent intent = new Intent(appContext, TicketActivity.class);
            intent.putExtra("expoId", expo.getUserId());
            intent.putExtra("vcardPdf", true);
            Activity ctx = C();
            if (ctx != null) ctx.startActivityForResult(intent, 901);
        }
    }

    private void openBarcode() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) C();
            if (atv != null) atv.openBarcode();
        }
    }

    /**
     * A null or empty link for the chosen slot is ignored, so no intent is sent for an
     * unconfigured link.
     */
    private void openWebLink(AppointmentType menuItemType) {
        String routeLink = null;
        switch (menuItemType) {
            case WEBLINK_1:
                routeLink = expo.getRouteLink(appContext, 1);
                break;
            case WEBLINK_2:
                routeLink = expo.getRouteLink(appContext, 2);
                break;
            case WEBLINK_3:
                routeLink = expo.getRouteLink(appContext, 3);
                break;
            case WEBLINK_4:
                routeLink = expo.getRouteLink(appContext, 4);
                break;
            case WEBLINK_5:
                routeLink = expo.getRouteLink(appContext, 5);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(routeLink)) {
            Uri wb = Uri.parse(routeLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, wb);
            d2(intent);
        }
    }

    /**
     * Every survey marked to show at start launches its own activity with request code 2304, one
     * per id. The iteration order comes from the HashSet and is not fixed. Nothing launches in
     * restricted mode.
     */
    private void startSurveys() {
        if (!restricted) {
            SurveyDao surveyDao = new SurveyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
            HashSet ids = surveyDao.getViewStartIds(expo.getUserId());
            Iterator<Integer> stringIterator = ids.iterator();

            while (stringIterator.hasNext()) {
                long surveyId = stringIterator.next();

                Bundle args = new Bundle();
                args.putLong("survey_id", surveyId);

                Intent intent = new Intent(appContext, SurveyActivity.class);
                intent.putExtras(args);
                Activity ctx = C();
                if (ctx != null) ctx.startActivityForResult(intent, 2304);
            }
        }
    }

    public MainMenuFragment() {
    }

    /**
     * Both arguments are read back in loadItems. Without them, loadItems returns before building
     * anything.
     */
    public static MainMenuFragment newInstance(long expositionId, AppointmentType menuItemType) {

        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putSerializable("mainMenuItemType", menuItemType);
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.Q1(args);
        return fragment;
    }

    /**
     * The APP_LINK entry in the app config must hold PACKAGE and ANDROID_LINK. A missing key
     * throws inside the try and is only logged. If the entry itself is absent, nothing happens.
     */
    private void openAppLink() {
        AppConfig appConfig = this.mainCallback.getAppConfig();
        JSONObject jsonObject = appConfig.getJson();

        try {
            AppointmentType appLinkMenuItem = AppointmentType.APP_LINK;

            if (jsonObject.has(appLinkMenuItem.name())) {
                JSONObject deepLinkObject = jsonObject.getJSONObject(appLinkMenuItem.name());

                String packageName = deepLinkObject.getString("PACKAGE");
                String androidLink = deepLinkObject.getString("ANDROID_LINK");

                // open the installed app, otherwise fall back to its link
                Intent launchIntent = this.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    d2(launchIntent);
                } else {
                    Uri wb = Uri.parse(androidLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, wb);
                    d2(intent);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void selectItem(AppointmentType item) {
        mainCallback.selectItem(true, item);
    }

    /**
     * A throwaway WebView is created only to call clearCache(true), which clears the WebView cache
     * shared by the app. The host is then told the cache was cleared.
     */
    private void clearCache2() {
        try {
            WebView mWebView = new WebView(appContext);
            mWebView.clearCache(true);
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onCacheCleared();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openSettingsScreen() {
        try {
            Activity activity = C();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSettings();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void D0(Context context) {
        super.D0(context);
        appContext = context;
        try {
            mainCallback = (MainFragmentInterface) context;
            dataProvider = DatabaseManager.getInstance(appContext, mainCallback.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(appContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View K0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached and reused when the view is recreated. The layout choice
        // therefore depends on the feature flags at the first inflation only.
        if (rootView == null) {
            if (FeatureFlags.hasExtendedMenu() || FeatureFlags.useCardLayout()) {
                rootView = inflater.inflate(R.layout.frg_main_menu_recycler2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.frg_main_menu_recycler, container, false);
            }
        }

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);

        return rootView;
    }

    @Override
    public void O0() {
        super.O0();
        appContext = null;
        mainCallback = null;
    }

    public void openInfo() {
        MainActivity atv = (MainActivity) C();
        if (atv != null) atv.openInfo();
    }

    @Override
    public void W0() {
        super.W0();

        if (alertDialog != null)
            alertDialog.dismiss();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void b1() {
        super.b1();
        try {
            ActionBar ab = ((MainActivity) C()).Z0();
            ab.t(false);
            if (this.menuItemType == AppointmentType.MENU || this.menuItemType == AppointmentType.SETTINGS)
                ab.t(false);
            else ab.t(true);

            AppConfig appConfig = this.mainCallback.getAppConfig();
            // The title lookup assumes the app config has an entry for this menu type. A missing
            // entry throws and is only logged, which also skips the adapter refresh.
            if (appConfig != null)
                ab.y(appConfig.getMenuItems().get(this.menuItemType).getTitle(Language.fromContext(appContext), appContext));
            else
                ab.y(d0().getString(R.string.app_name));

            this.menuAdapter.n(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The back button is hidden and the current item is reported even when the toolbar setup
        // above failed.
        if (mainCallback != null) {
            mainCallback.showBackButton(false);
            mainCallback.setCurrentMenuItem(this.menuItemType);
        }
    }

    @Override
    public void onItemChanged(MediaFile mediaFile) {
        if (mainCallback != null) mainCallback.onItemChanged(mediaFile);
    }

    public void onCountChanged(int count) {

    }

    /**
     * Adds item spacing. Under the card and extended layouts, every item gets a uniform 5dp on
     * each side. Otherwise there is no side padding, 10dp above the first item and 10dp below the
     * last. View types 3 to 5 get 10dp below them under the extended menu, or 20dp under wide
     * spacing.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void g(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.n0(view);
            int c = parent.getAdapter().g();
            int space = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, MainMenuFragment.this.d0().getDisplayMetrics())).intValue();
            int spaceS = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, MainMenuFragment.this.d0().getDisplayMetrics())).intValue();

            int viewType = parent.getAdapter().i(pos);

            int bottomSpace = 0;
            if (FeatureFlags.hasExtendedMenu()) {
                if (viewType == 3 || viewType == 4 || viewType == 5)
                    bottomSpace = space;
            }

            // Wide spacing resets the extended-menu value, so it overrides it when both flags are
            // set.
            if (FeatureFlags.useWideSpacing()) {
                bottomSpace = 0;
                if (viewType == 3 || viewType == 4 || viewType == 5)
                    bottomSpace = space * 2;
            }

            if (FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu() || FeatureFlags.useCardLayout() || FeatureFlags.showVisitorTags()) {
                outRect.top = spaceS;
                outRect.left = spaceS;
                outRect.right = spaceS;
                outRect.bottom = spaceS;
            } else {
                outRect.left = 0;
                outRect.right = 0;

                // Only the top of the first item is set. Other items keep the incoming top value.
                if (pos == 0)
                    outRect.top = space;

                outRect.bottom = bottomSpace;
                if (pos == c - 1)
                    outRect.bottom = space;
            }
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void f1(View view, Bundle savedInstanceState) {
        super.f1(view, savedInstanceState);

        AvatarStore store = new AvatarStore(appContext);
        store.refresh();

        restricted = AppSession.getInstance().isRestricted(expo);
        loadItems();

        int widthDp = appContext.getResources().getDisplayMetrics().widthPixels;

        // The grid has 12 spans, so span sizes divide it: 12 is full width, 4 gives three columns,
        // and 1 gives twelve.
        final GridLayoutManager lm = new GridLayoutManager(appContext, 12);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int f(int pos) {
                if (FeatureFlags.useItemSpans()) {
                    // View type 100 always takes the full width under per-item spans, and is not
                    // cast to a menu item.
                    if (menuAdapter.i(pos) == 100) {
                        int itemColCount = 12;
                        return itemColCount;
                    }

                    MenuItem2 menuItem = (MenuItem2) menuAdapter.getItem(pos);
                    return menuItem.getSpanSize();
                }
                if (isGrid) {
                    // barcode, profile and carousel take the full width
                    MenuItem2 menuItem = (MenuItem2) menuAdapter.getItem(pos);
                    if (menuItem.getType() == AppointmentType.BARCODE || menuItem.getType() == AppointmentType.PROFILE || menuItem.getType() == AppointmentType.CAROUSEL) {
                        int itemColCount = 12;
                        return itemColCount;
                    }

                    // otherwise 3 column
                    int itemColCount = 4;
                    return itemColCount;
                } else {
                    MenuItem2 menuItem = (MenuItem2) menuAdapter.getItem(pos);
                    // View type 2 uses the item's own span size even when per-item spans are off.
                    if (menuAdapter.i(pos) == 2) {
                        int itemColCount = menuItem.getSpanSize();
                        return itemColCount;
                    }
                    if (FeatureFlags.useItemSpans()) {

                        int itemColCount = 1;
                        return itemColCount;
                    }
                    int itemColCount = 12;
                    return itemColCount;
                }
            }
        });
        recycler.setLayoutManager(lm);
        // The decoration is added once only, so re-running view setup does not stack spacing.
        if (recycler.getItemDecorationCount() == 0)
            recycler.j(new SpacingDecoration(lm.m3()));
    }

    /**
     * Builds the sections and a new adapter, then launches the start-up surveys. Any failure is
     * only logged, which can leave the previous adapter in place.
     */
    public void loadItems() {
        try {
            Bundle args = H();
            if (args == null) return;
            long expositionId = args.getLong("expositionId");
            menuItemType = (AppointmentType) args.getSerializable("mainMenuItemType");

            ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
            expo = expositionDao.getById(expositionId);
            // Filter sections by type and supported content
            buildSections();
            menuAdapter = new FeedAdapter(appContext, this.sections,
                    new MenuItemsAdapter.MenuAdapterListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Out-of-range positions are ignored. Only MenuItem2 entries are
                            // clickable.
                            if (position < 0 || position >= menuAdapter.g()) return;
                            Object obj = menuAdapter.getItem(position);
                            if (obj instanceof MenuItem2)
                                onItemClicked(((MenuItem2) obj).getType());
                        }

                        @Override
                        public ExpoGalleryFragment.ItemPagerAdapter createGalleryAdapter() {
                            // The gallery reopens the database under the session's name, not the
                            // host's, and replaces the field for later use.
                            dataProvider = DatabaseManager.getInstance(appContext, AppSession.getInstance().getDatabaseName());
                            ImageDao imageDao = new ImageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
                            // Image type 8 is the same type used for the carousel visibility check
                            // below.
                            ArrayList list = imageDao.listByExpositionAndType(expositionId, 8L);
                            return new ExpoGalleryFragment.ItemPagerAdapter(appContext, I(), j0(), list, true);
                        }

                        @Override
                        public AppSession getSession() {
                            return mainCallback != null ? mainCallback.getSession() : null;
                        }

                        @Override
                        public void openTicketPdf() {
                            try {
                                File file = expo.getTicketPdfFile(appContext);
                                String pdfUrl = expo.getTicketUrl();
                                // A stored ticket PDF is opened through the FileProvider. Each app
                                // that can take the intent is granted read and write access first,
                                // because the content URI is private. Without a file, the ticket
                                // URL opens instead.
                                if (file.exists()) {
                                    Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = FileProvider.getUriForFile(appContext,
                                            "com.dranomex.cemat_russia.provider",
                                            file);

                                    pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    List<ResolveInfo> resInfoList = appContext.getPackageManager()
                                            .queryIntentActivities(pdfOpenintent, PackageManager.MATCH_DEFAULT_ONLY);
                                    for (ResolveInfo resolveInfo : resInfoList) {
                                        String packageName = resolveInfo.activityInfo.packageName;
                                        appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    pdfOpenintent.setDataAndType(uri, "application/pdf");
                                    d2(pdfOpenintent);
                                } else {
                                    Uri wb = Uri.parse(pdfUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, wb);
                                    d2(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public Bitmap createBarcodeBitmap() {
                            try {
                                String predefinedString = expo.getTicketId();
                                // EAN-13 is drawn at no more than 320dp wide and 72dp high, and at
                                // most screen width minus 80px. For example, a 1080px screen at 3x
                                // density gives 960px. Any error is logged and results in null.
                                String sharpString = Uri.encode(predefinedString, "utf-8");
                                r3.l_2 rWriter = new r3.l_2();

                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                C().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                                int maxWidth = displaymetrics.widthPixels;
                                int width = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, d0().getDisplayMetrics())).intValue();
                                int height = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, d0().getDisplayMetrics())).intValue();
                                int margin = 80;
                                width = width > maxWidth - margin ? maxWidth - margin : width;

                                y3.b_2 bitMatrix = rWriter.b(sharpString, r3.a_2.EAN_13, width, height);

                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                for (int x = 0; x < width; x++) {
                                    for (int y = 0; y < height; y++) {
                                        bitmap.setPixel(x, y, bitMatrix.h(x, y) ? Color.BLACK : Color.WHITE);
                                    }
                                }

                                return bitmap;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public RecyclerView getRecyclerView() {
                            return recycler;
                        }
                    },
                    isGrid,
                    menuItemType == AppointmentType.SETTINGS);

            if (FeatureFlags.showVisitorTags()) {
                menuAdapter.setTagProvider(new VisitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage()));
            }
            menuAdapter.setSelectedId(expositionId);
            recycler.setAdapter(menuAdapter);

            startSurveys();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void buildSections() {
        sections.clear();

        String language = AppPrefs.getInstance(appContext).getLanguage();
        ImageDao imageDao = new ImageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        ExhibitorDao exhibitorDao = new ExhibitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        ExpoProgramDao programDao = new ExpoProgramDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        SurveyDao surveyDao = new SurveyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        VisitorDao visitorDao = new VisitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        SpeakerDao speakerDao = new SpeakerDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        GalleryDao galleryDao = new GalleryDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        BroadcastDao broadcastDao = new BroadcastDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        NewsDao newsDao = new NewsDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        ChatMessageDao chatMessageDao = new ChatMessageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        FaqDao faqDao = new FaqDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        MeetCardRepository meetDao = new MeetCardRepository(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        HashMap<MenuSection.SectionId, MenuSection> sectionHashMap = expo.getConfig(appContext).getSections();
        NoveltyDao noveltyDao = new NoveltyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        FormFieldRepository formFieldRepository = new FormFieldRepository(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());

        // The tracking fields are filled from the menu type and exposition before the section
        // lookup, so the screen is recorded even if building fails later.
        screenName = this.menuItemType.name();
        screenExpoId = expo.getUserId();

        // Filter sections by type and supported content
        MenuSection section;
        // MENU and SETTINGS have fixed section ids. Every other type uses its own section id. A
        // missing section makes the layout read below throw.
        if (menuItemType == AppointmentType.MENU) {
            section = sectionHashMap.get(MenuSection.SectionId.SECTION1);
        } else if (menuItemType == AppointmentType.SETTINGS) {
            section = sectionHashMap.get(MenuSection.SectionId.SECTION_SETTINGS);
        } else {
            section = sectionHashMap.get(menuItemType.getSectionId());
        }

        isGrid = section.getLayout() == MenuSection.Layout.GRID;

        ArrayList<MenuItem2> subsections = new ArrayList<>();
        for (MenuItem2 item : section.getItems()) {
            // TRUE always shows an item, and FALSE always hides it. AUTO shows it only if it has
            // data to show, as decided by isItemVisible.
            switch (item.getVisibility(language)) {
                case TRUE:
                    subsections.add(item);
                    break;
                case FALSE:
                    //skip!
                    break;
                case AUTO:
                    if (isItemVisible(item.getType(), imageDao, expositionDao, exhibitorDao,
                            programDao, surveyDao, visitorDao, speakerDao, galleryDao, broadcastDao, newsDao, chatMessageDao, faqDao, meetDao, noveltyDao, formFieldRepository))
                        subsections.add(item);
                    break;
                default:
                    break;
            }
        }
        section.setVisibleItems(subsections);

        // A TRUE section is always added, even if it has no items. An AUTO section is added only
        // if it has at least one visible item. Any other value leaves the menu empty.
        switch (section.getVisibility()) {
            case TRUE:
                sections.add(section);
                break;
            case AUTO:
                if (!section.getVisibleItems().isEmpty())
                    sections.add(section);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {

    }

    public void reload() {
        // Items reload only while the fragment is in the state r0 reports.
        if (!r0()) return;
        loadItems();
    }

    /**
     * The exposition is reloaded from the database before rebuilding, so configuration changes are
     * seen. The full redraw runs only when refreshViewOnly is true.
     */
    public void refreshSections(boolean refreshViewOnly) {
        ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getLanguage());
        expo = expositionDao.getById(expo.getUserId());
        buildSections();
        menuAdapter.setItems(sections);
        if (refreshViewOnly) menuAdapter.m();
    }

    public void onItemClicked(AppointmentType item) {
        // cases are AppointmentType ordinals
        switch (item.ordinal()) {
            case 10:
                openProgramList();
                break;
            case 7:
                openVcardTicket();
                break;
            case 51:
                openVisitors();
                break;
            case 52:
                openGallery();
                break;
            case 50:
                openChatList();
                break;
            case 9:
                openBarcode();
                break;
            case 11:
                openExhibitors();
                break;
            case 12:
                openPageIndex(0);
                break;
            case 13:
                openPageIndex(1);
                break;
            case 14:
                openPageIndex(2);
                break;
            case 15:
                openPageIndex(3);
                break;
            case 16:
                openPageIndex(4);
                break;
            case 17:
                openPageIndex(5);
                break;
            // Ordinals 0 to 4 are not opened here; they go back to the host through selectItem,
            // which receives the enum value itself.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                selectItem(item);
                break;
            case 6:
                openAppLink();
                break;
            // Ordinals 55 and 18 both open the ticket screen without the PDF, while ordinal 8
            // opens it with the PDF.
            case 55:
            case 18:
                openTicket();
                break;
            case 8:
                openTicketActivity(true);
                break;
            case 19:
                openAbout();
                break;
            case 20:
                openSpeakers();
                break;
            case 21:
                openBroadcasts();
                break;
            case 22:
                openNews();
                break;
            case 23:
                openInfo();
                break;
            case 24:
                // Help gets type 2 when the exposition has tickets and type 1 otherwise; FAQ
                // visibility uses the same split, as 1 versus 0.
                Intent intent = new Intent(appContext, HelpActivity.class);
                int typeId = expo.hasTickets() ? 2 : 1;
                intent.putExtra("type_id", typeId);
                d2(intent);
                break;
            case 25:
                openFavorites();
                break;
            case 26:
                openScanner();
                break;
            case 27:
                openNotes();
                break;
            case 28:
                openSearch();
                break;
            case 29:
                openMessages();
                break;
            case 30: {
                MainActivity atv = (MainActivity) C();
                if (atv != null) atv.openDates();
                break;
            }
            case 31:
                openSchedule();
                break;
            // Ordinals 32 to 36 pass the enum itself on, and openWebLink picks link 1 to 5 from
            // it. Any other value leaves the link null and nothing opens.
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                openWebLink(item);
                break;
            case 59:
                openNovelty();
                break;
            case 61:
                openRegistration();
                break;
            // Ordinals 37 to 42 map to tabs 1 to 6. Tab 6 is the only tab that the restricted
            // check in openTab blocks.
            case 37:
                openTab(1);
                break;
            case 38:
                openTab(2);
                break;
            case 39:
                openTab(3);
                break;
            case 40:
                openTab(4);
                break;
            case 41:
                openTab(5);
                break;
            case 42:
                openTab(6);
                break;
            case 43:
                openSections();
                break;
            case 44:
                openContacts();
                break;
            case 45:
                openProfile();
                break;
            case 46:
                openSettingsScreen();
                break;
            case 47:
                openMap();
                break;
            // The chat item can still be shown when chat is disabled, but the click is then
            // ignored.
            case 48:
                if (!FeatureFlags.isChatDisabled()) openChat();
                break;
            case 49:
                clearCache2();
                break;
            default:
                break;
        }
    }

    /**
     * Decides AUTO visibility from stored data. Types that are not listed are hidden.
     * Ticket-related entries and the profile are hidden in restricted mode, and activation is
     * shown only when there are no tickets and the user is not restricted.
     */
    public boolean isItemVisible(AppointmentType item, ImageDao imageDao, ExpositionDao expositionDao, ExhibitorDao exhibitorDao,
                                 ExpoProgramDao programDao, SurveyDao surveyDao, VisitorDao visitorDao, SpeakerDao speakerDao, GalleryDao galleryDao, BroadcastDao broadcastDao,
                                 NewsDao newsDao, ChatMessageDao chatMessageDao, FaqDao faqDao, MeetCardRepository meetDao, NoveltyDao noveltyDao, FormFieldRepository formDao) {
        boolean visible = false;
        switch (item) {
            case CAROUSEL:
                visible = !restricted && imageDao.hasTypeImages(8L);
                return visible;
            case SETTINGS:
                return true;
            // Exclude from menu in restricted mode
            case VCARDEXT:
            case BARCODE:
            case TICKET:
            case TICKETEXT:
                visible = !restricted && !TextUtils.isEmpty(expo.getTicketId());
                return visible;
            case SALESREPS:
                visible = FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu();
                return visible;
            case GUESTTOURS:
                visible = FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu();
                return visible;
            case SURVEYS:
                return surveyDao.hasActiveSurveys(expo.getUserId());
            case VISITORS:
                visible = visitorDao.hasActive(expo.getUserId());
                return visible;
            case EXHIBITORS:
                visible = exhibitorDao.existsInExposition(expo.getUserId());
                return visible;
            case PROGRAMS:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 0);
                return visible;
            case PROGRAMS_1:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 1);
                return visible;
            case PROGRAMS_2:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 2);
                return visible;
            case PROGRAMS_3:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 3);
                return visible;
            case PROGRAMS_4:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 4);
                return visible;
            case PROGRAMS_5:
                visible = programDao.hasPublishedOfType(expo.getUserId(), 5);
                return visible;
            case SECTION2:
            case SECTION3:
            case SECTION4:
            case SECTION5:
            case SECTION6:
                return FeatureFlags.hasExtendedMenu();
            case APP_LINK:
                return FeatureFlags.hasAppLink();
            case SPEAKERS:
                visible = speakerDao.hasPublishedSpeakers(expo.getUserId());
                return visible;
            case EXPO_GALLERY:
                visible = galleryDao.countByExposition(expo.getUserId()) > 0;
                return visible;
            case BROADCASTS:
                visible = broadcastDao.existsByExpositionId(expo.getUserId());
                return visible;
            case NEWS:
                return newsDao.hasOrgNews(expo.getUserId());
            case CHATMSG:
                visible = chatMessageDao.existsForExpo(expo.getUserId());
                return visible;
            case FAQ:
                visible = faqDao.existsForType(expo.hasTickets() ? 1 : 0);
                return visible;
            case FAVORITES:
                return true;
            case EVENTS:
                visible = expositionDao.hasMultiple();
                return visible;
            // The scheme is shown if there is a type-4 image or any exhibitor placed on the
            // scheme.
            case SCHEME:
                visible = imageDao.hasImage(expo.getUserId(), 4L) || exhibitorDao.hasSchemePlacement(expo.getUserId());
                return visible;
            case DIRECTIONS:
                visible = imageDao.hasImage(expo.getUserId(), 3L);
                return visible;
            case SUPPORT:
                visible = expo.hasSupportList(appContext);
                return visible;
            case EDUCATION:
                visible = imageDao.hasImage(expo.getUserId(), 2L);
                return visible;
            case EXIT:
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                return true;
            case NOVELTY:
                visible = noveltyDao.existsPublished(expo.getUserId());
                return visible;
            case REGISTRATION:
                visible = formDao.getFieldsMap(expo.getUserId()).size() > 0;
                return visible;
            case PAGEINFO:
                return expo.hasSessionsUrl();
            case PAGEINFO_2:
                return expo.hasPdfUrl();
            case PAGEINFO_3:
                return expo.hasAskRating();
            case PAGEINFO_4:
                return expo.hasRatingInfo();
            case PAGEINFO_5:
                return expo.hasLabelsInfo();
            case PAGEINFO_6:
                return expo.hasLabelsButton();
            case PAGECONTACTS:
                visible = expo.hasImageOrVkUrl();
                return visible;
            case CONTACTS:
                visible = expo.hasTickets() || meetDao.hasMeets(expo.getUserId());
                return visible;
            case PAGEEXPO:
                visible = expo.hasOrganizerInfo() || expo.hasContactDetails();
                return visible;
            case ACTIVATION:
                visible = !expo.hasTickets() && !restricted;
                return visible;
            case CHANGELANG:
                return true;
            case PROFILE:
                visible = !restricted;
                return visible;
            case RELOAD:
                return true;
            default:
                return false;
        }
    }
}
