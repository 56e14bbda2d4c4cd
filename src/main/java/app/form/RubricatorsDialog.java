/*
 * Full-height bottom sheet that lists an exposition's rubricators and lets the user clear or
 * confirm their selected subdirectories. The rubricator list comes from a RouteSheet.RouteListener
 * held in a field. onAttach uses that listener's map key to open the database, and onViewCreated
 * loads the exposition by the id in the arguments and builds the list. onCreateDialog stretches
 * the sheet to screen height once it shows. The clear button empties every rubricator and passes 0
 * to removeAt, while the select-all button passes the total selected count; both then dismiss the
 * sheet.
 */
package app.form;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import com.dranomex.cemat_russia.R;

import app.db2.Directory;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.expo.screens.TrackedBottomSheetFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;

/**
 * Bottom sheet listing each rubricator with its selected subdirectories; the result goes back
 * through the RouteListener passed to newInstance, or after a recreation through the search sheet
 * that holds the dialog.
 */
public class RubricatorsDialog extends TrackedBottomSheetFragment {

    private Context context;
    private View rootView;
    private DatabaseManager serviceLocator;
    private AppPrefs host;
    private ExpoConfig exposition;
    private ImageButton closeButton;
    private RecyclerView rubricatorList;
    private RubricatorAdapter adapter;
    /**
     * Supplies the rubricator list and receives the result. It is set by newInstance or rebuilt in
     * onAttach, and cleared in onDetach.
     */
    private RouteSheet.RouteListener selection;
    private Button selectAllButton;
    private Button clearButton;

    private void setupList() {

        // The same list feeds both the adapter and the clear loop, so the clear acts on exactly
        // the rows the adapter shows.
        ArrayList<Directory> fullList = selection.getWaypoints();

        rubricatorList.setNestedScrollingEnabled(false);

        this.clearButton.setOnClickListener(v -> {

            // Clear the selected sub directories of every rubricator
            for (int i = 0; i < fullList.size(); i++) {
                // Each rubricator is cleared inside its own try, so a failure on one is printed
                // and the rest are still cleared.
                try {
                    fullList.get(i).getSubDirectories().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The listener receives 0, the same count countSelected would now give, before the
            // sheet closes.
            this.selection.removeAt(0);
            dismiss();
        });

        // Confirms the current selection: the listener gets the summed subdirectory count from
        // countSelected before the sheet closes.
        this.selectAllButton.setOnClickListener(v -> {

            // Pass the total number of selected entries and close the sheet
            this.selection.removeAt(countSelected());
            dismiss();

        });

        // The per-row select and clear callbacks do nothing; the whole-list actions are the two
        // buttons above.
        this.adapter = new RubricatorAdapter(this.context, fullList, new RubricatorViewHolder.ItemActionListener() {

            @Override
            public void onSelectAll() {
            }

            @Override
            public void onClearAll() {
            }
        });

        adapter.setCompact(true);

        GridLayoutManager manager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        rubricatorList.setLayoutManager(manager);
        rubricatorList.setAdapter(this.adapter);
        rubricatorList.setVisibility(View.VISIBLE);

        rubricatorList.setNestedScrollingEnabled(true);
    }

    /**
     * Sums subdirectory counts over every rubricator, e.g. rubricators holding 3 and 2 give 5. It
     * needs selection set, so it cannot run after onDetach.
     */
    private int countSelected() {

        int result = 0;

        for (Directory item : selection.getWaypoints())
            result += item.getSubDirectories().size();

        return result;
    }

    // Screen height minus the status bar height, or 100 on failure
    private int computeSheetHeight() {

        int result = 0;

        try {

            // Fallback of 25dp for the status bar: at density 2.75 this rounds to 69 pixels.
            int statusBarHeight = Math.round(25 * context.getResources().getDisplayMetrics().density);

            try
            {
                Rect rectangle = new Rect();
                Window window = requireActivity().getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeightGlobal = rectangle.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                // The measured bar height is the content view's top minus the visible frame's top,
                // e.g. 0 - 69 gives -69, which the abs below turns into 69. If the measurement
                // fails, the 25dp fallback stays.
                statusBarHeight = contentViewTop - statusBarHeightGlobal;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            statusBarHeight = Math.abs(statusBarHeight);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, a display 2000 pixels high with a 69-pixel bar gives 1931.
            result = displayMetrics.heightPixels - statusBarHeight;

        } catch (Exception e) {
            e.printStackTrace();
            // Reached, for instance, when the fragment has no activity, since requireActivity
            // throws in that case.
            return 100;
        }

        return result;
    }

    private void setupViews() {
        setupList();
    }

    /**
     * The listener is kept only in a field, not in the bundle. After a recreation only
     * exposition_id survives, and onAttach supplies the listener instead.
     */
    public static RubricatorsDialog newInstance(long expositionID, RouteSheet.RouteListener rubricsSelection) {

        Bundle args = new Bundle();
        args.putLong("exposition_id", expositionID);

        RubricatorsDialog fragment = new RubricatorsDialog();
        fragment.setSelection(rubricsSelection);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets the sheet's height from computeSheetHeight and expands it. Any failure, such as a
     * missing design_bottom_sheet view, is printed and the sheet keeps its current size.
     */
    private void applySheetHeight(com.google.android.material.bottomsheet.BottomSheetDialog sheetDialog) {
        try {
            FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int bottomSheetInitialHeight = computeSheetHeight();

            if (layoutParams != null) {
                layoutParams.height = bottomSheetInitialHeight;
            }

            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // A dialog recreated by the system has no selection yet: it takes the search sheet
            // that holds it, as newInstance was given.
            if (selection == null)
                selection = new RubricatorsCallbackDelegate((MapFindCompanyFragment) getParentFragment());
            // The database is opened with the listener's map key, so selection must be set before
            // this line.
            serviceLocator = DatabaseManager.getInstance(this.context, selection.getMapKey());
            host = AppPrefs.getInstance(this.context);
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The inflated view is kept and returned again if the view is recreated, so onViewCreated
        // rebinds the same views.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_rubricator_dialog, viewGroup, false);
        }

        return rootView;
    }

    public void setSelection(RouteSheet.RouteListener selection) {
        this.selection = selection;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Both references are dropped here. The next onAttach then sees a null selection and
        // rebuilds it from the parent fragment.
        context = null;
        selection = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                requireActivity();
                break;
        }

        // Returns false in every case, so the menu item is passed on to other handlers.
        return false;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside taps do not close the sheet; only the close, clear and
        // select-all buttons dismiss it.
        this.setCancelable(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        this.closeButton = view.findViewById(R.id.closeMenuButton);
        this.rubricatorList = view.findViewById(R.id.rubricatorList);
        this.selectAllButton = view.findViewById(R.id.selectAllButton);
        this.clearButton = view.findViewById(R.id.clearButton);

        this.closeButton.setOnClickListener(v -> {
            dismiss();
        });

        Bundle bundle = getArguments();

        if (null != bundle) {
            // getLong returns 0 when the key is missing.
            long expositionID = bundle.getLong("exposition_id");
            // The DAO reads from the database opened in onAttach, in the user's desired language,
            // so onAttach must have run first.
            ExpositionDao expositionDao = new ExpositionDao(
                    this.serviceLocator.getDatabase(),
                    AppPrefs.getInstance(this.context).getDesiredLanguage());
            this.exposition = expositionDao.getById(expositionID);
        }

        // Runs after the exposition lookup; the list itself comes from the listener, not from the
        // exposition.
        setupViews();

        // These tracking fields belong to the base sheet. objectId reads the exposition loaded
        // above, so the arguments must carry the id of an existing exposition.
        this.screenName = "MapRubricators";
        this.objectId = this.exposition.getId();
    }

    @Override
    public int getTheme() {
        return R.style.Theme_App_BottomSheetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Sizing waits for the show event, when the dialog's content, including
        // design_bottom_sheet, is in place.
        dialog.setOnShowListener((dialog1) -> {

            RubricatorsDialog instance = RubricatorsDialog.this;

            // This cast requires the base class's dialog to be a BottomSheetDialog.
            com.google.android.material.bottomsheet.BottomSheetDialog sheetDialog =
                    (com.google.android.material.bottomsheet.BottomSheetDialog) dialog1;

            instance.applySheetHeight(sheetDialog);

            // After applySheetHeight, the expanded state and the height are set again, this time
            // outside any try.
            FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int bottomSheetInitialHeight = instance.computeSheetHeight();
            layoutParams.height = bottomSheetInitialHeight;
            // Changing the params object in place does not trigger a layout by itself, so both the
            // sheet and the root view request one.
            bottomSheet.requestLayout();

            instance.rootView.requestLayout();
        });

        return dialog;
    }
}
