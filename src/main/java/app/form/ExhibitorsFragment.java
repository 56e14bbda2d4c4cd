/*
 * Shows either the exhibitor list or the novelty list of one exposition, depending on which
 * factory method filled the argument Bundle, along with a second list of category directories that
 * a menu item shows or hides. onAttach binds the host interface and the database, and onCreateView
 * inflates the layout once and adds spacing decorations. onViewCreated then loads the exposition
 * and calls loadData, which builds a ListingAdapter wired to ExhibitorsCallbacks or
 * NoveltyCallbacks and a RubricatorAdapter for the categories. Those callback classes read this
 * fragment's package-visible fields directly, so the fields are state shared between the three
 * classes. refreshList and applyFilter let the host reload or filter the list after setup.
 */
package app.form;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.HashMap;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.db2.CompanyDao;
import app.db2.DirectoryDao;
import app.db2.Directory;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ImageDao;
import app.db2.MediaFile;
import app.db2.NoveltyDao;
import app.db2.RubricatorBundle;
import app.db2.RubricatorDao;

import app.expo.screens.InstructionFragment;
import app.expo.screens.TrackedFragment2;

import app.config.FeatureFlags;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import logging.Logger;

import app.main.MainFragmentInterface;

import utils.DateUtils2;

public class ExhibitorsFragment extends TrackedFragment2 implements InstructionFragment.InstructionListener {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    Context context;
    /**
     * Dismissed in onPause whenever it is non-null.
     */
    private DialogFragment dialogFragment;
    /**
     * Menu item that toggles the category list. It stays null until onCreateOptionsMenu runs,
     * which can happen after loadData, so both places set its visibility.
     */
    MenuItem toggleItem;
    DatabaseManager dataSource;
    /**
     * Loaded in onViewCreated from the expositionId argument. Its id scopes every query in
     * loadData and in the callbacks.
     */
    ExpoConfig exposition;
    MainFragmentInterface mainInterface;
    /**
     * Adapter of exhibitorsList, replaced on each loadData. The callbacks index its visible cards
     * and lists by row position.
     */
    ListingAdapter adapter;
    private RubricatorAdapter noveltyAdapter;
    RecyclerView exhibitorsList;
    private RecyclerView noveltyList;
    /**
     * False unless the Bundle holds noveltyMode set to true, which only newNoveltyInstance does.
     */
    private boolean noveltyMode = false;
    View emptyView;
    /**
     * Kept across calls to onCreateView on the same instance, so the inflated layout and its
     * decorations are reused rather than rebuilt.
     */
    private View rootView;

    @Override
    public boolean useFitImage() {
        return true;
    }

    @Override
    public boolean isAd() {
        return false;
    }

    public ExhibitorsFragment() {
    }

    /**
     * Both factories store the id under the same key. Without arguments, onViewCreated returns
     * early and no list is loaded.
     */
    public static ExhibitorsFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("expositionId", id);
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ExhibitorsFragment newNoveltyInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("expositionId", id);
        args.putBoolean("noveltyMode", true);
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Novelty mode is the only other mode, so exhibitor mode is its negation. NoveltyCallbacks
     * also calls this method.
     */
    final boolean isExhibitorMode() {
        return !this.noveltyMode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Logger.log("ExhibitorsFragment", "onAttach");
        try {
            // The host must implement MainFragmentInterface. A failed cast is rethrown with a
            // message that names the host. The database is opened under the name the host
            // supplies.
            this.mainInterface = (MainFragmentInterface) this.context;
            this.dataSource = DatabaseManager.getInstance(this.context, this.mainInterface.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exposition_menu, menu);
        this.toggleItem = menu.findItem(R.id.action_change);
        // The toggle is hidden when the category adapter exists but has no rows. Before loadData
        // has run, the adapter is null and the item keeps the visibility the menu resource gives
        // it.
        try {
            if (this.noveltyAdapter != null) {
                this.toggleItem.setVisible(this.noveltyAdapter.getItemCount() > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.toggleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 0 and 8 are View.VISIBLE and View.GONE, so each click flips the category list
                // between shown and removed from layout. Returning false leaves the click
                // unconsumed.
                if (ExhibitorsFragment.this.noveltyList.getVisibility() == 0) {
                    ExhibitorsFragment.this.noveltyList.setVisibility(8);
                    return false;
                }
                ExhibitorsFragment.this.noveltyList.setVisibility(0);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time. Later calls reuse rootView and only look up
        // the child views again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        }
        this.emptyView = this.rootView.findViewById(R.id.emptyView);
        this.exhibitorsList = (RecyclerView) this.rootView.findViewById(R.id.exhibitors_list);
        this.noveltyList = (RecyclerView) this.rootView.findViewById(R.id.novelty_list);
        // The count check stops a reused view from gaining one more decoration each time
        // onCreateView runs.
        if (this.noveltyList.getItemDecorationCount() == 0) {
            this.noveltyList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    DateUtils2.update(ExhibitorsFragment.this.context);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int count = parent.getAdapter().getItemCount();
                    // Unit 1 is density-independent pixels, so 10dp becomes 30 px at a display
                    // density of 3.
                    int spacing = (int) TypedValue.applyDimension(1, 10.0f, ExhibitorsFragment.this.getResources().getDisplayMetrics());
                    // Only the first row gets a top gap, and only when the feature flag is
                    // enabled.
                    if (position == 0) {
                        if (FeatureFlags.isEnabled()) {
                            outRect.top = (int) TypedValue.applyDimension(1, 10.0f, ExhibitorsFragment.this.context.getResources().getDisplayMetrics());
                        } else {
                            outRect.top = 0;
                        }
                    }
                    // Every row but the last gets a 10dp gap below it. The last row of the
                    // category list gets none.
                    if (position < count - 1) {
                        outRect.bottom = spacing;
                    } else {
                        outRect.bottom = 0;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }
        if (this.exhibitorsList.getItemDecorationCount() == 0) {
            this.exhibitorsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    DateUtils2.update(ExhibitorsFragment.this.context);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int count = parent.getAdapter().getItemCount();
                    int spacing = (int) TypedValue.applyDimension(1, 10.0f, ExhibitorsFragment.this.getResources().getDisplayMetrics());
                    // bottom has the same value as spacing, so in this list the last row is spaced
                    // like the others.
                    int bottom = (int) TypedValue.applyDimension(1, 10.0f, ExhibitorsFragment.this.getResources().getDisplayMetrics());
                    if (position == 0) {
                        if (FeatureFlags.isEnabled()) {
                            outRect.top = (int) TypedValue.applyDimension(1, 10.0f, ExhibitorsFragment.this.context.getResources().getDisplayMetrics());
                        } else {
                            outRect.top = 0;
                        }
                    }
                    if (position < count - 1) {
                        outRect.bottom = spacing;
                    } else {
                        outRect.bottom = bottom;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("ExhibitorsFragment", "onDetach");
        // The host references are dropped on detach. Any method that uses them needs a new
        // onAttach first.
        this.context = null;
        this.mainInterface = null;
    }

    @Override
    public void onPause() {
        // The dialog is dismissed before the superclass pauses, so it does not stay open over a
        // paused screen.
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MainActivity. Its custom action bar view is hidden so that the plain
        // title set below is shown.
        ActionBar mActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null && mActionBar.getCustomView() != null) {
            mActionBar.getCustomView().setVisibility(8);
        }
        // Titles come from the app config's interface strings in the context's language. String
        // resources are the fallback when the host has no config.
        AppConfig config2 = this.mainInterface.getAppConfig();
        if (isExhibitorMode()) {
            if (config2 != null) {
                mActionBar.setTitle(config2.getInterfaceStrings().get(AppointmentType.EXHIBITORS).get(Language.fromContext(this.context), this.context));
            } else {
                mActionBar.setTitle(getResources().getString(R.string.companies));
            }
        } else if (config2 != null) {
            mActionBar.setTitle(config2.getInterfaceStrings().get(AppointmentType.NOVELTY).get(Language.fromContext(this.context), this.context));
        } else {
            mActionBar.setTitle(getResources().getString(R.string.novelty));
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        // Marks the matching navigation entry for the current mode and makes sure the toolbar is
        // shown.
        if (this.mainInterface != null) {
            this.mainInterface.setToolbarVisible(true);
            if (isExhibitorMode()) {
                this.mainInterface.setCurrentMenuItem(AppointmentType.EXHIBITORS);
            } else {
                this.mainInterface.setCurrentMenuItem(AppointmentType.NOVELTY);
            }
        }
    }

    private void dismissDialog() {
        if (this.dialogFragment != null) {
            try {
                this.dialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(MediaFile mediaFile) {
        // Media chosen from the instruction screen opens through the same host viewer that list
        // rows use.
        this.mainInterface.openMedia(mediaFile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("ExhibitorsFragment", "onActivityCreated");
        Bundle args = getArguments();
        // Without arguments the fragment stays empty, with no menu, no exposition and no data.
        if (args == null) {
            return;
        }
        setHasOptionsMenu(true);
        long id = args.getLong("expositionId");
        this.noveltyMode = args.getBoolean("noveltyMode", false);
        this.exposition = new ExpositionDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage()).getById(id);
        // sessionKey and fromId are inherited fields. They are set to the mode's name and the
        // exposition id before the data loads.
        this.sessionKey = this.noveltyMode ? AppointmentType.NOVELTY.name() : AppointmentType.EXHIBITORS.name();
        this.fromId = id;
        loadData();
    }

    /**
     * Rebuilds both adapters from the database on each call. Any exception, including one from a
     * missing exposition, is logged, and the lists keep whatever adapters they had.
     */
    private void loadData() {
        try {
            ExhibitorDao exhibitorsDao = new ExhibitorDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            new CompanyDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            RubricatorDao rubricatorsDao = new RubricatorDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            DirectoryDao directoriesDao = new DirectoryDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            NoveltyDao noveltyDao = new NoveltyDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
            // Vertical list (orientation 1), not reversed.
            this.exhibitorsList.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
            ArrayList<Directory> rubricators = new ArrayList<>();
            // The exposition's rubricator bundle supplies two things: the category tree for
            // exhibitors and the id set that limits which child directories appear.
            RubricatorBundle rubricatorSet = rubricatorsDao.getBundleByExpo(this.exposition.getId());
            if (isExhibitorMode()) {
                HashMap tree = rubricatorSet.getRubricatorsByDirectory();
                // Exhibitors are loaded together with their categories from the tree, with the
                // exposition's hidden company ids left out.
                ArrayList exhibitorList = exhibitorsDao.loadWithCategories(this.exposition.getId(), tree, this.exposition.getHiddenCompanyIds(this.context));
                if (this.toggleItem != null) {
                    this.toggleItem.setVisible(tree.size() > 0);
                }
                // Root directory ids come as a comma list, e.g. "12,40" yields two root
                // directories. The context-dependent getter is tried first and the plain text
                // field is used when it is empty.
                String rubricatorsString = this.exposition.getRubricators(this.context);
                if (TextUtils.isEmpty(rubricatorsString)) {
                    rubricatorsString = this.exposition.getRubricatorsText();
                }
                // A key that fails to parse or to load is logged and skipped, so one bad id drops
                // only its own directory.
                for (String key : rubricatorsString.split(",")) {
                    try {
                        Directory directory = directoriesDao.findById(Long.parseLong(key));
                        directory.setChildren(directoriesDao.getChildrenInSet(Long.parseLong(key), "_id", rubricatorSet.getIds()));
                        rubricators.add(directory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImageDao imagesDao = new ImageDao(this.dataSource.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());
                // In selection mode null is passed instead of the ad images.
                ArrayList ads = this.mainInterface.isSelectionMode() ? null : imagesDao.listType10(this.exposition.getId());
                this.adapter = new ListingAdapter(this.context, exhibitorList, rubricators, ads, new ExhibitorsCallbacks(this));
                this.exhibitorsList.setAdapter(this.adapter);
            } else {
                if (this.toggleItem != null) {
                    // In novelty mode the timezone field holds the comma list of category
                    // directory ids. If it is empty or null, no category directories are loaded
                    // and the novelty list is still shown.
                    this.toggleItem.setVisible(!TextUtils.isEmpty(this.exposition.getRubrNovelty()));
                }
                // Each root's children are limited to the category ids used by this exposition's
                // novelties. That id set is queried again for every key.
                for (String key : TextUtils.isEmpty(this.exposition.getRubrNovelty()) ? new String[0] : this.exposition.getRubrNovelty().split(",")) {
                    try {
                        Directory directory = directoriesDao.findById(Long.parseLong(key));
                        directory.setChildren(directoriesDao.getChildrenInSet(Long.parseLong(key), "_id", noveltyDao.getCategoryIdsByExposition(this.exposition.getId())));
                        rubricators.add(directory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The novelty adapter takes its list from getPublishedWithCompany and is wired to
                // NoveltyCallbacks, using the constructor form without ads.
                this.adapter = new ListingAdapter(this.context, noveltyDao.getPublishedWithCompany(this.exposition.getId()), rubricators, new NoveltyCallbacks(this), true);
                this.exhibitorsList.setAdapter(this.adapter);
            }
            // "Select all" refreshes the main list. "Clear all" only hides the category list.
            this.noveltyAdapter = new RubricatorAdapter(this.context, rubricators, new RubricatorViewHolder.ItemActionListener() {
                @Override
                public void onSelectAll() {
                    ExhibitorsFragment.this.adapter.refresh();
                }

                @Override
                public void onClearAll() {
                    ExhibitorsFragment.this.noveltyList.setVisibility(8);
                }
            });
            // A one-span vertical grid, so categories stack in a single column.
            this.noveltyList.setLayoutManager(new GridLayoutManager(this.context, 1, 1, false));
            this.noveltyList.setAdapter(this.noveltyAdapter);
            // With no category directories the list starts hidden. The menu toggle can still show
            // it.
            if (rubricators.size() == 0) {
                this.noveltyList.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyFilter(String text) {
        // A filter applies only while the fragment is visible and has an adapter. Otherwise the
        // query is dropped, not queued.
        if (isVisible() && this.adapter != null) {
            this.adapter.setQuery(text);
        }
    }

    public void refreshList() {
        // Skipped when the fragment is not added, since loadData needs the context, the database
        // and the views.
        if (!isAdded()) {
            return;
        }
        loadData();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onNext() {
    }
}
