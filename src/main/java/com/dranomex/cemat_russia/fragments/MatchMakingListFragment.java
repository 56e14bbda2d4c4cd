/*
 * Shows a grid of meeting timeslots for one exposition, with one tab per exposition date, and lets
 * the user open, create or view appointments with a staff member or see their own list. On each
 * resume, loadFromServer starts a chain of AsyncTasks. In the normal mode it first downloads the
 * current user's appointments and work time, then the staff member's; in my-list mode only the
 * second download runs. Each finished staff download writes the shared maps, keyed by date and
 * then by time string, and bindViews rebuilds the visitor card, date tabs, adapter and grid layout
 * from them. Clicking a cell opens an ExpoTourDialog for a program item, or a MatchMakingDialog
 * for an appointment after first putting a local Appointment into the shared map when the slot is
 * empty.
 */
package com.dranomex.cemat_russia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.LocalizedActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MatchMakingActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.VisitorDetailsActivity;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.dialogs.ExpoTourDialog;
import com.dranomex.cemat_russia.dialogs.MatchMakingDialog;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Appointment;
import com.dranomex.cemat_russia.providers.ExpoProgramItem;
import com.dranomex.cemat_russia.providers.ExpoProgramItemProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.FavProgr;
import com.dranomex.cemat_russia.providers.FavProgramProvider;
import com.dranomex.cemat_russia.providers.Visitor;
import com.dranomex.cemat_russia.providers.VisitorProvider;
import com.dranomex.cemat_russia.providers.WorkTime;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host context must implement ExpositionFragment.MainFragmentInterface, which supplies the
 * current user id and name, the database GUID, the interface settings and search visibility.
 */
public class MatchMakingListFragment extends Fragment {

    /**
     * Argument key for a boolean: when true, the list shows the current user's own appointments,
     * the staff id argument holds the current user's id, and an empty day shows the stub in
     * checkForStub.
     */
    public static final String MY_LIST_MODE = "myList";
    /**
     * Argument key for the sales-reps flag, which gives new appointments 10-minute slots with
     * place 4 and, in Innoprom mode, shows the visitor card and keeps only dates falling on day 11
     * of the month.
     */
    public static final String SALESREPS_MODE = "salesRepsMode";
    /**
     * The tag to show on logs
     */
    private static final String LOG_TAG="MatchMakingFragment";
    /**
     * The key of expoId in arguments
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY="expositionId";
    /**
     * The key of staffId in arguments
     */
    public static final String STAFF_ID_BUNDLE_KEY="staffId";
    /**
     * The key of staffName in arguments
     */
    public static final String STAFF_NAME_BUNDLE_KEY="staffName";
    /**
     * The key of visitorId in arguments
     */
    public static final String VISITOR_ID_BUNDLE_KEY="visitorId";

    /**
     * The fragment view
     */
    private View mView;
    /**
     * The visitor view
     */
    private View mVisitorContainerView;
    /**
     * The context to operate with
     */
    private Context mContext;
    /**
     * The RecyclerView to show the list of timeslots
     */
    private RecyclerView mRecyclerView;
    /**
     * The date tab layout
     */
    private TabLayout mDateTabLayout;
    /**
     * The visitor ID
     */
    private long mVisitorId;
    /**
     * The callback listener
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * True if to show appointments of current user
     */
    private Boolean mIsMyListMode=false;
    /**
     * The database manager
     */
    private DatabaseManager mDatabaseManager;
    /**
     * The date being selected
     */
    private Date mSelectedDate=null;
    /**
     * The current exposition
     */
    private Exposition mExposition;
    /**
     * The staff member's appointments for the current exposition
     */
    HashMap<Date, HashMap<String, Appointment>> mAppointments;
    /**
     * The current user's appointments for the current exposition
     */
    HashMap<Date, HashMap<String, Appointment>> mMyConcurrentAppointments;
    /**
     * The list of dates of the current exposition
     */
    ArrayList<Date> mExpositionDates;

    /**
     * The work time of the staff member
     */
    private HashMap<Date, WorkTime> mStaffWorkTime=null;
    /**
     * The work time of the current user
     */
    private HashMap<Date, WorkTime> mMyWorkTime=null;
    /**
     * The RecyclerView adapter
     */
    private MatchMakingListItemAdapter mMatchMakingListItemAdapter;

    private ExecutorService mExecutorService;

    /**
     * Read from the SALESREPS_MODE argument in onActivityCreated and stays false until then.
     */
    private boolean mIsSalesRepsMode=false;

    /**
     * Text inside mEmptyView; holds either the no-meetings message or the list of the staff
     * member's work dates.
     */
    private TextView mEmptyLabel;
    private ConstraintLayout mEmptyView;
    /**
     * Made visible when a download starts and hidden only after a successful staff download.
     */
    private ProgressBar mProgressBar;

    /**
     * The maps and list start empty so bindViews and the click handler can call get on them before
     * any download has finished; a date with no entry then gives the adapter null maps.
     */
    public MatchMakingListFragment(){
        mAppointments=new HashMap<>();
        mExpositionDates=new ArrayList<>();
        mMyConcurrentAppointments=new HashMap<>();
        mExecutorService= Executors.newSingleThreadExecutor();
    }

    /**
     * Needs arguments to be set, as every factory method does. A missing expo or staff id reads as
     * -1 and skips the load entirely. In the normal mode the current user's appointments are
     * fetched first, so mMyConcurrentAppointments and mMyWorkTime are filled before the staff
     * download triggers bindViews.
     */
    private void loadFromServer(){
        Bundle args=this.getArguments();
        long expoId=args.getLong(MatchMakingListFragment.EXPOSITION_ID_BUNDLE_KEY,-1);
        long staffId=args.getLong(MatchMakingListFragment.STAFF_ID_BUNDLE_KEY,-1);
        if(expoId>=0&&staffId>=0){
            this.mProgressBar.setVisibility(View.VISIBLE);

            // In my-list mode the staff id equals the current user's id (see newMyListInstance),
            // so one download fills mAppointments and mStaffWorkTime and mMyWorkTime stays null,
            // which disables its date filter.
            if(!this.mIsMyListMode){
                GetMyAppointmentsAsyncTask downloadAsyncTask=new GetMyAppointmentsAsyncTask(this.mContext,expoId,this.mCallbackListener.getCurrentUserId(),staffId);
                downloadAsyncTask.execute();
            }
            else{
                this.syncAppointments(expoId,staffId);
            }
        }
    }

    /**
     * Starts the staff download, whose onPostExecute calls bindViews; in both modes this is the
     * step that redraws the screen.
     */
    private void syncAppointments(final long expoId, final long staffId) {
        GetAppointmentsAsyncTask downloadAsyncTask=new GetAppointmentsAsyncTask(this.mContext,expoId,staffId);
        downloadAsyncTask.execute();
    }

    /**
     * The date currently shown; null until bindViews picks the first exposition date or a tab
     * listener stores one.
     */
    public Date getSelectedDate(){
        return this.mSelectedDate;
    }

    public void setSelectedDate(Date selectedDate){
        this.mSelectedDate=selectedDate;
    }

    /**
     * Creates new instance of the fragment for the given exposition
     */
    public static MatchMakingListFragment newSalesRepsInstance(long expositionId, long currentUserId){
        // Sales-reps screen for the current user. The staff id and visitor id are both the current
        // user, and the empty staff name makes onResume use the sales-reps title. Because
        // MY_LIST_MODE is not set, the user's own download runs first.
        Bundle args=new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY,expositionId);
        args.putLong(STAFF_ID_BUNDLE_KEY,currentUserId);
        args.putString(STAFF_NAME_BUNDLE_KEY,"");
        args.putLong(VISITOR_ID_BUNDLE_KEY,currentUserId);
        args.putBoolean(SALESREPS_MODE,true);
        MatchMakingListFragment fragment=new MatchMakingListFragment();
        fragment.setArguments(args);
        return  fragment;
    }


    public static MatchMakingListFragment newMyListInstance(long expositionId, long currentUserId, boolean isSalesMode, String staffName) {
        // My-list screen: the current user is both staff and visitor. A null staffName is stored
        // as empty, so onResume picks a menu title instead of a person's name.
        Bundle args=new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY,expositionId);
        args.putLong(STAFF_ID_BUNDLE_KEY,currentUserId);
        if (staffName != null) {
            args.putString(STAFF_NAME_BUNDLE_KEY,staffName);
        } else {
            args.putString(STAFF_NAME_BUNDLE_KEY,"");
        }
        args.putLong(VISITOR_ID_BUNDLE_KEY,currentUserId);
        args.putBoolean(MY_LIST_MODE,true);
        args.putBoolean(SALESREPS_MODE,isSalesMode);
        MatchMakingListFragment fragment=new MatchMakingListFragment();
        fragment.setArguments(args);
        return  fragment;

    }

    /**
     * Creates new instance of the fragment for the given exposition
     */
    public static MatchMakingListFragment newInstance(long expositionId, long currentUserId, long staffId, String staffName, boolean isSalesReps){
        // General case: the visitor id is the current user and the staff id is the person being
        // booked. A non-empty staff name becomes the action bar title and is the fallback name
        // shown in the appointment dialog.
        Bundle args=new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY,expositionId);
        args.putLong(STAFF_ID_BUNDLE_KEY,staffId);
        args.putString(STAFF_NAME_BUNDLE_KEY,staffName);
        args.putLong(VISITOR_ID_BUNDLE_KEY,currentUserId);
        args.putBoolean(SALESREPS_MODE,isSalesReps);
        MatchMakingListFragment fragment=new MatchMakingListFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        if (mView == null) {
            // The inflated view is kept in mView, so later onCreateView calls return the same view
            // and the lookups below find the same widgets.
            mView=inflater.inflate(R.layout.fragment_matchmaking_list, container, false);
        }
        this.mVisitorContainerView=mView.findViewById(R.id.visitorContainer);
        this.mRecyclerView=(RecyclerView)mView.findViewById(R.id.recyclerView);
        this.mDateTabLayout=(TabLayout)mView.findViewById(R.id.dateTabLayout);
        this.mEmptyView=mView.findViewById(R.id.empty);
        this.mEmptyLabel=mView.findViewById(R.id.emptyText);
        this.mProgressBar = mView.findViewById(R.id.progressBar);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expects the host activity to be a LocalizedActivity. The custom action bar view is
        // hidden here and shown again in onPause, so a plain title and the up arrow are used while
        // this screen is visible.
        ActionBar actionBar=((LocalizedActivity)this.getActivity()).getSupportActionBar();
        if(actionBar!=null) {
            if(actionBar.getCustomView()!=null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();

        // Title priority is a non-empty staff name, then the sales-reps label, then the
        // matchmaking label. The labels come from the server interface settings in the current
        // interface language, or from string resources when the settings are null.
        String staffName = this.getArguments() == null ? null : this.getArguments().getString(STAFF_NAME_BUNDLE_KEY,null);
        if (staffName != null && !TextUtils.isEmpty(staffName)) {
            actionBar.setTitle(staffName);
        } else if(this.mIsSalesRepsMode){
            if (interfaceSettings == null) {
                actionBar.setTitle(getResources().getString(R.string.main_menu_item_sales_reps));
            } else {
                actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.SALESREPS).get(InterfaceLanguage.initFromContext(mContext),mContext));
            }
        } else {
            if (interfaceSettings == null) {
                actionBar.setTitle(getResources().getString(R.string.main_menu_item_matchmaking));
            } else {
                actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.MATCHMAKING).get(InterfaceLanguage.initFromContext(mContext), mContext));
            }
        }

        // Runs on every resume, so coming back from another activity refetches both appointment
        // sets and rebuilds the tabs and adapter.
        this.loadFromServer();



        if (mCallbackListener != null) {
            this.mCallbackListener.setSearchVisibility(false);
        }

        // Redraws the existing adapter at once so its cells show any in-memory changes while the
        // new download is pending.
        if(this.mMatchMakingListItemAdapter!=null)
            this.mMatchMakingListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume. When a custom view exists it is shown again with a null title; without
        // one, the exposition's localized short name becomes the title. This needs mExposition,
        // which onActivityCreated loads.
        ActionBar actionBar=((LocalizedActivity)this.getActivity()).getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setTitle(null);
            if(actionBar.getCustomView()!=null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
            else{
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(this.mContext)));
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    /**
     * Controls the stub only in my-list mode, showing it when the adapter has no items; in the
     * other modes bindViews decides the stub from the date filter. The adapter must exist before
     * this is called.
     */
    private void checkForStub() {
        if(this.mIsMyListMode){
            if (this.mMatchMakingListItemAdapter.getItemCount() == 0) {
                this.mEmptyLabel.setText(this.mContext.getResources().getString(R.string.matchmaking_empty));
                this.mEmptyView.setVisibility(View.VISIBLE);
            } else {
                this.mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the whole screen from the current maps and runs after every staff download, failed
     * ones included. An exception anywhere inside is printed, and the rebuild stops at that step.
     */
    private void bindViews(){
        try {

            // The visitor card appears only when Innoprom mode and sales-reps mode are both on;
            // otherwise it stays hidden.
            if (AppContract.isInnopromMode() && this.mIsSalesRepsMode) {
                this.mVisitorContainerView.setVisibility(View.VISIBLE);
                ImageView avatarImageView = this.mVisitorContainerView.findViewById(R.id.avatarImageView);
                TextView postTextView = this.mVisitorContainerView.findViewById(R.id.postTextView);
                TextView fullNameTextView = this.mVisitorContainerView.findViewById(R.id.fullnameTextView);
                TextView companyNameTextView = this.mVisitorContainerView.findViewById(R.id.companyNameTextView);
                ((CardView) this.mVisitorContainerView).setCardElevation(0.0f);

                VisitorProvider visitorProvider = new VisitorProvider(this.mDatabaseManager.getDb(), AuxManager.getInstance(this.mContext).getDesiredLanguage());
                Visitor visitor;
                // In my-list mode mVisitorId holds the current user's id and is looked up as a
                // user id; otherwise it is looked up as a visitor id.
                if (this.mIsMyListMode) {
                    visitor = visitorProvider.selectByUserId(mVisitorId);
                } else {
                    visitor = visitorProvider.selectByVisitorId(mVisitorId);
                }

                int borderRadiusDP = 7;
                // Corner radius for the avatar: 7dp converted to pixels, e.g. 21px on a
                // 3.0-density screen, then truncated to int.
                float borderRadiusPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) borderRadiusDP, this.mContext.getResources().getDisplayMetrics());
                int borderPixels = Float.valueOf(borderRadiusPixels).intValue();
                String imagePath=visitor != null ? visitor.getAvatar() : null;
                if (!TextUtils.isEmpty(imagePath)) {
                    if (imagePath.toLowerCase().startsWith("http://") || imagePath.toLowerCase().startsWith("https://")) {
                        Glide.with(this.mContext)
                                .load(imagePath)
                                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(borderPixels)))
                                .into(avatarImageView);
                    } else {
                        Glide.with(this.mContext)
                                .load(AuxManager.getInstance(mContext).getApiHost() + imagePath)
                                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(borderPixels)))
                                .into(avatarImageView);
                    }
                } else {
                    Glide.with(this.mContext)
                            .load(this.mContext.getDrawable(R.drawable.no_image))
                            .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(borderPixels)))
                            .into(avatarImageView);
                }
                postTextView.setText(visitor != null ? visitor.getPost() : "");
                fullNameTextView.setText(visitor != null ? visitor.getFullName() : "");
                companyNameTextView.setVisibility(View.GONE);
            } else {
                this.mVisitorContainerView.setVisibility(View.GONE);
            }


            // Tabs are cleared first because bindViews runs again after each download.
            this.mDateTabLayout.removeAllTabs();
            // Selecting a tab stores its date and hands the adapter that day's staff and own
            // appointment maps; either map may be null when the day has no entry.
            mDateTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        MatchMakingListFragment.this.mSelectedDate = (Date) tab.getTag();
                        if (MatchMakingListFragment.this.mMatchMakingListItemAdapter != null) {
                            MatchMakingListFragment.this.mMatchMakingListItemAdapter.setSelectedDate(MatchMakingListFragment.this.mSelectedDate, MatchMakingListFragment.this.mAppointments.get(MatchMakingListFragment.this.mSelectedDate), MatchMakingListFragment.this.mMyConcurrentAppointments.get(MatchMakingListFragment.this.mSelectedDate));
                        }
                        checkForStub();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Defaults to the first exposition date only when nothing is selected, so a date
            // chosen earlier survives a reload.
            ArrayList<Date> expoDates = this.mExposition.getDates();
            if (this.mSelectedDate == null && expoDates.size() > 0) {
                this.mSelectedDate = expoDates.get(0);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM",new Locale(AuxManager.getLocaleLanguage(this.mContext)));
            Calendar calendarIsSRMode = Calendar.getInstance();
            int count=0;
            for (Date expoDate : expoDates) {
                // In Innoprom sales-reps mode, a tab is made only for dates whose day of month is
                // 11.
                if (AppContract.isInnopromMode() && this.mIsSalesRepsMode) {
                    calendarIsSRMode.setTime(expoDate);
                    if (calendarIsSRMode.get(Calendar.DATE) != 11) {
                        continue;
                    }
                }
                //Do not show dates when either person is not working
                if(this.mMyWorkTime!=null&&!this.mMyWorkTime.containsKey(expoDate)){ continue;}
                // A null work-time map means that side was not downloaded and does not filter; an
                // empty map filters out every date.
                if(this.mStaffWorkTime!=null&&!this.mStaffWorkTime.containsKey(expoDate)){ continue;}
                String tabTitle = simpleDateFormat.format(expoDate);
                TabLayout.Tab tab = mDateTabLayout.newTab().setText(tabTitle).setTag(expoDate);
                mDateTabLayout.addTab(tab);
                // Selecting the first added tab lets the listener above set mSelectedDate to a
                // date that has a tab, before the adapter below is built from it.
                if (mDateTabLayout.getTabCount() == 1) {
                    mDateTabLayout.selectTab(tab);
                }
                try {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    // The edge margin is 5dp, e.g. 15px at density 3.0. count counts added tabs,
                    // so the right margin goes to the added tab whose index equals the number of
                    // exposition dates minus one: with four dates and none skipped, that is the
                    // fourth tab (count 3).
                    int pixelsMargin5dp = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, this.getResources().getDisplayMetrics())).intValue();
                    if (count == 0) {
                        marginLayoutParams.setMargins(pixelsMargin5dp, 0, 0, 0);
                        tab.view.requestLayout();
                    } else if (count == expoDates.size() - 1) {
                        marginLayoutParams.setMargins(0, 0, pixelsMargin5dp, 0);
                        tab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                count++;
            }
            // No date passed the filters. The stub then says there are no shared dates and lists
            // the staff member's work dates as dd.MM, in the map's iteration order.
            if (this.mDateTabLayout.getTabCount() == 0) {
                ArrayList<String> visitorWorkDates = new ArrayList<>();
                Iterator<Date> iterator = this.mStaffWorkTime.keySet().iterator();
                SimpleDateFormat workDateFormat = new SimpleDateFormat("dd.MM",new Locale(AuxManager.getLocaleLanguage(this.mContext)));
                while (iterator.hasNext()) {
                    Date workDate = iterator.next();
                    visitorWorkDates.add(workDateFormat.format(workDate));
                }
                this.mEmptyView.setVisibility(View.VISIBLE);
                this.mEmptyLabel.setText(String.format("%s\n\n%s", this.mContext.getResources().getString(R.string.matchmaking_no_dates), String.format(this.mContext.getResources().getString(R.string.matchmaking_visitor_dates), TextUtils.join(", ", visitorWorkDates))));
            } else {
                this.mEmptyView.setVisibility(View.GONE);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The column count is the screen width divided by the 96dp cell width, rounded down. A
            // 1080px screen at density 3.0 has 288px cells and gets floor(3.75) = 3 columns.
            final int displayScreenWidth = displayMetrics.widthPixels;
            //assuming 96dp is the size of one list item
            final int columnWidthDP = 96;
            final int columnWidthPixels = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) columnWidthDP, this.getResources().getDisplayMetrics())).intValue();
            final int columns = (int) Math.floor((float) displayScreenWidth / (float) columnWidthPixels);

            AuxManager auxManager = AuxManager.getInstance(this.mContext);

            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(this.mDatabaseManager.getDb(), AuxManager.getInstance(this.mContext).getDesiredLanguage());
            // The favorite program items for this exposition go to the adapter. Its timeslots can
            // carry such an item, and clicking that cell opens the tour dialog.
            ArrayList<ExpoProgramItem> favorites = expoProgramItemProvider.selectFavoritesByExpoId(auxManager, this.mExposition.getId());

            // A new adapter is built on each bind from the selected day's maps and both work-time
            // maps. The listener resolves clicks by position in the adapter's timeslot list.
            this.mMatchMakingListItemAdapter = new MatchMakingListItemAdapter(this.mContext, this.mSelectedDate, this.mExposition, this.mMyWorkTime, this.mStaffWorkTime, favorites, this.mAppointments.get(this.mSelectedDate), this.mMyConcurrentAppointments.get(this.mSelectedDate), this.mCallbackListener.getCurrentUserId(), this.mIsMyListMode, this.mIsSalesRepsMode, new MatchMakingListItemViewHolder.Listener() {

                @Override
                public void onClick(int position) {
                    // A cell that carries a program item opens the tour dialog instead of the
                    // appointment flow.
                    MatchMakingListItemAdapter.TimeSlot clickedTimeSlot = MatchMakingListFragment.this.mMatchMakingListItemAdapter.getTimeSlots().get(position);
                    if (clickedTimeSlot.expoProgramItem != null) {
                        final ExpoProgramItem expoProgramItem = clickedTimeSlot.expoProgramItem;
                        ExpoTourDialog dialog = ExpoTourDialog.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                            @Override
                            public long getCurrentUserId() {
                                return mCallbackListener.getCurrentUserId();
                            }

                            @Override
                            public void setFavorite(boolean isChecked) {
                                // Sets the item's favorite flag first, then mirrors it in the
                                // local favorites table: checked replaces the FavProgr row,
                                // unchecked deletes it.
                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                expoProgramItem.setFavorite(MatchMakingListFragment.this.mExposition.getId(), isChecked);
                                if (isChecked) {
                                    final FavProgr favProgr = new FavProgr(MatchMakingListFragment.this.mExposition.getId(), expoProgramItem.getId());
                                    favProgramProvider.replace(favProgr);
                                } else {
                                    favProgramProvider.deleteByExpoProgramId(MatchMakingListFragment.this.mExposition.getId(), expoProgramItem.getId());
                                }
                            }

                            @Override
                            public ExpoProgramItem getExpoProgramItem() {
                                return expoProgramItem;
                            }

                            @Override
                            public void updateRecyclerView() {
                                // Refreshing after the tour dialog reruns the whole download
                                // chain, not just a redraw.
                                MatchMakingListFragment.this.loadFromServer();
                            }
                        });
                        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "ExpoTourDialog");
                    } else {
                        // The slot title is the time string that keys both appointment maps, e.g.
                        // "10:30".
                        String sTime = clickedTimeSlot.title;
                        HashMap<String, Appointment> appointmentMap = MatchMakingListFragment.this.mMatchMakingListItemAdapter.getAppointments();
                        HashMap<String, Appointment> myConcurrentAppointmentMap = MatchMakingListFragment.this.mMatchMakingListItemAdapter.getMyConcurrentAppointments();
                        Appointment appointment = null;
                        if (appointmentMap != null) {
                            appointment = appointmentMap.get(sTime);
                        }

                        // Outside my-list mode, a slot with no staff appointment, or with one this
                        // user may not read, is ignored without any message when the user already
                        // has their own appointment at that time.
                        if (!mIsMyListMode && (appointment == null || !appointment.isReadableByUser(MatchMakingListFragment.this.mCallbackListener.getCurrentUserId()))) {
                            if (myConcurrentAppointmentMap != null && myConcurrentAppointmentMap.get(sTime) != null) {
                                // The current user already has an appointment at this time
                                DranomexHelper.logVerbose(LOG_TAG, "TimeSlot is not available");
                                return;
                            }
                        }


                        // Also reached in my-list mode, where the clash check above is skipped; an
                        // appointment the user cannot read ends the click here with the
                        // not-available message.
                        if (appointment != null && !appointment.isReadableByUser(MatchMakingListFragment.this.mCallbackListener.getCurrentUserId())) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.matchmaking_timeslot_not_available), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // In my-list mode empty slots cannot be booked; only existing meetings
                        // open a dialog.
                        if (mIsMyListMode && appointment == null) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.matchmaking_timeslot_no_meetings), Toast.LENGTH_LONG).show();
                            return;

                        }

                        Bundle dialogArgs = new Bundle();
                        Bundle args = MatchMakingListFragment.this.getArguments();
                        String fullname=null;
                        long staffId=-1;
                        // Without arguments the staff id stays -1 and the name stays null. The
                        // dialog then shows a name only if the local visitor table has one.
                        if(args!=null){
                            fullname= args.getString(STAFF_NAME_BUNDLE_KEY);
                            staffId=args.getLong(STAFF_ID_BUNDLE_KEY);
                        }
                        // For an empty slot, a local appointment is built and put into
                        // mAppointments before the dialog opens. The dialog and its
                        // updateRecyclerView then find it under the selected date and time.
                        if (appointment == null) {

                            appointment = new Appointment();
                            appointment.setIsCreatedLocally();
                            appointment.setExpoId(mExposition.getId());
                            // Sales-reps bookings use target 0 and place 4, and isSalesRepsMode
                            // below also recognises place 4; other bookings use target 1 and place
                            // 1. Both statuses start at 0.
                            if (mIsSalesRepsMode) {
                                appointment.setTargetId(0L);
                                appointment.setPlaceId(4);
                            } else {
                                appointment.setTargetId(1L);
                                appointment.setPlaceId(1);
                            }
                            appointment.setStatusUser(0);
                            appointment.setStatusStaff(0);

                            appointment.setUserId(mCallbackListener.getCurrentUserId());

                            appointment.setStaffId(staffId);
                            appointment.setName(mCallbackListener.getCurrentUsername());
                            SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale(AuxManager.getLocaleLanguage(mContext)));
                            SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm",new Locale(AuxManager.getLocaleLanguage(mContext)));
                            try {
                                appointment.setAppointmentDateStart(fullDateFormat.format(MatchMakingListFragment.this.mSelectedDate));

                                // Times are stored with seconds appended. The end time is the
                                // start plus 10 minutes in sales-reps mode or 30 minutes
                                // otherwise: "10:30" gives start "10:30:00" and end "10:40:00" or
                                // "11:00:00". Only the clock time is parsed, so an end past
                                // midnight wraps: "23:50" plus 30 gives "00:20:00".
                                appointment.setSTime(sTime + ":00");
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(shortTimeFormat.parse(sTime));
                                if (mIsSalesRepsMode) {
                                    calendar.add(Calendar.MINUTE, 10);
                                } else {
                                    calendar.add(Calendar.MINUTE, 30);
                                }
                                appointment.setETime(shortTimeFormat.format(calendar.getTime()) + ":00");

                                // The day map is created on demand, since a day with no staff
                                // appointments has no entry. If parsing or formatting throws, the
                                // error is printed and the dialog still opens, but the appointment
                                // is not in the map.
                                HashMap<String, Appointment> appointmentHashMap = MatchMakingListFragment.this.mAppointments.get(getSelectedDate());
                                if (appointmentHashMap == null) {
                                    appointmentHashMap = new HashMap<>();
                                    MatchMakingListFragment.this.mAppointments.put(MatchMakingListFragment.this.mSelectedDate, appointmentHashMap);
                                }
                                appointmentHashMap.put(sTime, appointment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        final Appointment finalAppointment = appointment;
                        final String finalFullname = fullname;
                        MatchMakingDialog appointmentDialog = MatchMakingDialog.newInstance(new MatchMakingDialog.AppointmentInterface() {
                            @Override
                            public boolean isMyAppointmentsMode() {
                                return mIsMyListMode;
                            }

                            @Override
                            public void showVisitorDetails(long visitorUserId) {
                                Intent intent = new Intent(mContext, VisitorDetailsActivity.class);
                                intent.putExtra("user_id", visitorUserId);
                                startActivity(intent);
                            }

                            @Override
                            public boolean isSalesRepsMode(Appointment appointment) {
                                // An existing appointment with place 4 counts as a sales-reps
                                // meeting even when this fragment is not in sales-reps mode.
                                return mIsSalesRepsMode || appointment.getPlaceId() == 4;
                            }

                            @Override
                            public Appointment getAppointmentInterface() {
                                return finalAppointment;
                            }

                            @Override
                            public boolean isAppointmentCreatedByCurrentUser() {
                                return (finalAppointment.getUserId() == MatchMakingListFragment.this.mCallbackListener.getCurrentUserId());
                            }

                            @Override
                            public String getStaffUsername(long id) {
                                // Prefers the full name from the local visitor table for that user
                                // id and falls back to the staff name argument, which may be null
                                // or empty.
                                VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                Visitor visitor = visitorProvider.selectByUserId(id);
                                if (visitor != null) {
                                    return visitor.getFullName();
                                }
                                return finalFullname;
                            }

                            @Override
                            public void updateRecyclerView() {
                                // Redraws from memory with the selected day's maps; unlike the
                                // tour dialog's refresh, no download happens.
                                MatchMakingListFragment.this.mMatchMakingListItemAdapter.setSelectedDate(MatchMakingListFragment.this.mSelectedDate, MatchMakingListFragment.this.mAppointments.get(MatchMakingListFragment.this.mSelectedDate), MatchMakingListFragment.this.mMyConcurrentAppointments.get(MatchMakingListFragment.this.mSelectedDate));
                            }
                        });
                        appointmentDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "AppointmentDialog");
                    }
                }
            });
            // Runs after the new adapter is assigned to the field, so the item count comes from
            // the freshly built adapter.
            checkForStub();
            mRecyclerView.setAdapter(this.mMatchMakingListItemAdapter);


            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.mContext, columns, GridLayoutManager.VERTICAL, false);
            this.mRecyclerView.setLayoutManager(gridLayoutManager);
            // The lookup reads the adapter field when layout happens, so it follows whichever
            // adapter the latest bind created.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types 1 and 3 span the full row
                    int viewType = MatchMakingListFragment.this.mMatchMakingListItemAdapter.getItemViewType(position);
                    if (viewType == 1 || viewType == 3) {
                        return columns;
                    } else {
                        return 1;
                    }
                }
            });
            // bindViews runs after every download, so the decoration is added only when none
            // exists; otherwise the spacing would grow with each reload.
            if (this.mRecyclerView.getItemDecorationCount() == 0) {
                this.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int bottom = 10;
                        int gutter = 10;
                        // Only the bottom spacing is converted from dp (10dp, e.g. 30px at density
                        // 3.0); the side gutters are 10 raw pixels.
                        bottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) bottom, MatchMakingListFragment.this.getResources().getDisplayMetrics())).intValue();
                        outRect.left = gutter;
                        outRect.right = gutter;
                        outRect.bottom = bottom;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // Reads the mode flags and visitor id from the arguments and loads the exposition from
            // the local database. This needs mDatabaseManager from onAttach and the views from
            // onCreateView. With no arguments, the flags keep their defaults and mExposition stays
            // null.
            Bundle bundle=this.getArguments();
        //If this is empty, then just return
        if(bundle==null) return;
        //If this is not empty, then proceed normally
        long expoId=bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        this.mVisitorId=bundle.getLong(VISITOR_ID_BUNDLE_KEY,-1);
        this.mIsMyListMode =bundle.getBoolean(MY_LIST_MODE,false);
        this.mIsSalesRepsMode =bundle.getBoolean(SALESREPS_MODE,false);
        ExpositionProvider expositionProvider=new ExpositionProvider(this.mDatabaseManager.getDb(), AuxManager.getInstance(this.mContext).getDesiredLanguage());
        this.mExposition =expositionProvider.select(expoId);
        setHasOptionsMenu(true);

        //Reset UI components
        this.mDateTabLayout.removeAllTabs();
        this.mVisitorContainerView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext=context;
        try {
            // The cast to the callback interface also checks the host: a host that does not
            // implement it fails at attach time with a clearer message. The database manager is
            // opened for the user GUID that the interface returns.
            this.mCallbackListener=(ExpositionFragment.MainFragmentInterface)context;
            this.mDatabaseManager=DatabaseManager.getInstance(this.mContext, this.mCallbackListener.getUserGUID());
        } catch (final ClassCastException e) {
            throw new ClassCastException(this.mContext.toString() + " must implement MainFragmentInterface");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. Each download task holds its own copy of the context, so its
        // callbacks still have one after this.
        this.mContext=null;
        this.mCallbackListener=null;
    }

    public void onActionSearch(String query) {
        if(!this.isVisible()){ return;}
    }

    public void onSyncCompleted() {
        if(!this.isAdded()){ return;}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button goes back by mode. In sales-reps mode, my-list opens the menu and other
        // lists open the sales reps list. Otherwise, my-list opens the menu and other lists open
        // the visitor details for mVisitorId. Only a MainActivity host is handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                final Activity activity = this.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    if (this.mIsSalesRepsMode) {
                        if (this.mIsMyListMode) {
                            ((MainActivity) activity).showMenuFragment(true);
                        } else {
                            ((MainActivity) activity).showSalesRepsListFragment();
                        }
                    } else if (activity != null && activity instanceof MatchMakingActivity) {
                        activity.finish();
                    } else {
                        if (this.mIsMyListMode) {
                            ((MainActivity) activity).showMenuFragment(true);
                        } else {
                            ((MainActivity) activity).showVisitorDetailsFragment(this.mVisitorId);
                        }
                    }
                }
            }
        }
        // Returns false for every item, home included, after the navigation above.
        return false;
    }

    /**
     * Downloads the staff member's appointments and work time; the results replace mAppointments
     * and mStaffWorkTime as whole maps.
     */
    private class GetAppointmentsAsyncTask extends  AsyncTask<Void,Void,Void> {
        /**
         * Kept separately from the fragment's context, so it is still set when onPostExecute runs
         * after a detach.
         */
        private Context mContext;
        private long mExpoId;
        private long mStaffId;
        /**
         * Set only after both maps are replaced, so onPostExecute can tell a completed download
         * from one that threw.
         */
        private boolean isSuccess = false;

        public GetAppointmentsAsyncTask(Context context, long expoId, long staffId) {
            this.mContext = context;
            this.mExpoId = expoId;
            this.mStaffId = staffId;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                com.dranomex.cemat_russia.communicator.BackendCommunicator backendCommunicator = com.dranomex.cemat_russia.communicator.CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(this.mContext);
                com.dranomex.cemat_russia.communicator.RawAppointments appointments = backendCommunicator.getAppointmentsUser(this.mExpoId, mStaffId);
                // The fields are written on the background thread and read on the main thread in
                // onPostExecute, after doInBackground has returned.
                MatchMakingListFragment.this.mAppointments = appointments.toAppointmentsHashMap();
                MatchMakingListFragment.this.mStaffWorkTime = appointments.toWorkTimeHashMap();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // bindViews runs even on failure, rebuilding tabs from whatever maps are present
                // before the grid and tabs are hidden.
                MatchMakingListFragment.this.bindViews();
                if (!isSuccess) {
                    MatchMakingListFragment.this.mRecyclerView.setVisibility(View.GONE);
                    MatchMakingListFragment.this.mDateTabLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
                    return;
                }

                // On success the selected day's maps are pushed to the rebuilt adapter, then the
                // grid and tabs are shown; this path is where the progress bar is hidden.
                MatchMakingListFragment.this.mMatchMakingListItemAdapter.setSelectedDate(MatchMakingListFragment.this.mSelectedDate, MatchMakingListFragment.this.mAppointments.get(MatchMakingListFragment.this.mSelectedDate), MatchMakingListFragment.this.mMyConcurrentAppointments.get(MatchMakingListFragment.this.mSelectedDate));
                MatchMakingListFragment.this.mRecyclerView.setVisibility(View.VISIBLE);
                MatchMakingListFragment.this.mDateTabLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                // The views are null if onCreateView never ran; the toast is then skipped as well.
                if (mRecyclerView != null && mDateTabLayout != null) {
                    MatchMakingListFragment.this.mRecyclerView.setVisibility(View.GONE);
                    MatchMakingListFragment.this.mDateTabLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
                }

            }


        }
    }

    /**
     * Downloads the current user's own appointments and work time, which the date filter and the
     * slot clash check rely on, then starts the staff download.
     */
    private class GetMyAppointmentsAsyncTask extends  AsyncTask<Void,Void,Void> {
        private Context mContext;
        private long mExpoId;
        private long mUserId;
        private long mStaffId;
        private boolean isSuccess = false;

        public GetMyAppointmentsAsyncTask(Context context, long expoId, long userId, long staffId) {
            this.mContext = context;
            this.mExpoId = expoId;
            this.mStaffId = staffId;
            this.mUserId = userId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                com.dranomex.cemat_russia.communicator.BackendCommunicator backendCommunicator = com.dranomex.cemat_russia.communicator.CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(this.mContext);
                // Fetches with the current user's id; the staff id is only kept to pass on.
                com.dranomex.cemat_russia.communicator.RawAppointments appointments = backendCommunicator.getAppointmentsUser(this.mExpoId, this.mUserId);
                MatchMakingListFragment.this.mMyConcurrentAppointments = appointments.toAppointmentsHashMap();
                MatchMakingListFragment.this.mMyWorkTime = appointments.toWorkTimeHashMap();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // On failure the chain stops here: bindViews is not called, and the previous tabs
                // and adapter stay behind the hidden views.
                if (!isSuccess) {
                    MatchMakingListFragment.this.mRecyclerView.setVisibility(View.GONE);
                    MatchMakingListFragment.this.mDateTabLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
                    return;
                }
                // On success this hands off to the staff download, whose completion rebuilds the
                // screen.
                MatchMakingListFragment.this.syncAppointments(this.mExpoId, this.mStaffId);
            } catch (Exception e) {
                e.printStackTrace();
                MatchMakingListFragment.this.mRecyclerView.setVisibility(View.GONE);
                MatchMakingListFragment.this.mDateTabLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

}
