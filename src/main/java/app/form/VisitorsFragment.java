/*
 * Lists visitors of one exposition, filtered by directory selections and a text query. onAttach
 * takes the shared filter directories and the query from the host activity. onCreateView inflates
 * one of two layouts and wires the continue button and row spacing. onViewCreated loads the
 * exposition and then calls loadVisitors, which builds the filter and visitor adapters, runs
 * applyFilter and decides whether to show the filter panel or the results. applyFilter turns
 * selected sub-directories into a comma-separated id list for VisitorDao. Feature flags switch
 * layout, validation and helper-text behaviour, and a global layout listener hides the helper text
 * while the soft keyboard is open.
 */
package app.form;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.BaseBundle;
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
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.GradientButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.expo.screens.TrackedFragment2;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.db2.DirectoryDao;
import app.db2.Directory;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.FormFieldRepository;
import app.db2.UserProfile;
import app.db2.VisitorDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.main.MainFragmentInterface;

import filters.VisitorListListener;
import app.config.FeatureFlags;
import utils.DateUtils2;
import logging.Logger;

public class VisitorsFragment extends TrackedFragment2 {


    /**
     * Created in loadVisitors and used by applyFilter to query matching visitors.
     */
    private VisitorDao visitorQuery;

    /**
     * visitorList shows the results and filterList shows the filter directories.
     */
    private RecyclerView visitorList, filterList;
    private GradientButton continueButton;
    private Group contentGroup;
    private View emptyView;

    private VisitorFilterAdapter filterAdapter;
    private VisitorListAdapter visitorListAdapter;

    private MainFragmentInterface host;
    private ExpoConfig exposition;
    private Context context;

    private DialogFragment dialogFragment;

    /**
     * The dialog.
     */
    private AlertDialog alertDialog;
    private View rootView;
    private AppConfig pageRegistry;
    private DatabaseManager serviceFactory;
    /**
     * The search item from onCreateOptionsMenu; it is null until the menu is created, so every use
     * checks for null.
     */
    MenuItem menuItem;

    /**
     * Stays true until the first loadVisitors call ends, so that first call shows the filter panel
     * unless the show-all flag is set.
     */
    private boolean firstLoad = true;

    /**
     * Taken from the host in onAttach, replaced by the filter adapter's c callback and saved back
     * to the host when continue is pressed.
     */
    private String searchQuery = null;
    /**
     * Zero means no scrolling; otherwise loadVisitors scrolls to the row with this user id.
     */
    private long startVisitorId = 0;

    /**
     * True when any root directory has at least one entry in getSubDirectories, the same lists
     * applyFilter turns into filter ids. For example, roots with 0 and 2 such entries give true,
     * and roots with 0 and 0 give false.
     */
    private boolean hasSelectedFilters(){

        for (Directory directory:visitors) {

            if(directory.getSubDirectories().size()>0)
                return true;
        }

        return false;

    }

    /**
     * This is set only on the instance and not in the arguments, so it is null after Android
     * re-creates the fragment; onStop then falls back to the string resource title.
     */
    public void setPageRegistry(AppConfig pageRegistry) {
        this.pageRegistry = pageRegistry;
    }

    /**
     * Root filter directories from the host: getChildren holds the options and getSubDirectories
     * the chosen ones. loadVisitors fills the list only when it is empty, so a list the host
     * already holds is reused as it is.
     */
    private ArrayList<Directory> visitors = null;

    /**
     * Updated by the global layout listener and read by showFilterPanel to keep the helper text
     * hidden while the keyboard is up.
     */
    private boolean keyboardVisible = false;

    /**
     * Both fields are kept so onDestroyView can unregister the listener from the same view tree.
     */
    private View keyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * @param expositionId exposition id
     * @param startVisitorId visitor to scroll to
     * @param pageRegistry page configuration
     * @return instance
     */
    public static VisitorsFragment newInstance(long expositionId, long startVisitorId, AppConfig pageRegistry) {


        Bundle args = new Bundle();

        args.putLong("expositionId", expositionId);
        // The key says position, but the value is a visitor id that loadVisitors matches against
        // getUserId.
        args.putLong("start_visitor_id_position", startVisitorId);

        VisitorsFragment fragment = new VisitorsFragment();
        fragment.setArguments(args);
        fragment.setPageRegistry(pageRegistry);


        return fragment;
    }

    /**
     * On view created.
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("VisitorsFragment", "onActivityCreated");


        BaseBundle args = getArguments();
        // Without arguments the options menu, the exposition, the lists and the keyboard listener
        // are all skipped.
        if (args == null)
            return;

        // This is needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        long expositionId = args.getLong("expositionId");
        startVisitorId = args.getLong("start_visitor_id_position");

        ExpositionDao expositionQuery = new ExpositionDao(serviceFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

        // loadVisitors reads exposition.getId(), so the exposition must be loaded first.
        exposition = expositionQuery.getById(expositionId);

        loadVisitors();

        setupKeyboardListener();




    }

    private void resetState(){


    }

    private void loadVisitors() {

        try {

            FormFieldRepository formQuery = new FormFieldRepository(serviceFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            DirectoryDao directoryQuery = new DirectoryDao(serviceFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            formQuery.getFields(exposition.getId(), true);

            // The root directory ids configured for this exposition; each one becomes a filter
            // group.
            ArrayList<Long> dichain = exposition.getRubricatorIds(context);

            // The directories are built only when the shared list is still empty, which keeps the
            // selections already stored in it.
            if (visitors.size() == 0 )
            {

                for ( Long directoryId : dichain) {

                    // A failing directory is skipped on its own, so the remaining groups are still
                    // added.
                    try {
                        Directory dir = directoryQuery.findById(directoryId);
                        dir.setChildren(directoryQuery.getChildren(directoryId));
                        visitors.add(dir);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }


            // a reruns the filter with the current query. b either asks for filters or applies
            // them and hides the keyboard. c stores a new query and filters with it.
            filterAdapter = new VisitorFilterAdapter(context, visitors, searchQuery, new VisitorListListener() {
                @Override
                public void a() {
                    applyFilter(searchQuery);

                }
                @Override
                public void b() {

                    // In the alternate layout, pressing b with no query and no selection shows a
                    // "choose filters" dialog instead of filtering.
                    if (FeatureFlags.isAlternateVisitorsLayout() && TextUtils.isEmpty(searchQuery) && !hasSelectedFilters()) {


                        // Any earlier dialog is dismissed so that only one stays on screen.
                        if (alertDialog != null)
                            alertDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getResources().getString(R.string.choose_filters));

                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button

                                    }
                                });

                        alertDialog = builder.show();
                    }
                    else{


                    applyFilter(searchQuery);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    }

                }

                @Override
                public void c(String query) {

                    searchQuery = query;
                    applyFilter(query);
                }

            });


            // A one-column grid, laid out like a vertical list.
            filterList.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL,
                    false));

            filterList.setAdapter(filterAdapter);

            visitorQuery = new VisitorDao(serviceFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            visitorList.setLayoutManager(new LinearLayoutManager((context), LinearLayoutManager.VERTICAL, false));

            ArrayList<UserProfile> filteredItems = new ArrayList<>();

            // Directory titles keyed by id, given to the list adapter to label rows.
            HashMap<Long, String> Directories = directoryQuery.getTitlesById(AppPrefs.getInstance(context));

            visitorListAdapter = new VisitorListAdapter(context, filteredItems, Directories, new VisitorViewHolder.VisitorAdapterListener() {
                @Override
                public void onVisitorClick(int position) {
                    // The position indexes the adapter's current items, which applyFilter may have
                    // replaced.
                    UserProfile visitor = visitorListAdapter.getItems().get(position);

                    FragmentActivity activity = getActivity();

                    // Opening a visitor is delegated to MainActivity, and nothing happens for any
                    // other host.
                    if (activity != null && activity instanceof MainActivity && visitor != null)
                    {
                        ((MainActivity) activity).showVisitor(visitor.getUserId());

                    }

                }

                @Override
                public void onRefineSearchClicked() {

                    showFilterPanel();
                }

            });

            // The first filter uses the query stored in the host, before the adapter is attached
            // to the list.
            applyFilter(host.getSearchQuery());
            visitorList.setAdapter(visitorListAdapter);

            if (FeatureFlags.isShowAllVisitors()) {
                showContentAnimated();
            } else {
                // Because && binds tighter than ||, this reads !required || ((selection or query)
                // && results != 0). On the first load the panel always shows. Later, with
                // filtering required, one selection and 0 results, the panel shows again; with
                // filtering not required, the results show.
                if (!firstLoad && (!FeatureFlags.isFilterRequired() || (
                        hasSelectedFilters() || !TextUtils.isEmpty(searchQuery)) && visitorListAdapter.getItemCount() != 0)) {
                    showContentAnimated();
                } else {
                    showFilterPanel();
                }
            }

            firstLoad = false;

            // i counts the adapter index; every row whose user id matches scrolls the list to it.
            if (startVisitorId > 0)
            {
                long i=0;
                for (UserProfile visitor:visitorListAdapter.getItems()) {
                   if(visitor.getUserId()==startVisitorId)
                   {
                       visitorList.scrollToPosition((int) i);
                   }
                   i++;
                }
            }

            // These inherited fields tag the screen as the visitors page of this exposition.
            sessionKey = AppointmentType.VISITORS.name();

            fromId = exposition.getId();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog fragment.
     */
    private void dismissDialog() {
        // Check if dialog is currently displayed
        if (dialogFragment != null) {
            // Failures from dismiss are only logged.
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Collects the ids of every selected sub-directory into a set, so duplicates collapse. For
     * example, {12, 40} become "12,40" in HashSet iteration order. The adapter gets new items only
     * when show-all is set or an id list or query exists; otherwise it keeps its previous items.
     * The empty view then follows the item count.
     */
    private void applyFilter(String query) {

        // Calls made before loadVisitors has built the adapter are ignored.
        if (visitorListAdapter == null)
            return;

        if (!FeatureFlags.isFilterRequired() && !FeatureFlags.isSearchEnabled())
        {
            FeatureFlags.isHelperHidden();
        }

        HashSet<Long> filterIds = new HashSet();
        HashSet<Long> subfilterIds = new HashSet();

        String ids = null;

        for (Directory directory:visitors) {

            // The lists are copied before they are iterated.
            ArrayList<Directory> selected_children = new ArrayList<>(directory.getSubDirectories());

            for (Directory child:selected_children) {
                filterIds.add(child.getId());
            }

            ArrayList<Directory> children = new ArrayList<>(directory.getChildren());

            for (Directory child:children) {
                subfilterIds.add(child.getId());
            }
        }



        // ids stays null when nothing is selected, and TextUtils.isEmpty treats that as empty
        // below.
        if (filterIds.size() > 0) {
            ArrayList arrayIds = new ArrayList<>(filterIds);
            ids = TextUtils.join(",", arrayIds);

        }

        //Apply filter
        if (FeatureFlags.isShowAllVisitors() || !TextUtils.isEmpty(ids) || !TextUtils.isEmpty(query))
        visitorListAdapter.setItems(visitorQuery.findVisitors(exposition.getId(), ids, query));

        if (visitorListAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void checkAuthorization(String text)
    {
        if (!FeatureFlags.isFilterRequired() && !FeatureFlags.isSearchEnabled())
        {
            FeatureFlags.isHelperHidden();
        }
    }

    /**
     * Fades contentGroup to full opacity over 300 ms and hides it when the fade ends; it also
     * shows the search item and asks the host to hide its own search.
     */
    private  void showContentAnimated()  {

        contentGroup.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                contentGroup.setVisibility(View.GONE);

                if (menuItem != null)
                    menuItem.setVisible(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        if (menuItem != null)
            menuItem.setVisible(true);

        host.setSearchVisible(false);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the database, preferences, dialogs and the input method service, and cleared in
        // onDetach.
        this.context = context;

        Logger.log("VisitorsFragment", "onAttach");
        try {
            host = (MainFragmentInterface) context;

            serviceFactory = DatabaseManager.getInstance(context, host.getDatabaseName());

            // The filter directories and the query come from the host on every attach, so the
            // filter state outlives this fragment.
            visitors =  host.getVisitorFilters();
            searchQuery = host.getSearchQuery();

        } catch (java.lang.ClassCastException e) {
            // The container Activity must implement
            // MainFragmentInterface
            throw new ClassCastException(this.context.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    /**
     * Compares the window's root height with the content view height. For example, 2000 px against
     * 1200 px gives 800 px, which is over 250, so the keyboard counts as open and the helper text
     * is hidden once. When the gap drops back, the text returns unless the alternate layout is
     * active. Nothing is registered when the helper-hidden flag is set.
     */
    public void setupKeyboardListener() {

        if (FeatureFlags.isHelperHidden()) {
            return;
        }

        try {

            final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);


            // Captured so the listener can check whether the fragment currently has a view.
            final VisitorsFragment fragment = this;


            keyboardRootView = activityRootView;
            keyboardListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The layout listener is registered on the activity, so it has to
                            // skip the moments when this fragment has no view.
                            if (fragment.getView() != null) {
                                TextView textView = fragment.getView().findViewById(R.id.visitors_helper);

                                int heightDiff = activityRootView.getRootView()
                                        .getHeight() - activityRootView.getHeight();
                                if (heightDiff > 250) { // if more than 250 px, it's probably a keyboard...
                                    if (!keyboardVisible)
                                        textView.setVisibility(View.GONE);

                                    keyboardVisible = true;

                                } else {

                                    if (keyboardVisible ) {
                                        keyboardVisible = false;
                                        if(!FeatureFlags.isAlternateVisitorsLayout())
                                            textView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    };
            // Registered on the activity's content view, which outlives this fragment's view;
            // onDestroyView removes it.
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);


        } catch (Exception ex) {
            // A missing activity or window ends up here, and then no listener is registered.
            ex.printStackTrace();
        }

    }

    /**
     * Makes contentGroup visible, the state isContentVisible reports, and shows the helper text
     * unless the keyboard is open. Any of three flags hide the helper and the list label, and they
     * hide the continue button too in the alternate layout. The search item and the host's search
     * are hidden.
     */
    public void showFilterPanel() {

        contentGroup.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.visitors_helper).setVisibility(keyboardVisible ? View.GONE : View.VISIBLE );


        if (FeatureFlags.isHelperHidden() || FeatureFlags.isAlternateVisitorsLayout() || FeatureFlags.isListLabelHidden()) {
            rootView.findViewById(R.id.visitors_helper).setVisibility(View.GONE);

            // listLabel is looked up with a null check because it may not exist in every layout.
            if (rootView.findViewById(R.id.listLabel) != null) {
                rootView.findViewById(R.id.listLabel).setVisibility(View.GONE);
            }

            continueButton.setVisibility(FeatureFlags.isAlternateVisitorsLayout() ? View.GONE : View.VISIBLE);
        }

        resetState();


        if (menuItem != null)
            menuItem.setVisible(false);

        host.setSearchVisible(false);


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen by the flag only at the first inflation, while the child views are
        // looked up again on every call.
        if (rootView == null) {
            if (FeatureFlags.isAlternateVisitorsLayout())
                rootView = inflater.inflate(R.layout.fragment_visitors2, container, false);
            else
                rootView = inflater.inflate(R.layout.fragment_visitors, container, false);
        }

        visitorList = rootView.findViewById(R.id.visitorsList);
        filterList = rootView.findViewById(R.id.filterList);
        contentGroup = rootView.findViewById(R.id.contentGroup);
        emptyView = rootView.findViewById(R.id.empty);
        // Hidden at first, and loadVisitors decides what becomes visible.
        contentGroup.setVisibility(View.GONE);

        final VisitorsFragment fragment = this;
        continueButton = rootView.findViewById(R.id.continue_button);

        continueButton.setOnClickListener(view -> {

            // With filtering required, an empty query with no selection only shows a toast. In the
            // alternate layout the same case shows a dialog. Both cases return before anything is
            // saved or filtered.
            if (FeatureFlags.isFilterRequired()) {

                if (TextUtils.isEmpty(searchQuery) && !hasSelectedFilters()) {

                    Toast.makeText(context, context.getResources().getString(R.string.choose_filter), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (FeatureFlags.isAlternateVisitorsLayout()) {

                if (TextUtils.isEmpty(searchQuery) && !hasSelectedFilters()) {

                    if (alertDialog != null)
                        alertDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.choose_filters));

                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button

                                }
                            });

                    alertDialog = builder.show();

                    return;
                }
            }

            try {

                // getCurrentFocus may be null, and any failure here is only logged so the rest of
                // the click still runs.
                View view1 = fragment.getActivity().getCurrentFocus();

                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Saving the query to the host lets the next onAttach restore it.
            host.saveSearchQuery(searchQuery);


            showContentAnimated();

            FeatureFlags.isAlternateVisitorsLayout();
            applyFilter(searchQuery);

        });

        // The root view is reused across onCreateView calls, so without this check each call would
        // add one more decoration and stack the spacing.
        if (visitorList.getItemDecorationCount() == 0)
        {

            visitorList.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view,
                                           RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);

                    DateUtils2.update(context);


                    // Add top margin only for the first item to avoid double space between items
                    // + add bottom margin to all items
                    int itemsCount = 0;

                    if (parent.getAdapter() == null) {
                        return;
                    }

                    itemsCount = parent.getAdapter().getItemCount();

                    // Both gaps are 10 dp converted to pixels; at a density of 2.0 that is 20 px.
                    int listItemSpace = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                    int lastItemBottomSpace = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();

                    // Only the first row gets a top margin, and only when the top-padding flag is
                    // set.
                    if (position == 0) {

                        if (FeatureFlags.isTopPaddingEnabled())
                            outRect.top =  Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())).intValue();
                        else
                            outRect.top = 0;
                    }

                    // Every row gets a bottom margin, the last one lastItemBottomSpace and the
                    // others listItemSpace.
                    if (position < itemsCount - 1) {
                        outRect.bottom =  listItemSpace;
                    } else {
                        outRect.bottom =  lastItemBottomSpace;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }

            });
        }

        return rootView;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        inflater.inflate(R.menu.filter_menu, menu);

        menuItem = menu.findItem(R.id.searchView);

        if (!FeatureFlags.isFilterRequired() && !FeatureFlags.isSearchEnabled()) {
            FeatureFlags.isHelperHidden();
        }

        if (!hasSelectedFilters() && TextUtils.isEmpty(searchQuery)) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(false);
        }


        // Returning false leaves the click unconsumed for the rest of menu handling.
        menuItem.setOnMenuItemClickListener(item -> {
            showFilterPanel();
            return false;
        });

    }

    @Override
    public void onDestroyView() {
        // keyboardListener is non-null only after setupKeyboardListener registered it, and this
        // unhooks it from the activity's view tree before this view goes away.
        if (keyboardListener != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
            keyboardRootView = null;
        }
        super.onDestroyView();
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("VisitorsFragment", "onDetach");
        // Cleared so that no reference to the activity is held after detach.
        context = null;
        host = null;
    }

    /**
     * Called when the fragment is visible to the user and actively running. This is generally
     * tied to {Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        // Dismisses any dialog fragment, shows the custom action bar view or the exposition name,
        // and turns off the home and up affordances. Failures such as a host that is not
        // MainActivity are caught and logged.
        super.onResume();

        // Dismiss dialog fragment
        dismissDialog();

        try {
            // Change title on ActionBar
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {


                actionBar.setTitle(null);

                if (actionBar.getCustomView() != null)
                    actionBar.getCustomView().setVisibility(View.VISIBLE);
                else if (exposition != null)
                    actionBar.setTitle(exposition.localizeShortName(AppPrefs.getInstance(context)));


            }
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayShowHomeEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Change title on ActionBar
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        //Hide main search icon
        if (actionBar != null && actionBar.getCustomView() != null)
            actionBar.getCustomView().setVisibility(View.GONE);

        if(pageRegistry!=null) {

            // The stored language is upper-cased and used only if Language.isSupported accepts it,
            // otherwise RU is used; for example, "de" becomes "DE".
            String appLang = AppPrefs.getInstance(context).getDesiredLanguage();
            Language lang = Language.RU;
            if(Language.isSupported(appLang.toUpperCase()))
                lang = Language.valueOf(appLang.toUpperCase());

            actionBar.setTitle(pageRegistry.getInterfaceStrings().get(AppointmentType.VISITORS).get(lang, context));
        }
        else
        actionBar.setTitle(getResources().getString(R.string.title_visitors));



        // Restores the home and up display that onResume turned off.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }


    /**
     * True while showFilterPanel has made contentGroup visible.
     */
    public boolean isContentVisible()
    {
        return contentGroup.getVisibility() == View.VISIBLE;
    }
}
