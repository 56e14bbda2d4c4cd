/*
 * Shows a full-height bottom sheet where the user searches an exposition's companies and acts on
 * the route waypoints held by a RouteListener host. onAttach resolves the host and opens the
 * database for its map key. onViewCreated then loads the exposition from the arguments and builds
 * both lists in initLists, using the exposition's rubricator map and hidden company ids. Tapping
 * or opening a company hands it to the host and closes the sheet. A RubricatorsDialog gets a
 * RubricatorsCallbackDelegate, so its changes reach the same host and refresh these lists.
 */
package app.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dranomex.cemat_russia.R;

import app.expo.screens.TrackedBottomSheetFragment;

import app.db2.CompanyDao;
import app.db2.Directory;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.RubricatorDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

/**
 * Bottom sheet for picking companies on the map: an upper list of companies that can be searched,
 * and a lower list of the points already chosen. The host is set through setHost or
 * newInstance before the fragment attaches; otherwise onAttach takes it from the parent fragment
 * or the activity, because onAttach already reads it.
 */
public class MapFindCompanyFragment extends TrackedBottomSheetFragment {
    private RecyclerView rubricatorsList, selectedList;
    private View progressView;
    private EditText searchField;
    private ImageButton backButton;
    private Button openRubricatorsButton, countButton;

    /**
     * Package-private so RubricatorsCallbackDelegate can refresh both adapters after a waypoint is
     * removed.
     */
    ListingAdapter rubricatorsAdapter;
    RubricatorAdapter selectedAdapter;

    private AppPrefs serviceLocator;
    private DatabaseManager repositoryFactory;
    private ExpoConfig exposition;
    private Context appContext;
    private View rootView;
    /**
     * Package-private because the delegate forwards every RouteListener call through this field;
     * onDetach clears it and onAttach sets it again.
     */
    RouteSheet.RouteListener host;

    /**
     * Only afterTextChanged acts, passing the whole text as the query; the null check skips
     * changes that arrive before initLists has created the adapter.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            if (rubricatorsAdapter != null)
                rubricatorsAdapter.setQuery(s.toString());
        }
    };
    /**
     * Builds both lists from the database and the host's waypoints, passing the same waypoint list
     * object to both adapters. Needs repositoryFactory, appContext, host and exposition to be set
     * and the views to be bound, so it runs only from onViewCreated via reloadLists.
     */
    private void initLists(){

        ExhibitorDao companyDao = new ExhibitorDao(repositoryFactory.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        CompanyDao expoCompanyDao = new CompanyDao(repositoryFactory.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
        RubricatorDao rubricatorDao = new RubricatorDao(repositoryFactory.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());

        ArrayList startEndPoints = host.getWaypoints();

        HashMap categoryIds = rubricatorDao.getBundleByExpo(exposition.getId()).getRubricatorsByDirectory();
        ArrayList loadedCompanies = companyDao.loadWithCategories(exposition.getId(), categoryIds, exposition.getHiddenCompanyIds(appContext));

        rubricatorsList.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));

        rubricatorsAdapter = new ListingAdapter(appContext, loadedCompanies, startEndPoints, new BaseResultsAdapter.ResultListener() {
            @Override
            public void onItemSelected(int position) {

                // Positions index the adapter's visible cards, which may hold rows that are not
                // companies; those taps are ignored.
                List companies = rubricatorsAdapter.getVisibleCards();
                if (!(companies.get(position) instanceof Exhibitor))
                    return;

                Object selectedCompany = companies.get(position);
                // A tap hands the company to host.toggleFavorite and an open hands it to
                // host.clearPoint; both then close the sheet.
                host.toggleFavorite((Exhibitor)selectedCompany);
                dismiss();
            }
            @Override
            public void onItemOpen(int position) {
                List companies = rubricatorsAdapter.getVisibleCards();
                if (!(companies.get(position) instanceof Exhibitor))
                    return;

                Object selectedCompany = companies.get(position);
                host.clearPoint((Exhibitor)selectedCompany);
                dismiss();
            }
            @Override
            public void onResultsEmptyChanged(boolean loading) {
                // The adapter's flag drives the progress view: true shows it and false hides it.
                if (loading)
                    progressView.setVisibility(View.VISIBLE);
                else
                    progressView.setVisibility(View.GONE);
            }
        });
        rubricatorsAdapter.setCompact(true);
        rubricatorsList.setAdapter(rubricatorsAdapter);
        rubricatorsList.setNestedScrollingEnabled(true);


        selectedList.setNestedScrollingEnabled(false);
        selectedAdapter = new RubricatorAdapter(appContext, startEndPoints, new RubricatorViewHolder.ItemActionListener() {
            @Override
            public void onSelectAll() {
                // Selecting all only redraws the company list; clearing all does nothing here.
                rubricatorsAdapter.refresh();
            }
            @Override
            public void onClearAll() {
            }
        });
        selectedAdapter.setCompact(true);
        selectedAdapter.setSummaryMode(true);
        selectedList.setLayoutManager(new GridLayoutManager(appContext, 1, GridLayoutManager.VERTICAL, false));
        selectedList.setAdapter(selectedAdapter);

        // total number of selected sub-directories across all waypoints
        int count = 0;
        // Each iteration calls host.getWaypoints again, and an entry whose sub-directories throw
        // is logged and skipped. Example: waypoints with 2 and 3 sub-directories give 5.
        for (int i = 0; i < host.getWaypoints().size(); i++)
        try {
            int subLen = host.getWaypoints().get(i).getSubDirectories().size();
            count += subLen;
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateCount(count);
        // With nothing selected the adapters stay as built, and updateCount has already hidden the
        // badge and the selected list.
        if (count > 0) {
            selectedAdapter.notifyDataSetChanged();
            rubricatorsAdapter.refresh();
        }
    }

    /**
     * Returns the display height minus the status bar, which is measured as the gap between the
     * content view top and the visible frame top, made positive. Example: a 1920 px display with
     * frame top 48 and content top 0 gives |0 - 48| = 48 and a result of 1872. If the measurement
     * fails, the 25dp default is kept (50 px at density 2); if anything else fails, 100 is
     * returned.
     */
    private int computeSheetHeight() {
        int height = 0;
        try {
            // default to a 25dp status bar if the window frame cannot be measured
            int top = Math.round(25 * appContext.getResources().getDisplayMetrics().density);
            try {
                Rect rectangle = new Rect();
                Window window = ((Activity)getActivity()).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeight = rectangle.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                top = contentViewTop - statusBarHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }

            int statusBarHeight = Math.abs(top);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;

            return height - statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 100;
    }


    /**
     * Rebuilds both adapters from scratch instead of updating the existing ones.
     */
    private void reloadLists() {
        initLists();
    }

    /**
     * The id goes into the arguments so that onViewCreated can load the exposition. The host is
     * set directly on the instance, so a recreated fragment starts without it and onAttach looks
     * it up again.
     */
    public static MapFindCompanyFragment newInstance(long expositionId, RouteSheet.RouteListener host) {

        Bundle args = new Bundle();
        args.putLong("exposition_id", expositionId);

        MapFindCompanyFragment fragment = new MapFindCompanyFragment();
        fragment.setHost(host);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A positive count shows the badge and the selected list together, and zero or a negative
     * count hides both. Requires the views bound in onViewCreated.
     */
    final void updateCount(int count) {
        if (count > 0) {
            countButton.setVisibility(View.VISIBLE);
            countButton.setText(String.valueOf(count));
            selectedList.setVisibility(View.VISIBLE);
        } else {
            countButton.setVisibility(View.GONE);
            selectedList.setVisibility(View.GONE);
        }
    }
    /**
     * Sets the sheet's height from computeSheetHeight and expands it; any failure, such as a
     * missing sheet view, is logged and the sheet keeps its default size.
     */
    private void expandSheet(final BottomSheetDialog dialog) {
        try {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int newHeight = computeSheetHeight();
            if (layoutParams != null)
                layoutParams.height = newHeight;
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        try {
            // host.getMapKey runs here; a host that was not set is taken from the parent or activity.
            if (host == null)
                host = RouteSheet.hostOf(this, context);
            // The database is chosen by the host's map key, so the host must be known before this
            // line.
            repositoryFactory = DatabaseManager.getInstance(context, host.getMapKey());
            serviceLocator = AppPrefs.getInstance(appContext);
        } catch (ClassCastException e) {
            // A host of the wrong type is reported as a ClassCastException naming the context.
            throw new ClassCastException(appContext.toString() + " must implement MainFragmentInterface");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appContext = null;
        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and returned again when the view is recreated, so views and
        // listeners are bound again onto the same instance.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.find_started_companies, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping outside or pressing system back does not dismiss the sheet; the back button is
        // the way out.
        setCancelable(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        backButton = view.findViewById(R.id.back);
        rubricatorsList = view.findViewById(R.id.rubricators_list);
        selectedList = view.findViewById(R.id.selected_list);
        searchField = view.findViewById(R.id.search);
        openRubricatorsButton = view.findViewById(R.id.btn_open_rubrics);
        countButton = view.findViewById(R.id.btn_found);

        searchField.addTextChangedListener(searchWatcher);

        MapFindCompanyFragment self = this;
        backButton.setOnClickListener((v)->self.dismiss());

        progressView = view.findViewById(R.id.progress);

        // repositoryFactory comes from onAttach. The exposition must be loaded before reloadLists
        // and the rubricators click handler, because both read its id.
        Bundle args = getArguments();
        if (args != null) {
            long expositionId = args.getLong("exposition_id");

            ExpositionDao expositionDao = new ExpositionDao(repositoryFactory.getDatabase(), AppPrefs.getInstance(appContext).getDesiredLanguage());
            exposition = expositionDao.getById(expositionId);
        }

        // The dialog gets a delegate instead of the host, so removals made there also update this
        // sheet's badge and lists.
        openRubricatorsButton.setOnClickListener((v) -> RubricatorsDialog.newInstance(self.exposition.getId(), new RubricatorsCallbackDelegate(self)).show(self.getChildFragmentManager(), "mapSearchCompanyRubricatorsDialogFragment"));

        reloadLists();

        // Tracking fields from the base class, set once the lists are built.
        screenName = "MapFindCompany";
        objectId = exposition.getId();
    }

    @Override
    public int getTheme() {
        return R.style.AppsFullScreenBottomSheetDialogTheme;
    }

    public void setHost(RouteSheet.RouteListener host) {
        this.host = host;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        MapFindCompanyFragment self = this;
        // When the dialog shows, expandSheet sizes and expands the sheet. The state and height are
        // then applied again, and layout is requested on both the sheet and the content view.
        dialog.setOnShowListener(d -> {
            self.expandSheet((BottomSheetDialog) d);

            FrameLayout bottomSheet = ((BottomSheetDialog) d).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            int newHeight = computeSheetHeight();

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            layoutParams.height = newHeight;
            bottomSheet.requestLayout();
            self.rootView.requestLayout();
        });

        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                requireActivity();
                break;
        }

        // The item is never consumed, so other handlers still receive it.
        return false;
    }
}
