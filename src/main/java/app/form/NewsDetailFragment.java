/*
 * Shows one NewsItem in a bottom sheet, or inline when placed in a container. newInstance stores
 * the news id in the arguments, and onAttach resolves the host callback and database.
 * onViewCreated finds the views, loads the item in the current language, wires the toolbar's share
 * item to close the sheet, fills the views through bindNews and sets the tracking fields.
 * onCreateDialog expands the sheet fully each time it is shown.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import config.AppointmentType;
import app.db2.NewsDao;
import app.db2.NewsItem;
import app.expo.screens.TrackedBottomSheetFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsDetailFragment extends TrackedBottomSheetFragment {

    public TextView titleView;
    public TextView dateView;
    public TextView bodyView;
    public ImageView imageView;

    private View rootView;
    private DatabaseManager dataSource;

    private AppSession tracker;

    private Context context;
    private MainFragmentInterface callback;

    private NewsItem news;

    /**
     * Two-digit day, month and year with 24-hour time; Locale.US keeps digits and separators
     * independent of the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);

    /**
     * -1 marks that no id was passed in the arguments.
     */
    private long newsId = -1;

    private void bindNews() {
        try {
            String baseUrl = AppPrefs.getInstance(context).getBaseUrl();
            // Corner radius of 7dp in pixels; at density 2.0 the image corners are rounded by 14
            // px.
            int scaledPaddings = ((Float)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7f, context.getResources().getDisplayMetrics())).intValue();

            // Items without an image path hide the image view entirely, rather than showing the
            // placeholder.
            if(!TextUtils.isEmpty(news.getImage())) {
                imageView.setVisibility(View.VISIBLE);
                // The relative image path is appended to baseUrl; the placeholder shows while
                // loading, and both source and transformed images are disk-cached.
                Glide.with(context)
                        .load(baseUrl + news.getImage())
                        .placeholder(R.drawable.ic_profile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new MultiTransformation(new FitCenter(), new RoundedCorners(scaledPaddings)))
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            String headerLine = dateFormat.format(news.getPublishDate());
            dateView.setText(headerLine);

            titleView.setText(Html.fromHtml(news.getTitle()));
            // "&quot;" entities are turned into quotes before HTML parsing, and LinkMovementMethod
            // makes the links in the body tappable.
            bodyView.setText(Html.fromHtml(news.getFulltext().replaceAll("&quot;", "\"")));
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static NewsDetailFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("news_id", id);

        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            callback = (MainFragmentInterface)context;
            dataSource = DatabaseManager.getInstance(this.context, callback.getDatabaseName());

            // This value is replaced by AppSession.getInstance() in onViewCreated.
            tracker = callback.getSession();
        } catch(ClassCastException e) {
            throw new ClassCastException(this.context.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        callback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is ignored and false is returned, so no menu item is consumed here.
        item.getItemId();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragment id 0 means it was not added into a container, so it shows as a dialog; inside a
        // container it is shown inline.
        setShowsDialog(getId() == 0);
        // Enables vector drawables from resources for compat views, which affects the whole
        // process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        dateView = view.findViewById(R.id.text_date);
        titleView = view.findViewById(R.id.subject_text);
        bodyView = view.findViewById(R.id.text_content);
        imageView = view.findViewById(R.id.image_news);

        Bundle args = getArguments();
        if(args != null) {
            // -1 stays when the key is missing.
            newsId = args.getLong("news_id", -1);
        }

        String guid = AppPrefs.getInstance(context).getDesiredLanguage();

        tracker = AppSession.getInstance();

        NewsDao newsObj = new NewsDao(dataSource.getDatabase(), guid);
        news = newsObj.getNewsById(newsId);
        // If no item matches, the method returns before the toolbar, content and tracking fields
        // are set, leaving the views empty.
        if(news == null) {
            return;
        }

        Toolbar toolbar = view.findViewById(R.id.news_toolbar);
        // The share item only dismisses the sheet and reports the click as handled.
        toolbar.getMenu().findItem(R.id.action_share).setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });

        bindNews();

        // Produces "NEWSDetails" and tags the tracking entry with this item's id.
        screenName = AppointmentType.NEWS.name() + "Details";
        objectId = news.getId();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The sheet is located when the dialog is shown and forced to the expanded state, so it
        // does not open at the shorter collapsed height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)dialogInterface;
            FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return dialog;
    }
}
