/*
 * Shows the meeting cards of one exposition in a grid, read from the database on a background
 * AsyncTask and refreshed through a sync service. The order of lifecycle calls matters. onAttach
 * stores the context and casts the activity to its listener interfaces, onCreate reads the
 * arguments and looks up the exposition, and onCreateView builds the views and starts the first
 * load. DataLoader then replaces the adapter's list on the main thread. Sync status intents passed
 * to onSyncStatus trigger reloads, swipes on the non-archived list open an exclusion dialog, and
 * onResume and onPause adjust the app bar.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.DirectoryDao;
import app.db2.LocalMeet;
import app.db2.MeetCardRepository;
import app.db2.RegistrationStore;
import app.expo.screens.TrackedFragment2;
import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import logging.Logger;
import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;
import app.session.AppSession;
import utils.DateUtils2;
import sync.SyncDataProcessor;

public class MeetCardsListFragment extends TrackedFragment2 implements SwipeRefreshLayout.OnRefreshListener {

    private MainFragmentInterface appInterface;
    private ArrayList items;
    Context context;
    /**
     * At most one load is pending at a time: loadData cancels the previous task before starting a
     * new one, and onDestroy cancels the last one.
     */
    private DataLoader loadTask;

    RecyclerView recyclerView;
    AnswerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null when newInstance got no id. In that case exposition is null too and no adapter is
     * ever created.
     */
    private Long expositionId = null;
    private ItemSelectListener itemListener;
    private FragmentAttachListener attachListener;
    MenuItem shareMenuItem;
    /**
     * A value of 1 selects the archive list, and 0 enables swipe-to-exclude. The value is also
     * passed straight into the repository queries.
     */
    private int archived = 0;

    private View emptyView;
    private TextView statusText;

    private Button retryButton;
    private boolean searchable = false;
    private String searchQuery;
    private SwipeRefreshLayout swipeRefresh;
    DatabaseManager dataSource;

    /**
     * Sort settings passed to every query. onCreate resets them to 0, 0 and ascending, and nothing
     * in this class changes them afterwards.
     */
    private int sortField;
    private int sortOrder;
    private boolean sortDescending;
    private ExpoConfig exposition;
    /**
     * A single thread, so uploads started from the footer run one after another and never in
     * parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AppSession appConfig;

    /**
     * onCreate reads these arguments back. exposition_id is stored only when it is non-null, which
     * is how onCreate tells the two cases apart. Retaining the instance keeps the fields across
     * configuration changes.
     */
    public static MeetCardsListFragment newInstance(Long expositionId, int inArchive, boolean searchOn) {
        MeetCardsListFragment fragment = new MeetCardsListFragment();
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        if (expositionId != null)
            args.putLong("exposition_id", expositionId);

        args.putInt("ARCHIVED", inArchive);
        args.putBoolean("SEARCHABLE", searchOn);

        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_list_view);
        recyclerView.setHasFixedSize(true);
        // DateUtils2 supplies the column count here, and the decoration reads it again, so both
        // must agree for the last-row calculation to hold.
        layoutManager = new GridLayoutManager(this.context, DateUtils2.getColumnCount(this.context));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getAdapter() == null)
                    return;

                int position = parent.getChildAdapterPosition(view);
                int spanCount = DateUtils2.getColumnCount(MeetCardsListFragment.this.context);
                int count = parent.getAdapter().getItemCount();
                // trailing items get the larger bottom offset
                int delta = spanCount - count % spanCount;

                int smallBottomPadding;
                int largeBottomPadding;
                int topPadding;
                int horizontalPadding;

                // Offsets are recomputed in pixels from dp for each child on every layout pass: 10
                // dp below most items, 68 dp below the last row, 10 dp above item 0 when the flag
                // is on, and 20 dp on each side.
                smallBottomPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                largeBottomPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics())).intValue();
                topPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, MeetCardsListFragment.this.context.getResources().getDisplayMetrics())).intValue();
                horizontalPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, MeetCardsListFragment.this.context.getResources().getDisplayMetrics())).intValue();

                // Only position 0 gets a top offset, so in a grid with several columns the other
                // first-row cells start flush with the top.
                if (position == 0) {
                    if ( FeatureFlags.hasListTopPadding() ) {
                        outRect.top = topPadding;
                    } else {
                        outRect.top = 0;
                    }
                }

                // With 2 columns and 5 items, delta is 1, so positions 0 to 3 get the small offset
                // and position 4 the large one. With 4 items, delta is 2, so positions 2 and 3 get
                // the large one.
                if (position < (count-delta)) {
                    outRect.bottom = smallBottomPadding;
                } else {
                    outRect.bottom = largeBottomPadding;
                }
                outRect.right = horizontalPadding;
                outRect.left = horizontalPadding;
            }
        });

        // Swipe-to-exclude is attached only to the non-archived list, so archived cards cannot be
        // swiped.
        if (getArchived() == 0) {
            MeetCardsSwipeCallback swipeCallbackHandler = new MeetCardsSwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallbackHandler);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        // Without an exposition no adapter is set, so DataLoader's onPostExecute returns early and
        // the list stays empty.
        if (exposition == null)
            return;

        adapter = new AnswerAdapter(this.context, items, R.layout.card_view_list, searchable, exposition.hasNoTickets());

        RegistrationStore rs = new RegistrationStore(dataSource.getDatabase());
        // Reads three counts for the exposition (total, unsent and sent registrations)
        // synchronously on the main thread during onCreateView.
        adapter.setCounts(rs.countByExposition(expositionId), rs.countUnsentByExposition(expositionId), rs.countSentByExposition(expositionId));

        if (FeatureFlags.isExtendedLayout()) {
            DirectoryDao dao = new DirectoryDao(dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            adapter.setLabels(dao.getTitlesById(AppPrefs.getInstance(this.context)));
            // The footer action shows the progress bar and runs an upload on the executor only
            // when the device is online. After one second it re-reads the three counts, redraws
            // position 0 and hides the bar. When offline, it only re-reads the counts.
            adapter.setFooterClickListener(() -> {
                ProgressBar bar = rootView.findViewById(R.id.progress_bar);
                bar.setVisibility(View.VISIBLE);

                BackendCommunicator c = CommunicatorFactory.createBackendCommunicator();
                c.initialize(context);

                executor.submit(()-> {
                    if (DateUtils2.isOnline(context))
                        SyncDataProcessor.uploadCartSg(dataSource.getDatabase(), context, c);

                    // Posted to the main looper because the adapter and view updates must not run
                    // on the executor thread.
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                        adapter.setCounts(rs.countByExposition(expositionId),
                                rs.countUnsentByExposition(expositionId),
                                rs.countSentByExposition(expositionId));
                        adapter.notifyItemChanged(0);
                        bar.setVisibility(View.GONE);
                    }, 1000);
                });
            });
        }

        // Forwards card actions to the activity that onAttach cast to ItemSelectListener.
        adapter.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int action, LocalMeet val) {
                itemListener.onItemSelected(action, val);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * cancel(true) makes the older task call onCancelled instead of onPostExecute, so only the
     * newest query's result reaches the adapter.
     */
    public void loadData(boolean forceReload) {
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new DataLoader(forceReload);
        loadTask.execute();
    }


    /**
     * When the list is empty, the message is chosen in this order: a running sync (the
     * shared-preferences flag) first, then search mode, then archive, then the plain empty text.
     * The swipe container is made visible in both branches.
     */
    private void updateStatusView(boolean isContentOn) {
        retryButton.setVisibility(View.GONE);
        if (isContentOn) {
            emptyView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("ServiceDranomexApi.inProgress", false)) {
                statusText.setText(R.string.loading);
            } else if (this.searchable) {
                statusText.setText(R.string.empty_search);
            } else if (this.archived == 1) {
                statusText.setText(R.string.empty_arhive);
            } else {
                statusText.setText(R.string.empty_data);
            }

            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires an unlocked session; otherwise it shows the login prompt and returns. The outer
     * catch also covers a missing or different activity and a null exposition.
     */
    public void openExportMeetings() {
        try {
            MainActivity activity = (MainActivity)getActivity();
            if (activity.isLocked()) {
                activity.showLoginRequired();
                return;
            }

            long userId = activity.getSession().getId();
            // The key is characters 3 to 18 of Logger.hash over the user id, the literal
            // "expmeetings" and the exposition id joined as one string. It is sent along with both
            // ids and the language as query parameters.
            String key = Logger.hash(userId + "expmeetings" + this.exposition.getId()).substring(3, 19);
            try {
                Uri uri = Uri.parse("https://api.fairbook.example/cronevents/export_meetings.php?expo_id="
                        + exposition.getId() + "&user_id=" + userId + "&cdr=" + key + "&lang=" + AppPrefs.getInstance(context).getDesiredLanguage() );
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Search outranks archive, so an archived list in search mode reports SEARCHABLE. onCreateView
     * passes this value to the activity.
     */
    public String getListType() {
        if (searchable)
            return "SEARCHABLE";
        if (this.archived == 1)
            return "ARCHIVED";
        return "INTERESTED";
    }

    public int getArchived() { return archived; }

    @Override
    public void onAttach(Context context) {
        Log.d("MeetCardsListFragment", "onAttach " + toString());

        super.onAttach(context);
        this.context = context;

        FragmentActivity frm = getActivity();
        try {
            itemListener = (ItemSelectListener) frm;
            appInterface = (MainFragmentInterface)this.context;
        } catch (ClassCastException e) {
            throw new ClassCastException(frm.toString() + " must implement OnItemActionListener");
        }

        try {
            attachListener = (FragmentAttachListener) frm;
        } catch (ClassCastException e) {
            throw new ClassCastException(frm.toString() + " must implement OnFragmentAttached");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MeetCardsListFragment", "onCreate " + toString());

        items = new ArrayList();

        this.sortField = 0;
        this.sortOrder = 0;
        this.sortDescending = false;

        appConfig = AppSession.getInstance();
        dataSource = DatabaseManager.getInstance(this.context, appConfig.getDatabaseName());

        ExpositionDao dao = new ExpositionDao(dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage() );

        Bundle arguments = getArguments();
        if (arguments != null) {
            archived = arguments.getInt("ARCHIVED", 0);
            this.searchable = arguments.getBoolean("SEARCHABLE", false);

            if (arguments.containsKey("exposition_id")) {
                // The -1 default is never used, because containsKey was checked just above.
                expositionId = arguments.getLong("exposition_id", -1);
                exposition = dao.getById(expositionId);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.meet_share_menu, menu);
        shareMenuItem = menu.findItem(R.id.action_book_exchange);
        shareMenuItem.setVisible(false);
    }

    /**
     * A null query leaves search mode, and any non-null query, even an empty one, turns it on. The
     * call is ignored while the fragment is detached, because loading needs the context.
     */
    public void search(String query) {
        if (!isAdded())
            return;

        this.searchQuery = query;
        this.searchable = (query != null);
        loadData(false);
    }

    /**
     * Reloads only a fragment that is both visible and attached, so hidden fragments skip the
     * query.
     */
    public void reloadData() {
        if (!isVisible())
            return;

        if (!isAdded())
            return;

        loadData(false);
    }

    public void onSyncStarted(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("MeetCardsListFragment", "onDestroy " + toString());

        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Status 400 reloads, status 200 reloads and stops the spinner, and status 300 stops the
     * spinner only; any other status is ignored. The try block swallows failures such as views
     * that do not exist yet.
     */
    public void onSyncStatus(Context context, Intent intent) {
        try {
            int status = intent.getIntExtra("STATUS", 0);
            String commandName = intent.getStringExtra("COMMAND_NAME");

            if (!isAdded())
                return;

            if (status == 400) {
                loadData(false);
            }

            if (status == 200) {
                loadData(false);
                swipeRefresh.setRefreshing(false);
                Logger.log("MeetCardsListFragment", String.format("%s - FINISH", commandName));
            }

            if (status == 300) {
                String errorText = intent.getStringExtra("ERROR_TEXT");
                if (errorText == null || errorText.equals("NO_INET_CONNECTION")) {
                    this.context.getString(R.string.sync_no_inet_connection);
                }
                this.context.getString(R.string.sync_server_error);
                swipeRefresh.setRefreshing(false);
                Logger.log("MeetCardsListFragment", String.format("%s - ERROR", commandName));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.d("MeetCardsListFragment", "onCreateView " + toString());

        // Reports this fragment and its list type to the activity before the views are built.
        this.attachListener.onFragmentAttached(this, getListType());
        View rootView;
        if ( FeatureFlags.isExtendedLayout() ) {
            rootView = inflater.inflate(R.layout.filteriterested_fragment_layout2, container, false);
        } else {
            rootView = inflater.inflate(R.layout.filteriterested_fragment_layout, container, false);
        }

        emptyView = rootView.findViewById(R.id.empty_view);
        statusText = rootView.findViewById(R.id.status_text);

        retryButton = (Button)rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(v -> onRefresh());

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(
                R.color.yellow, R.color.secondary_light,
                R.color.accent);

        // Search mode has no pull-to-refresh. Only the plain lists start the first load here;
        // search mode waits for search().
        if (!this.searchable)
            swipeRefresh.setOnRefreshListener(this);
        else
            swipeRefresh.setEnabled(false);

        // Must run after the views above are found. It also creates the adapter before loadData,
        // so the first result has somewhere to go.
        setupRecyclerView(rootView);

        if (!this.searchable)
            loadData( true);

        return rootView;
    }

    /**
     * Asks the sync service for a full sync, whose results come back through onSyncStatus. The
     * 25-second timer clears a spinner that no status reply has stopped.
     */
    @Override public void onRefresh() {
        Intent syncIntent = new Intent(context, ServiceDranomexApi.class);
        syncIntent.putExtra("COMMAND_NAME", "SYNC_DATA_NO_TIMEOUT");
        context.startService(syncIntent);

        swipeRefresh.postDelayed(()->{
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }, 25 * 1000);
    }

    /**
     * Queries on a background thread and keeps the result in loaded; onPostExecute then copies it
     * into the adapter on the main thread. loaded stays null when the database is missing or the
     * query throws, and the list is then left unchanged.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {
        boolean forceReload;
        ArrayList loaded;

        public DataLoader(boolean forceReload) {
            this.forceReload = forceReload;
        }

        @Override protected Void doInBackground(Void... nothing) {
            try {
                Logger.log("DataLoader", "start");

                if (dataSource == null)
                    return null;

                MeetCardRepository dao = new MeetCardRepository(dataSource.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

                if (!searchable)
                    loaded = dao.getMeets(expositionId, archived, sortField, sortOrder, sortDescending, 0, 0);
                else
                    loaded = dao.searchMeets(expositionId, archived, searchQuery, sortField, sortOrder, sortDescending, 25, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override protected void onPostExecute(Void result) {
            if ((loaded == null) || (adapter == null))
                return;

            // Clears and refills the adapter's own list in place instead of swapping the
            // reference, then updates the empty view before redrawing.
            adapter.getAnswers().clear();
            adapter.getAnswers().addAll(loaded);
            updateStatusView(loaded.size() > 0);
            adapter.notifyDataSetChanged();
            Logger.log("DataLoader", String.format(Locale.US, "stop. added %d items", loaded.size()));
        }
    }

    /**
     * Hides any custom app bar view and sets the title from the config's contacts string in the
     * current language, or from the default resource when there is no config. It then turns on up
     * navigation.
     */
    @Override public void onResume() {
        super.onResume();

        androidx.appcompat.app.ActionBar appBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (appBar != null) {
            if (appBar.getCustomView() != null)
                appBar.getCustomView().setVisibility(View.GONE);
        }

        AppConfig config = appInterface.getAppConfig();
        if (config != null) {
            String title = config.getInterfaceStrings().get(AppointmentType.CONTACTS).get(
                    Language.fromContext(context), context);

            appBar.setTitle(title);

        } else {
            appBar.setTitle( getResources().getString(R.string.conact_exbitors));
        }

        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setDisplayShowHomeEnabled(true);

        if (this.appInterface != null)
            this.appInterface.setNavigationVisible(true);
    }

    /**
     * The export button must exist in both layouts chosen in onCreateView. sessionKey and fromId
     * are inherited fields, set here to the contacts type and the exposition id.
     */
    @Override public void onViewCreated(View view, Bundle spInstanceState) {
        super.onViewCreated(view, spInstanceState);

        this.setHasOptionsMenu(true);

        Button btn = view.findViewById(R.id.export_button);
        btn.setOnClickListener(v -> openExportMeetings());

        this.sessionKey = AppointmentType.CONTACTS.name();
        this.fromId = expositionId;
    }

    /**
     * When the config has no contacts menu item, this undoes the up navigation set in onResume and
     * restores the exposition's short name as the title.
     */
    @Override public void onPause() {
        super.onPause();

        AppConfig config = appInterface.getAppConfig();
        if (config != null) {
            androidx.appcompat.app.ActionBar appBar = ((MainActivity)getActivity()).getSupportActionBar();
            ConfigItem menuItem = config.getMenuItem(AppointmentType.CONTACTS);

            if (menuItem == null) {
                appBar.setDisplayHomeAsUpEnabled(false);
                appBar.setDisplayShowHomeEnabled(false);
                if (exposition != null) {
                    appBar.setTitle(exposition.localizeShortName(AppPrefs.getInstance(this.context)));
                }
            }
        }
    }
}
