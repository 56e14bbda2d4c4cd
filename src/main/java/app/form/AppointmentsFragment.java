/*
 * Shows a per-day grid of bookable time slots for one exhibition: a staff member's schedule
 * against the current user's, for matchmaking or sales reps, or the user's own list. After the
 * view is created, loadData starts an AsyncTask chain. Unless in my-list mode, it first fetches
 * the current user's appointments and work times, then the staff member's, storing each as maps
 * keyed by Date. setupContent then builds a header card, one tab per day that has work time, and
 * an AppointmentsAdapter on a grid; selecting a tab swaps the adapter's data.
 * TimeSlotClickListener and the dialog callbacks read and change these package-private fields
 * directly.
 */
package app.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.BaseActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MatchMakingActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAppointments;
import com.google.android.material.tabs.TabLayout;

import app.expo.screens.TrackedFragment2;

import config.Language;
import config.ConfigItem;
import config.AppointmentType;
import config.AppConfig;

import app.config.FeatureFlags;

import app.main.MainFragmentInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.db2.DirectoryDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ExpoProgramDao;
import app.db2.UserProfile;
import app.db2.VisitorDao;

import app.format.DatabaseManager;
import app.format.AppPrefs;

public class AppointmentsFragment extends TrackedFragment2 {
    DatabaseManager dbHelper;
    Context context;
    private long visitorId;
    /**
     * Set from the "myList" argument in onViewCreated. In this mode only one schedule is fetched,
     * and the empty message depends on the adapter's item count.
     */
    Boolean myListMode = false;
    AppointmentsAdapter adapter;
    private View rootView;
    MainFragmentInterface mainInterface;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private View headerView;
    /**
     * Day whose slots the adapter shows. It is used as a key into both appointment maps, so it
     * must equal a map key exactly, not just fall on the same day.
     */
    Date selectedDate = null;
    private ConstraintLayout emptyLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    boolean salesRepsMode = false;
    ExpoConfig exhibition;
    ArrayList dates = new ArrayList();
    /**
     * Maps each Date to a HashMap of slot label to ContentItem for the staff schedule. Each
     * successful LoadAppointmentsTask replaces it, and TimeSlotClickListener inserts drafts into
     * it.
     */
    HashMap appointmentsByDate = new HashMap();
    /**
     * Same layout for the current user's own appointments; only LoadMyAppointmentsTask fills it,
     * so it stays empty in my-list mode.
     */
    HashMap myAppointmentsByDate = new HashMap();

    /**
     * Work times of the staff schedule keyed by Date. It is null until the first successful fetch,
     * and while null it does not filter tabs.
     */
    private HashMap workTimeByDate = null;
    /**
     * Work times of the current user; it stays null in my-list mode, since only
     * LoadMyAppointmentsTask assigns it.
     */
    private HashMap myWorkTimeByDate = null;
    /**
     * Slot length in minutes: 15 with short slots, 30 otherwise. TimeSlotClickListener uses it to
     * compute a draft's end time and returns it from getSelectedIndex.
     */
    Integer slotDuration = FeatureFlags.isShortSlots() ? 15 : 30; // minutos

    /**
     * Runs on view creation and again whenever a dialog callback asks for a reload. Nothing is
     * fetched when either id argument is absent, since both default to -1. Outside my-list mode
     * the user's own schedule is loaded first, and its task starts the staff load. In my-list mode
     * only the staff load runs, with the user's own id as staffId.
     */
    final void loadData() {
            Bundle args = getArguments();
            long expoId = args.getLong("expositionId", -1);
            long eventId = args.getLong("staffId", -1);
            if ((expoId >= 0) && (eventId >= 0)) {
                progressBar.setVisibility(View.VISIBLE);
                if(!myListMode) {
                    // Arguments go in by position: the current user id lands in the task's eventId
                    // field and the staffId argument in its staffId field. The task therefore
                    // fetches the user's schedule first and the staff member's next.
                    LoadMyAppointmentsTask loadMyAppointmentsTask = new LoadMyAppointmentsTask(context, expoId, mainInterface.getCurrentUserId(), eventId);
                    loadMyAppointmentsTask.execute();
                }else {

                    loadAppointments(expoId, eventId);

                }

            }
    }
    /**
     * Builds the arguments for a staff member's schedule. The "staffId" key holds the event id
     * that the fetch uses, while visitorId drives the header lookup by record id.
     */
    public static AppointmentsFragment newInstance(long expositionId, long visitorId, long eventId, String staffName, boolean salesRepsMode) {
        AppointmentsFragment fragment = new AppointmentsFragment();
        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putLong("staffId", eventId);
        args.putString("staffName", staffName);
        args.putLong("visitorId", visitorId);
        args.putBoolean("salesRepsMode", salesRepsMode);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * For the user's own list, "staffId" and "visitorId" both hold the user id. A null staffName
     * becomes an empty string, so the title falls back to the mode's default.
     */
    public static AppointmentsFragment newMyListInstance(long expositionId, long userId, boolean salesRepsMode, String staffName) {
        AppointmentsFragment fragment = new AppointmentsFragment();
        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putLong("staffId", userId);
        if(staffName!=null){
            args.putString("staffName", staffName);
        }else{args.putString("staffName", "");}

        args.putLong("visitorId", userId);
        args.putBoolean("myList", true);   // Marca que está no My List
        args.putBoolean("salesRepsMode", salesRepsMode);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Hides any custom action-bar view and shows the up arrow; onPause reverses both. The title is
     * the staff name when one is given, otherwise the configured interface string for the mode,
     * otherwise a string resource when no config is loaded.
     */
    private void updateActionBar() {
        androidx.appcompat.app.ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if(actionBar!=null) {
            if (actionBar.getCustomView() != null) actionBar.getCustomView().setVisibility(View.GONE);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        AppConfig config = this.mainInterface.getAppConfig();

        String staffName = null;
        if(getArguments()!=null){
            staffName = getArguments().getString("staffName", null);
        }
        if(staffName!= null && !TextUtils.isEmpty(staffName)) {
            // The name is wrapped in small markup so long names fit the bar.
            actionBar.setTitle(Html.fromHtml("<small>"+staffName+"</small>"));
        }else {

            if (salesRepsMode) {
                if (config != null) {
                    actionBar.setTitle(config.getInterfaceStrings().get(AppointmentType.SALESREPS).get(Language.fromContext(context), this.context));
                } else {
                    actionBar.setTitle(getResources().getString(R.string.sales_reps_title));
                }
            } else {

                if (config != null) {
                    actionBar.setTitle(config.getInterfaceStrings().get(AppointmentType.MATCHMAKING).get(Language.fromContext(context),this.context));
                } else {
                    actionBar.setTitle(getResources().getString(R.string.matchmaking_title));
                }
            }
        }
    }
    /**
     * Rebuilds the whole screen from the current maps and runs after every staff fetch, whether it
     * succeeded or not. Order matters: the tab listener is attached before tabs are added, so
     * selecting the first tab sets selectedDate, and the adapter is built after the tab loop so it
     * starts on that date. Any exception is only logged, which can leave the screen partly built.
     */
    private void setupContent(){
        try {

            if(FeatureFlags.isSalesRepsExtended() && salesRepsMode) {
                headerView.setVisibility(View.VISIBLE);

                ImageView headerImage = (ImageView) headerView.findViewById(R.id.headerImage);
                TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
                TextView headerSubTitle = (TextView) headerView.findViewById(R.id.headerSubTitle);
                TextView headerContent = (TextView) headerView.findViewById(R.id.headerContent);

                ((CardView) headerView).setCardElevation(0f);

                // cargar la información y visitante para colocar el header

                UserProfile visitor = null;

                VisitorDao visitorDao = new VisitorDao(this.dbHelper.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
                // In my-list mode visitorId holds a user id (see newMyListInstance), otherwise a
                // visitor record id, hence the two different lookups.
                if(myListMode) {
                    visitor = visitorDao.findByUserId(this.visitorId);
                }else{
                    visitor = visitorDao.findById(this.visitorId);
                }
                if(visitor == null) {
                    headerView.setVisibility(View.GONE);
                } else {

                // 7 dp converted to pixels, e.g. 21 at density 3; used for rounded corners on
                // every image choice below.
                int cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();
                // visitor is non-null here; a lookup miss hides the header instead.
                String photoUrl = visitor.getAvatar();
                // The company field is matched against country titles; a match shows a country
                // drawable instead of the avatar.
                String country = visitor.getCompany();
                DirectoryDao countryDao = new DirectoryDao(this.dbHelper.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
                HashMap<String, Long> countries = countryDao.getIdsByTitle();
                // Five extra lowercase titles are mapped to fixed ids on top of the directory's
                // own titles, so these spellings also resolve.
                countries.put("корея", Long.valueOf(374));
                countries.put("сербия", Long.valueOf(317));
                countries.put("молдова", Long.valueOf(262));
                countries.put("туркменистан", Long.valueOf(342));
                countries.put("юар", Long.valueOf(375));

                // Only the company is lowercased before the lookup, so map keys must already be
                // lowercase to match.
                if(!TextUtils.isEmpty(country) && countries.containsKey(country.toLowerCase())) {
                    Long countryId = countries.get(country.toLowerCase());
                    // The resource name is "country_" plus the id, e.g. id 12 gives "country_12".
                    // getIdentifier returns 0 when no such drawable exists, and any load failure
                    // is only logged.
                    String drawableName = "country_" + countryId;
                    int drawableResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                    try {
                        Glide.with(this.context)
                                .load(AppCompatResources.getDrawable(context, drawableResId))
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(cornerRadius))).into(headerImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(!TextUtils.isEmpty(photoUrl)) {
                    // Absolute http or https URLs load directly. Any other path is appended to the
                    // API host, so "/img/a.png" becomes the host followed by that path.
                    if((photoUrl.toLowerCase().startsWith("http://") || photoUrl.toLowerCase().startsWith("https://"))) {
                        Glide.with(this.context)
                                .load(photoUrl)
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(cornerRadius))).into(headerImage);
                    }else {
                        Glide.with(this.context)
                                .load(AppPrefs.getInstance(this.context).getApiHost()+photoUrl)
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(cornerRadius))).into(headerImage);
                    }
                }else {
                    // With neither a country match nor an avatar, the built-in avatar drawable is
                    // shown.
                    Glide.with(this.context)
                            .load(this.context.getDrawable(R.drawable.ic_avatar))
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(cornerRadius))).into(headerImage);
                }
                // The company also serves as the subtitle, while the title and content rows stay
                // hidden.
                headerSubTitle.setText(visitor.getCompany());
                headerTitle.setVisibility(View.GONE);
                headerContent.setVisibility(View.GONE);
                }
            }else {
                headerView.setVisibility(View.GONE);

            }

            // Stores the mode name and the visitor id in the inherited sessionKey and fromId
            // fields.
            this.sessionKey = salesRepsMode ? AppointmentType.SALESREPS.name() : AppointmentType.MATCHMAKING.name();
            this.fromId = this.visitorId;

            // Tabs are rebuilt from scratch on each call.
            tabLayout.removeAllTabs();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // The tab tag is the event-day Date that keys both appointment maps.
                        selectedDate = (Date) tab.getTag();
                        // adapter is still null while the first call adds tabs, because it is
                        // created after the tab loop; that first date reaches it through the
                        // constructor instead.
                        if (adapter != null) {
                            adapter.setData(selectedDate, (HashMap) appointmentsByDate.get(selectedDate), (HashMap) myAppointmentsByDate.get(selectedDate));
                        }
                        updateEmptyState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });


            ArrayList daysList = exhibition.getEventDays();

            // Fallback start day; the first tab actually added then replaces it through
            // onTabSelected.
            if(selectedDate == null && daysList.size() > 0) {
                selectedDate = (Date) daysList.get(0);
            }

            String lang  = AppPrefs.getInstance(context).getDesiredLanguage();
            Locale currentLocale = new Locale(lang);
            // Tab labels use the preferred language, e.g. "05 June" in English.
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM", currentLocale);
            Calendar calendar = Calendar.getInstance();


            String timeLang  = AppPrefs.getInstance(context).getDesiredLanguage();
            Locale timeLocale = new Locale(timeLang);
            DateFormat baseTimeFormat = new SimpleDateFormat("HH:mm", timeLocale);

            int tabIndex = 0;
            // Only days that pass the work-time checks get a tab; tabIndex counts the tabs
            // actually added.
            for(Object dateObject : daysList) {
                Date date = (Date) dateObject;

                // Create a Tab for each day of the event

                // Check if the day has available time slots in some session
                if(FeatureFlags.isSalesRepsExtended() && salesRepsMode) {
                    // In extended sales-reps mode, once both work-time maps are loaded, a day
                    // needs work time in both. If either map is null, this check is skipped.
                    if(this.myWorkTimeByDate!=null && this.workTimeByDate!=null) {
                       if(!this.myWorkTimeByDate.containsKey(date) || !this.workTimeByDate.containsKey(date)) {
                           continue;
                       }
                    }
                    calendar.setTime(date);
                    // In this mode, days that fall on the 11th of any month never get a tab.
                    if(calendar.get(Calendar.DAY_OF_MONTH) == 11) {
                        continue;
                    }
                } else{
                    // Otherwise each loaded map must contain the day on its own. Example: with
                    // both loaded, a day present only in the staff map is skipped. In my-list mode
                    // only workTimeByDate applies, since myWorkTimeByDate stays null.
                    if(this.myWorkTimeByDate!=null) {
                        if(!this.myWorkTimeByDate.containsKey(date)) {
                            continue;
                        }
                    }
                    if(this.workTimeByDate!=null) {
                        if(!this.workTimeByDate.containsKey(date)) {
                            continue;
                        }
                    }
                }

                String tabName = dateFormat.format(date);
                TabLayout.Tab tab = tabLayout.newTab().setText(tabName).setTag(date);
                tabLayout.addTab(tab);
                if(tabLayout.getTabCount() == 1 ) {
                    // The first added tab is selected by default
                    tabLayout.selectTab(tab);
                }
                try {

                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    Float sizeInPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    int marginEnd = sizeInPixels.intValue();
                    // The first tab and the tab at the last event-day index get zero margins;
                    // layout failures here are only logged.
                    if (tabIndex == 0) {
                        marginLayoutParams.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }else if(tabIndex == (daysList.size() - 1)){
                        marginLayoutParams.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                tabIndex ++;
            }
            // No day qualified. The empty text lists every day of the staff work-time map as
            // "dd.MM", e.g. "05.06, 06.06", inserted into the schedule_empty_text format below its
            // title.
            if(tabLayout.getTabCount() == 0) {

                ArrayList datesAvailables = new ArrayList();
                // HashMap key order is unspecified, so the listed dates may come out unsorted.
                Iterator<Date> iterator = workTimeByDate.keySet().iterator();
                String tabsNameLang  = AppPrefs.getInstance(context).getDesiredLanguage();
                Locale tabsLocale = new Locale(tabsNameLang);

                DateFormat tabsDateFormat = new SimpleDateFormat("dd.MM", tabsLocale);


                while(iterator.hasNext()) {
                    Date date = iterator.next();
                    datesAvailables.add(tabsDateFormat.format(date));
                }

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(
                        String.format("%s\n\n%s", context.getResources().getString(R.string.schedule_empty_title),
                                String.format(context.getResources().getString(R.string.schedule_empty_text), TextUtils.join(", ", datesAvailables))));

            } else {
                emptyLayout.setVisibility(View.GONE);

            }


            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = this.getActivity();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // The 96 dp card width in pixels, e.g. 288 at density 3; it sets how many columns fit.
            int bookCardWidth = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics())).intValue();
            AppPrefs settings = AppPrefs.getInstance(context);

            ExpoProgramDao exhibitionZoomDao = new ExpoProgramDao(dbHelper.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            // The user's favorite program entries for this exhibition are handed to the adapter
            // together with both schedules and both work-time maps.
            ArrayList exhibitionZooms = exhibitionZoomDao.getFavoriteByExposition(settings, exhibition.getId());

            adapter = new AppointmentsAdapter(
                    context,
                    selectedDate,
                    this.exhibition,
                    this.myWorkTimeByDate,
                    this.workTimeByDate,
                    exhibitionZooms,
                    (HashMap) appointmentsByDate.get(selectedDate),
                    (HashMap) myAppointmentsByDate.get(selectedDate),
                    this.mainInterface.getCurrentUserId(),
                    this.myListMode,
                    this.salesRepsMode,
                    new TimeSlotClickListener(this)

            );

            // Safe before setAdapter, since it only asks the adapter for its item count.
            updateEmptyState();
            recyclerView.setAdapter(adapter);

            // Columns are floor(screen width / card width); for example, 1080 / 288 = 3.75 gives 3
            // columns.
            int columns = (int)Math.floor(((float)screenWidth / (float)bookCardWidth));

            // Orientation 1 is vertical, not reversed.
            GridLayoutManager layoutManager = new GridLayoutManager(this.context, columns, 1, false);
            recyclerView.setLayoutManager(layoutManager);

            final int e = columns;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = adapter.getItemViewType(position);
                    // Items of view types 1 and 3 span the whole row; every other item takes one
                    // column.
                    if (viewType == 1 || viewType == 3) {
                        return e;
                    } else {
                        return 1;
                    }
                }
            });

            // setupContent runs on every reload, so the decoration is added only once; otherwise
            // the offsets would stack up.
            if (recyclerView.getItemDecorationCount() == 0) {
                // Space between cards layout
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Left and right are 8 raw pixels while the bottom is 8 dp, e.g. 24 px at
                        // density 3.
                        int sizeInPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        int marginEnd = 8;
                        int marginStart = 8;
                        int marginBottom = sizeInPixels;
                        outRect.left = marginStart;
                        outRect.right = marginEnd;
                        outRect.bottom = marginBottom;
                    }
                });
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Only my-list mode has an item-count empty state; the other modes set emptyLayout from the
     * tab count in setupContent. It needs a non-null adapter.
     */
    private void updateEmptyState() {
        if(this.myListMode) {
            if (adapter.getItemCount() == 0) {
                emptyText.setText(context.getResources().getString(R.string.my_list_empty_title));
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        try {
            this.mainInterface = (MainFragmentInterface) context;
            dbHelper = DatabaseManager.getInstance(this.context, this.mainInterface.getDatabaseName());
        }catch (ClassCastException ex) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated, so the
        // lookups below find the same widgets.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_matchmaking, container, false);
        }

        headerView = rootView.findViewById(R.id.sessionHeader);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        emptyLayout = (ConstraintLayout) rootView.findViewById(R.id.emptyLayout);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach; running tasks keep the Context they were given.
        this.context = null;
        this.mainInterface = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            // Where "up" goes depends on the host and the mode. Sales reps go back to my list or
            // the sales-reps list. Matchmaking closes a MatchMakingActivity host, or else goes
            // back to my list or the visitor card. Returning false leaves the event to other
            // handlers as well.
            case android.R.id.home: {
                Activity activity = this.getActivity();
                if(activity!= null && activity instanceof MainActivity){

                    if(salesRepsMode){
                        if(this.myListMode) {
                            ((MainActivity)activity).loadMyList(true);
                        }else {
                            ((MainActivity)activity).loadSalesReps();
                        }
                    } else { // es matchmaking
                        if(activity instanceof MatchMakingActivity) {
                            activity.finish();
                        }else {
                            if(this.myListMode) {
                                ((MainActivity)activity).loadMyList(true);
                            }else {
                                ((MainActivity)activity).openVisitor(this.visitorId);
                            }
                        }
                    }


                }

                return false;
            }

            default:
                return false;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Reverses updateActionBar: clears the title, shows the custom view again or, when
            // there is none, the exhibition's short name, and hides the up arrow.
            androidx.appcompat.app.ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if(actionBar!=null) {
                actionBar.setTitle(null);
                if(actionBar.getCustomView()!=null)  {
                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                }else if (this.exhibition != null) {
                    actionBar.setTitle(this.exhibition.localizeShortName(AppPrefs.getInstance(this.context)));
                }
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied again on each resume because onPause clears it.
        this.updateActionBar();
        if (this.mainInterface != null) {

            this.mainInterface.setSearchVisible(false);
        }
        if(adapter!= null) {
            // Redraws the grid from the adapter's current data.
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reads the mode flags before loadData, because loadData and both tasks branch on them.
     * Without arguments it does nothing. The exhibition must be loaded here, since setupContent
     * reads its event days.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        if(args == null) return;
        long expoId = args.getLong("expositionId");
        this.visitorId = args.getLong("visitorId", -1);
        this.myListMode = args.getBoolean("myList", false);
        this.salesRepsMode = args.getBoolean("salesRepsMode", false);

        ExpositionDao exhibitionDao = new ExpositionDao(this.dbHelper.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
        this.exhibition = exhibitionDao.getById(expoId);
        this.setHasOptionsMenu(true);


        this.tabLayout.removeAllTabs();
        // The header stays hidden until setupContent decides to show it.
        this.headerView.setVisibility(View.GONE);
        this.loadData();

    }

    private void loadAppointments(long expositionId, long expoUserId){
        LoadAppointmentsTask loadAppointmentsTask = new LoadAppointmentsTask(this.context, expositionId, expoUserId);
        loadAppointmentsTask.execute();
    }

    /**
     * Fetches one schedule and stores it as the fragment's appointmentsByDate and workTimeByDate.
     * doInBackground writes these fields off the main thread and onPostExecute reads them on it;
     * loaded marks whether the fetch succeeded.
     */
    private class LoadAppointmentsTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private long expositionId;
        private long staffId;
        private boolean loaded = false;

        public LoadAppointmentsTask(Context context, long expositionId, long staffId) {
            this.context = context;
            this.expositionId = expositionId;
            this.staffId = staffId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Fetch data from remote API

                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(this.context);
                RawAppointments appointments = communicator.getAppointmentsUser(this.expositionId, this.staffId);
                // Both maps are replaced only after the fetch returns; an exception leaves the
                // previous maps in place.
                AppointmentsFragment.this.appointmentsByDate = appointments.toAppointmentsHashMap();
                AppointmentsFragment.this.workTimeByDate = appointments.toWorkTimeHashMap();
                loaded = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs even when the fetch failed, rebuilding from whatever maps are held, before
                // the failure branch hides the grid and the tabs.
                setupContent();
                if (this.loaded) {
                    // Pushes the fresh maps for the date that the rebuilt tabs selected.
                    adapter.setData(selectedDate, (HashMap) appointmentsByDate.get(selectedDate),
                            (HashMap) AppointmentsFragment.this.myAppointmentsByDate.get(selectedDate));
                    recyclerView.setVisibility(View.VISIBLE);
                    AppointmentsFragment.this.tabLayout.setVisibility(View.VISIBLE);
                    // The progress bar is hidden on this success path.
                    progressBar.setVisibility(View.GONE);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    AppointmentsFragment.this.tabLayout.setVisibility(View.GONE);
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show();
                }

            }catch (Exception e) {
                e.printStackTrace();
                // Checks the widgets first, since they can be null if the view was never created.
                if(recyclerView != null  && AppointmentsFragment.this.tabLayout != null) {
                    recyclerView.setVisibility(View.GONE);
                    AppointmentsFragment.this.tabLayout.setVisibility(View.GONE);
                    if(this.context != null) {
                        Toast.makeText(this.context, this.context.getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    /**
     * Fetches the current user's schedule into myAppointmentsByDate and myWorkTimeByDate. On
     * success it starts the staff fetch, so both schedules are present when setupContent filters
     * tabs.
     */
    private class LoadMyAppointmentsTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private long expositionId;
        private long staffId;
        private long eventId;
        private boolean loaded = false;

        /**
         * The parameter order is expositionId, eventId, staffId, and loadData passes the current
         * user id second.
         */
        public LoadMyAppointmentsTask(Context context, long expositionId, long eventId, long staffId) {
            this.context = context;
            this.expositionId = expositionId;
            this.staffId = staffId;
            this.eventId = eventId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Fetch data from remote API

                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(this.context);
                // eventId holds the current user id here, so this is the user's own schedule.
                RawAppointments appointments = communicator.getAppointmentsUser(this.expositionId, this.eventId);
                AppointmentsFragment.this.myAppointmentsByDate = appointments.toAppointmentsHashMap();
                AppointmentsFragment.this.myWorkTimeByDate = appointments.toWorkTimeHashMap();
                loaded = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (this.loaded) {
                    // staffId holds the fragment's staffId argument; a failure ends the chain with
                    // a toast instead.
                    loadAppointments(this.expositionId, this.staffId);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    AppointmentsFragment.this.tabLayout.setVisibility(View.GONE);
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                e.printStackTrace();
                recyclerView.setVisibility(View.GONE);
                AppointmentsFragment.this.tabLayout.setVisibility(View.GONE);
                Toast.makeText(this.context, this.context.getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * TimeSlotClickListener reads this when inserting draft appointments and when removing them.
     */
    public Date getSelectedDate() {
        return selectedDate;
    }
}
