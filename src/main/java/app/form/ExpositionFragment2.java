/*
 * Shows one page of an exposition. The "index" argument picks which localized HTML block from the
 * exposition's stored config is rendered in a WebView. Index 6 also adds a tab bar whose second
 * tab lists the point records for that exposition. newInstance packs the exposition id, index and
 * show_results flag into the arguments that onCreateView, the loaders and onResume read later. On
 * the results page, onViewCreated registers a tab listener, selects an initial tab and starts a
 * background fetch of the point total; when that finishes, the initial tab is selected again on
 * the main thread, sharing the exposition and pointTotal fields between these steps.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.PointRecord;
import app.db2.PointRecordDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.main.MainFragmentInterface;

import app.session.AppSession;

import utils.DateUtils2;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawGetPointCount;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.SyncDataProcessor;

public class ExpositionFragment2 extends Fragment {
    /**
     * Index value that marks the results page. Only that page gets the tabbed layout, the list
     * views and the background point fetch; its web tab still shows the sixth info block.
     */
    private static final Integer RESULTS_INDEX = 6;

    // UI Components
    private WebView webView;
    /**
     * Inflated once and kept, so later calls to onCreateView hand back the same hierarchy and the
     * fields found from it stay valid.
     */
    private View rootView;

    // Data Components
    private ExpoConfig exposition;
    /**
     * Set in onAttach and cleared in onDetach; the loaders, the adapter and the background task
     * all read it from here.
     */
    private  Context context;
    /**
     * Single worker thread for the point-count request; onDestroy shuts it down, and
     * loadPointCount checks that before submitting.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Found only in the results layout, so on plain info pages it stays null; every use outside
     * the results-only path checks it first.
     */
    private ProgressBar progressBar;
    // result page specific
    private  TabLayout tabLayout;
    private ListView listView;
    private TextView titleView;
    private TextView countView;
    private TextView emptyView;
    private boolean hasResultsTab = false;

    // Communication
    private MainFragmentInterface host;

    /**
     * Database handle from the host's database name, set in onAttach and used by both loaders on
     * the main thread.
     */
    private DatabaseManager dataComponent;

    /**
     * Noun forms in the order pluralForm indexes them: [0] for last digit 0 or 5–9, [1] for 1, [2]
     * for 2–4.
     */
    private String[] wordForms = {"баллов", "балл", "балла"};

    /**
     * Point total shown on the results tab. The background fetch writes the server value here; if
     * it is still 0 when the list loads, the local records are summed instead.
     */
    private int pointTotal =0;

    // Picks the word form by the last digit of the number
    private String pluralForm(int number, String[] words) {
        // Only the last digit counts: 21 -> 1 -> words[1], 25 -> 5 -> words[0], 3 -> words[2].
        number = number % 10;
        if (number == 1) {
            return words[1];
        } else if (number == 0 || number >= 5) {
            return words[0];
        } else {
            return words[2];
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Guard keeps a second onCreateView from inflating a new layout and re-finding every view.
        if (rootView == null) {
            Bundle bundle = getArguments();
            // With no arguments the index stays 0, which gives the plain layout;
            // loadExpositionPage then returns early because it also needs the arguments.
            int index = 0;
            if (bundle != null) {
                index =  bundle.getInt("index");
            }

            boolean isResultsPage = (index ==RESULTS_INDEX);
            if (isResultsPage) {
                rootView = inflater.inflate(R.layout.fragment_exposition_tab, container, false);
                tabLayout = rootView.findViewById(R.id.exposition_page_tab_layout);

                progressBar = (ProgressBar) rootView.findViewById(R.id.exposition_page_leathead_progressbar);
                listView = rootView.findViewById(R.id.exposition_point_list_view);
                titleView = rootView.findViewById(R.id.exposition_point_title_text_view);
                countView = rootView.findViewById(R.id.exposition_point_count_text_view);
                emptyView = rootView.findViewById(R.id.exposition_point_message_text_view);
                hasResultsTab = true;
            }
            else {
                rootView = inflater.inflate(R.layout.fragment_exposition, container, false);
            }

            // Both layouts carry this WebView id, so the page loader works the same on either
            // page.
            webView = rootView.findViewById(R.id.exposition_page_web_view);

        }
            return rootView;

    }

    // Switches the constraint set depending on the selected tab
    public void applyTabConstraints() {
        // Both sets are built from whole layout files: fragment_exposition_tab for the web tab
        // (position 0) and fragment_exposition_tab_results for any other tab. Applying one to the
        // live ConstraintLayout re-positions the views in an animated transition.
        ConstraintSet applyTabConstraint = new ConstraintSet();
        ConstraintSet removeTabConstraint= new ConstraintSet();
        // Load constraint sets from layouts
        removeTabConstraint.clone(context, R.layout.fragment_exposition_tab_results);
        applyTabConstraint.clone(context, R.layout.fragment_exposition_tab);

        // Needs an attached context and a created view; on a page without tabs nothing is applied.
        if (tabLayout != null) {
            ConstraintSet selectedTabConstraint = (tabLayout.getSelectedTabPosition() == 0) ? applyTabConstraint : removeTabConstraint;

            ViewGroup constraintLayoutExpoPageRoot = getView().findViewById(R.id.exposition_page_constraint_layout);
            TransitionManager.beginDelayedTransition(constraintLayoutExpoPageRoot);
            selectedTabConstraint.applyTo(((ConstraintLayout) getView().findViewById(R.id.exposition_page_constraint_layout)));
      }

    }


    private void loadExpositionPage() {
        try {
            // Runs first so the layout matches the web tab even when this is reached through the
            // tab listener.
            applyTabConstraints();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Bundle args = getArguments();
            if (args == null) {
                return;
            }

            long expositionId =  args.getLong("expositionId");
            int index =  args.getInt("index");

            // The DAO is built per call with the current language setting, so a language change
            // shows on the next load.
            ExpositionDao expositionDao = new ExpositionDao(dataComponent.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            exposition = expositionDao.getById(expositionId);

            // Configure WebView
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);  // Enable JS
            settings.setLoadsImagesAutomatically(true); // Ensure images load
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web links leave the app and go to whichever activity handles ACTION_VIEW;
                    // returning true stops the WebView from loading them itself.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        // Open external links in a browser
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    else if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    // Any other scheme, such as links inside the loaded data, stays in the
                    // WebView.
                    return false; // Load inside the WebView
                }
            });

            AppPrefs prefs = AppPrefs.getInstance(context);

            // Indexes 1–6 each map to their own localized block; 0 and any other value fall back
            // to the first. The result is HTML markup, not an address.
            String url = switch (index) {
                case 1 -> exposition.localizeAdditionalInfo(prefs);
                case 2 -> exposition.localizeAdditionalInfo2(prefs);
                case 3 -> exposition.localizeAdditionalInfo3(prefs);
                case 4 -> exposition.localizeAdditionalInfo4(prefs);
                case 5 -> exposition.localizeAdditionalInfo5(prefs);
                case 6 -> exposition.localizeAdditionalInfo6(prefs);
                default -> exposition.localizeAdditionalInfo(prefs);
            };

            // Stored markup carries double quotes as the &quot; entity; turning them back into
            // plain quotes lets attributes in the markup parse. The pattern has no regex
            // metacharacters, so replaceAll matches it literally.
            url = url.replaceAll("&quot;", "\"");


            // With base64 encoding, loadData does not read characters such as % or # in the markup
            // as URL escapes; the content is sent as UTF-8 bytes.
            String base64 = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            webView.loadData(base64, "text/html; charset=utf-8", "base64");

        } catch (Exception e) {
            // Any failure here, from the database or from the page data, only prints a stack trace
            // and leaves the WebView as it was.
            e.printStackTrace();
        }
    }

    private void selectInitialTab() {
        Bundle bundle = getArguments();
        // Only meaningful on the results page, where the tab layout exists; tab 1 is the points
        // list.
        if (bundle != null && bundle.getBoolean("show_results", false)) {
            // Jump to "Results" tab
            tabLayout.selectTab(tabLayout.getTabAt(1));
            return;
        }
        // Without tabs the page is loaded directly. With tabs, the selection goes through the
        // listener registered in onViewCreated, which calls the matching loader.
        if (tabLayout == null) {
            // only webpage
            loadExpositionPage();
        }
        else {
            // tab available
            tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    }

    // static factory method
    public static app.form.ExpositionFragment2 newInstance(long expositionId, int index, boolean showResults ) {
        // These keys are the contract with onCreateView, onResume, selectInitialTab and the
        // loaders; the index must be 6 for the results tab to exist.
        Bundle args = new Bundle();
        args.putLong("expositionId", expositionId);
        args.putInt("index", index);
        args.putBoolean("show_results", showResults);
        app.form.ExpositionFragment2 fragment = new app.form.ExpositionFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the exposition field, so the exposition must already have been loaded by
     * loadExpositionPage; any exception is caught and printed.
     */
    private void loadResultsList() {
        try {
            applyTabConstraints();
            emptyView.setVisibility(View.GONE);

            PointRecordDao pointRecordDao = new PointRecordDao(dataComponent.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            ArrayList<PointRecord> records = pointRecordDao.getByExpositionId(exposition.getId());
            titleView.setText(context.getResources().getString(R.string.main_expo_points_used));

            // Fallback when the server gave no total: with records worth 3 and 2 points the sum is
            // 5. A nonzero total is kept as it is and not summed again.
            if (pointTotal ==0 ) {
                for (PointRecord pointRecord : records) {
                    pointTotal += pointRecord.points;
                }
            }

            countView.setText(String.valueOf(pointTotal));
            // The empty message depends on the total, not on the record count.
            if (pointTotal ==0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }

            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return records.size();
                }

                @Override
                public Object getItem(int position) {
                    return records.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                // Rows are reused through convertView, so only the first use of a row inflates the
                // item layout.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context)
                                .inflate(R.layout.list_item_exposition_point, parent, false);
                    }

                    PointRecord record = (PointRecord) getItem(position);

                    TextView timeText = convertView.findViewById(R.id.list_item_exposition_point_time_text_view);
                    TextView descText = convertView.findViewById(R.id.list_item_exposition_point_description_text_view);
                    // Looked up inside the row view, so it is the row's own count field even
                    // though the header count view has the same id.
                    TextView pointsText = convertView.findViewById(R.id.exposition_point_count_text_view);

                    Date junkDate = DateUtils2.parse(record.getCreated());
                    // The date is shown on two lines, day first, then time.
                    timeText.setText(DateUtils2.format(junkDate, "dd.MM.yyyy\nHH:mm"));

                    descText.setText(record.getDescription());
                    // English locale keeps %d in ASCII digits; 3 points gives "3 балла".
                    pointsText.setText(String.format(Locale.ENGLISH, "%d %s", record.points, pluralForm(record.points, wordForms)));

                    return convertView;
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPointCount() {
        // Shutdown check
        if (!executor.isShutdown() && !executor.isTerminated()) {
            // The request runs off the main thread; results come back through Handler posts to the
            // main looper.
            executor.submit(() -> {
                // Database for the background thread
                DatabaseManager backgroundDataComponent = DatabaseManager.getInstance(
                        context, AppSession.getInstance().getDatabaseName());
                ExpositionDao expositionDao = new ExpositionDao(
                        backgroundDataComponent.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

                try {
                    BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                    backendCommunicator.initialize(context);

                    // Narrowed to int to compare with the int exposition ids in the response.
                    int exposition_id = Long.valueOf(exposition.getId()).intValue();
                    var logResult = SyncDataProcessor.
                            fetchPointCount(exposition_id, AppPrefs.getInstance(context).getDesiredLanguage(), backendCommunicator, backgroundDataComponent.getDatabase());

                    // Takes the point_count of the first item for this exposition; if none
                    // matches, pointTotal keeps its previous value.
                    for (RawGetPointCount.PointCountItem pcRecord : logResult.RECORDITEMS) {
                        if (pcRecord.exposition_id == (int) exposition.getId()) {
                            pointTotal = pcRecord.point_count;
                            break;
                        }
                        else {
                            continue;
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isAdded()) {
                            return; // fragment not attached, ignore
                        }
                        // Selecting the initial tab again refreshes whichever tab is showing, now
                        // with the fetched total.
                        selectInitialTab();
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Show error message
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isAdded()) {
                            return; // fragment not attached, ignore
                        }
                        // On failure only a toast is shown; the tabs keep whatever they showed
                        // from the first selection.
                        Toast.makeText(context, context.getResources().getString(R.string.main_expo_points_error_message), Toast.LENGTH_LONG).show();
                    });
                }
                finally {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Posted from finally so the spinner goes away on both success and
                        // failure.
                        progressBar.setVisibility(View.GONE);
                    });
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // Host implements MainFragmentInterface
            host = (MainFragmentInterface) context;
            dataComponent = DatabaseManager.getInstance(context, host.getDatabaseName());
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment drops its hold on the activity; code that runs after detach
        // reads null here.
        context= null;
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onResume set: removes this page's title and shows the activity's custom
        // action bar view again. The cast means the host must be MainActivity.
        ActionBar appBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(null);
            if (appBar.getCustomView() != null) {
                appBar.getCustomView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar appBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (appBar != null) {
            if (appBar.getCustomView() != null) {
                appBar.getCustomView().setVisibility(View.GONE);
            }

            // The title comes from the app config's interface strings: index N uses PAGEINFO_N
            // (index 1 uses PAGEINFO), localized to the context's language.
            AppConfig pages = host.getAppConfig();
            Bundle args = getArguments(); // directly access arguments
            String title= "";

            if (pages != null && args != null) {
                int index = args.getInt("index");
                switch (index) {
                    case 1 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO)
                                    .get(Language.fromContext(this.context), context);
                    case 2 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO_2)
                                    .get(Language.fromContext(this.context), context);
                    case 3 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO_3)
                                    .get(Language.fromContext(this.context), context);
                    case 4 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO_4)
                                    .get(Language.fromContext(this.context), context);
                    case 5 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO_5)
                                    .get(Language.fromContext(this.context), context);
                    case 6 ->
                            title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO_6)
                                    .get(Language.fromContext(this.context), context);
                    default -> title = pages.getInterfaceStrings().get(AppointmentType.PAGEINFO)
                            .get(Language.fromContext(this.context), context);
                }
                appBar.setTitle(title);
            }
            else {
                // Without config or arguments, the generic main tab title is used.
                appBar.setTitle(getResources().getString(R.string.tab_title_main));
            }

            appBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            // The listener is registered before selectInitialTab so that the first selection
            // already reaches a loader. All three callbacks call the loader for the tab they are
            // given, so one tab switch can run both loaders; applyTabConstraints reads the
            // selected position, so each loader run applies the same layout.
            if (tabLayout != null) {
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 0) {
                            loadExpositionPage();
                        } else {
                            loadResultsList();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 0) {
                            loadExpositionPage();
                        } else {
                            loadResultsList();
                        }

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 0) {
                            loadExpositionPage();
                        } else {
                            loadResultsList();
                        }
                    }
                });
            }

            selectInitialTab();

            // Only the results page fetches the point total from the server.
            if (hasResultsTab) {
                loadPointCount();
            }
    }
}
