/*
 * Lists the visitors linked to one exposition and opens a visitor's profile when a row is tapped.
 * newInstance stores the exposition id in the arguments. onAttach takes the host as
 * MainFragmentInterface and opens its DatabaseManager, and onViewCreated loads the ExpoConfig and
 * calls setupList to query VisitorDao and attach an ImageAdapter. onResume and onPause switch the
 * action bar between this screen's title with an up arrow and the host's custom view. onAttach
 * must run before onViewCreated, because dataSource is set there.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.UserProfile;
import app.db2.VisitorDao;
import app.expo.screens.TrackedFragment2;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

public class ExpositionFragment extends TrackedFragment2 {

    private static final int DEFAULT_IMAGE_DP = 96;
    /**
     * Spacing in dp around each row; at density 3.0 this gives 30 px on the left, right and
     * bottom.
     */
    private static final int DEFAULT_IMAGE_PADDING = 10;

    /**
     * Kept across view recreation so onCreateView can reuse the inflated layout.
     */
    private View rootView;
    private RecyclerView recyclerView;

    private DatabaseManager dataSource;
    private ExpoConfig exposition;

    private ImageAdapter adapter;
    private Context context;

    private MainFragmentInterface mainCallback;

    /**
     * Never reassigned in this class, so the visitor query always runs with a null keyword.
     */
    private String searchKeyword = null;
    ArrayList itemList = new ArrayList<>();

    private void setupList() {
        // Any exception during setup is only logged, leaving the list without a new adapter.
        try {
            // Sets the fields inherited from the tracked base class, identifying this screen and
            // the exposition it shows.
            sessionKey = AppointmentType.SALESREPS.name();
            fromId = exposition.getId();

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The converted size is not used
            ((Float)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, DEFAULT_IMAGE_DP, getResources().getDisplayMetrics())).intValue();

            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            VisitorDao visitorObj = new VisitorDao(dataSource.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            ArrayList<UserProfile> items = visitorObj.searchByExposition(exposition.getId(), searchKeyword);

            // The handler reads adapter.getItems() at tap time, so it follows whatever list the
            // adapter holds then. The adapter field is assigned before any tap can happen.
            adapter = new ImageAdapter(context, items, position -> {
                UserProfile item = (UserProfile) adapter.getItems().get(position);
                FragmentActivity activity = ExpositionFragment.this.getActivity();
                // getActivity() is null once the fragment is detached; the cast assumes
                // MainActivity hosts this fragment.
                if(activity != null) {
                    ((MainActivity)activity).showVisitorProfile(item.getUserId(), item.getStartTime(),
                            item.getAddress(), true);
                }

            });
            recyclerView.setAdapter(adapter);

            // setupList can run again on a reused root view, so the decoration is added only once;
            // two copies would double the offsets to 20dp per side.
            if(recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Recomputed on every call from the current display metrics; the top
                        // offset stays 0.
                        int spacing = ((Float)TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_IMAGE_PADDING, getResources().getDisplayMetrics())).intValue();
                        outRect.left = spacing;
                        outRect.right = spacing;
                        outRect.bottom = spacing;
                    }
                });
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ExpositionFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("expositionId", id);

        ExpositionFragment fragment = new ExpositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // A host that does not implement MainFragmentInterface fails here with a message
            // naming the host.
            mainCallback = (MainFragmentInterface)context;
            // The database name comes from the host, so this fragment opens the same database as
            // its activity.
            dataSource = DatabaseManager.getInstance(this.context, mainCallback.getDatabaseName());
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only the first time; later calls return the same view tree with its adapter
        // still attached.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exposition, container, false);
        }

        recyclerView = rootView.findViewById(R.id.list_items);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, context and mainCallback are null, so later lifecycle code must not rely
        // on them.
        context = null;
        mainCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up navigation is handed to MainActivity.onHomeSelected(true). The method still returns
        // false, so the event is not marked as consumed.
        if (itemId == android.R.id.home) {
            // Получаем текущий экран, проверяем его тип
            FragmentActivity currentFragment = getActivity();
            if(currentFragment != null) {
                if (currentFragment instanceof MainActivity) {
                    ((MainActivity) currentFragment).onHomeSelected(true);
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the host's bar on leaving: the title is cleared, then the custom view is shown
        // or, if there is none, the exposition's short name becomes the title. The up arrow is
        // turned off.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(null);
            if(actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else if (exposition != null) {
                actionBar.setTitle(exposition.localizeShortName(
                        AppPrefs.getInstance(context)));
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes MainActivity; the custom view is hidden so this screen's title and up
        // arrow are shown.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            if(actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AppConfig appRegistry = mainCallback.getAppConfig();
        if (appRegistry != null) {
            if(actionBar != null) {
                // The title is the SALESREPS interface string in the current language.
                ConfigItem metaData = appRegistry.getInterfaceStrings().get(AppointmentType.SALESREPS);
                actionBar.setTitle(metaData.get(Language.fromContext(context), context));
            }
        } else {
            if(actionBar != null) {
                // With no app config, a generic failure string is shown as the title.
                actionBar.setTitle(getResources().getString(R.string.alert_generic_failure));
            }
        }

        if(mainCallback != null) {
            // The navigation drawer stays disabled while this screen is in front.
            mainCallback.setDrawerEnabled(false);
        }

        if(adapter != null) {
            // Rebinds every row on return, so changes made on other screens are shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments nothing is loaded and no adapter is set.
        if(args == null) {
            return;
        }

        // getLong returns 0 if the key is absent.
        long expositionId = args.getLong("expositionId");
        ExpositionDao exhibitObj = new ExpositionDao(dataSource.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        exposition = exhibitObj.getById(expositionId);

        // Needed for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);
        setupList();
    }
}
