/*
 * Shows one configurable menu section of an exposition as a RecyclerView, and turns each tapped
 * item into host navigation, a started activity, an external link or a callback to the host. The
 * host supplies the database name, app config and session through MainFragmentInterface in
 * onAttach. onViewCreated then calls loadItems, which loads the exposition from the fragment
 * arguments, runs buildSections to pick the section and filter its items, wraps them in a
 * FeedAdapter and starts any pending surveys. Items marked AUTO are shown or hidden by
 * isItemVisible, which checks the DAOs for content. The restricted flag, taken from the session
 * for the loaded exposition, hides several items and makes several click handlers show the
 * restricted message instead of opening a screen.
 */
package app.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.HelpActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.TicketActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.config.FeatureFlags;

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

import config.AppConfig;
import config.AppointmentType;
import config.Language;
import config.MenuItem2;
import config.MenuSection;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;

public class MainMenuFragment extends TrackedFragment2 implements InstructionFragment.InstructionListener {

    /**
     * Host context, set in onAttach and cleared in onDetach; every DAO and intent here is built
     * from it, so those calls need the fragment attached.
     */
    private Context appContext;
    /**
     * Looked up again on every onCreateView from the kept rootView, so it is the same instance
     * each time; loadItems sets its adapter and onViewCreated sets its layout manager.
     */
    private RecyclerView recycler;
    /**
     * Database handle opened in onAttach by the host's database name; createGalleryAdapter
     * replaces it with one opened by the session's database name.
     */
    private DatabaseManager dataProvider;
    /**
     * Exposition loaded by loadItems from the expositionId argument and re-read by
     * refreshSections; most handlers and isItemVisible read it, so loadItems must have run first.
     */
    private ExpoConfig expo;
    /**
     * The attached activity cast to MainFragmentInterface; it is null after onDetach, which is why
     * getSession and onResume check it before use.
     */
    private MainFragmentInterface mainCallback;
    /**
     * Section shown by this fragment, read from the mainMenuItemType argument; it also decides the
     * title and the back arrow in onResume.
     */
    private AppointmentType menuItemType;
    /**
     * A new adapter is created on each loadItems call; refreshSections only swaps its items.
     */
    private FeedAdapter menuAdapter;
    private AlertDialog alertDialog;
    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree and the same
     * RecyclerView.
     */
    private View rootView;
    /**
     * Filled by buildSections with at most one MenuSection, because it is cleared first and added
     * to at most once.
     */
    private ArrayList sections = new ArrayList();
    /**
     * True when the session restricts the loaded exposition; isItemVisible uses it to hide items,
     * and several handlers use it to show the restricted message.
     */
    private boolean restricted = false;
    /**
     * Set by buildSections from the section layout; the span lookup reads the field at layout
     * time, while the adapter gets the value once, in its constructor.
     */
    boolean isGrid = false;

    /**
     * Passes the page number straight to MainActivity.openPageInfo; the cast throws
     * ClassCastException for any other host type, and a null activity after detach makes the call
     * do nothing.
     */
    private void openTab(int pos) {
        if (restricted && pos == 6) {
            mainCallback.showRestrictedMessage();
        } else {
            MainActivity atv = (MainActivity) getActivity();
            if (atv != null) atv.openPageInfo(pos);
        }
    }

    /**
     * With exactly one broadcast for the exposition it opens that broadcast directly; with none or
     * several it shows the list dialog, so a list of 3 shows the dialog and a list of 1 skips it.
     */
    private void openBroadcasts() {
        BroadcastDao broadcastDao = new BroadcastDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        ArrayList broadcasts = broadcastDao.getByExpositionId(expo.getId());

        if (broadcasts.size() == 1) {
            MainActivity atv = (MainActivity) getActivity();
            if (atv != null) atv.openBroadcast(((Broadcast) broadcasts.get(0)).getId());
        } else {
            Bundle args = new Bundle();
            args.putLong("EXPO_ID", expo.getId());
            BroadcastListDialog broadcastListDialog = BroadcastListDialog.newInstance(args);
            // Shown through the child fragment manager, so the dialog belongs to this fragment
            // rather than to the activity.
            broadcastListDialog.show(getChildFragmentManager(), "broadcastsListDialogFragment");
        }
    }

    /**
     * Passes the programme type number through to MainActivity.openPrograms unchanged.
     */
    private void openProgram(int type) {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openPrograms(type);
    }

    /**
     * When the config places CONTACTS in the bottom bar it opens that bar item by index, otherwise
     * the contacts screen; here a negative index counts as not placed, so -1 falls back to
     * openContacts.
     */
    private void openContacts() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getBottomItemIndex(AppointmentType.CONTACTS);
            if (id != null && id >= 0)
                atv.openMenuItem(id);
            else
                atv.openContacts();
        }
    }

    private void openProfile() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openProfile();
    }

    private void openDirections() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openDirections();
    }

    private void openGallery() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openGallery();
    }

    /**
     * Uses an instanceof check, so a host of another type does nothing; any exception thrown by
     * the host is printed and swallowed.
     */
    private void openScanner() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openScanner();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same bottom-bar lookup as openContacts, but any non-null index, negative ones included, goes
     * to openMenuItem.
     */
    private void openFavorites() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getBottomItemIndex(AppointmentType.FAVORITES);
            if (id != null)
                atv.openMenuItem(id);
            else
                atv.openFavorites();
        }
    }

    private void openMap() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMap();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openEducation() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openEducation();
    }

    private void exitApp() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).exit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the restricted message while restricted; otherwise it delegates to the host.
     */
    private void openMatchmaking() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) getActivity();
            if (atv != null) atv.openMatchmaking();
        }
    }

    private void openNews() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openNews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same bottom-bar lookup as openFavorites, for the NOVELTY entry.
     */
    private void openNovelty() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getBottomItemIndex(AppointmentType.NOVELTY);
            if (id != null)
                atv.openMenuItem(id);
            else
                atv.openNovelty();
        }
    }

    private void openOrgContacts() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openOrgContacts();
    }

    /**
     * Same bottom-bar lookup as openFavorites, for the EXHIBITORS entry.
     */
    private void openExhibitors() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) {
            Integer id = expo.getConfig(appContext).getBottomItemIndex(AppointmentType.EXHIBITORS);
            if (id != null)
                atv.openMenuItem(id);
            else
                atv.openExhibitors();
        }
    }

    private void openSpeakers() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSpeakers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void changeLanguage() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).changeLanguage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same bottom-bar lookup as openFavorites, for the REGISTRATION entry.
     */
    private void openRegistration() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null)
            {
                Integer id = expo.getConfig(appContext).getBottomItemIndex(AppointmentType.REGISTRATION);
                if (id != null)
                    atv.openMenuItem(id);
                else
                    atv.openRegistration();
            }
    }

    /**
     * Visitors are gated by the restricted flag, like matchmaking.
     */
    private void openVisitors() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) getActivity();
            if (atv != null) atv.openVisitors();
        }
    }

    private void openAbout() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openAbout();
    }

    /**
     * Delegates to openSupportItem; exceptions thrown by the host are printed and swallowed.
     */
    private void openSupport() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSupportItem();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openSurveys() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openSurveys();
    }

    /**
     * The plain ticket screen, with openPdf set to false.
     */
    private void openTicket() {
        openTicketActivity(false);
    }

    /**
     * Starts TicketActivity for result with request code 901, passing expoId and whether to open
     * the PDF; because the activity's startActivityForResult is used, the result arrives in the
     * activity's onActivityResult, not in this fragment.
     */
    private void openTicketActivity(boolean openPdf) {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            Intent intent = new Intent(appContext, TicketActivity.class);
            intent.putExtra("expoId", expo.getId());
            intent.putExtra("openPdf", openPdf);
            Activity ctx = getActivity();
            if (ctx != null) ctx.startActivityForResult(intent, 901);
        }
    }

    /**
     * Uses the same request code 901 as openTicketActivity, but sets the vcardPdf extra instead of
     * openPdf.
     */
    private void openVcardTicket() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            Intent intent = new Intent(appContext, TicketActivity.class);
            intent.putExtra("expoId", expo.getId());
            intent.putExtra("vcardPdf", true);
            Activity ctx = getActivity();
            if (ctx != null) ctx.startActivityForResult(intent, 901);
        }
    }

    /**
     * Sales reps are gated by the restricted flag.
     */
    private void openSalesReps() {
        if (restricted) mainCallback.showRestrictedMessage();
        else {
            MainActivity atv = (MainActivity) getActivity();
            if (atv != null) atv.openSalesReps();
        }
    }

    /**
     * Maps WEBLINK_1 to WEBLINK_5 onto link numbers 1 to 5 and opens the link with ACTION_VIEW;
     * any other type leaves the link null, and a null or empty link opens nothing.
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
            startActivity(intent);
        }
    }

    /**
     * Launches one SurveyActivity per id returned by getViewStartIds, each for result with request
     * code 2304, so two ids start two activities one on top of the other; nothing starts while
     * restricted, and the HashSet gives no fixed order.
     */
    private void startSurveys() {
        if (!restricted) {
            SurveyDao surveyDao = new SurveyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
            HashSet ids = surveyDao.getViewStartIds(expo.getId());
            Iterator<Integer> stringIterator = ids.iterator();

            while (stringIterator.hasNext()) {
                // Each Integer id is unboxed and widened to long for the survey_id extra.
                long surveyId = stringIterator.next();

                Bundle args = new Bundle();
                args.putLong("survey_id", surveyId);

                Intent intent = new Intent(appContext, SurveyActivity.class);
                intent.putExtras(args);
                Activity ctx = getActivity();
                if (ctx != null) ctx.startActivityForResult(intent, 2304);
            }
        }
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; the state
     * comes from the arguments set in newInstance.
     */
    public MainMenuFragment() {
    }

    /**
     * Stores the exposition id and menu type under the argument keys that loadItems reads back, so
     * they survive recreation of the fragment.
     */
    public static MainMenuFragment newInstance(long expositionId, AppointmentType menuItemType) {

        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putSerializable("mainMenuItemType", menuItemType);
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the APP_LINK object from the app config JSON, keyed by the enum name, with PACKAGE and
     * ANDROID_LINK strings; without that key nothing happens, and a missing field throws
     * JSONException, which is printed and swallowed.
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
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Uri wb = Uri.parse(androidLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, wb);
                    startActivity(intent);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands the item type back to the host, with true as the first argument, instead of opening
     * anything in this fragment.
     */
    private void selectItem(AppointmentType item) {
        mainCallback.selectItem(true, item);
    }

    /**
     * Creates a throwaway WebView only to call clearCache(true), which clears the app-wide WebView
     * resource cache including disk files, then notifies MainActivity through onCacheCleared.
     */
    private void clearCache2() {
        try {
            WebView mWebView = new WebView(appContext);
            mWebView.clearCache(true);
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onCacheCleared();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void activatePromocode() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.activatePromocode();
    }

    private void openEvents() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openEvents();
    }

    private void openGuestTours() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openGuestTours();
    }

    private void openSettingsScreen() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openSettings();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept before the cast so that the error message below can name it.
        appContext = context;
        try {
            // The host must implement MainFragmentInterface; a failed cast is rethrown as a
            // ClassCastException whose message names the context.
            mainCallback = (MainFragmentInterface) context;
            // dataProvider depends on the host's database name, so the cast has to succeed first.
            dataProvider = DatabaseManager.getInstance(appContext, mainCallback.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(appContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation happens only the first time; the recycler2 layout is used when either the
        // extended menu flag or the card layout flag is on, and the plain layout otherwise.
        if (rootView == null) {
            if (FeatureFlags.hasExtendedMenu() || FeatureFlags.useCardLayout()) {
                rootView = inflater.inflate(R.layout.frg_main_menu_recycler2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.frg_main_menu_recycler, container, false);
            }
        }

        // Looked up on each call even though the view is reused; the adapter listener's
        // getRecyclerView returns this field.
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here until the next attach, appContext and mainCallback are null.
        appContext = null;
        mainCallback = null;
    }

    /**
     * Opens the host's messages screen; the CHATMSG item routes here.
     */
    public void openInfo() {
        MainActivity atv = (MainActivity) getActivity();
        if (atv != null) atv.openMessages();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * The InstructionListener step callback does nothing in this fragment.
     */
    @Override
    public void onNext() {
    }

    /**
     * Reapplies the action bar state each time the fragment is shown. The up arrow appears for
     * every type except MENU and SETTINGS, and the title comes from the config's interface strings
     * for this menu type in the current language, or app_name when there is no config.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();
            // Cleared first and then set again below; the final value depends only on the menu
            // type.
            ab.setDisplayHomeAsUpEnabled(false);
            if (this.menuItemType == AppointmentType.MENU || this.menuItemType == AppointmentType.SETTINGS)
                ab.setDisplayHomeAsUpEnabled(false);
            else ab.setDisplayHomeAsUpEnabled(true);

            AppConfig appConfig = this.mainCallback.getAppConfig();
            if (appConfig != null)
                ab.setTitle(appConfig.getInterfaceStrings().get(this.menuItemType).get(Language.fromContext(appContext), appContext));
            else
                ab.setTitle(getResources().getString(R.string.app_name));

            // Rebinds only the first row, so position 0 shows current data while the other rows
            // keep their last binding.
            this.menuAdapter.notifyItemChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tells the host which menu item is current, even when the action bar update above failed.
        if (mainCallback != null) {
            mainCallback.showBackButton(false);
            mainCallback.setCurrentMenuItem(this.menuItemType);
        }
    }

    @Override
    public void onItemClick(MediaFile mediaFile) {
        // Media taps are forwarded to the host; once detached they do nothing.
        if (mainCallback != null) mainCallback.openMedia(mediaFile);
    }

    public void onCountChanged(int count) {

    }

    /**
     * Item decoration that pads each row by feature flags, view type and position, using dp values
     * converted to pixels on each call.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int c = parent.getAdapter().getItemCount();
            // 10 dp and 5 dp in pixels, truncated by intValue; at density 2.0 that gives 20 px and
            // 10 px.
            int space = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, MainMenuFragment.this.getResources().getDisplayMetrics())).intValue();
            int spaceS = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, MainMenuFragment.this.getResources().getDisplayMetrics())).intValue();

            int viewType = parent.getAdapter().getItemViewType(pos);

            // bottomSpace is used only in the list branch below. With the extended menu, view
            // types 3, 4 and 5 get 10 dp; wide spacing then overrides this to 20 dp for those
            // types and 0 for all others.
            int bottomSpace = 0;
            if (FeatureFlags.hasExtendedMenu()) {
                if (viewType == 3 || viewType == 4 || viewType == 5)
                    bottomSpace = space;
            }

            if (FeatureFlags.useWideSpacing()) {
                bottomSpace = 0;
                if (viewType == 3 || viewType == 4 || viewType == 5)
                    bottomSpace = space * 2;
            }

            // Any of these four flags gives every row 5 dp on all four sides and ignores
            // bottomSpace.
            if (FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu() || FeatureFlags.useCardLayout() || FeatureFlags.showVisitorTags()) {
                outRect.top = spaceS;
                outRect.left = spaceS;
                outRect.right = spaceS;
                outRect.bottom = spaceS;
            } else {
                // List style: no side padding, 10 dp above the first row and bottomSpace under the
                // others, while the last row always gets exactly 10 dp below; a single row
                // therefore gets 10 dp above and below.
                outRect.left = 0;
                outRect.right = 0;

                if (pos == 0)
                    outRect.top = space;

                outRect.bottom = bottomSpace;
                if (pos == c - 1)
                    outRect.bottom = space;
            }
        }
    }

    @Override
    public boolean isAd() {
        // Both base-class hooks are answered with true for this screen.
        return true;
    }

    @Override
    public boolean useFitImage() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: loadItems must create the adapter before the layout manager is set,
        // because getSpanSize reads menuAdapter and its items.
        super.onViewCreated(view, savedInstanceState);

        // Loads the avatar store each time the view is created; the instance itself is not kept.
        AvatarStore store = new AvatarStore(appContext);
        store.load();

        // Computed from whatever expo holds before loading; loadItems recomputes it once it has
        // loaded the exposition.
        restricted = AppSession.getInstance().isRestricted(expo);
        loadItems();

        int widthDp = appContext.getResources().getDisplayMetrics().widthPixels;

        // Twelve spans, so 12 fills a row, 4 gives thirds and 6 gives halves.
        final GridLayoutManager lm = new GridLayoutManager(appContext, 12);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // With per-item spans, view type 100 fills the row and every other row takes its
                // MenuItem2 span size; a row that is not a MenuItem2 would make the cast throw.
                if (FeatureFlags.useItemSpans()) {
                    if (menuAdapter.getItemViewType(pos) == 100) {
                        int itemColCount = 12;
                        return itemColCount;
                    }

                    MenuItem2 menuItem = (MenuItem2) menuAdapter.getItem(pos);
                    return menuItem.getSpanSize();
                }
                // Grid sections give 4 of the 12 spans to ordinary tiles, three per row; five
                // tiles fill one row of three and a second row of two.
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
                    // List sections: view type 2 uses the item's own span size, and the remaining
                    // rows take all 12 spans, one per row.
                    MenuItem2 menuItem = (MenuItem2) menuAdapter.getItem(pos);
                    if (menuAdapter.getItemViewType(pos) == 2) {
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
        // The RecyclerView survives view recreation together with rootView, so this check stops
        // the decoration from being added again and doubling the offsets.
        if (recycler.getItemDecorationCount() == 0)
            recycler.addItemDecoration(new SpacingDecoration(lm.getSpanCount()));
    }

    /**
     * Rebuilds the whole screen from the arguments: it loads the exposition, recomputes
     * restricted, builds the sections, creates a new adapter and starts surveys. Missing arguments
     * return early, and any exception is printed and swallowed, which leaves whatever adapter was
     * set before.
     */
    public void loadItems() {
        try {
            Bundle args = getArguments();
            if (args == null) return;
            long expositionId = args.getLong("expositionId");
            // buildSections calls name() on this value, so a missing type ends loading in the
            // catch below.
            menuItemType = (AppointmentType) args.getSerializable("mainMenuItemType");

            ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
            expo = expositionDao.getById(expositionId);
            restricted = AppSession.getInstance().isRestricted(expo);
            // Filter sections by type and supported content
            buildSections();
            // buildSections must run first, because it fills sections and sets isGrid, and both
            // are passed to this constructor.
            menuAdapter = new FeedAdapter(appContext, this.sections,
                    new MenuViewHolder.MenuAdapterListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Guards against positions outside the adapter, such as
                            // RecyclerView.NO_POSITION (-1); rows that are not menu items are
                            // ignored.
                            if (position < 0 || position >= menuAdapter.getItemCount()) return;
                            Object obj = menuAdapter.getItem(position);
                            if (obj instanceof MenuItem2)
                                onItemClicked(((MenuItem2) obj).getType());
                        }

                        @Override
                        public ExpoGalleryFragment.ItemPagerAdapter createGalleryAdapter() {
                            // Reopens the database by the session's name and reassigns the shared
                            // dataProvider, so later DAO calls in this fragment use that database
                            // too.
                            dataProvider = DatabaseManager.getInstance(appContext, AppSession.getInstance().getDatabaseName());
                            ImageDao imageDao = new ImageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
                            // Image type 8 is also the type that decides CAROUSEL visibility in
                            // isItemVisible.
                            ArrayList list = imageDao.listByExpositionAndType(expositionId, 8L);
                            return new ExpoGalleryFragment.ItemPagerAdapter(appContext, getChildFragmentManager(), getLifecycle(), list, true);
                        }

                        @Override
                        public AppSession getSession() {
                            return mainCallback != null ? mainCallback.getSession() : null;
                        }

                        @Override
                        public void openTicketPdf() {
                            // Gives TicketActivity.openPdf both the local ticket PDF file and the
                            // ticket URL.
                            TicketActivity.openPdf(getActivity(), expo.getTicketPdfFile(appContext), expo.getTicketUrl());
                        }

                        @Override
                        public Bitmap createBarcodeBitmap() {
                            try {
                                // The visitor code is passed through Uri.encode and drawn as an
                                // EAN-13 barcode; content that EAN-13 cannot encode makes encode
                                // throw, and the method then returns null.
                                String predefinedString = expo.getVisitorCode();
                                String sharpString = Uri.encode(predefinedString, "utf-8");
                                MultiFormatWriter rWriter = new MultiFormatWriter();

                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                                int maxWidth = displaymetrics.widthPixels;
                                int width = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics())).intValue();
                                int height = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics())).intValue();
                                int margin = 80;
                                // Width is 320 dp capped at the screen width minus 80 px: at
                                // density 3.0 that is 960 px, and a 1000 px wide screen caps it to
                                // 920. Height is 72 dp, which is 216 px at that density.
                                width = width > maxWidth - margin ? maxWidth - margin : width;

                                BitMatrix bitMatrix = rWriter.encode(sharpString, BarcodeFormat.EAN_13, width, height);

                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                // Copies the matrix cell by cell over the requested width and
                                // height, black for set cells and white for the rest.
                                for (int x = 0; x < width; x++) {
                                    for (int y = 0; y < height; y++) {
                                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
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

            // With visitor tags enabled, the adapter gets a VisitorDao as its tag source.
            if (FeatureFlags.showVisitorTags()) {
                menuAdapter.setTagProvider(new VisitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage()));
            }
            // The exposition id becomes the adapter's selected id.
            menuAdapter.setSelectedId(expositionId);
            recycler.setAdapter(menuAdapter);

            // Runs on every loadItems call, so reload() starts the pending surveys again.
            startSurveys();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens one DAO per content kind, all on the current database and language, so that
     * isItemVisible can check AUTO items against stored data.
     */
    public void buildSections() {
        sections.clear();

        String language = AppPrefs.getInstance(appContext).getDesiredLanguage();
        ImageDao imageDao = new ImageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        ExhibitorDao exhibitorDao = new ExhibitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        ExpoProgramDao programDao = new ExpoProgramDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        SurveyDao surveyDao = new SurveyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        VisitorDao visitorDao = new VisitorDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        SpeakerDao speakerDao = new SpeakerDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        GalleryDao galleryDao = new GalleryDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        BroadcastDao broadcastDao = new BroadcastDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        NewsDao newsDao = new NewsDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        ChatMessageDao chatMessageDao = new ChatMessageDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        FaqDao faqDao = new FaqDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        MeetCardRepository meetDao = new MeetCardRepository(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        // Sections come from the exposition's config, keyed by section id.
        HashMap<MenuSection.SectionId, MenuSection> sectionHashMap = expo.getConfig(appContext).getSections();
        NoveltyDao noveltyDao = new NoveltyDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        FormFieldRepository formFieldRepository = new FormFieldRepository(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());

        // Stores the menu type name and the exposition id in the inherited sessionKey and fromId
        // fields.
        sessionKey = this.menuItemType.name();
        fromId = expo.getId();

        // Filter sections by type and supported content
        MenuSection section;
        // MENU shows SECTION1 and SETTINGS shows SECTION_SETTINGS; every other type uses its own
        // section id. A type with no entry in the map gives null, and the layout check below then
        // throws NullPointerException.
        if (menuItemType == AppointmentType.MENU) {
            section = sectionHashMap.get(MenuSection.SectionId.SECTION1);
        } else if (menuItemType == AppointmentType.SETTINGS) {
            section = sectionHashMap.get(MenuSection.SectionId.SECTION_SETTINGS);
        } else {
            section = sectionHashMap.get(menuItemType.getSectionId());
        }

        isGrid = section.getLayout() == MenuSection.Layout.GRID;

        ArrayList<MenuItem2> subsections = new ArrayList<>();
        // Visibility is per language: TRUE items always stay, FALSE items are dropped, and AUTO
        // items stay only when isItemVisible finds content for them, so an AUTO SPEAKERS item
        // disappears when no speaker is published.
        for (MenuItem2 item : section.getItems()) {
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
        // The filtered list is stored on the section object taken from the config map, so each
        // rebuild replaces the previous filter.
        section.setVisibleItems(subsections);

        // A TRUE section is shown even with no visible items, and an AUTO section only when at
        // least one item passed the filter; any other value leaves sections empty and the menu
        // blank.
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
    public void onClose() {

    }

    public void reload() {
        // Skips the reload when the fragment is not added, since loadItems needs a context and the
        // database.
        if (!isAdded()) return;
        loadItems();
    }

    /**
     * Re-reads the same exposition, rebuilds the sections and swaps them into the existing
     * adapter, calling notifyDataSetChanged only when refreshViewOnly is true. Unlike loadItems,
     * it neither catches exceptions nor starts surveys.
     */
    public void refreshSections(boolean refreshViewOnly) {
        ExpositionDao expositionDao = new ExpositionDao(dataProvider.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        expo = expositionDao.getById(expo.getId());
        buildSections();
        menuAdapter.setItems(sections);
        if (refreshViewOnly) menuAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the item type to its handler; types with no case here, such as CAROUSEL, do nothing
     * when tapped.
     */
    public void onItemClicked(AppointmentType item) {
        // By menu item type (the decompiled switch used the ordinals of the newer enum, which is
        // the older one with SECTION2..SECTION6 in front and NOVELTY, REGISTRATION added).
        switch (item) {
            // Matchmaking, the vcard ticket, sales reps and visitors all show the restricted
            // message instead while restricted.
            case MATCHMAKING:
                openMatchmaking();
                break;
            case VCARDEXT:
                openVcardTicket();
                break;
            case SALESREPS:
                openSalesReps();
                break;
            case GUESTTOURS:
                openGuestTours();
                break;
            case SURVEYS:
                openSurveys();
                break;
            case VISITORS:
                openVisitors();
                break;
            case EXHIBITORS:
                openExhibitors();
                break;
            // Programme types 0 to 5
            case PROGRAMS:
                openProgram(0);
                break;
            case PROGRAMS_1:
                openProgram(1);
                break;
            case PROGRAMS_2:
                openProgram(2);
                break;
            case PROGRAMS_3:
                openProgram(3);
                break;
            case PROGRAMS_4:
                openProgram(4);
                break;
            case PROGRAMS_5:
                openProgram(5);
                break;
            // The sections are not opened here; they go back to the host through selectItem,
            // which receives the enum value itself.
            case SECTION2:
            case SECTION3:
            case SECTION4:
            case SECTION5:
            case SECTION6:
                selectItem(item);
                break;
            case APP_LINK:
                openAppLink();
                break;
            // The barcode row's button and the ticket item both open the ticket screen without
            // the PDF, while TICKETEXT opens it with the PDF.
            case BARCODE:
            case TICKET:
                openTicket();
                break;
            case TICKETEXT:
                openTicketActivity(true);
                break;
            case SPEAKERS:
                openSpeakers();
                break;
            case EXPO_GALLERY:
                openGallery();
                break;
            case BROADCASTS:
                openBroadcasts();
                break;
            case NEWS:
                openNews();
                break;
            case CHATMSG:
                openInfo();
                break;
            case FAQ:
                // HelpActivity gets type_id 2 when the exposition has tickets and 1 otherwise,
                // while isItemVisible checks FAQ type 1 with tickets and 0 without.
                Intent intent = new Intent(appContext, HelpActivity.class);
                int typeId = expo.hasTickets() ? 2 : 1;
                intent.putExtra("type_id", typeId);
                startActivity(intent);
                break;
            case FAVORITES:
                openFavorites();
                break;
            case EVENTS:
                openEvents();
                break;
            case SCHEME:
                openMap();
                break;
            case DIRECTIONS:
                openDirections();
                break;
            // The support's chat (ChatActivity, titled as this item) where the item names a chat
            // server (CHAT_API); else the support screen (MainActivity.openSupportItem).
            case SUPPORT:
                openSupport();
                break;
            case EDUCATION:
                openEducation();
                break;
            case EXIT:
                exitApp();
                break;
            // openWebLink picks link 1 to 5 from the enum itself.
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                openWebLink(item);
                break;
            case NOVELTY:
                openNovelty();
                break;
            case REGISTRATION:
                openRegistration();
                break;
            // Information pages 1 to 6. Page 6 is the only one that the restricted check in
            // openTab blocks.
            case PAGEINFO:
                openTab(1);
                break;
            case PAGEINFO_2:
                openTab(2);
                break;
            case PAGEINFO_3:
                openTab(3);
                break;
            case PAGEINFO_4:
                openTab(4);
                break;
            case PAGEINFO_5:
                openTab(5);
                break;
            case PAGEINFO_6:
                openTab(6);
                break;
            case PAGECONTACTS:
                openOrgContacts();
                break;
            case CONTACTS:
                openContacts();
                break;
            case PAGEEXPO:
                openAbout();
                break;
            case ACTIVATION:
                activatePromocode();
                break;
            case CHANGELANG:
                changeLanguage();
                break;
            // The profile item can still be shown when profile editing is off, but the click is
            // then ignored.
            case PROFILE:
                if (!FeatureFlags.isProfileDisabled()) openProfile();
                break;
            case RELOAD:
                clearCache2();
                break;
            case SETTINGS:
                openSettingsScreen();
                break;
            case SCAN:
                openScanner();
                break;
            default:
                break;
        }
    }

    /**
     * Decides only the items marked AUTO. Each case checks whether the exposition has matching
     * content or a flag, and types with no case are hidden. Most cases read expo, so it must
     * already be loaded.
     */
    public boolean isItemVisible(AppointmentType item, ImageDao imageDao, ExpositionDao expositionDao, ExhibitorDao exhibitorDao,
                                 ExpoProgramDao programDao, SurveyDao surveyDao, VisitorDao visitorDao, SpeakerDao speakerDao, GalleryDao galleryDao, BroadcastDao broadcastDao,
                                 NewsDao newsDao, ChatMessageDao chatMessageDao, FaqDao faqDao, MeetCardRepository meetDao, NoveltyDao noveltyDao, FormFieldRepository formDao) {
        boolean visible = false;
        switch (item) {
            case CAROUSEL:
                // Needs type 8 images and is never shown while restricted.
                visible = !restricted && imageDao.hasTypeImages(8L);
                return visible;
            case SETTINGS:
                return true;
            // Exclude from menu in restricted mode
            case VCARDEXT:
            case BARCODE:
            case TICKET:
            case TICKETEXT:
                // These four ticket items need a non-empty visitor code and an unrestricted
                // session.
                visible = !restricted && !TextUtils.isEmpty(expo.getVisitorCode());
                return visible;
            case SALESREPS:
                // Sales reps and guest tours share the same flag check.
                visible = FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu();
                return visible;
            case GUESTTOURS:
                visible = FeatureFlags.hasSalesReps() || FeatureFlags.hasExtendedMenu();
                return visible;
            case SURVEYS:
                return surveyDao.hasActiveSurveys(expo.getId());
            case VISITORS:
                visible = visitorDao.hasActive(expo.getId());
                return visible;
            case EXHIBITORS:
                visible = exhibitorDao.existsInExposition(expo.getId());
                return visible;
            case PROGRAMS:
                // Each programme item needs at least one published programme of its own type
                // number, 0 for PROGRAMS up to 5 for PROGRAMS_5.
                visible = programDao.hasPublishedOfType(expo.getId(), 0);
                return visible;
            case PROGRAMS_1:
                visible = programDao.hasPublishedOfType(expo.getId(), 1);
                return visible;
            case PROGRAMS_2:
                visible = programDao.hasPublishedOfType(expo.getId(), 2);
                return visible;
            case PROGRAMS_3:
                visible = programDao.hasPublishedOfType(expo.getId(), 3);
                return visible;
            case PROGRAMS_4:
                visible = programDao.hasPublishedOfType(expo.getId(), 4);
                return visible;
            case PROGRAMS_5:
                visible = programDao.hasPublishedOfType(expo.getId(), 5);
                return visible;
            case SECTION2:
            case SECTION3:
            case SECTION4:
            case SECTION5:
            case SECTION6:
                // Sub-sections appear only with the extended menu.
                return FeatureFlags.hasExtendedMenu();
            case APP_LINK:
                return FeatureFlags.hasAppLink();
            case SPEAKERS:
                visible = speakerDao.hasPublishedSpeakers(expo.getId());
                return visible;
            case EXPO_GALLERY:
                // Shown only when the gallery count for the exposition is above zero.
                visible = galleryDao.countByExpo(expo.getId()) > 0;
                return visible;
            case BROADCASTS:
                visible = broadcastDao.existsByExpositionId(expo.getId());
                return visible;
            case NEWS:
                return newsDao.hasOrgNews(expo.getId());
            case CHATMSG:
                visible = chatMessageDao.existsForExpo(expo.getId());
                return visible;
            case FAQ:
                // The FAQ type depends on whether the exposition has tickets.
                visible = faqDao.existsForType(expo.hasTickets() ? 1 : 0);
                return visible;
            case FAVORITES:
                return true;
            case EVENTS:
                // The events item needs more than a single exposition in the database.
                visible = expositionDao.hasMultiple();
                return visible;
            case SCHEME:
                // Shown with a type 4 image or with any exhibitor placed on the scheme.
                visible = imageDao.hasImage(expo.getId(), 4L) || exhibitorDao.hasSchemePlacement(expo.getId());
                return visible;
            case DIRECTIONS:
                visible = imageDao.hasImage(expo.getId(), 3L);
                return visible;
            case SUPPORT:
                visible = expo.hasSupportList(appContext);
                return visible;
            case EDUCATION:
                visible = imageDao.hasImage(expo.getId(), 2L);
                return visible;
            case EXIT:
            case WEBLINK_1:
            case WEBLINK_2:
            case WEBLINK_3:
            case WEBLINK_4:
            case WEBLINK_5:
                // Exit and the five web links are always shown; an empty link is only caught when
                // the item is tapped.
                return true;
            case NOVELTY:
                visible = noveltyDao.existsPublished(expo.getId());
                return visible;
            case REGISTRATION:
                // Needs at least one registration form field for the exposition.
                visible = formDao.getFieldsMap(expo.getId()).size() > 0;
                return visible;
            case PAGEINFO:
                return expo.hasAdditionalInfo();
            case PAGEINFO_2:
                return expo.hasAdditionalInfo2();
            case PAGEINFO_3:
                return expo.hasAdditionalInfo3();
            case PAGEINFO_4:
                return expo.hasAdditionalInfo4();
            case PAGEINFO_5:
                return expo.hasAdditionalInfo5();
            case PAGEINFO_6:
                return expo.hasAdditionalInfo6();
            case PAGECONTACTS:
                visible = expo.hasContactInfo();
                return visible;
            case CONTACTS:
                // Shown when the exposition has tickets or at least one meeting card.
                visible = expo.hasTickets() || meetDao.hasMeets(expo.getId());
                return visible;
            case PAGEEXPO:
                // The about page needs localized contacts or a description.
                visible = !TextUtils.isEmpty(expo.localizeContacts(AppPrefs.getInstance(appContext))) || expo.hasDescription();
                return visible;
            case ACTIVATION:
                // Promo code activation is shown only when there are no tickets and the session is
                // not restricted.
                visible = !expo.hasTickets() && !restricted;
                return visible;
            case CHANGELANG:
                return true;
            case PROFILE:
                // Hidden while restricted; onItemClicked also checks isProfileDisabled before
                // opening it.
                visible = !restricted;
                return visible;
            case RELOAD:
                return true;
            default:
                // Types with no case, such as MENU, are hidden when their visibility is AUTO.
                return false;
        }
    }
}
