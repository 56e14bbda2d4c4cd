/*
 * Shows one exposition's sessions of a given typeId as a list with date tabs, hall tabs and a
 * label filter, and turns favorite sessions into alarms and calendar events. Android calls
 * onAttach first, which binds the context, host and database. onCreateView follows and keeps its
 * inflated view for later recreations, then onViewCreated reads the arguments, loads the
 * exposition and calls loadPrograms. loadPrograms builds the adapter and fills the tabs once,
 * guarded by the loaded flag that LabelsDialogCallback and setLoaded reset. The package-private
 * fields are shared with the row listeners and callbacks in this package, which read and redraw
 * the adapter directly.
 */
package app.form;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.broadcastReceivers.DailyReceiver;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetExpoToursPlaceCount;
import com.dranomex.cemat_russia.ui.GradientButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.FeatureFlags;

import app.main.MainFragmentInterface;

import app.db2.CompanyDao;
import app.db2.DirectoryDao;
import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoProgramDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ImageDao;
import app.db2.MediaFile;
import app.db2.Session;

import config.AppConfig;
import config.AppointmentType;
import config.Language;
import config.ConfigItem;

import app.expo.screens.InstructionFragment;
import app.expo.screens.LabelDialog;
import app.expo.screens.TrackedFragment2;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import logging.Logger;

public class ReminderScheduler extends TrackedFragment2 {
    RecyclerView recyclerView;
    ExpoConfig expo;
    ProgramItemAdapter adapter;
    Context context;
    int typeId;
    ConstraintLayout emptyLayout;
    AlertDialog dialog;
    private View rootView;
    private TabLayout dateTabs;
    private TabLayout labelTabs;
    private GradientButton tourButton;
    /**
     * The distinct hall and day pairs of the listed sessions, rebuilt by fillDateTabs and read by
     * fillLabelTabs.
     */
    ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
    /**
     * Day text of the selected date tab, in the same d MMMM format as TabItem.dateKey, so that
     * fillLabelTabs can compare the two.
     */
    private String selectedDateKey;
    MainFragmentInterface host;

    /**
     * A single background thread for the place-count request; it is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * true once loadPrograms has finished; while it stays true, further calls to loadPrograms
     * return at once.
     */
    boolean loaded = false;

    DatabaseManager dbFactory;

    /**
     * Label ids chosen for filtering, kept in insertion order and handed to the label dialog by
     * LabelsDialogCallback.
     */
    LinkedHashSet<Long> selectedLabelIds = new LinkedHashSet<Long>();

    /**
     * onViewCreated reads these arguments back under the same keys.
     */
    public static ReminderScheduler newInstance(long expositionId, int typeId) {
        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putInt("typeId", typeId);

        ReminderScheduler fragment = new ReminderScheduler();
        fragment.setArguments(args);
        return fragment;
    }

    void loadPrograms() {
        try {
            // Returning here keeps a resumed or re-created view from rebuilding the adapter.
            // Because loaded is set only at the end, an exception below leaves it false and the
            // next call tries again.
            if (loaded) return;

            boolean isLabelDialogVisible = expo.isLabelsButtonShown(context, typeId);
            boolean isLabelsHidden  = expo.isLabelsShown(context, typeId);

            AppointmentType sessionKey = AppointmentType.PROGRAMS;

            // typeId 0 to 5 each pick a matching AppointmentType; any other value keeps PROGRAMS.
            switch (typeId) {
                case 0: {
                    sessionKey = AppointmentType.PROGRAMS;
                    break;
                }
                case 1: {
                    sessionKey = AppointmentType.PROGRAMS_1;
                    break;
                }
                case 2: {
                    sessionKey = AppointmentType.PROGRAMS_2;
                    break;
                }
                case 3: {
                    sessionKey = AppointmentType.PROGRAMS_3;
                    break;
                }
                case 4: {
                    sessionKey = AppointmentType.PROGRAMS_4;
                    break;
                }
                case 5: {
                    sessionKey = AppointmentType.PROGRAMS_5;
                    break;
                }
            }
            this.sessionKey = sessionKey.name();

            fromId = expo.getId();
            AppPrefs prefs = AppPrefs.getInstance(context);

            // Saved labels are restored only for typeId 0 and only while nothing is selected; for
            // example "5,12" gives ids 5 and 12. A non-numeric part throws and ends the load
            // through the outer catch.
            if (selectedLabelIds.isEmpty() && typeId == 0) {
                String labels = AppPrefs.getInstance(context).getLabelString();
                if (!TextUtils.isEmpty(labels))
                    for (String id : labels.split(",")) {
                        selectedLabelIds.add(Long.valueOf(id));
                    }
            }


            // All label ids found on the listed sessions, whether selected or not; this set
            // decides whether the label button shows and which entries the label dialog gets.
            HashSet<Long> labels = new HashSet<>();

            ExpoProgramDao programDao = new ExpoProgramDao(dbFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            // Day texts are formatted in the Europe/Moscow zone, so tab days follow that zone
            // rather than the device's.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ArrayList<Session> expoPrograms = new ArrayList<Session>();

            ArrayList<Session> list = programDao.getByExposition(prefs, expo.getId(), typeId);

            // For typeId 0 and 3 with a non-empty selection, a session is added once for each of
            // its comma-separated label ids that is selected, and otherwise not at all. In every
            // other case each session is added exactly once. Example: with selection {5}, dirs "5,
            // 7" adds the session once and collects both 5 and 7, while empty dirs add nothing.
            for (Session item : list) {
                if ((typeId == 0 || typeId == 3) && !TextUtils.isEmpty(item.getDirs())) {
                    for (String lb : item.getDirs().split(",")) {
                        Long lbId = Long.valueOf(lb.trim());
                        labels.add(lbId);
                        if (!selectedLabelIds.isEmpty() && selectedLabelIds.contains(lbId)) {
                            expoPrograms.add(item);
                        }
                    }
                }
                if (!(!selectedLabelIds.isEmpty() && (typeId == 0 || typeId == 3))) {
                    expoPrograms.add(item);
                }
            }

            FloatingActionButton labelDialogButton = rootView.findViewById(R.id.label_button);
            // The button shows only when at least one label was found and the exposition's
            // settings allow it.
            labelDialogButton.setVisibility(!labels.isEmpty() && isLabelDialogVisible ? View.VISIBLE : View.GONE);

            DirectoryDao directoryDao = new DirectoryDao(dbFactory.getDatabase(), prefs.getDesiredLanguage());
            // This map is sorted by localized title descending and goes to the adapter; the dialog
            // below gets only the labels found, sorted by ordering.
            LinkedHashMap labelsMap = directoryDao.getItems(expo.getRubrProgram(), prefs.localize("title", "title_en", "title_lang3") + " DESC");

            // Images are loaded only for typeId 0 while host.isLoggedIn() is false; otherwise the
            // adapter gets null.
            ArrayList images = typeId == 0 && !host.isLoggedIn() ? new ImageDao(dbFactory.getDatabase(), prefs.getDesiredLanguage()).listType11(expo.getId()) : null;

            adapter = new ProgramItemAdapter(context, expoPrograms, images, new ProgramItemListener(this, programDao), false, expo.isHallMenuVisible(context, typeId), labelsMap);
            adapter.setHideDetails(expo.isSpeakersHidden(context));
            adapter.setShowRating(expo.isRatingShown(context, typeId));
            adapter.setHideTags(isLabelsHidden);

            LinkedHashMap finalLabelsMap = directoryDao.getItemsByIds(expo.getRubrProgram(), "ordering ASC", labels);
            labelDialogButton.setOnClickListener(v -> {
                LabelDialog.newInstance(new LabelsDialogCallback(ReminderScheduler.this, finalLabelsMap)).show(getChildFragmentManager(), "expoProgramLabelsDialogFragment");
            });

            // Date tabs come first because selecting a date tab sets selectedDateKey, which
            // fillLabelTabs filters by when date tabs are enabled.
            fillDateTabs(expoPrograms, dateFormat, prefs);
            fillLabelTabs(false);

            recyclerView.setAdapter(adapter);
            // loadPrograms can run again after loaded is reset, so the spacing decoration is added
            // only once and the gaps do not stack.
            if(recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // 10 dp converted to pixels and used as the gap below each row; at a
                        // density of 2.0 this is 20 px.
                        int verticalSpaceHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                        outRect.bottom = verticalSpaceHeight;
                        outRect.top = 0;
                    }
                });
            }
            loaded = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps typeId to the interface string key in the same way as loadPrograms. For typeId 1 it
     * also starts a place-count refresh, so every onResume of that type fetches the counts again.
     */
    private AppointmentType currentProgramType() {
        switch (typeId) {
            case 1:
                loadPlaceCounts();
                return AppointmentType.PROGRAMS_1;
            case 2:
                return AppointmentType.PROGRAMS_2;
            case 3:
                return AppointmentType.PROGRAMS_3;
            case 4:
                return AppointmentType.PROGRAMS_4;
            case 5:
                return AppointmentType.PROGRAMS_5;
            default:
                return AppointmentType.PROGRAMS;
        }
    }

    private void loadPlaceCounts() {
        // Runs on the background executor because it makes a network request; the adapter is
        // redrawn on the main looper afterwards.
        executor.submit(() -> {
            try {
                RawGetExpoToursPlaceCount result;
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(context);
                result = communicator.getExpoToursPlaceCount(expo.getId());

                dbFactory.getDatabase();

                HashMap<Long, Integer> tourPlaceCountMap = new HashMap<>();
                for (RawGetExpoToursPlaceCount.RawGetExpoToursPlaceCountItem item : result.RECORDITEMS) {
                    // Stores the remaining places for each tour id; 30 places with 12 confirmed
                    // gives 18.
                    tourPlaceCountMap.put((long) item.id, item.places - item.places_confirm);
                }

                // Each adapter item is cast to a session and given its remaining count through
                // setSpeakerId, or null when the reply has no entry for its id.
                for (Object item : adapter.getItems()) {
                    ((Session) item).setSpeakerId(tourPlaceCountMap.get(((Session) item).getItemId()));
                }

                Handler mainHandler = new Handler(context.getMainLooper());
                // Views may only be changed on the main thread, so the refresh is posted there.
                mainHandler.post(() -> adapter.notifyDataSetChanged());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    private void fillDateTabs(ArrayList<Session> expoPrograms, SimpleDateFormat dateFormat, AppPrefs prefs) {
        ArrayList<Date> realDates = new ArrayList<>();
        // Rebuilt from scratch on every call, including during search, so pairs from an earlier
        // list do not remain.
        tabItems.clear();
        for (Session program : expoPrograms) {
            // Sessions are grouped by the start of their day, so all sessions of one day share a
            // tab.
            Date date = Logger.dayStart(program.getStartDate());
            String start = dateFormat.format(date);
            realDates.add(date);
            TabItem item = new TabItem(program.localizedHallName(prefs), start);
            // TabItem.equals compares text and day ignoring case, so each hall appears once per
            // day.
            if (!tabItems.contains(item)) tabItems.add(item);
        }

        Collections.sort(realDates);

        // Halls with a <span>n</span> prefix sort by n first; the others get 9999 and come after.
        // Ties sort by text, ignoring case.
        Collections.sort(tabItems, (o1, o2) -> {
            if(o1.order != o2.order) {
                return Integer.compare(o1.order, o2.order);
            }

            return o1.text.compareToIgnoreCase(o2.text);
        });

        if (FeatureFlags.hasDateTabs() && realDates.size() > 0) {
            HashSet<Date> uniqueDateStart = new HashSet<>();
            dateTabs.removeAllTabs();
            // Selecting a date narrows the adapter to that day, records its day text and rebuilds
            // the hall tabs for it.
            dateTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        Date time = (Date) tab.getTag();
                        adapter.setDayStart(time.getTime());
                        selectedDateKey = dateFormat.format(time);
                        fillLabelTabs(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

            int index = 0;
            // The first tab is the default selection, and the tab whose day text equals today's
            // replaces it; with tabs for two days where today is the second, index 1 is selected.
            int dayIndex = 0;
            String todayStart = dateFormat.format(new Date());
            for (Date date : realDates) {
                String start = dateFormat.format(date);

                // realDates is sorted and holds one entry per session, so this set keeps one tab
                // per day, in ascending order.
                if (!uniqueDateStart.contains(date)) {
                    uniqueDateStart.add(date);

                    TabLayout.Tab dateTab = dateTabs.newTab().setText(start).setTag(date);
                    dateTabs.addTab(dateTab);

                    if (dateTabs.getTabCount() == 1) {
                        dayIndex = index;
                    }
                    if (todayStart.equalsIgnoreCase(start)) {
                        dayIndex = index;
                    }
                    try {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) dateTab.view.getLayoutParams();
                        if (index == 0) {
                            p.setMargins(0, 0, 0, 0);
                            dateTab.view.requestLayout();
                        } else {
                            p.setMargins(0, 0, 0, 0);
                            dateTab.view.requestLayout();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    index++;
                }
            }

            TabLayout.Tab selectedTab = dateTabs.getTabAt(dayIndex);
            selectedTab.select();

            try {
                // The tab strip is the TabLayout's first child. When it is a LinearLayout it gets
                // 1 px dividers between tabs; any failure here only leaves the dividers out.
                View slidingTabStrip = dateTabs.getChildAt(0);
                if (slidingTabStrip instanceof LinearLayout) {
                    ((LinearLayout) slidingTabStrip).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    GradientDrawable borderDrawable = new GradientDrawable();
                    borderDrawable.setColor(getResources().getColor(R.color.divider));
                    borderDrawable.setSize(1, 1);
                    ((LinearLayout) slidingTabStrip).setDividerPadding(20);
                    ((LinearLayout) slidingTabStrip).setDividerDrawable(borderDrawable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Shown only when there is at least one date and the exposition's settings allow the
            // date menu.
            if (!uniqueDateStart.isEmpty() && expo.isDateMenuVisible(context, typeId)) {
                dateTabs.setVisibility(View.VISIBLE);
            } else {
                dateTabs.setVisibility(View.GONE);
            }
        } else {
            dateTabs.setVisibility(View.GONE);
        }
    }

    /**
     * Hands media opened from the list to the host activity.
     */
    public void forwardEvent(MediaFile mediaFile) {
        host.openMedia(mediaFile);
    }

    @Override
    public void onAttach(Context v) {
        super.onAttach(v);
        this.context = v;
        try {
            // The hosting activity must implement MainFragmentInterface, and the database is
            // opened under the name it supplies.
            host = (MainFragmentInterface) context;
            dbFactory = DatabaseManager.getInstance(context, host.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }

    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a returning fragment reuses the
        // same tree with its adapter; the lookups below still run each time.
        if(rootView == null) {
            if(FeatureFlags.useCompactLayout()) {
                rootView = inflater.inflate(R.layout.fragment_calendar2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
            }
        }
        recyclerView = rootView.findViewById(R.id.scheduler_recycler);
        dateTabs = rootView.findViewById(R.id.date_menu);
        labelTabs = rootView.findViewById(R.id.hall_menu);
        emptyLayout = rootView.findViewById(R.id.empty_list_message);
        tourButton = rootView.findViewById(R.id.map_button);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (executor != null) {
            // Stops the place-count thread; tasks already submitted still run, but new submissions
            // are refused.
            executor.shutdown();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detach.
        context = null;
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives the action bar back to the rest of the app: the custom view is shown again, or,
        // when there is none, the exposition's short name is set as the title.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar != null && actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else if (expo != null) {
                actionBar.setTitle(expo.localizeShortName(AppPrefs.getInstance(context)));
            }
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // A confirmation dialog left open would outlive the paused screen, so it is dismissed
        // here.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        // This local AppConfig named host shadows the field; the activity interface is still
        // reached as this.host.
        AppConfig host = this.host.getAppConfig();
        if (host != null && actionBar != null) {
            // The title is the interface string for this typeId in the context's language;
            // currentProgramType may start a place-count refresh as a side effect.
            actionBar.setTitle(host.getInterfaceStrings().get(currentProgramType()).get(Language.fromContext(context), context));
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        MainFragmentInterface mainFragment = this.host;
        if (mainFragment != null) {
            mainFragment.setDrawerEnabled(true);
        }
    }

    public boolean isEmptyAllowed() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fragment stays empty: expo stays null and nothing is loaded.
        if (args == null) return;

        long id = args.getLong("expositionId");
        typeId = args.getInt("typeId");

        ExpositionDao expositionDao = new ExpositionDao(dbFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        expo = expositionDao.getById(id);

        tourButton.setOnClickListener((v) -> {
            CompanyDao companyDao = new CompanyDao(dbFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            // The selected hall tab's tag has its order prefix stripped, so "<span>3</span>Hall B"
            // becomes "Hall B", and the company with that short name is looked up.
            EventCard event = companyDao.findByShortName(adapter.getStatusFilter().replaceAll("(?i)<span>(\\d*)</span>", ""));

            ExhibitorDao exhibitorDao = new ExhibitorDao(dbFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            // If no company matches, or no exhibitor exists for this exposition, the menu items
            // are set without an exhibitor.
            if (event == null) {
                host.setMenuItems(true, null, null, null);
                return;
            }
            Exhibitor exhibitor = exhibitorDao.findByExpositionAndCompany(expo.getId(), event.getEventId());
            if (host != null && exhibitor != null) {
                host.setMenuItems(true, exhibitor, null, null);
            } else {
                host.setMenuItems(true, null, null, null);
            }
        });

        tourButton.setVisibility(expo.isMapButtonShown(context, typeId) ? View.VISIBLE : View.GONE);
        loadPrograms();
    }

    public void onPageHidden() {

    }

    public void onPageShown() {

    }

    public void search(String newText) {
        // Ignored until the fragment is attached and the adapter exists.
        if(isAdded() && adapter != null) {
            adapter.setSearchQuery(newText);
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            fillDateTabs(adapter.getSearchResults(), dateFormat, AppPrefs.getInstance(context));
            // showAnyway true keeps the hall bar visible during a search even when only one hall
            // is left.
            fillLabelTabs(true);
        }
    }

    /**
     * One hall name on one day; the order prefix is parsed out of the name and stripped for
     * display.
     */
    public static class TabItem {
        public String text;
        public String plainText;
        public String dateKey;
        public int order = 9999;
        /**
         * Matches names that start with <span>digits</span>; the digits may be empty.
         */
        public static Pattern ORDER_PATTERN = Pattern.compile("^<span>(\\d*)</span>.*",
                Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);

        public TabItem(String text, String dateKey) {
            Matcher matcher = ORDER_PATTERN.matcher(text);
            if(matcher.matches()) {
                try {
                    // An empty number, as in "<span></span>Hall", makes parseInt throw, so order
                    // stays 9999; "<span>2</span>Hall A" gives order 2.
                    order = Integer.parseInt(matcher.group(1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.text = text;
            // The prefix is removed anywhere in the text, ignoring case; for example
            // "<span>2</span>Hall A" becomes "Hall A".
            plainText = text.replaceAll("(?i)<span>(\\d*)</span>","");
            this.dateKey = dateKey;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items are equal when both the text, prefix included, and the day match, ignoring
            // case.
            if(obj != null) {
                if(obj instanceof  TabItem)
                    return text.equalsIgnoreCase(((TabItem)obj).text) && dateKey.equalsIgnoreCase(((TabItem)obj).dateKey);
            }
            return false;
        }
    }

    /**
     * Rebuilds the hall tabs from tabItems; showAnyway forces the bar to show even for a single
     * hall.
     */
    public void fillLabelTabs(boolean showAnyway) {
        HashSet<String> uniqueHalls = new HashSet<>();
        labelTabs.removeAllTabs();

        labelTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag holds the raw hall text with its prefix, and the adapter filters by it;
                // the tour button in onViewCreated reads it back through getStatusFilter.
                String filter = (String) tab.getTag();
                adapter.setStatusFilter(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        int index = 0;
        // 5 dp converted to pixels, used as the gap between neighboring hall tabs.
        int space = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).intValue();
        for (TabItem itemKey : tabItems) {
            // With date tabs enabled, only halls of the selected day qualify, so while
            // selectedDateKey is null no tab is added; without date tabs every hall qualifies.
            // Empty names are skipped, and so are halls whose plain text was already added.
            if ((FeatureFlags.hasDateTabs() && itemKey.dateKey.equalsIgnoreCase(selectedDateKey) && !TextUtils.isEmpty(itemKey.text) && !uniqueHalls.contains(itemKey.plainText)) ||
                (!FeatureFlags.hasDateTabs() && !TextUtils.isEmpty(itemKey.text) && !uniqueHalls.contains(itemKey.plainText))
            ) {
                uniqueHalls.add(itemKey.plainText);
                TabLayout.Tab hallTab = labelTabs.newTab().setText(Html.fromHtml(itemKey.plainText)).setTag(itemKey.text);
                labelTabs.addTab(hallTab);
                // The first added tab is selected, which applies its filter to the adapter.
                if (labelTabs.getTabCount() == 1) {
                    labelTabs.selectTab(hallTab);
                }
                try {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) hallTab.view.getLayoutParams();
                    // The first tab gets space only on its right and a tab at the last position of
                    // tabItems only on its left; all others get space on both sides.
                    if (index == 0) {
                        p.setMargins(0, 0, space, 0);
                        hallTab.view.requestLayout();
                    } else if (index == tabItems.size() - 1) {
                        p.setMargins(space, 0, 0, 0);
                        hallTab.view.requestLayout();
                    } else {
                        p.setMargins(space, 0, space, 0);
                        hallTab.view.requestLayout();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                index++;
            }
        }
        // The bar shows only when the settings allow it, at least one hall exists, and there is
        // more than one hall unless showAnyway is set.
        if (expo.isHallMenuVisible(context, typeId) && !uniqueHalls.isEmpty() && (showAnyway || uniqueHalls.size() != 1)) {
            labelTabs.setVisibility(View.VISIBLE);
        } else {
            labelTabs.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the list listeners can call it with any context. isSelected true schedules an
     * alarm and, when showDialog and the permissions allow it, adds a calendar event. false
     * cancels the alarm and deletes the stored calendar event. Any failure is printed and the
     * remaining steps are skipped.
     */
    public static void updateReminder(Context context, ExpoProgramDao expoProgramDao, Session item, boolean isSelected, boolean showDialog) {
        try {

            String[] projection = new String[]{
                    Calendars._ID,
                    Calendars.CALENDAR_DISPLAY_NAME};

            Uri calendars = Uri.parse("content://com.android.calendar/calendars");
            int primaryCalendarId = 0;
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();

                // A visible primary calendar is preferred, falling back to any visible one, lowest
                // _ID first; if none is found or the query fails, the id stays 0.
                cursor = contentResolver.query(Calendars.CONTENT_URI, projection, Calendars.VISIBLE + " = 1 AND " + Calendars.IS_PRIMARY + "=1", null, Calendars._ID + " ASC");
                if (cursor.getCount() <= 0){
                    cursor = contentResolver.query(Calendars.CONTENT_URI, projection, Calendars.VISIBLE + " = 1", null, Calendars._ID + " ASC");
                }
                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    primaryCalendarId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(projection[0])));
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor!=null) cursor.close();
            }

            AppPrefs prefs = AppPrefs.getInstance(context);
            Session program = item;

            if (!isSelected) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The intent and request code must match those used when scheduling so that cancel
                // finds the same alarm; extras take no part in that match.
                Intent alarmIntent = new Intent(context, DailyReceiver.class);
                alarmIntent.putExtra("expositionId", program.getExpositionId());
                alarmIntent.putExtra("expoProgramId", program.getItemId());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
                String details = TextUtils.isEmpty(program.localizedHallName(prefs)) ?
                        String.format(Locale.US, "%s, %s — %s", dateFormat.format(program.getStartDate()), timeFormat.format(program.getStartDate()), timeFormat.format(program.getEndDate())) :
                        String.format(Locale.US, "%s, %s, %s — %s", dateFormat.format(program.getStartDate()), Html.fromHtml(program.localizedHallName(prefs)), timeFormat.format(program.getStartDate()), timeFormat.format(program.getEndDate()));

                alarmIntent.putExtra("notificationTitle", Html.fromHtml(program.localizedDescription(prefs)).toString());
                alarmIntent.putExtra("notificationDesc", Html.fromHtml(details).toString());
                alarmIntent.putExtra("notificationWhen", program.getDateStart());
                // The request code is the session id narrowed to int, the same value used when
                // scheduling.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Long.valueOf(program.getItemId()).intValue(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pendingIntent);

                // A stored calendar event id of 0 or more is deleted, and only when showDialog is
                // true.
                if (showDialog && program.getCalEventId() >= 0) {
                    Uri deleteUri = null;
                    deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, program.getCalEventId());
                    context.getContentResolver().delete(deleteUri, null, null);
                }

            } else {
                Calendar alarmTime = Calendar.getInstance();

                Date start = program.getStartDate();
                Date finish = program.getEndDate();

                // Sessions that have already ended get neither an alarm nor a calendar event.
                if((new Date().getTime()) > finish.getTime()){
                    return;
                }

                alarmTime.setTime(start);
                if (FeatureFlags.hasTimeOffset() || FeatureFlags.hasAltTimeOffset()) {
                    alarmTime.add(Calendar.HOUR_OF_DAY, -2);
                }
                // The alarm fires 10 minutes before the start, or 2 hours 10 minutes before when
                // either offset flag is set; a start at 14:00 gives 13:50 or 11:50.
                alarmTime.add(Calendar.MINUTE, -10);

                Intent alarmIntent = new Intent(context, DailyReceiver.class);
                alarmIntent.putExtra("expositionId", program.getExpositionId());
                alarmIntent.putExtra("expoProgramId", program.getItemId());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
                timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

                String details = TextUtils.isEmpty(program.localizedHallName(prefs)) ?
                        String.format(Locale.US, "%s, %s — %s", dateFormat.format(program.getStartDate()), timeFormat.format(program.getStartDate()), timeFormat.format(program.getEndDate())) :
                        String.format(Locale.US, "%s, %s, %s — %s", dateFormat.format(program.getStartDate()), Html.fromHtml(program.localizedHallName(prefs)), timeFormat.format(program.getStartDate()), timeFormat.format(program.getEndDate()));

                long broadcastTime = program.getDateStart();

                if (FeatureFlags.hasTimeOffset() || FeatureFlags.hasAltTimeOffset()) {
                    // The shown time is moved back by 7,200,000 ms, two hours, under the same
                    // flags as the alarm.
                    broadcastTime = new Date(program.getDateStart() - (2 * 60 * 60 * 1000)).getTime();
                }

                alarmIntent.putExtra("notificationTitle", program.localizedTitle(prefs));
                alarmIntent.putExtra("notificationDesc", details);
                alarmIntent.putExtra("notificationWhen", broadcastTime);

                int requestType = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestType |= PendingIntent.FLAG_IMMUTABLE;
                }
                // Using the session id as the request code gives each session its own alarm, and
                // FLAG_UPDATE_CURRENT replaces the extras of an alarm already set for it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Long.valueOf(program.getItemId()).intValue(), alarmIntent, requestType);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);

                // Calendar events are written only when showDialog is true and the context is an
                // Activity with calendar permission.
                if (showDialog && context instanceof Activity && MainActivity.hasCalendarPermission((Activity) context)) {
                    Calendar offsetTime = Calendar.getInstance();
                    Date offsetStart = program.getStartDate();

                    Date offsetFinish = program.getEndDate();

                    offsetTime.setTime(new Date());
                    offsetTime.add(Calendar.DATE, 1);

                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // Start and end are the session's own times in epoch milliseconds, while the
                    // event zone is the device's default, and the event goes to the calendar
                    // chosen above.
                    values.put(Events.DTSTART, offsetStart.getTime());
                    values.put(Events.DTEND, offsetFinish.getTime());
                    values.put(Events.TITLE, Html.fromHtml(program.localizedTitle(prefs)).toString());
                    values.put(Events.DESCRIPTION, Html.fromHtml(program.localizedDescription(prefs)).toString());
                    values.put(Events.EVENT_LOCATION, Html.fromHtml(program.localizedHallName(prefs)).toString());
                    values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        values.put(Events.CALENDAR_ID, primaryCalendarId);
                    } else {
                        values.put(Events.CALENDAR_ID, primaryCalendarId);
                    }
                    values.put(Events.HAS_ALARM, 1);

                    // Make sure we have permission
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        Uri eventsUri = contentResolver.insert(Events.CONTENT_URI, values);
                        // The inserted event id is saved on the session and in the database, so
                        // that the unselect branch can delete that event later.
                        program.setCalEventId(Long.parseLong(eventsUri.getLastPathSegment()));
                        expoProgramDao.update(program);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
