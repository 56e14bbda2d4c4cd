/*
 * Lists the visitors of one exposition and offers a filter panel with a search string and a
 * category rubricator, and opens a visitor's details through the host activity when a row is
 * tapped. onAttach takes the database manager, the category list and the last search string from
 * the host activity, which must implement MainFragmentInterface. onActivityCreated loads the
 * exposition from the id in the arguments and then calls bindViews, which builds both adapters and
 * runs the first query. Each filter change goes through getVisitors, which queries VisitorProvider
 * again and swaps the adapter's list. A global layout listener hides the bottom bar while the soft
 * keyboard is up, and onResume and onPause set up and restore the action bar.
 */
package com.dranomex.cemat_russia.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.Group;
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
import com.dranomex.cemat_russia.providers.Anket;
import com.dranomex.cemat_russia.providers.AnketProvider;
import com.dranomex.cemat_russia.providers.Directory;
import com.dranomex.cemat_russia.providers.DirectoryProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.Visitor;
import com.dranomex.cemat_russia.providers.VisitorProvider;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.ui.GradientButton;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class VisitorsFragment extends Fragment {

    /**
     * Argument key for the id of a visitor to scroll to once the list is built; it holds a visitor
     * id, not a list index.
     */
    public static final String START_VISITOR_ID_POSITION = "start_visitor_id_position";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private static final String LOG_TAG = "VisitorsFragment";
    public static final int VISITOR_DETAILS_ACTIVITY_CODE = 52000;

    private RecyclerView mRecyclerView;
    private RecyclerView mRubricatorsRecyclerView;
    private Group mFilterGroup;

    private View mEmptyView;
    private VisitorsAdapter mVisitorsAdapter;
    /**
     * Host activity cast in onAttach. It owns the search string and the category list so they
     * outlive this fragment, and it is cleared in onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private VisitorProvider mVisitorsProvider;
    private Context mContext;
    private View mView;
    /**
     * Current filter text. It is first read from the host and then updated by the rubricator
     * adapter; null or empty means no text filter.
     */
    private String mSearchString = null;
    /**
     * Visitor id taken from the arguments. Zero or less means no initial scroll.
     */
    private long mStartPosition = 0;
    private CompanyDetailsDialog mCompanyDetailsDialog;
    /**
     * The same list object the host returns, so categories added in bindViews and any child
     * selections stay with the host.
     */
    private ArrayList<Directory> mCategories = null;
    private InterfaceSettings mInterfaceSettings;

    private VisitorRubricatorAdapter mVisitorRubricatorAdapter;

    MenuItem mFilterMenuItem;
    private GradientButton mApplyFilterGradientButton;

    /**
     * True while the keyboard is thought to be open, so the bottom bar's visibility changes only
     * when that state flips.
     */
    private boolean isOpened = false;

    /**
     * Kept so onDestroyView can remove the exact listener instance added to the content view's
     * tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Exceptions from dismissing are printed and swallowed, so this can be called from onPause and
     * before a new dialog is shown without stopping either.
     */
    private void dismissDialog() {
        if (mCompanyDetailsDialog != null) {
            try
            {
                mCompanyDetailsDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setInterfaceSettings(InterfaceSettings mInterfaceSettings) {
        this.mInterfaceSettings = mInterfaceSettings;
    }

    /**
     * Closes any dialog already tracked before the new one replaces the field, so at most one
     * instance is referenced. The company id is passed under "company_id".
     */
    private void showCartDetailsDialog(long companyId) {

        dismissDialog();

        Bundle arguments = new Bundle();
        arguments.putLong("company_id", companyId);

        mCompanyDetailsDialog = CompanyDetailsDialog.newInstance(arguments);

        mCompanyDetailsDialog.show(getChildFragmentManager(), "company_details_dialog");
    }

    /**
     * Interface settings go into a field, not the arguments bundle. When that field is null,
     * onResume falls back to the string resource for the title.
     */
    public static VisitorsFragment newInstance(long expositionId, long startVisitorId, InterfaceSettings mInterfaceSettings) {

        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(START_VISITOR_ID_POSITION, startVisitorId);

        VisitorsFragment fragment = new VisitorsFragment();
        fragment.setArguments(args);
        fragment.setInterfaceSettings(mInterfaceSettings);

        return fragment;
    }

    /**
     * Watches the activity content view and treats a large gap between the root view height and
     * the content height as an open keyboard. Any failure, such as a null activity, is printed and
     * the listener is not installed.
     */
    public void setListenerToRootView() {

        try {
            final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Layout callbacks can arrive after the view is destroyed, so this guard is
                    // needed.
                    if (getView() == null) {
                        return;
                    }

                    TextView barTextView = (TextView)getView().findViewById(R.id.bottomTextView);

                    // Example: a root height of 1920 px and a content height of 1200 px give 720,
                    // which is above 250, so the bar is hidden. When the keyboard closes, the gap
                    // falls back and the bar is shown again.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > 250) { // if more than 250 pixels, its probably a keyboard...
                        if (!isOpened) {
                            barTextView.setVisibility(View.GONE);
                        }
                        isOpened = true;
                    } else if (isOpened) {
                        isOpened = false;
                        barTextView.setVisibility(View.VISIBLE);
                    }
                }
            };
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is on the activity's view tree, not this fragment's, so it has to be
        // removed here or it would keep firing after this view is gone.
        if (mGlobalLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    .getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and reused when the view is created again, so the
        // lookups below find the same widgets as before.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_visitors, container, false);
        }

        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
        mRubricatorsRecyclerView = (RecyclerView)mView.findViewById(R.id.filtersRecyclerView);
        mFilterGroup = (Group)mView.findViewById(R.id.filterGroup);

        mEmptyView = mView.findViewById(R.id.empty);

        // The filter panel always starts hidden. bindViews decides afterwards whether to show it.
        mFilterGroup.setVisibility(View.GONE);

        mApplyFilterGradientButton = (GradientButton) mView.findViewById(R.id.applyFilter);

        mApplyFilterGradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applying needs a search string or at least one selected category; otherwise a
                // toast is shown and nothing changes.
                if (TextUtils.isEmpty(mSearchString) && !isRubricatorCategoriesSelected()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.visitors_search_min_length), Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Hides the soft keyboard for whichever view has focus. Any exception here is
                    // printed so the filter is still applied.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {

                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stores the search string in the host so the next bindViews picks it up through
                // getVisitorSearchString.
                mCallbackListener.setVisitorSearchString(mSearchString);
                hideFilterMenu();
            }
        });

        // mView is reused, so the decoration is added only when none exists; without this check
        // each recreation would stack another set of offsets.
        if (mRecyclerView.getItemDecorationCount() == 0) {

            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int pos = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int itemsCount = parent.getAdapter().getItemCount();

                    // Converts 10 dp to pixels, for example 30 px at a density of 3.
                    int paddingDefaultValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    int bottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, getResources().getDisplayMetrics())).intValue();

                    // Only the first row gets a top offset, and only in Cemat mode.
                    if (pos == 0) {
                        if (AppContract.isCematMode()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    10, mContext.getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }

                    // Every row gets a 10 dp bottom offset; the last row takes it from the second,
                    // equally sized value. Side offsets are zeroed.
                    if (pos < itemsCount - 1) {
                        outRect.bottom = paddingDefaultValue;
                    } else {
                        outRect.bottom = bottom;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        return mView;
    }

    /**
     * Returns true as soon as any top-level category has a selected child. It relies on
     * mCategories having been set in onAttach.
     */
    private boolean isRubricatorCategoriesSelected() {

        for (Directory directory : mCategories) {
            if (directory.getSelectedChildItems().size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the panel, hides the filter action so it can't be pressed again, and tells the host to
     * hide its search.
     */
    private void showFilterMenu() {
        mFilterGroup.setVisibility(View.VISIBLE);

        setFilterButtonVisibility();

        if (mFilterMenuItem != null) {
            mFilterMenuItem.setVisible(false);
        }

        mCallbackListener.setSearchVisibility(false);
    }

    /**
     * Fades the panel to full opacity over 300 ms and sets it to GONE when the animation ends, so
     * the hide is not immediate. The filter action is made visible again.
     */
    private void hideFilterMenu() {
        mFilterGroup.animate()
                .alpha(1.0f)
                .setDuration(300L)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mFilterGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

        if (mFilterMenuItem != null) {
            mFilterMenuItem.setVisible(true);
        }

        mCallbackListener.setSearchVisibility(false);
    }

    private void setFilterButtonVisibility() {
    }

    /**
     * Does nothing until bindViews has created the adapter. After each query the empty view is
     * shown only when the result has no rows.
     */
    private void getVisitors(String searchString) {
        if (mVisitorsAdapter == null) {
            return;
        }

        if (AppContract.isInnopromMode()) {

            // Collects the ids of every selected child across all categories. The set removes
            // duplicates when the same child is selected under more than one parent.
            HashSet<Long> uniqueSelectedIds = new HashSet<>();
            HashSet<Long> uniqueIds = new HashSet<>();

            for (Directory directory : mCategories) {
                for (Directory selectedChildDirectory : directory.getSelectedChildItems()) {
                    uniqueSelectedIds.add(selectedChildDirectory.getId());
                }

                for (Directory childDirectory : directory.getChildItems()) {
                    uniqueIds.add(childDirectory.getId());
                }
            }

            String selectedDirectoryStrings = null;
            // Example: selected ids 3 and 7 become "3,7" (the order follows the HashSet). With no
            // selection the value stays null and only the search string filters.
            if (uniqueSelectedIds.size() > 0) {
                selectedDirectoryStrings = TextUtils.join(",", new ArrayList<Long>(uniqueSelectedIds));
            }

            mVisitorsAdapter.setVisitors(mVisitorsProvider.selectAvals(mExposition.getId(), selectedDirectoryStrings, searchString));

        } else {
            mVisitorsAdapter.setVisitors(mVisitorsProvider.selectByExpoId(mExposition.getId(), searchString));
        }

        if (mVisitorsAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds both lists from the database. It runs again after a sync, and any exception aborts
     * the rest of the binding after printing the stack trace.
     */
    private void bindViews() {

        try {

            AnketProvider aAnketProvider = new AnketProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            ArrayList<Anket> anketArrayList = aAnketProvider.selectWithDirectoryId(mExposition.getId(), true);

            // Categories are loaded only when the host's list is empty, so a rebind keeps existing
            // selections. Each questionnaire's directory gets all of its category items as
            // children; only the directory with id 58149 is kept, and the loop stops at the first
            // match.
            if (mCategories.size() == 0) {

                for (int i = 0; i < anketArrayList.size(); i++) {
                    try {
                        Anket anket = anketArrayList.get(i);

                        Directory directory = directoryProvider.select(anket.getDirectoryId());

                        ArrayList<Directory> allCategories = directoryProvider.selectAllFromCategory(anket.getDirectoryId());
                        directory.setChildItems(allCategories);

                        if (directory.getId() == 58149) {
                            mCategories.add(directory);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A rubricator change runs the query again with the current text. A text change first
            // stores the text so later rubricator changes and the apply button use it.
            mVisitorRubricatorAdapter = new VisitorRubricatorAdapter(mContext, mCategories, mSearchString, new VisitorsRubricatorViewHolder.RubricatorListener() {
                @Override
                public void onRubricatorChanged() {
                    getVisitors(mSearchString);
                }

                @Override
                public void onSearchStringChanged(String text) {
                    mSearchString = text;

                    getVisitors(text);
                }
            });

            mRubricatorsRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
            mRubricatorsRecyclerView.setAdapter(mVisitorRubricatorAdapter);

            mVisitorsProvider = new VisitorProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

            // The visitor adapter starts empty and is filled by the getVisitors call below, which
            // needs both the adapter and mVisitorsProvider already set.
            ArrayList<Visitor> visitors = new ArrayList<>();
            mVisitorsAdapter = new VisitorsAdapter(mContext, visitors, new VisitorViewHolder.VisitorListener() {
                @Override
                public void onRefineSearchClicked() {
                    showFilterMenu();
                }

                @Override
                public void onVisitorClick(int position) {
                    // The position is looked up in the adapter's current list, so it must be the
                    // adapter position of the row that was tapped.
                    Visitor visitor = mVisitorsAdapter.getVisitors().get(position);

                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        if (visitor != null) {
                            ((MainActivity)activity).showVisitorDetailsFragment(visitor.getId());
                        }
                    }
                }
            });

            // The first query uses the search string held by the host, not mSearchString.
            getVisitors(mCallbackListener.getVisitorSearchString());

            mRecyclerView.setAdapter(mVisitorsAdapter);

            // The panel is opened when there is nothing to filter by or the query returned no
            // rows; otherwise it is hidden.
            if ((!isRubricatorCategoriesSelected() && TextUtils.isEmpty(mSearchString)) || mVisitorsAdapter.getItemCount() == 0) {
                showFilterMenu();
            } else {
                hideFilterMenu();
            }

            // Scrolls to each row whose id matches the start id. Example: with ids [5, 9, 12] and
            // a start id of 9, the list scrolls to position 1.
            if (mStartPosition > 0) {
                int position = 0;
                for (Visitor visitor : mVisitorsAdapter.getVisitors()) {
                    if (visitor.getId() == mStartPosition) {
                        mRecyclerView.scrollToPosition(position);
                    }

                    position++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle args = getArguments();
        // Without arguments the method returns before the exposition is loaded, and bindViews is
        // never called.
        if (args == null)
            return;

        setHasOptionsMenu(true);

        // The exposition has to be loaded before bindViews, because both the questionnaire lookup
        // and the visitor queries use its id.
        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mStartPosition = args.getLong(START_VISITOR_ID_POSITION);

        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(expositionId);

        bindViews();
        setListenerToRootView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_filter, menu);

        mFilterMenuItem = menu.findItem(R.id.action_filter);

        // In Innoprom mode the filter action is shown only while a category or a search string is
        // active. In other modes it keeps the visibility set in the menu resource.
        if (AppContract.isInnopromMode()) {
            if (isRubricatorCategoriesSelected() || !TextUtils.isEmpty(mSearchString)) {
                mFilterMenuItem.setVisible(true);
            } else {
                mFilterMenuItem.setVisible(false);
            }
        }

        mFilterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                showFilterMenu();

                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still runs after the panel is shown.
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
            // A host that doesn't implement the interface fails here with a ClassCastException
            // that names the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());

            // Takes shared filter state from the host so a new instance of this fragment starts
            // with the previous categories and text.
            mCategories = mCallbackListener.getVisitorCategories();
            mSearchString = mCallbackListener.getVisitorSearchString();

        } catch (ClassCastException invalidCastEx) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // After detach the context and listener are null. onSyncCompleted checks isAdded before
        // using them.
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * The action-bar search is ignored in Innoprom mode and while the fragment is not visible.
     */
    public void onActionSearch(String query) {

        if (AppContract.isInnopromMode()) {
            return;
        }

        if (this.isVisible()) {
            try {

                // An empty query clears the list directly, without changing the empty view; a
                // non-empty query goes through getVisitors.
                if (TextUtils.isEmpty(query)) {
                    mVisitorsAdapter.setVisitors(new ArrayList<>());
                } else {
                    getVisitors(query);
                }

                // The query is stored in the host even when it is empty, so the next bind starts
                // unfiltered.
                mCallbackListener.setVisitorSearchString(query);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // @region Synchronization
    public void onSyncCompleted() {
        // Rebinding needs the context, listener and database manager, which exist only while the
        // fragment is added.
        if (!isAdded())
            return;

        bindViews();
    }
    // @endregion

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's custom action bar view and sets a plain title for this screen.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        if (mInterfaceSettings != null) {
            String language = AuxManager.getInstance(mContext).getDesiredLanguage();
            // Uses RU unless the upper-cased language code names a constant of InterfaceLanguage.
            // For example "en" is used as "EN" only when hasString accepts it.
            InterfaceLanguage interfaceLanguage = InterfaceLanguage.RU;
            if (InterfaceLanguage.hasString(language.toUpperCase())) {
                interfaceLanguage = InterfaceLanguage.valueOf(language.toUpperCase());
            }

            // The visitors title comes from the interface settings map under
            // MainMenuItemType.VISITORS, in the chosen language.
            InterfaceString currentString = mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.VISITORS);
            actionBar.setTitle(currentString.get(interfaceLanguage, mContext));

        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_visitors));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any open company dialog so it doesn't outlive the screen.
        dismissDialog();

        try {

            ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // Restores the host's action bar: the custom view is shown again if there is one,
                // otherwise the exposition's short name becomes the title. Up navigation is turned
                // off.
                actionBar.setTitle(null);

                if (actionBar.getCustomView() != null) {
                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                } else {
                    actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
                }
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
