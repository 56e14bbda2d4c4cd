/*
 * Shows one news item in a bottom sheet that opens fully expanded. The caller passes the item's id
 * through newInstance, and onAttach takes the database manager from the host activity.
 * onViewCreated reads the id, loads the item in the user's preferred language through NewsProvider
 * and hands it to loadData, which fills the date, title, HTML body and optional image. If no item
 * matches the id, the views keep their layout defaults and the toolbar back action is left
 * unwired.
 */
package com.dranomex.cemat_russia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.News;
import com.dranomex.cemat_russia.providers.NewsProvider;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsDialogFragment extends BottomSheetDialogFragment {

    private static final String LOG_TAG = "NewsDialogFragment";

    private View mView;

    private Context mContext;

    private UserProfile mUserProfile;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    /**
     * The pattern gives a two-digit year and 24-hour time, as day.month.year hour:minute;
     * Locale.US keeps the digits Western whatever the device locale.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);

    public static final String NEWS_ID_JSON_KEY = "news_id";
    /**
     * Stays -1 until onViewCreated reads the arguments; -1 is also the fallback when the key is
     * absent.
     */
    private long mNewsId = -1;

    public TextView mDateTextView;
    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public ImageView mImageView;

    private DatabaseManager mDatabaseManager;
    private News mNews;

    private TextView mExposition;

    /**
     * Stores the id in the fragment arguments, which the framework keeps across re-creation, so
     * onViewCreated can read it back under NEWS_ID_JSON_KEY.
     */
    public static NewsDialogFragment newInstance(long newsId) {
        Bundle args = new Bundle();
        args.putLong(NEWS_ID_JSON_KEY, newsId);

        NewsDialogFragment fragment = new NewsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The listener runs once the dialog is on screen, when the Material bottom-sheet container
        // exists; the sheet is forced to the expanded state so the whole article shows instead of
        // the initial collapsed height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);

                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and returned on later calls instead of being inflated
        // again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_news_details, container, false);
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called after the dialog is created, so it only affects later decisions about showing
        // this fragment as a dialog; it stays a dialog unless it was added to a container.
        setShowsDialog(getId() == 0);

        // This is a static, process-wide AppCompat switch that allows vector drawables to be used
        // from resources, for example inside other drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mDateTextView = view.findViewById(R.id.dateTextView);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mDescriptionTextView = view.findViewById(R.id.descriptionTextView);
        mImageView = view.findViewById(R.id.imageView);

        // If there are no arguments or no id in them, mNewsId stays -1 and that is what
        // selectByInternal receives.
        final Bundle args = getArguments();
        if (args != null) {
            mNewsId = args.getLong(NEWS_ID_JSON_KEY, -1);
        }

        final String desiredLang = AuxManager.getInstance(mContext).getDesiredLanguage();

        mUserProfile = UserProfile.getInstance();

        // mDatabaseManager comes from onAttach, which runs before onViewCreated, so the database
        // is available here.
        NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), desiredLang);

        mNews = newsProvider.selectByInternal(mNewsId);
        // Without a matching item the method ends before wiring the toolbar, so the back menu item
        // does nothing and loadData never runs.
        if (mNews == null) {
            return;
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        MenuItem menuActionBack = toolbar.getMenu().findItem(R.id.action_back);
        // Returning true marks the click as handled; dismiss closes the bottom sheet.
        menuActionBack.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fills the views from mNews, which onViewCreated has already checked is non-null. Any
     * exception, for instance from a null date or body, is printed and the views not yet set are
     * left as they were, so binding can be partial.
     */
    private void loadData() {
        try {
            String apiHost = AuxManager.getInstance(mContext).getApiHost();
            // Converts 7 dp to whole pixels for the image corners, e.g. 7 × density 3.0 = 21 px;
            // intValue drops any fraction.
            int cornerRadius = Float.valueOf(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();

            String imageUrl;
            if (!TextUtils.isEmpty(mNews.getImage())) {
                mImageView.setVisibility(View.VISIBLE);
                // The stored image path is relative and is appended to the API host; an empty path
                // hides the image view rather than showing the placeholder.
                imageUrl = apiHost + mNews.getImage();
                // FitCenter runs before RoundedCorners, so the rounding applies to the scaled
                // bitmap; DiskCacheStrategy.ALL keeps both the download and the transformed result
                // on disk.
                Glide.with(mContext).load(imageUrl)
                        .placeholder(R.drawable.no_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new MultiTransformation(
                                new FitCenter(),
                                new RoundedCorners(cornerRadius)
                        ))
                        .into(mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            String date = mSimpleDateFormat.format(mNews.getPublishUpDate());
            mDateTextView.setText(date);
            // The title may contain HTML entities or tags, so it is parsed rather than set as
            // plain text.
            mTitleTextView.setText(Html.fromHtml(mNews.getTitle()));

            // &quot; entities become plain quotes before HTML parsing. The LinkMovementMethod
            // makes links in the body clickable.
            mDescriptionTextView.setText(Html.fromHtml(mNews.getFulltext().replaceAll("&quot;", "\"")));
            mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // mContext and mCallbackListener are cleared again in onDetach, so they hold values only
        // between attach and detach.
        mContext = context;

        try {
            // The host activity must implement MainFragmentInterface; a failed cast is rethrown
            // with a message naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;

            mDatabaseManager = DatabaseManager.getInstance(
                    mContext,
                    mCallbackListener.getUserGUID()
            );

            // onViewCreated later replaces this with UserProfile.getInstance().
            mUserProfile = mCallbackListener.getUserProfile();
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mCallbackListener = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int actionItemId = item.getItemId();

        boolean isConsumed = false;

        switch (actionItemId) {

        }
        return isConsumed;
    }
}
