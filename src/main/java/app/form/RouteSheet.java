/*
 * Bottom sheet for choosing the start and end exhibitors of a route on an exposition map. onAttach
 * takes the listener, database and the listener's current points; onViewCreated loads the
 * exposition named in the arguments and then fills a ListingAdapter with its scheme objects and
 * exhibitors. Typing in either input filters the list, and opening an exhibitor fills the start or
 * the end point and reports it to the listener. updateViews swaps each input for a chip once its
 * point is chosen, and the route button appears and calls saveRoute only when both points are set.
 */
package app.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

import com.dranomex.cemat_russia.R;

import app.expo.screens.TrackedBottomSheetFragment;

import app.db2.CompanyDao;
import app.db2.Directory;
import app.db2.Exhibitor;
import app.db2.ExhibitorDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.RubricatorDao;
import app.db2.SchemeObjectDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

public class RouteSheet extends TrackedBottomSheetFragment {

    private Context context;
    private ExpoConfig route;

    private EditText startInput, endInput;
    private LinearLayout startContainer, endContainer;
    private TextView startLabel, startSubtitle, endLabel, endSubtitle;

    private ImageButton backButton, swapButton;
    private Button routeButton;
    private RecyclerView resultList;
    private View progressView, rootView;
    private ListingAdapter resultsAdapter;
    private DatabaseManager provider;
    private AppPrefs database;

    private Exhibitor startPoint, endPoint;
    private RouteListener listener;
    private TextWatcher textWatcher;

    {
        // Shared by both inputs, so typing in either one sets the same query on the adapter; the
        // null check covers text changes that happen before loadResults has created the adapter.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (resultsAdapter != null) resultsAdapter.setQuery(s.toString());
            }
        };
    }

    private void loadResults() {
        ExhibitorDao exhibitorDao = new ExhibitorDao(provider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        SchemeObjectDao schemeObjectDao = new SchemeObjectDao(provider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        new CompanyDao(provider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

        ArrayList documentArrayList = new ArrayList<>();
        // Rubrics grouped by directory for this exposition; they are handed to the exhibitor query
        // together with the route's hidden company ids.
        HashMap rubricDocumentHashMap = new RubricatorDao(provider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()).getBundleByExpo(route.getId()).getRubricatorsByDirectory();

        ArrayList<Exhibitor> exhibitorArrayList = exhibitorDao.loadWithCategories(route.getId(), rubricDocumentHashMap, route.getHiddenCompanyIds(context));
        ArrayList schemeObjectArrayList = schemeObjectDao.getByExpositionId(route.getId());

        // Scheme objects come first in the listing, followed by exhibitors.
        ArrayList<Object> listingItems = new ArrayList<>();
        listingItems.addAll(schemeObjectArrayList);
        listingItems.addAll(exhibitorArrayList);

        resultList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultsAdapter = new ListingAdapter(context, listingItems, documentArrayList, new BaseResultsAdapter.ResultListener() {
            @Override
            public void onItemOpen(int position) {
                // The position indexes the currently visible (filtered) cards, not listingItems,
                // and only Exhibitor cards are handled.
                Object card = resultsAdapter.getVisibleCards().get(position);
                if (!(card instanceof Exhibitor)) return;

                Exhibitor exhibitor = (Exhibitor) card;
                // Example: with no start chosen and the end input focused, the tap sets the end
                // point; any later tap with a start already chosen replaces the end.
                if (startPoint == null && !endInput.isFocused()) { // начальная точка еще не выбрана и поле конечной не в фокусе
                    startPoint = exhibitor;
                    listener.setStartPoint(exhibitor);
                    // Clearing the input also resets the adapter query through the text watcher.
                    startInput.setText(null);
                } else { // иначе устанавливаем конечную
                    endPoint = exhibitor;
                    listener.setEndPoint(exhibitor);
                    endInput.setText(null);
                }
                updateViews();
            }

            @Override
            public void onItemSelected(int position) {
                Object card = resultsAdapter.getVisibleCards().get(position);
                if (!(card instanceof Exhibitor)) return;

                Exhibitor customer = (Exhibitor) card;
                listener.toggleFavorite(customer);
            }

            @Override
            public void onResultsEmptyChanged(boolean show) {
                // The loader view is shown while the adapter reports empty results.
                if (show) progressView.setVisibility(View.VISIBLE);
                else progressView.setVisibility(View.GONE);
            }
        });

        resultList.setAdapter(resultsAdapter);
        resultList.setNestedScrollingEnabled(true);

        updateViews();
    }

    private void updateViews() {
        startContainer.setVisibility(View.GONE);
        endContainer.setVisibility(View.GONE);

        if (startPoint != null) {
            startContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the input's layout space; clearing focus keeps a
            // focused end input from steering the next pick.
            startInput.setVisibility(View.INVISIBLE);
            startInput.clearFocus();

            // Html.fromHtml turns the stored company name into plain text for the one-line label.
            startLabel.setText(Html.fromHtml(startPoint.getCompanyName(database)).toString());
        } else {
            startContainer.setVisibility(View.GONE);
            startInput.setVisibility(View.VISIBLE);
        }

        if (endPoint != null) {
            endContainer.setVisibility(View.VISIBLE);
            endInput.setVisibility(View.INVISIBLE);
            endInput.clearFocus();

            endLabel.setText(Html.fromHtml(endPoint.getCompanyName(database)).toString());
        } else {
            endContainer.setVisibility(View.GONE);
            endInput.setVisibility(View.VISIBLE);
        }

        // The route button is offered only when both points are chosen.
        if (endPoint == null || startPoint == null)
            routeButton.setVisibility(View.GONE);
        else
            routeButton.setVisibility(View.VISIBLE);
    }

    private int computeSheetHeight() {
        try {
            float density = context.getResources().getDisplayMetrics().density;
            // Fallback of 25 dp for the offset above the content, e.g. 50 px at density 2.0, used
            // if measuring the window fails.
            int navigationHeight = Math.round(density * 25);
            try {
                Rect rectangle = new Rect();
                Window window = ((Activity) getActivity()).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeight = rectangle.top;
                // The offset is measured as the content view's top minus the visible frame's top
                // (the status bar), e.g. 126 − 63 = 63 px.
                navigationHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            navigationHeight = Math.abs(navigationHeight);

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The sheet height is the full display height minus that offset, e.g. 1920 − 63 = 1857
            // px; any failure returns a fixed 100 px.
            int maxHeight = dm.heightPixels;

            return (maxHeight - navigationHeight);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return 100;
        }
    }

    private void refresh() {
        // loadResults already ends with updateViews, so the views are refreshed twice.
        loadResults();
        updateViews();
    }

    /**
     * The listener is kept only in a field, not in the arguments; a fragment recreated by the
     * system takes it from its parent in onAttach.
     */
    public static RouteSheet newInstance(long exposition, RouteListener listener) {
        Bundle args = new Bundle();
        args.putLong("exposition_id", exposition);

        RouteSheet fragment = new RouteSheet();
        fragment.setListener(listener);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The listener of a map sheet that the system recreated: its parent fragment, else the
     * activity it is attached to.
     */
    static RouteListener hostOf(Fragment sheet, Context context) {
        // Throws ClassCastException when neither the parent fragment nor the context implements
        // RouteListener; onAttach catches this and rethrows it with its own message.
        return (RouteListener) (sheet.getParentFragment() instanceof RouteListener ? sheet.getParentFragment() : context);
    }

    public interface RouteListener {
        String getMapKey();

        // выбранная начальная точка/конечная точка или null
        Exhibitor getStartPoint();

        Exhibitor getEndPoint();

        ArrayList<Directory> getWaypoints();

        // устанавливаем начальную точку
        void setStartPoint(Exhibitor exhibitor);

        // устанавливаем конечную точку
        void setEndPoint(Exhibitor exhibitor);

        void clearPoint(Exhibitor exhibitor);

        void removeAt(int position);

        // строим маршрут
        void saveRoute(Exhibitor initial, Exhibitor dest);

        // переключить состояние компании
        void toggleFavorite(Exhibitor exhibitor);

    }

    private void applySheetHeight(BottomSheetDialog dialog) {
        try {
            // design_bottom_sheet is the container view that BottomSheetDialog creates for its
            // content.
            FrameLayout sheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behaviour = BottomSheetBehavior.from(sheet);

            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            int height = computeSheetHeight();

            if (params != null)
                params.height = height;

            sheet.setLayoutParams(params);
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // A sheet the system recreated has no listener: it is taken from the parent or activity.
            if (listener == null)
                listener = hostOf(this, context);
            // The database is chosen by the listener's map key, so the listener must be known
            // before this line.
            provider = DatabaseManager.getInstance(context, listener.getMapKey());
            database = AppPrefs.getInstance(context);
            // The sheet opens showing whatever points the listener already holds.
            startPoint = listener.getStartPoint();
            endPoint = listener.getEndPoint();
        } catch (ClassCastException e) {
            // Also thrown when hostOf finds no RouteListener host.
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so a second onCreateView call returns the same view.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.screen_route, container, false);

        return rootView;
    }

    @Override
    public int getTheme() {
        return R.style.ThemeBottomSheetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The sheet container exists only once the dialog is shown, so height and expanded state
        // are applied here; the height is set again directly and a new layout pass is requested.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            applySheetHeight(bottomSheetDialog);

            FrameLayout sheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behaviour = BottomSheetBehavior.from(sheet);
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);


            sheet.getLayoutParams().height = computeSheetHeight();
            sheet.requestLayout();

            rootView.requestLayout();
        });

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A later attach of this instance takes the listener from its parent again.
        context = null;
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            requireActivity();

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setListener(RouteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog then ignores the back key and outside touches, so it closes only through the
        // back button or the route button.
        setCancelable(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // достаем все вьюхи
        backButton = view.findViewById(R.id.back);
        swapButton = view.findViewById(R.id.swap);
        routeButton = view.findViewById(R.id.create);
        resultList = view.findViewById(R.id.results);

        startInput = view.findViewById(R.id.from);
        endInput = view.findViewById(R.id.where);
        startContainer = view.findViewById(R.id.point_start);
        endContainer = view.findViewById(R.id.point_end);
        endLabel = view.findViewById(R.id.destination);
        endSubtitle = view.findViewById(R.id.where_subtitle);
        startLabel = view.findViewById(R.id.starting_point);
        startSubtitle = view.findViewById(R.id.start_subtitle);

        startLabel.setMaxLines(1);
        endLabel.setMaxLines(1);

        startLabel.setEllipsize(TextUtils.TruncateAt.END);
        endLabel.setEllipsize(TextUtils.TruncateAt.END);

        // при клике на отмену
        startContainer.setOnClickListener(v -> {
            // Clearing a point changes only this sheet's field; the listener is not told.
            startPoint = null;
            updateViews();
            startInput.requestFocus();
        });

        endContainer.setOnClickListener(v -> {
            endPoint = null;
            updateViews();
            startInput.requestFocus();
        });

        // при клике на переключение
        swapButton.setOnClickListener(v -> {
            // The swap is local too; the listener gets the final pair only through saveRoute.
            Exhibitor intermediate = startPoint;
            startPoint = endPoint;
            endPoint = intermediate;

            updateViews();
        });

        // при клике сохранить маршрут
        routeButton.setOnClickListener(v -> {
            listener.saveRoute(startPoint, endPoint);
            dismiss();
        });

        // обрабатываем клик по кнопке назад
        backButton.setOnClickListener(v -> dismiss());
        startInput.addTextChangedListener(textWatcher);
        endInput.addTextChangedListener(textWatcher);

        progressView = view.findViewById(R.id.loader);
        Bundle args = getArguments();

        if (args != null) {
            long expositionId = args.getLong("exposition_id");
            // provider was set in onAttach; route must be loaded here before refresh, since
            // loadResults reads its id.
            route = new ExpositionDao(provider.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()).getById(expositionId);
        }

        refresh();

        screenName = "MapFindRoute";

        // Both fields are set after refresh and come from the parent tracked class.
        objectId = route.getId();
    }
}
