/*
 * Shows one exposition's meet cards in a grid: the interested list, the archived list or search
 * results, as chosen by the arguments given to newInstance. onCreate copies those arguments into
 * fields. loadData then starts a DataLoader AsyncTask that queries MeetCardProvider off the main
 * thread, swaps the adapter's items and switches between the list and the empty view. Sort, filter
 * and search callbacks from the host rewrite the shared sort/filter fields and reload, and service
 * broadcasts and sync completion also reload while the fragment is visible. Swipe-to-delete writes
 * to the local database and starts an upload. The PDF export opens a signed link in a viewer.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.ManagerMeet;
import com.dranomex.cemat_russia.providers.ManagerMeetProvider;
import com.dranomex.cemat_russia.providers.MeetCard;
import com.dranomex.cemat_russia.providers.MeetCardProvider;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A fragment representing a list of meet cards.
 * <p/>
 * The host activity must implement the {@link OnItemActionListener} and
 * {@link OnFragmentAttached} interfaces.
 */
public class MeetCardsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnActionSortProductCards {
    private static final String LOG_TAG = "MeetCardsListFragment";

    /**
     * Comes from the attached context; onResume and onPause read interface settings through it and
     * switch the host's search visibility.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Host listener that receives every card action, forwarded unchanged by the adapter listener
     * set in initRecyclerView.
     */
    private OnItemActionListener mCallback;
    /**
     * Told in onCreateView which list this instance shows, using getCode().
     */
    private OnFragmentAttached mFragmentAttachedCallback;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private MeetCardRecycleViewAdapter mMeetCardAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Filled in onCreateOptionsMenu and always hidden there; export is reached through the
     * downloadReport button instead.
     */
    MenuItem mActionPdfExportMenuItem;

    public static final String EXPOSITION_ID_BUNDLE_KEY = "exposition_id";
    /**
     * The three values returned by getCode(). ARCHIVED and SEARCHABLE are also the argument keys
     * used by newInstance and onCreate.
     */
    public static final String INTERESTED = "INTERESTED";
    public static final String ARCHIVED = "ARCHIVED";
    public static final String SEARCHABLE = "SEARCHABLE";

    /**
     * Stays null when no exposition id argument was given. mExposition then stays null too,
     * initRecyclerView sets no adapter, and every DataLoader result is dropped.
     */
    private Long mExpositionId = null;
    /**
     * 1 means the archived list and any other value the interested list, both for getCode() and
     * for the empty-list text. Swipe-to-delete is attached only when this is 0.
     */
    private int mShowArchived = 0;
    /**
     * When true, pull-to-refresh is disabled and no initial load runs. onActionSearch(String) can
     * switch it later.
     */
    private boolean mIsSearchable = false;
    private Exposition mExposition;

    private View mEmptyView;
    private TextView mEmptyText;
    private Button mRefreshButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /****** Sort **************************************************/

    public static final int SORT_ORDER_DESC = 0;
    /**
     * SORT_ORDER_DESC (0) also serves as the initial value of mSortField in onCreate.
     */
    public static final int SORT_ORDER_ASC = 1;

    /**
     * Sort, filter and search state read by DataLoader on its background thread. mSearchText only
     * matters while mIsSearchable is true.
     */
    private int mSortField;
    private int mSortDirection;
    private boolean mImageOnlyFilter;
    private String mSearchText;

    /****** Database **************************************************/

    private DatabaseManager mDatabaseManager;

    /**
     * Initial item list handed to the adapter constructor; loaded results are written through the
     * adapter's getItems().
     */
    private ArrayList<MeetCard> mData;
    /**
     * Holds the latest loader only. loadData and onDestroy cancel it before replacing it or
     * tearing down.
     */
    private DataLoader mDataLoader;
    private UserProfile mUserProfile;

    /**
     * setRetainInstance keeps this object across configuration changes, so sort state and loaded
     * fields survive. The id is stored only when non-null, so onCreate can tell "no exposition"
     * apart with containsKey. Example: newInstance(5L, 1, false) yields the code ARCHIVED.
     */
    public static MeetCardsListFragment newInstance(Long expositionId, int isArchived, boolean isSearchable) {
        MeetCardsListFragment fragment = new MeetCardsListFragment();
        fragment.setRetainInstance(true);

        Bundle args = new Bundle();
        if (expositionId != null) {
            args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        }
        args.putInt(ARCHIVED, isArchived);
        args.putBoolean(SEARCHABLE, isSearchable);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MeetCardsListFragment() {

    }

    @Override
    public void onAttach(Context context) {
        Log.d(LOG_TAG, "onAttach " + this.toString());
        super.onAttach(context);
        // mContext is saved here because onCreate uses it to open the database, and the lifecycle
        // runs onAttach first.
        mContext = context;
        FragmentActivity activity = getActivity();

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting here makes a host that lacks an interface fail at attach time with
            // ClassCastException, not later at its first callback.
            mCallback = (OnItemActionListener) activity;
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnItemActionListener");
        }

        try {
            mFragmentAttachedCallback = (OnFragmentAttached) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentAttached");
        }
    }

    /**
     * Search mode wins over archive mode: mIsSearchable true with mShowArchived 1 still returns
     * SEARCHABLE.
     */
    public String getCode() {
        if (mIsSearchable) {
            return SEARCHABLE;
        }
        if (mShowArchived == 1) {
            return ARCHIVED;
        }
        return INTERESTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate " + this.toString());

        mData = new ArrayList<>();

        // Both the sort field and the sort direction start at 0, with the image-only filter off.
        mSortField = SORT_ORDER_DESC;
        mSortDirection = SORT_ORDER_DESC;
        mImageOnlyFilter = false;

        mUserProfile = UserProfile.getInstance();
        // Opens the database scoped to the current user's guid; this needs mContext from onAttach.
        mDatabaseManager = DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());

        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        Bundle arguments = getArguments();
        if (arguments != null) {
            mShowArchived = arguments.getInt(ARCHIVED, 0);
            mIsSearchable = arguments.getBoolean(SEARCHABLE, false);
            // The -1 default is never reached because containsKey is checked first. select then
            // loads the exposition row from the local database.
            if (arguments.containsKey(EXPOSITION_ID_BUNDLE_KEY)) {
                mExpositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY, -1);
                mExposition = expositionProvider.select(mExpositionId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy " + this.toString());

        if (mDataLoader != null) {
            // A cancelled AsyncTask does not run onPostExecute, so a loader still in flight cannot
            // touch views after destruction.
            mDataLoader.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView " + this.toString());
        // The host is notified before inflation, so it learns which list this is even if inflation
        // fails.
        mFragmentAttachedCallback.onAttached(this, getCode());
        View view = inflater.inflate(R.layout.fragment_meet_cards_list, container, false);

        mEmptyView = view.findViewById(R.id.empty);
        mEmptyText = view.findViewById(R.id.emptyText);
        mRefreshButton = view.findViewById(R.id.refreshButton);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button starts the same sync as pull-to-refresh.
                MeetCardsListFragment.this.onRefresh();
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
        // Search mode has no pull-to-refresh, and its data is loaded only once onActionSearch
        // supplies text.
        if (!mIsSearchable) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }

        initRecyclerView(view);
        if (!mIsSearchable) {
            loadData(true);
        }

        return view;
    }

    /**
     * Ignores broadcasts while the fragment is not visible. Status 400 only reloads and leaves the
     * spinner on. 200 reloads and stops the spinner. 300 stops the spinner. All exceptions are
     * swallowed so a broadcast can never crash the fragment.
     */
    public void onServiceBroadcastReceived(Context context, Intent intent) {
        try {
            int status = intent.getIntExtra("STATUS", 0);
            String commandName = intent.getStringExtra("COMMAND_NAME");

            if (!isVisible()) {
                return;
            }

            if (status == 400) {
                loadData(false);
            }

            if (status == 200) {
                loadData(false);
                mSwipeRefreshLayout.setRefreshing(false);
                DranomexHelper.logVerbose(LOG_TAG, String.format("%s - FINISH", commandName));
            }

            if (status == 300) {
                String error = intent.getStringExtra("ERROR_TEXT");
                String errorMessage;
                if (error == null || error.equals("NO_INET_CONNECTION")) {
                    errorMessage = mContext.getString(R.string.error_no_inet_connection);
                }
                errorMessage = mContext.getString(R.string.error_intro_text);

                mSwipeRefreshLayout.setRefreshing(false);
                DranomexHelper.logVerbose(LOG_TAG, String.format("%s - ERROR", commandName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The swipe layout stays visible in both branches and only the empty view toggles, so
     * pull-to-refresh is still reachable over an empty list. The retry button is always hidden
     * here.
     */
    private void showRecyclerView(boolean recyclerVisible) {
        mRefreshButton.setVisibility(View.GONE);
        if (recyclerVisible) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeetCardsListFragment.this.mContext);
            // Empty text by priority: a sync in progress (the flag in the default shared
            // preferences), then search, then archive, then the interested list.
            boolean isServiceRunning = sharedPreferences.getBoolean("ServiceDranomexApi.inProgress", false);
            if (isServiceRunning) {
                mEmptyText.setText(R.string.text_empty_ip_progress);
            } else {
                if (mIsSearchable) {
                    mEmptyText.setText(R.string.text_empty_search);
                } else {
                    if (mShowArchived == 1) {
                        mEmptyText.setText(R.string.text_empty_archive_list);
                    } else {
                        mEmptyText.setText(R.string.text_empty_interested_list);
                    }
                }
            }
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // The column count comes from SystemUtils; the decoration below recomputes it for each
        // item.
        mLayoutManager = new GridLayoutManager(mContext, SystemUtils.getDisplayColumns(mContext));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter == null) return;
                int position = parent.getChildAdapterPosition(view);
                int displayColumns = SystemUtils.getDisplayColumns(mContext);
                // Picks out the last, possibly partial, row. With 3 columns and 7 items: 7 % 3 =
                // 1, count = 2, identifier = 5, so positions 5 and 6 get the 68dp bottom margin.
                // With 6 items: 6 % 3 = 0, count = 3, identifier = 3, so positions 3 to 5 get it.
                int lastItemIdentifierCount = (displayColumns - parent.getAdapter().getItemCount() % displayColumns);
                int lastItemIdentifier = parent.getAdapter().getItemCount() - lastItemIdentifierCount;
                int verticalSpaceInDp = 10;
                // dp values are turned into pixels with the display metrics, so the spacing looks
                // the same across screen densities.
                int pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpaceInDp, getResources().getDisplayMetrics()));
                Float setMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpaceInDp, mContext.getResources().getDisplayMetrics());
                Float setMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68f, getResources().getDisplayMetrics());
                Float setMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, mContext.getResources().getDisplayMetrics());
                // Only the first item gets a top margin, and only in Cemat mode.
                if (position == 0) {
                    if (AppContract.isCematMode()) {
                        outRect.top = setMarginTop.intValue();
                    } else {
                        outRect.top = 0;
                    }
                }
                if (position < lastItemIdentifier) {
                    outRect.bottom = pixels;
                } else {
                    outRect.bottom = setMarginBottom.intValue();
                }
                // Every item gets 20dp on the left and right, whatever its column.
                outRect.right = setMargin.intValue();
                outRect.left = setMargin.intValue();
            }
        };

        mRecyclerView.addItemDecoration(itemDecoration);

        //SwipeDeleteHandler
        if (getIsArchived() == 0) {
            ItemTouchHelper.SimpleCallback swipeDeleteHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    // The adapter maps the swiped position to its ManagerMeet; the deletion works
                    // on that record, not on the MeetCard.
                    final ManagerMeet managerMeet = mMeetCardAdapter.getMeetCardByPosition(adapterPosition);
                    // The confirming "yes" action is bound to the negative button and "cancel" to
                    // the positive one.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setTitle(getResources().getString(R.string.dialog_ask_for_delete))
                            .setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletion first changes the meet status to 99 with its
                                    // localized label, then marks the record as trash and replaces
                                    // its row. After that it starts an UPLOAD_DATA service command
                                    // and reloads the list from the database.
                                    MeetExtActivity.Status newStatus = new MeetExtActivity.Status(
                                            99,
                                            MeetCardsListFragment.this.mContext.getResources().getString(R.string.meet_status_99));
                                    MeetExtFragment.changeMeetStatus(
                                            mDatabaseManager.getDb(),
                                            MeetCardsListFragment.this.mContext, managerMeet, newStatus, "");
                                    ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
                                    managerMeet.setTrash(1L);
                                    managerMeetProvider.replace(managerMeet);

                                    Intent syncData = new Intent(mContext, ServiceDranomexApi.class)
                                            .putExtra("COMMAND_NAME", "UPLOAD_DATA");
                                    MeetCardsListFragment.this.mContext.startService(syncData);
                                    loadData(true);
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Rebinding the data brings the swiped row back into view,
                                    // because the row would otherwise stay swiped away.
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }).create();

                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Dismissing the dialog without a button restores the swiped row in
                            // the same way as cancel.
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    alertDialog.show();
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeDeleteHandler);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        // The adapter needs the exposition's visitor mode, so with no exposition the grid gets no
        // adapter at all.
        if (mExposition == null) {
            return;
        }

        mMeetCardAdapter = new MeetCardRecycleViewAdapter(mContext, mData, R.layout.list_item_meet, mIsSearchable, mExposition.isVisitorMode());
        // Each adapter action is passed unchanged to the host's mCallback.
        mMeetCardAdapter.setOnItemTouchListener(new OnItemActionListener() {
            @Override
            public void onActionTapCard(int position, MeetCard meetCard) {
                mCallback.onActionTapCard(position, meetCard);
            }

            @Override
            public void onActionTapContacts(int position, MeetCard meetCard) {
                mCallback.onActionTapContacts(position, meetCard);
            }

            @Override
            public void onActionAddToArchive(int position, MeetCard meetCard) {
                mCallback.onActionAddToArchive(position, meetCard);
            }

            @Override
            public void onActionRemoveFromArchive(int position, MeetCard meetCard) {
                mCallback.onActionRemoveFromArchive(position, meetCard);
            }

            @Override
            public void onActionDelete(int position, MeetCard meetCard) {
                mCallback.onActionDelete(position, meetCard);
            }

            @Override
            public void onActionSelectTags(int position, MeetCard meetCard) {
                mCallback.onActionSelectTags(position, meetCard);
            }
        });
        mRecyclerView.setAdapter(mMeetCardAdapter);
    }

    @Override
    public void onRefresh() {
        // Asks the service for a sync without its timeout. A later 200 or 300 broadcast normally
        // stops the spinner.
        Intent syncData = new Intent(mContext, ServiceDranomexApi.class)
                .putExtra("COMMAND_NAME", "SYNC_DATA_NO_TIMEOUT");
        mContext.startService(syncData);

        final int timeout = 25;
        // Fallback after 25 × 1000 = 25000 ms that clears a spinner left running when no finishing
        // broadcast arrived.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, timeout * 1000);
    }

    public void onGetDataBroadcastReceived(Context context, Intent intent) {
    }

    /**
     * Reloads only when the fragment is attached and visible; a hidden list picks up changes on
     * its next load.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        loadData(false);
    }

    @Override
    public void onActionSort(int sortField, int sortDirection, boolean imageOnlyFilter) {
        mSortField = sortField;
        mSortDirection = sortDirection;
        mImageOnlyFilter = imageOnlyFilter;
        loadData(false);
    }

    @Override
    public void onActionSearch(int showArchived, int sortField, int sortDirection, boolean imageOnlyFilter, String searchText) {
        mSortField = sortField;
        mSortDirection = sortDirection;
        mImageOnlyFilter = imageOnlyFilter;
        mSearchText = searchText;
        mShowArchived = showArchived;
        loadData(false);
    }

    @Override
    public void onActionSearch(String searchText) {
        if (!isVisible()) {
            return;
        }
        mSearchText = searchText;
        mIsSearchable = (searchText != null);
        loadData(false);
    }

    @Override
    public int getSortField() {
        return mSortField;
    }

    @Override
    public int getSortDirection() {
        return mSortDirection;
    }

    @Override
    public boolean getImageOnlyFilter() {
        return mImageOnlyFilter;
    }

    @Override
    public int getIsArchived() {
        return mShowArchived;
    }

    /**
     * An AsyncTask can run only once, so each load creates a new DataLoader. The older one is
     * cancelled so its result cannot overwrite a newer one.
     */
    public void loadData(boolean addedNewMeetIdentifier) {
        if (mDataLoader != null) {
            mDataLoader.cancel(true);
        }
        mDataLoader = new DataLoader(addedNewMeetIdentifier);
        mDataLoader.execute();
    }

    /**
     * Does nothing until initRecyclerView has created an adapter.
     */
    public void notifyProductsAdapter() {
        if (mMeetCardAdapter != null) {
            DranomexHelper.logVerbose("DataLoader", "NOTIFYDATASETCHANGED");
            mMeetCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * doInBackground reads the fragment's sort, search and archive fields from a worker thread,
     * and onPostExecute applies the result on the main thread.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {
        ArrayList<MeetCard> mNewData;
        boolean mShowAddMeet;

        public DataLoader(boolean addNewMeetIdentifier) {
            mShowAddMeet = addNewMeetIdentifier;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DranomexHelper.logVerbose("DataLoader", "start");
                if (mDatabaseManager == null) {
                    return null;
                }

                //Load meet cards list
                MeetCardProvider meetCardProvider = new MeetCardProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                // Search results are capped at 25 rows from offset 0.
                final int limit = 25;
                final int offset = 0;
                if (!mIsSearchable) {
                    mNewData = meetCardProvider.filtered(mExpositionId, mShowArchived, mSortField, mSortDirection, mImageOnlyFilter, 0, offset);
                } else {
                    mNewData = meetCardProvider.search(mExpositionId, mShowArchived, mSearchText, mSortField, mSortDirection, mImageOnlyFilter, limit, offset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mNewData == null || mMeetCardAdapter == null) {
                return;
            }
            // The adapter's items are cleared and refilled in place, then redrawn once with
            // notifyDataSetChanged.
            mMeetCardAdapter.getItems().clear();
            mMeetCardAdapter.getItems().addAll(mNewData);

            // An empty result shows the empty view with the text picked in showRecyclerView.
            boolean show = mNewData.size() > 0;
            showRecyclerView(show);

            mMeetCardAdapter.notifyDataSetChanged();
            DranomexHelper.logVerbose("DataLoader", String.format(Locale.US, "stop. added %d items", mNewData.size()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        Button downloadReportButton = view.findViewById(R.id.downloadReport);
        downloadReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportMeetsToPdf();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_favorites, menu);
        mActionPdfExportMenuItem = menu.findItem(R.id.action_pdf_export);
        mActionPdfExportMenuItem.setVisible(false);
    }

    /**
     * In demo mode it only shows the not-authorized alert. Otherwise it builds a query with the
     * exposition id, user id, cdr and interface language and opens it with ACTION_VIEW. Every
     * exception is swallowed, including a missing viewer app.
     */
    public void exportMeetsToPdf() {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.isDemoMode()) {
                mainActivity.showNotAuthorizedAlert();
                return;
            }
            UserProfile userProfile = mainActivity.getUserProfile();
            long userId = userProfile.getId();
            // cdr is the md5 of userId, "expmeetings" and the exposition id joined as text, cut to
            // characters 3 to 18 (16 characters). Example: user 12 and exposition 5 hash
            // "12expmeetings5".
            String cdr = DranomexHelper.md5(userId + "expmeetings" + mExposition.getId());
            cdr = cdr.substring(3, 19);
            String link = "https://api.fair-portal.example/cronevents/export_meetings.php";
            link += "?expo_id=";
            link += mExposition.getId();
            link += "&user_id=";
            link += userId;
            link += "&cdr=";
            link += cdr;
            link += "&lang=";
            link += AuxManager.getInstance(mContext).getDesiredLanguage();
            try {
                Uri uri = Uri.parse(link);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Update the ActionBar

        final MainActivity mainActivity = (MainActivity) getActivity();
        ActionBar actionBar = mainActivity.getSupportActionBar();
        // Hides the action bar's custom view so the plain title shows for this screen.
        if ((actionBar != null) && (actionBar.getCustomView() != null)) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        // The title comes from the CONTACTS interface string for the current language when
        // settings exist, and otherwise from drawer_item_meets.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            actionBar.setTitle(((InterfaceString) interfaceSettings.getInterfaceStrings().get(MainMenuItemType.CONTACTS))
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.drawer_item_meets));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Shows the host's search, which feeds onActionSearch.
        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            ActionBar actionBar = mainActivity.getSupportActionBar();
            // When CONTACTS is not a bottom-bar item, leaving this screen turns off the up button
            // and restores the exposition's short localized title.
            if (interfaceSettings.getBottomItemIndex(MainMenuItemType.CONTACTS) == null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                if (mExposition != null) {
                    actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
                }
            }
        }
    }
}
