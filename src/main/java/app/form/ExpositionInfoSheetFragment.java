/*
 * Shows an exposition's localized reference-scheme HTML in a full-height bottom sheet that cannot
 * be cancelled. newInstance stores the exposition id in the arguments and hands over the route
 * listener. onAttach uses that listener's map key to open the database, and onViewCreated loads
 * the exposition through ExpositionDao and gives the chosen HTML to a WebView. When the dialog is
 * shown, the sheet is expanded and its height is set to the screen height minus the status bar
 * area from computeSheetHeight.
 */
package app.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.expo.screens.TrackedBottomSheetFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.UnsupportedEncodingException;

public class ExpositionInfoSheetFragment extends TrackedBottomSheetFragment {

    /**
     * Inflated once and reused when the view is recreated; the show listener also requests its
     * layout after resizing the sheet.
     */
    private View rootView;
    private ImageButton closeButton;
    /**
     * Database handle opened in onAttach for the listener's map key; onViewCreated needs it to
     * read the exposition.
     */
    private DatabaseManager session;
    private ExpoConfig exposition;
    /**
     * Supplied by newInstance or found again in onAttach, and cleared in onDetach.
     */
    private RouteSheet.RouteListener listener;
    /**
     * Picks which of the three language variants of the scheme HTML is shown.
     */
    private AppPrefs htmlBuilder;
    private Context context;

    private void prepareContent() {
    }

    // screen height minus the status bar area; 100 if it cannot be measured
    private int computeSheetHeight() {
        try {
            // Fallback height of 25 dp in pixels, used when measuring fails; for example, 75 px at
            // density 3.
            int height = Math.round(context.getResources().getDisplayMetrics().density * 25);

            try {
                Rect appContentBound = new Rect();
                // Needs the host context to be an Activity; a failed cast or lookup keeps the 25
                // dp fallback.
                Window window = ((Activity) getContext()).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(appContentBound);

                int top = appContentBound.top;

                // Distance from the top of the visible frame to the top of the content view, which
                // is the space above the content.
                height = window.findViewById(android.R.id.content).getTop() - top;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The absolute value keeps a negative difference from making the sheet taller than the
            // display.
            int heightDiff = Math.abs(height);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Example: a display 2400 px tall with a 75 px difference gives a 2325 px sheet.
            return metrics.heightPixels - heightDiff;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a context that is not an Activity when display metrics are
            // read, gives this fixed height.
            return 100;
        }
    }

    private void initLayout() {
        prepareContent();
    }

    /**
     * Only the id goes into the arguments bundle, so only the id survives recreation; the listener
     * lives in a field.
     */
    static public ExpositionInfoSheetFragment newInstance(long exposition_id, RouteSheet.RouteListener listener) {
        Bundle args = new Bundle();
        args.putLong("exposition_id", exposition_id);

        ExpositionInfoSheetFragment fragment = new ExpositionInfoSheetFragment();

        fragment.setListener(listener);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getTheme() {
        // Dialog style used for the bottom sheet dialog this fragment creates.
        return R.style.AppTheme_Dialog_navigationBarColor;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The sheet view exists only once the dialog is shown, so sizing and expanding happen in
        // the show listener and not here.
        dialog.setOnShowListener((dialogInterface) -> {

            // expandSheet catches its own errors; the lines after it have no such guard and fail
            // if the design_bottom_sheet view is absent.
            expandSheet((BottomSheetDialog) dialogInterface);

            FrameLayout sheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // Sets the height on the existing params object, then requests layout so the new
            // height takes effect; the root view is laid out again to fill it.
            sheet.getLayoutParams().height = computeSheetHeight();
            sheet.requestLayout();
            rootView.requestLayout();
        });

        return dialog;
    }

    /**
     * Sizes the dialog's design_bottom_sheet frame to computeSheetHeight and sets its behavior to
     * expanded; any exception is printed and ignored, and the sheet is left as it was.
     */
    private void expandSheet(BottomSheetDialog dialog) {

        try {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight = computeSheetHeight();

            if(layoutParams != null)
                layoutParams.height = windowHeight;

            bottomSheet.setLayoutParams(layoutParams);

            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for resource and preference lookups; it is null between onDetach and the next
        // onAttach.
        this.context = context;

        try {
            // A sheet the system recreated has no listener: it is taken from the parent or activity.
            if (this.listener == null)
                this.listener = RouteSheet.hostOf(this, context);
            // The database that opens depends on the listener's map key, so the listener must be
            // resolved first.
            this.session = DatabaseManager.getInstance(context, this.listener.getMapKey());
            this.htmlBuilder = AppPrefs.getInstance(this.context);
        } catch (ClassCastException e) {
            // A cast failure while resolving the host is rethrown with the context's description
            // in the message.
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    public void setListener(RouteSheet.RouteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView returns the same hierarchy without
        // inflating again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.sheet_exposition_info, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        context = null;
        // Clearing the listener makes the next onAttach look it up from the host again.
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            requireActivity();
        }

        return false;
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back press and touches outside do not dismiss the sheet; the close button is the way
        // out.
        setCancelable(false);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        WebView webView = view.findViewById(R.id.web_view);

        webView.setBackgroundColor(context.getResources().getColor(R.color.classic_color_active_window));

        closeButton = view.findViewById(R.id.close_button);

        closeButton.setOnClickListener((v) -> dismiss());

        Bundle args = getArguments();

        if(args != null) {

            // getLong returns 0 when the key is absent.
            long exposition_id = args.getLong("exposition_id");

            // The DAO reads content in the user's preferred language from app preferences.
            ExpositionDao dao = new ExpositionDao(session.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            exposition = dao.getById(exposition_id);

            // localize chooses among the Ru, En and Lang3 scheme strings of the loaded exposition.
            String html = htmlBuilder.localize(exposition.getReferenceSchemeMpRu(), exposition.getReferenceSchemeMpEn(), exposition.getReferenceSchemeMpLang3());

            try {
                // Base64 lets loadData take the HTML without percent-escaping characters such as
                // '#' or '%'; flag 0 is Base64.DEFAULT.
                webView.loadData(Base64.encodeToString(html.getBytes("UTF-8"), 0), "text/html; charset=utf-8", "base64");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        initLayout();

        // Inherited tracking fields; objectId needs the exposition loaded above.
        this.screenName = "MapHelp";
        this.objectId = this.exposition.getId();
    }
}
