/*
 * Shows one scheme object in a bottom sheet and hands the user's chosen action back to the host
 * activity. newInstance stores the id in the arguments, and onAttach takes the database from the
 * activity, which must implement MainFragmentInterface. onViewCreated loads the object, dismisses
 * when none is found, finds the views and calls bindContent. bindContent fills the image,
 * description, subtitle and link, and it wires three actions that each pass the object to
 * setMenuItems in a different slot and then dismiss. onCreateDialog expands the sheet to
 * computeSheetHeight() once it is shown.
 */
package app.form;

import app.main.MainFragmentInterface;
import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.db2.SchemeObject;
import app.db2.SchemeObjectDao;
import app.expo.screens.TrackedBottomSheetFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;

/** Bottom sheet showing the details of a scheme object with three actions */
public class SchemeInfoDialog extends TrackedBottomSheetFragment {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private MainFragmentInterface listener; //Interface
    private Context context;

    private DatabaseManager dataRepository;  //Dao class
    private AppSession sessionState;

    /**
     * Loaded in onViewCreated; bindContent runs only when it is non-null.
     */
    private SchemeObject schemeObject; //Object data

    //Interface elements
    private TextView subtitleBar;
    private TextView linkView;
    private View firstActionView;
    private NestedScrollView scrollView;
    private TextView descriptionView;

    private ConstraintLayout contentLayout;

    private Button extraButton;

    private Button secondActionButton;
    private Button thirdActionButton;

    /**
     * Inflated on the first onCreateView call and returned by every later call. bindContent and
     * the show listener both reach views through it.
     */
    private View rootView;

    /** Create a new dialog instance to display information about the object by its identifier */
    public static SchemeInfoDialog newInstance(long id) {
        // The id travels in the arguments under scheme_object_id, the key onViewCreated reads back
        // with a default of -1.
        Bundle arguments = new Bundle();
        arguments.putLong("scheme_object_id", id);

        SchemeInfoDialog dialog = new SchemeInfoDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Expand the bottom sheet to the computed height.
     */
    private void expandSheet(BottomSheetDialog dialog) {

        try {
            // sheetContainer is the frame whose height and behaviour are adjusted. A missing frame
            // or a failed cast ends in the catch, which leaves the sheet at its default size.
            FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.sheetContainer);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            int windowHeight = computeSheetHeight();
            if (layoutParams != null) {
                // Height in pixels from computeSheetHeight, e.g. 2325 on a 2400-pixel screen with
                // a 75-pixel top offset.
                layoutParams.height = windowHeight;
            }
            frameLayout.setLayoutParams(layoutParams);
            // The expanded state opens the sheet fully instead of at its peek height.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        try { //Check that the activity implements the interface
            listener = (MainFragmentInterface) context;

            // The activity names the database, and DatabaseManager.getInstance returns the manager
            // later used to build the DAO.
            String apiKey = listener.getDatabaseName();
            this.dataRepository = DatabaseManager.getInstance(context, apiKey);

            // This session is replaced in onViewCreated by AppSession.getInstance().
            sessionState = listener.getSession();
        } catch (ClassCastException ex) {
            // Rethrown with the context's description, so a host lacking the interface fails at
            // attach time.
            throw new ClassCastException(this.context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.scheme_object_details, parent, false);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            requireActivity();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside taps do not dismiss the sheet; the toolbar close item and the
        // three actions are the paths that call dismiss.
        setCancelable(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Stays -1 when the arguments or the key are missing; that id is then passed to the DAO
        // like any other.
        long objectId = -1; //Default
        // Get the arguments
        Bundle args = getArguments();
        if (args != null) {
            objectId = args.getLong("scheme_object_id", -1);
        }

        this.sessionState = AppSession.getInstance();

        AppPrefs prefs = AppPrefs.getInstance(context);
        String localeRef = prefs.getDesiredLanguage();
        // The DAO is built on each call for the user's preferred language.
        SchemeObjectDao dao = new SchemeObjectDao(this.dataRepository.getDatabase(), localeRef);
        this.schemeObject = dao.getById(objectId);

        // screenName and objectId belong to TrackedBottomSheetFragment. They are set before the
        // null check, so they are filled even when the dialog dismisses at once.
        this.screenName="SchemeObjectDetails";
        this.objectId=objectId;

        // Dismissing here also skips all view lookups, so bindContent never runs with a null
        // object.
        if (this.schemeObject == null) { //Abort if no object is found
            dismiss();
            return;
        }

        //findViewById references - via root view
        this.firstActionView = view.findViewById(R.id.action_request_quote);
        this.descriptionView = view.findViewById(R.id.item_description);
        this.subtitleBar = view.findViewById(R.id.item_info);
        this.linkView = view.findViewById(R.id.item_link);
        this.scrollView = view.findViewById(R.id.scroll_container);
        this.extraButton = view.findViewById(R.id.action_extra);

        this.contentLayout = view.findViewById(R.id.content_container);

        this.secondActionButton = view.findViewById(R.id.action_add_to_basket);
        this.thirdActionButton = view.findViewById(R.id.action_navigate);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        MenuItem closeItem = toolbar.getMenu().findItem(R.id.menu_close);
        // Returning true marks the close click as handled after dismissing.
        closeItem.setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });

        bindContent();
    }

    /**
     * Populate the dialog views with picture, description, subtitle and link text,
     * and wire action button callbacks.
     */
    private void bindContent() {
        try {
            String baseUrl = AppPrefs.getInstance(context).getBaseUrl();

            ImageView imageView;
            String logoUrl = this.schemeObject.getPicture();
            if(!TextUtils.isEmpty(logoUrl) && !logoUrl.toLowerCase().startsWith("http://")
                    && !logoUrl.toLowerCase().startsWith("https://")){
                //Prefix relative paths with the base URL
                logoUrl = baseUrl + logoUrl;
            }

            // This is 7 dp converted to pixels for the fallback image's corners, e.g. 14 at
            // density 2; intValue later truncates any fraction.
            Float cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());

            imageView = rootView.findViewById(R.id.info_image);
            // A remote picture is only centre-cropped, while the bundled drawable used when there
            // is no picture is also given rounded corners.
            if(!TextUtils.isEmpty(logoUrl)) { //present
                RequestBuilder builder= Glide.with(this)
                        .load(logoUrl)
                        .centerCrop();

                builder.into(imageView);
            }
            else {
                Glide.with(this)
                        .load(R.drawable.cemses_campus_2)
                        .transform(new MultiTransformation(
                                new CenterCrop(),
                                new RoundedCorners(
                                   cornerRadius.intValue()
                                )
                        ))
                        .into(imageView);
            }

            AppPrefs prefs = AppPrefs.getInstance(context);
            // localize picks one of the three language variants. Html.fromHtml parses the markup
            // and toString drops the styling, so the description is shown as plain text.
            String description = Html.fromHtml(prefs.localize(
                            this.schemeObject.getDescriptionRu(),
                            this.schemeObject.getDescriptionEn(),
                            this.schemeObject.getDescriptionLang3())
                ).toString();

            this.descriptionView.setText(description);

            String subtitle = prefs.localize(
                    this.schemeObject.getTitle(),
                    this.schemeObject.getTitleEn(),
                    this.schemeObject.getTitleLang3());

            // Unlike the description, the subtitle keeps its HTML styling as spans, and an empty
            // subtitle hides the bar.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleBar.setText(Html.fromHtml(subtitle));
                subtitleBar.setVisibility(View.VISIBLE);
            }
            else{
                subtitleBar.setVisibility(View.GONE);
            }

            this.contentLayout.setVisibility(View.VISIBLE);
            String linkText = getResources().getString(R.string.lbl_more_detailed);
            SpannableString content = new SpannableString(linkText);
            // The underline covers the whole label, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
            this.linkView.setText(content);

            this.firstActionView.setVisibility(View.VISIBLE);
            final SchemeInfoDialog dialog = this;
            // Each action passes the object in a different argument slot of setMenuItems (first,
            // second or third), with null in the other two, and then closes the sheet.
            this.firstActionView.setOnClickListener(v -> {
                if (dialog.listener != null) {
                    dialog.listener.setMenuItems(true, dialog.schemeObject, null, null);
                }
                dialog.dismiss();
            });

            this.secondActionButton.setOnClickListener(v -> {
                dialog.listener.setMenuItems(true, null, dialog.schemeObject, null);
                dialog.dismiss();
            });

            this.thirdActionButton.setOnClickListener((View v) -> {
                dialog.listener.setMenuItems(true, null, null, dialog.schemeObject);
                dialog.dismiss();
            });

            // Posted so the scroll runs after the bound content has been laid out, which leaves
            // the sheet showing its top.
            this.scrollView.post(() -> {
                if (dialog.scrollView != null) {
                    dialog.scrollView.scrollTo(0, 0); //Make sure it scrolls to the top
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        final SchemeInfoDialog fragment = this;
        // The show listener runs once the sheet views exist, so sheetContainer can be found by id.
        dialog.setOnShowListener(dialogInterface -> {
            // Expand the sheet as soon as the dialog is shown
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;

            // expandSheet already sets the height and state. The steps below repeat them and
            // request layout on both the sheet and rootView, so the new height is applied.
            fragment.expandSheet(bottomSheetDialog);

            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.sheetContainer);
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);

            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            // The height is changed on the existing params object, which is why requestLayout
            // follows.
            params.height = fragment.computeSheetHeight();
            bottomSheet.requestLayout();
            rootView.requestLayout();
        });
        return dialog;
    }

    /**
     * Compute the height to which the bottom sheet should expand: the screen height
     * minus the offset of the content view from the top of the visible window frame.
     * Falls back to 100 if measurement fails.
     */
    private int computeSheetHeight() {
        try {
            // Initial estimate of the top offset: 25 dp in pixels, e.g. 75 at density 3. It is
            // used if the window measurement below fails.
            int statusBarHeight = Math.round(25 * context.getResources().getDisplayMetrics().density);

            try {
                Rect rect = new Rect();
                Activity activity = (Activity) getActivity();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int visibleTop = rect.top;

                View contentView = window.findViewById(android.R.id.content);
                // The measured offset is the content view's top minus the top of the visible
                // window frame.
                statusBarHeight = contentView.getTop() - visibleTop;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Math.abs keeps a negative difference from being added to the height.
            int rectHeight = Math.abs(statusBarHeight);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            // For example, a 2400-pixel screen with a 75-pixel offset gives 2325.
            return screenHeight - rectHeight;
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a detached fragment with no context or activity, yields 100
            // pixels.
            return 100;
        }
    }
}
