/*
 * Shows an exposition's speakers under tabs. onAttach takes the context and a database from the
 * host, which must implement MainFragmentInterface; onCreateView inflates the layout once and
 * keeps it; onActivityCreated reads the arguments, loads the exposition and calls loadSpeakers.
 * loadSpeakers fetches the tab entries, builds one tab per entry tagged with its id, and fills the
 * list with the rows for the selected tab id; choosing a tab reloads the rows through the same
 * store. searchSpeakers stores a query and repeats the whole load, and onResume and onPause set
 * and restore the action bar title and up button.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragmentInterface;
import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;
import utils.DateUtils2;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.Speaker;
import app.db2.SpeakerDao;
import app.expo.screens.TrackedFragment2;
import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import logging.Logger;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A fragment showing the speakers of an exposition, grouped into tabs.
 */
public class SpeakersFragment extends TrackedFragment2 {

    /**
     * Mode passed together with a tab id to get the rows under that tab.
     */
    public static final Integer MODE_ALL = 0;
    /**
     * Mode passed with filter 0 to get the entries that become the tabs.
     */
    public static final Integer MODE_DEFAULT = 1;

    private SpeakerDao speakerStore;
    private CountryListAdapter adapter;
    private Context context;
    private ExpoConfig exposition;
    private String searchQuery;
    private MainFragmentInterface callbacks;
    private DatabaseManager repository;
    /**
     * Id of a row to scroll to after loading; 0, the default, means no scroll.
     */
    private long startVisitorId;
    /**
     * Set only by newInstance and not stored in the arguments; when it is null, onResume takes the
     * title from a string resource.
     */
    private AppConfig listener;
    /**
     * 0 means no tab has been chosen; loadSpeakers then sets it to the first tab entry's id.
     */
    private Integer selectedFilter;
    /**
     * Kept between onCreateView calls, so the layout is inflated once and its decoration added
     * once.
     */
    private View rootView;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;

    public SpeakersFragment() {
        this.searchQuery = null;
        this.startVisitorId = 0;
        this.selectedFilter = 0;
    }

    @SuppressWarnings("unused")
    public static SpeakersFragment newInstance(long expositionId, long startVisitorIdPosition, AppConfig l) {
        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putLong("start_visitor_id_position", startVisitorIdPosition);
        SpeakersFragment fragment = new SpeakersFragment();
        fragment.setArguments(args);
        fragment.listener = l;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("SpeakersFragment", "onActivityCreated");

        final Bundle arguments = getArguments();
        // With no arguments nothing is loaded and no options menu is requested.
        if (arguments == null) {
            return;
        }
        setHasOptionsMenu(true);
        final long expositionId = arguments.getLong("expositionId");
        startVisitorId = arguments.getLong("start_visitor_id_position");
        final ExpositionDao expositionStore = new ExpositionDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        exposition = expositionStore.getById(expositionId);
        loadSpeakers();
    }

    private void loadSpeakers() {
        try {
            this.sessionKey = AppointmentType.SPEAKERS.name();
            this.fromId = exposition.getId();
            speakerStore = new SpeakerDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            String currentCatTypePrefix = AppPrefs.getInstance(context).getDesiredLanguage();
            ArrayList<Speaker> protoItems = speakerStore.getSpeakers(exposition.getId(), searchQuery, MODE_DEFAULT, 0);
            // Example: tab entries with ids 4 and 9 and no choice yet make the filter 4; a filter
            // kept from an earlier tab is left as it is here.
            if (protoItems.size() > 0 && selectedFilter == 0) {
                selectedFilter = protoItems.get(0).getId();
            }

            ArrayList<Speaker> items = speakerStore.getSpeakers(exposition.getId(), searchQuery, MODE_ALL, selectedFilter);

            // While searching, only tabs that contain matching items are shown
            HashSet<Integer> catsWithItems = new HashSet<Integer>();
            // Search results are grouped by their category id, the id the tabs below are keyed
            // by; with an empty query the set stays empty and is never consulted.
            if (!TextUtils.isEmpty(searchQuery)) {
                for(Speaker item : items) {
                    catsWithItems.add(item.getCategoryId());
                }
            }

            tabLayout.removeAllTabs();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // The tag is the entry id set when the tab was built; the rows are
                        // reloaded for it and handed to the current adapter instead of a new one.
                        selectedFilter = (Integer) tab.getTag();
                        ArrayList<Speaker> items = speakerStore.getSpeakers(exposition.getId(), searchQuery, MODE_ALL, selectedFilter);
                        adapter.setItems(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

            // With no tab entries the tab strip is hidden, and the rows fetched above with the
            // current filter are shown as they are.
            if (protoItems.isEmpty()) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            // 5dp, e.g. 15px at density 3.0, used as the gap between neighbouring tabs.
            int pxMargins = Float.valueOf (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).intValue();
            int i = 0;
            for (Speaker item : protoItems) {
                // During a search an entry gets a tab only if some result lies in its category:
                // with results in categories 4 and 7, entries 4 and 7 get tabs and entry 9 is
                // skipped.
                if (!TextUtils.isEmpty(searchQuery) && !catsWithItems.contains(item.getId())) {
                    continue;
                }
                String title = item.getLocalizedTitle(appPrefs);
                TabLayout.Tab newTab = tabLayout.newTab().setText(title).setTag(item.getId());
                tabLayout.addTab(newTab);
                // The first tab added becomes selected and the rows are refetched for its id, so
                // after each load the list shows the first tab shown, even if another was chosen
                // before.
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.selectTab(newTab);
                    selectedFilter = item.getId();
                    items = speakerStore.getSpeakers(exposition.getId(), searchQuery, MODE_ALL, selectedFilter);
                }
                try {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) newTab.view.getLayoutParams();
                    // The first tab gets a gap only on its right, the last only on its left, the
                    // others on both sides; with three tabs the margins are (0,0,5dp,0),
                    // (5dp,0,5dp,0) and (5dp,0,0,0).
                    if (i == 0) {
                        p.setMargins(0, 0, pxMargins, 0);
                        newTab.view.requestLayout();
                    } else if (i == protoItems.size() - 1) {
                        p.setMargins(pxMargins, 0, 0, 0);
                        newTab.view.requestLayout();
                    } else {
                        p.setMargins(pxMargins, 0, pxMargins, 0);
                        newTab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            this.adapter = new CountryListAdapter(context, items, new CountryViewHolder.CountryCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {
                    // A check toggles the row's visibility and writes the speaker back to the
                    // store at once.
                    Speaker item = (Speaker) adapter.getItems().get(position);
                    item.setVisible(isChecked);
                    speakerStore.replaceSpeaker(item);
                }

                @Override
                public void onItemClick(int position) {
                    // The query is cleared before leaving, so the next load shows every entry.
                    searchQuery = null;

                    FragmentActivity activity = getActivity();
                    Speaker speaker = (Speaker) adapter.getItems().get(position);
                    // Details open only when the host is a MainActivity and the row holds a
                    // speaker.
                    if (activity != null && activity instanceof MainActivity && speaker != null) {
                        MainActivity a = (MainActivity) activity;
                        a.showSpeakerDetailsFragment(speaker.getId());
                    }
                }
            });
            recyclerView.setAdapter(this.adapter);
            // Each row whose id equals startVisitorId triggers a scroll to its position; the int
            // id is widened and compared with the long.
            if (startVisitorId > 0) {
                int position = 0;
                for (Speaker item : items) {
                    if (item.getId().intValue() == startVisitorId) {
                        recyclerView.scrollToPosition(position);
                    }
                    position++;
                }
            }
        } catch (Exception e) {
            // Any exception during the load is printed and the remaining steps of the load are
            // skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Logger.log("SpeakersFragment", "onAttach");
        try {
            // A host that does not implement MainFragmentInterface gets a ClassCastException
            // naming it; otherwise the host's database name opens the repository.
            this.callbacks = (MainFragmentInterface) this.context;
            repository = DatabaseManager.getInstance(this.context, this.callbacks.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        }
        this.tabLayout = this.rootView.findViewById(R.id.tabLayout);
        this.recyclerView = this.rootView.findViewById(R.id.list);
        // Because the root view is reused, this check keeps the decoration from being added twice.
        if (recyclerView.getItemDecorationCount() == 0) {
            final RecyclerView.ItemDecoration footerDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int p = parent.getChildAdapterPosition(view);
                    DateUtils2.getColumnCount(context);
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return; // no adapter
                    }
                    int itemCount = adapter.getItemCount();
                    int pixelsBottom = Float.valueOf (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                    // Both values are 10dp, e.g. 20px at density 2.0, so the last row gets the
                    // same bottom gap as the rest.
                    int pixelsBottomLast = Float.valueOf (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();

                    if (p == 0) {
                        if (FeatureFlags.useTopPadding()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    };
                    if (p < itemCount - 1) {
                        outRect.bottom = pixelsBottom;
                    } else {
                        outRect.bottom = pixelsBottomLast;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }

            };
            recyclerView.addItemDecoration(footerDecoration);
        }
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.log("SpeakersFragment", "onDetach");
        this.context = null;
        this.callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the action bar for the next screen: clears the title, shows the custom view
        // again if there is one, otherwise titles the bar with the exposition's short name, then
        // turns the up button off.
        MainActivity a = (MainActivity) getActivity();
        ActionBar bar = a.getSupportActionBar();
        if (bar != null) {
            bar.setTitle(null);
            if (bar.getCustomView() != null) {
                bar.getCustomView().setVisibility(View.VISIBLE);
            } else if (exposition != null) {
                bar.setTitle(exposition.localizeShortName(AppPrefs.getInstance(context)));
            }
        }
        // These calls run only when bar is present, like the guarded block above.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.callbacks != null) {
            callbacks.setActive(true);
        }

        MainActivity a = (MainActivity) getActivity();
        ActionBar bar = a.getSupportActionBar();
        // The custom view is hidden while this screen shows, so its own title is visible.
        if (bar != null && bar.getCustomView() != null) {
            bar.getCustomView().setVisibility(View.GONE);
        }
        if (bar == null) {
            return;
        }

        if (this.listener != null) {
            // The title comes from the config's interface strings for SPEAKERS, in the language of
            // the context.
            ConfigItem item = this.listener.getInterfaceStrings().get(AppointmentType.SPEAKERS);
            String title = item.get(Language.fromContext(context), context);
            bar.setTitle(title);
        } else {
            String title = getResources().getString(R.string.speaker_button_title);
            bar.setTitle(title);
        }
        // The up button is shown only while this screen is resumed; onPause turns it off.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
    }

    public void searchSpeakers(String query) {
        // Ignored while the fragment is not attached; otherwise the query is stored and tabs and
        // rows are rebuilt, and a null or empty query skips the tab filtering.
        if (this.isAdded()) {
            try {
                this.searchQuery = query;
                loadSpeakers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
