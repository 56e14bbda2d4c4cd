/*
 * Shows the exhibitors of one exposition in a vertical list, with a collapsible panel of
 * rubricator filters above it, and lets the user open company details or mark favorites from list
 * rows. The exposition id comes in through the fragment arguments: onAttach takes the host as the
 * callback interface and gets the database manager, then onActivityCreated loads the exposition
 * and calls bindViews. bindViews builds the providers, both adapters and their listeners, and the
 * filters adapter pushes its changes into the exhibitors adapter. Row callbacks index into the
 * exhibitors adapter's filtered list, not the raw one. bindViews runs again after a sync and
 * replaces both adapters, and the options menu item toggles the filters panel.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.dialogs.CompanyDetailsDialog;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Company;
import com.dranomex.cemat_russia.providers.CompanyProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.Exhibitor;
import com.dranomex.cemat_russia.providers.ExhibitorProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.FavComp;
import com.dranomex.cemat_russia.providers.FavCompProvider;
import com.dranomex.cemat_russia.providers.Rubricator;
import com.dranomex.cemat_russia.providers.RubricatorProvider;
import com.dranomex.cemat_russia.providers.RubricatorsContainer;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host activity must implement ExpositionFragment.MainFragmentInterface, or onAttach throws a
 * ClassCastException; onResume also casts the activity to MainActivity.
 */
public class ExhibitorsFragment extends Fragment {

    private static final String LOG_TAG = ExhibitorsFragment.class.getSimpleName();

    /**
     * newInstance stores the exposition id under this key and onActivityCreated reads it back.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final int COMPANY_DETAILS_ACTIVITY_CODE = 900;

    /**
     * Inflated once and kept across onCreateView calls, so the same view, with its decorations, is
     * returned when the fragment's view is recreated.
     */
    private View mView;

    private Context mContext;
    private DatabaseManager mDatabaseManager;
    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private ExhibitorsAdapter mExhibitorsAdapter;
    private RubricatorsAdapter mRubricatorsAdapter;

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private RecyclerView mFiltersRecyclerView;

    /**
     * Null until onCreateOptionsMenu runs. Both that method and bindViews set its visibility, so
     * whichever runs last decides whether it shows.
     */
    MenuItem mFilterMenuItem;

    /**
     * Loaded in onActivityCreated; bindViews and every row callback read its id.
     */
    private Exposition mExposition;

    /**
     * The company dialog opened by showCartDetailsDialog, kept so it can be dismissed before a new
     * one opens and on pause.
     */
    private CompanyDetailsDialog mCompanyDetailsDialog;

    /**
     * Any exception thrown by dismiss is printed and ignored, so callers carry on either way.
     */
    private void dismissDialog() {

        if (mCompanyDetailsDialog != null) {

            try {

                mCompanyDetailsDialog.dismiss();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Dismisses any earlier dialog first, so only one tracked dialog exists at a time; the company
     * id travels in the arguments under "company_id".
     */
    private void showCartDetailsDialog(long companyId) {

        dismissDialog();

        Bundle args = new Bundle();
        args.putLong("company_id", companyId);

        mCompanyDetailsDialog = CompanyDetailsDialog
                .newInstance(args);

        mCompanyDetailsDialog.show(getChildFragmentManager(), "company_details_dialog");

    }

    @Override
    public void onPause() {

        // Closes the tracked dialog before the pause is passed on, so it is not left showing over
        // a paused fragment.
        dismissDialog();

        super.onPause();

    }

    /**
     * Wraps the exposition id in the arguments bundle, so the id survives fragment recreation and
     * is read in onActivityCreated.
     */
    public static ExhibitorsFragment newInstance(long id) {

        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, id);

        ExhibitorsFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls the kept view is reused rather than inflated again, so the lookups below
        // return the same widgets as before.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_exhibitors, container, false);

        }


        mEmptyView = mView.findViewById(R.id.empty);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mFiltersRecyclerView = (RecyclerView) mView.findViewById(R.id.filtersRecyclerView);

        // Because the view is reused, the decoration is added only when none is present; otherwise
        // each onCreateView would stack another set of offsets.
        if (mFiltersRecyclerView.getItemDecorationCount() == 0) {

            mFiltersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {

                    // For a view being removed this can be RecyclerView.NO_POSITION (-1), which,
                    // with a non-empty adapter, takes the divider branch below.
                    int position = parent.getChildAdapterPosition(view);
                    int spanSize = SystemUtils.getDisplayColumns(mContext);

                    if (parent.getAdapter() == null) {
                        return;
                    }

                    int dataAdapterSize = parent.getAdapter().getItemCount();

                    // Converts 10dp to pixels for the current density and truncates with intValue;
                    // at density 2.0 this gives 20px, and at 1.5 it gives 15px.
                    Float f = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10
                            , getResources().getDisplayMetrics()
                    );

                    int dividerSize = f.intValue();

                    f = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10
                            , getResources().getDisplayMetrics()
                    );

                    int heightFooterSize = f.intValue();

                    // Only the first filter row gets a top offset: 10dp in Cemat mode, and 0
                    // otherwise.
                    if (position == 0) {

                        if (AppContract.isCematMode()) {

                            f = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10
                                    , mContext.getResources().getDisplayMetrics()
                            );

                            int px = f.intValue();

                            outRect.top = px;

                        } else {

                            outRect.top = 0;

                        }

                    }

                    // Every row but the last gets a 10dp gap below it. With 5 filters, positions 0
                    // to 3 get the gap and position 4 gets 0.
                    if (position < (dataAdapterSize - 1)) {

                        outRect.bottom = dividerSize;

                    } else {

                        outRect.bottom = 0;

                    }

                    outRect.right = 0;
                    outRect.left = 0;

                }

            });

        }

        // The same reuse guard as for the filters list, so the exhibitor spacing is added only
        // once.
        if (mRecyclerView.getItemDecorationCount() == 0) {

            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {

                    int position = parent.getChildAdapterPosition(view);
                    int spanSize = SystemUtils.getDisplayColumns(mContext);

                    if (parent.getAdapter() == null) {
                        return;
                    }

                    int dataAdapterSize = parent.getAdapter().getItemCount();

                    Float f = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10
                            , getResources().getDisplayMetrics()
                    );

                    int dividerSize = f.intValue();

                    f = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10
                            , getResources().getDisplayMetrics()
                    );

                    int footerSize = f.intValue();

                    // The first exhibitor row gets a 10dp top margin only in Cemat mode.
                    if (position == 0) {

                        if (AppContract.isCematMode()) {

                            f = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10
                                    , mContext.getResources().getDisplayMetrics()
                            );

                            int px = f.intValue();

                            outRect.top = px;

                        } else {

                            outRect.top = 0;

                        }

                    }

                    // Differs from the filters decoration only for the last row, which gets the
                    // footer size instead of 0. Since both sizes are 10dp, every exhibitor row
                    // ends up with the same bottom spacing.
                    if (position < (dataAdapterSize - 1)) {

                        outRect.bottom = dividerSize;

                    } else {

                        outRect.bottom = footerSize;

                    }

                    outRect.right = 0;
                    outRect.left = 0;

                }

            });

        }

        return mView;

    }

    /**
     * Builds four providers on the same database and desired language, then loads rubricators,
     * exhibitors and filter directories, and wires both adapters. The whole body is one try block,
     * so a failure partway leaves the earlier steps applied and skips the rest, for example
     * keeping the old exhibitors adapter.
     */
    private void bindViews() {

        try {

            ExhibitorProvider exhibitorProvider =
                    new ExhibitorProvider(
                            mDatabaseManager.getDb(),
                            AuxManager
                                    .getInstance(mContext)
                                    .getDesiredLanguage()
                    );

            CompanyProvider companyProvider =
                    new CompanyProvider(
                            mDatabaseManager.getDb(),
                            AuxManager
                                    .getInstance(mContext)
                                    .getDesiredLanguage()
                    );

            RubricatorProvider rubricatorProvider =
                    new RubricatorProvider(
                            mDatabaseManager.getDb(),
                            AuxManager
                                    .getInstance(mContext)
                                    .getDesiredLanguage()
                    );

            DirectoryProvider directoryProvider =
                    new DirectoryProvider(
                            mDatabaseManager.getDb(),
                            AuxManager
                                    .getInstance(mContext)
                                    .getDesiredLanguage()
                    );

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            // The rubricator map, keyed by Long, is passed into the exhibitor query, so exhibitors
            // are loaded together with their rubricators.
            RubricatorsContainer rubricatorsContainer = rubricatorProvider.selectByExpositionId(mExposition.getId());
            HashMap<Long, ArrayList<Rubricator>> rubricatorsHashMap = rubricatorsContainer.getRubricators();
            ArrayList<Exhibitor> exhibitorList = exhibitorProvider.selectByExpoId(mExposition.getId(), rubricatorsHashMap);

            if (mFilterMenuItem != null) {
                // The filter menu item is shown only when this exposition has at least one
                // rubricator entry.
                mFilterMenuItem.setVisible(rubricatorsHashMap.size() > 0);
            }

            ArrayList<Directory> items = new ArrayList<>();

            // The exposition stores its filter directory ids as one comma-separated string. Each
            // id that fails to parse or load is printed and skipped, so items holds only the
            // directories that loaded, in string order.
            String strRubricators = mExposition.getRubricators();
            String[] idsRubricators = strRubricators.split(",");


            for(int i = 0; i < idsRubricators.length; i++) {
                try {
                    long directoryId = Long.parseLong(idsRubricators[i]);
                    Directory directory = directoryProvider.select(directoryId);
                    // Child items are limited to the rubricator values found for this exposition.
                    directory.setChildItems(directoryProvider.selectAllFromCategory(directoryId, "_id", rubricatorsContainer.getRubricatorValues()));

                    items.add(directory);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            // A change to any filter re-filters the exhibitors adapter, and the close action just
            // hides the panel.
            mRubricatorsAdapter = new RubricatorsAdapter(
                    mContext,
                    items,
                    new RubricatorViewHolder.RubricatorListener() {
                        @Override
                        public void onRubricatorChanged() {

                            mExhibitorsAdapter.filterResultsWithRubricators();

                        }

                        @Override
                        public void closeRubricators() {

                            mFiltersRecyclerView.setVisibility(View.GONE);

                        }

                    });

            // A one-column vertical grid, so filters stack one per row.
            mFiltersRecyclerView.setLayoutManager(new GridLayoutManager(
                    mContext,
                    1,
                    GridLayoutManager.VERTICAL,
                    false
            ));

            mFiltersRecyclerView.setAdapter(mRubricatorsAdapter);

            // With no directories the panel is hidden; otherwise its visibility is left as it was,
            // whether from the layout or from a toggle.
            if(items.size() == 0) {

                mFiltersRecyclerView.setVisibility(View.GONE);

            }

            // Receives the same directory list as the filters adapter, which is how
            // filterResultsWithRubricators sees the current selections.
            mExhibitorsAdapter = new ExhibitorsAdapter(
                    mContext,
                    exhibitorList,
                    items,
                    new ExhibitorViewHolder.ExhibitorListener() {
                        @Override
                        public void onShowOnMapClicked(int position) {
                            final FragmentActivity
                                    activity = getActivity();
                            if (activity != null && activity instanceof MainActivity) {
                                // The position refers to the filtered list the adapter displays,
                                // so the lookup uses getFilteredExhibitors.
                                Exhibitor exh = mExhibitorsAdapter.getFilteredExhibitors().get(position);
                                ((MainActivity) (activity)).
                                        showMapFragment(true, exh.getId());
                            }
                        }

                        @Override
                        public void onClick(int position) {

                            // Clears the host's sync-on-resume flag before the company dialog
                            // opens.
                            mCallbackListener.setSyncOnResume(false);

                            Exhibitor exhibitor = mExhibitorsAdapter.getFilteredExhibitors().get(position);

                            long expoId = -1;

                            if(mExposition != null) {
                                expoId = mExposition.getId();
                            }

                            final long compId = exhibitor.getCompanyId();

                            // The dialog receives the company id, the stand number, the clicked
                            // list position and the exposition id, and reports favorite changes
                            // back through the interface below.
                            CompanyInfoDialogFragment.newInstance(
                                    compId,
                                    exhibitor.getSpaceNumber(),
                                    position,
                                    mExposition.getId(),
                                    new CompanyInfoDialogFragment
                                    .CompanyInfoDialogFragmentInterface(){

                                        @Override
                                        public void onFavoriteStatusChanged(final boolean favoriteState) {

                                            try {

                                                // Guards against an invalid position or company id
                                                // before indexing the list.
                                                if(position < 0 || compId < 0L) {

                                                    return;

                                                }

                                                // This looks up the filtered list, the same one the
                                                // click used.
                                                Company company = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();

                                                // The list may have been re-filtered or rebound
                                                // while the dialog was open, so the position can
                                                // point at another company. The ids are compared,
                                                // and the update is skipped on a mismatch; an
                                                // out-of-range index is caught below.
                                                if(company.getId() != compId) {

                                                    return;

                                                }

                                                company.setFavorite(mExposition.getId(), favoriteState);
                                                // Only the in-memory flag and the row are updated
                                                // here; unlike onCheckedChange, nothing is written
                                                // to the database.
                                                mExhibitorsAdapter.notifyItemChanged(position);

                                            } catch (Exception e) {

                                                e.printStackTrace();

                                            }

                                        }

                            })
                                    .show(getChildFragmentManager(), "companyInfoDialogFragment");

                        }

                        @Override
                        public void onCheckedChange(final int position, boolean isChecked) {
                            // In demo mode no change is stored; the row is redrawn from the
                            // unchanged company, so the checkbox falls back to its previous state.
                            if(mCallbackListener.isDemoMode()) {
                                mCallbackListener.showNotAuthorizedAlert();

                                // Posting defers the notify until after the current callback,
                                // since RecyclerView rejects adapter notifications while it is
                                // computing a layout or scrolling.
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        mExhibitorsAdapter.notifyItemChanged(position);

                                    }

                                });
                                return;
                            }

                            Company company = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();

                            // The in-memory flag is set first, then persisted: checking replaces
                            // the favorite row for this exposition and company, and unchecking
                            // deletes it.
                            company.setFavorite(mExposition.getId(), isChecked);

                            FavCompProvider favCompProvider =
                                    new FavCompProvider(
                                            mDatabaseManager.getDb(),
                                            AuxManager
                                                    .getInstance(mContext)
                                                    .getDesiredLanguage());

                            if(isChecked) {

                                favCompProvider.replace(
                                        new FavComp(
                                                mExposition.getId(),
                                                company.getId()));

                            } else {

                                favCompProvider.deleteByCompanyId(
                                        mExposition.getId(),
                                        company.getId());

                            }

                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {

                                    mExhibitorsAdapter.notifyItemChanged(position);

                                }

                            });

                            try {

                                // Asks the API service to upload data, so the new favorite state
                                // is sent; a failure to start it is printed and does not undo the
                                // local change.
                                mContext.startService(
                                        new Intent(mContext, ServiceDranomexApi.class)
                                                .putExtra("COMMAND_NAME", "UPLOAD_DATA")
                                );

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onDataSetChanged(boolean isEmpty) {
                            // The empty view tracks whether the adapter has any rows, for example
                            // after a search or filter leaves no matches.
                            if (isEmpty) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }

                    });

            mRecyclerView.setAdapter(mExhibitorsAdapter);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Without arguments nothing is loaded and no options menu is requested, so the lists stay
     * unbound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        setHasOptionsMenu(true);

        // getLong returns 0 when the key is absent.
        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

        ExpositionProvider expositionProvider = new ExpositionProvider(
                mDatabaseManager.getDb(),
                AuxManager
                        .getInstance(mContext)
                        .getDesiredLanguage()
        );

        // Must be loaded before bindViews, which reads the exposition id and its rubricator
        // string.
        mExposition = expositionProvider.select(expositionId);

        bindViews();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Re-inflated on every menu rebuild, so mFilterMenuItem always refers to the current item.
        inflater.inflate(R.menu.fragment_filter, menu);

        mFilterMenuItem = menu.findItem(R.id.action_filter);

        try {

            // The adapter is null when the menu is built before bindViews; the item then keeps its
            // default visibility until bindViews sets it.
            if(mRubricatorsAdapter != null) {

                mFilterMenuItem.setVisible(mRubricatorsAdapter.getItemCount() > 0);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        mFilterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Toggles the filters panel. Returning false leaves the event unconsumed, so
                // normal menu handling still runs.
                if(mFiltersRecyclerView.getVisibility() == View.VISIBLE){

                    mFiltersRecyclerView.setVisibility(View.GONE);

                }else{

                    mFiltersRecyclerView.setVisibility(View.VISIBLE);

                }

                return false;
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");
        try {
            // Fails fast with a clearer message if the host does not implement the callback
            // interface; the database manager is scoped to the user's GUID.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager =
                    DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // Clears the context and the callback so the detached host is not held. The database
        // manager and adapters are kept.
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * A search arriving while the fragment is hidden or not yet bound is dropped, not queued.
     */
    public void onActionSearch(String newText) {
        if (isVisible() && mExhibitorsAdapter != null) {
            mExhibitorsAdapter.setSearchString(newText);
        }
    }

    /**
     * Rebuilds everything from the database after a sync. The isAdded check matters because
     * bindViews relies on the context set in onAttach.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is a MainActivity and hides any custom action bar view, so the plain
        // title shows.
        final ActionBar
                supportActionBar = ((MainActivity) getActivity())
                .getSupportActionBar();

        if (supportActionBar != null) {
            View customNav = supportActionBar.getCustomView();
            if (customNav != null) {
                customNav.setVisibility(View.GONE);
            }
        }

        InterfaceSettings is = mCallbackListener.getInterfaceSettings();

        if(is != null) {

            // The title comes from the server-supplied interface strings for the exhibitors item
            // in the context's language; without settings, the string resource is used.
            InterfaceString is_title = is.getInterfaceStrings().get(MainMenuItemType.EXHIBITORS);
            String title = is_title.get(
                    InterfaceLanguage.initFromContext(mContext),
                    mContext);

            supportActionBar.setTitle(
                    title
            );

        } else {

            supportActionBar.setTitle(getResources().getString(R.string.bottom_menu_exhibitors));

        }

        // Shows the up arrow, and the search and bottom-menu selection are synced to this screen
        // on each resume.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
            mCallbackListener.selectBottomMenuItem(MainMenuItemType.EXHIBITORS);
        }

    }

}
