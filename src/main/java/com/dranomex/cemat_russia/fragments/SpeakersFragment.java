/*
 * Shows the speakers of one exposition as a vertical list, split into category tabs and optionally
 * narrowed by a search query. newInstance puts the exposition id and a speaker id to scroll to
 * into the arguments. onAttach must run first: it takes the database manager from the host
 * activity, which onActivityCreated then uses to load the exposition before calling bindViews.
 * bindViews rebuilds the tabs and the adapter from the database, and onActionSearch and
 * onSyncCompleted call it again. onResume and onPause swap the action bar between this screen's
 * title and the host's custom view.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.Speaker;
import com.dranomex.cemat_russia.providers.SpeakerProvider;
import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SpeakersFragment extends Fragment
{
    private static final String LOG_TAG = "SpeakersFragment";
    /**
     * Argument key for a speaker id, not a list index; bindViews scrolls to the row whose speaker
     * id equals this value.
     */
    public final static String START_VISITOR_ID_POSITION = "start_visitor_id_position";
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Type ids passed to SpeakerProvider.selectAllByExpoId: categories are stored as Speaker rows
     * of type 1, and real speakers are rows of type 0 that carry a category id.
     */
    public final static Integer SPEAKER_TYPE_ID = 0;
    public final static Integer CATEGORY_TYPE_ID = 1;

    private DatabaseManager mDatabaseManager;
    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private Exposition mExposition;
    private SpeakerProvider mSpeakerProvider;
    private RecyclerView mRecyclerView;
    private TabLayout mCategoryTabLayout;
    private SpeakersAdapter mSpeakersAdapter;
    /**
     * Null or empty means no filter; a speaker click resets it to null.
     */
    private String mSearchString = null;
    /**
     * Zero means no scroll target, because bindViews only searches when the value is greater than
     * zero.
     */
    private long mStartPosition = 0;
    MenuItem mFilterMenuItem;
    /**
     * Zero means no category chosen yet, and bindViews then picks the first category row it loads.
     */
    private Integer mSelectedCategoryId = 0;
    private View mView;
    private View mEmptyView;
    /**
     * Set only by newInstance and never stored in the arguments, so a fragment the system
     * recreates has it null and onResume falls back to the string resource title.
     */
    private InterfaceSettings mInterfaceSettings;
    
    /**
     * The start speaker id is compared against Speaker.getId() in bindViews.
     */
    public static SpeakersFragment newInstance(long
            expoId, long startVisitorIdPosition, InterfaceSettings interfaceSettings)
    {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expoId);
        args.putLong(START_VISITOR_ID_POSITION, startVisitorIdPosition);

        SpeakersFragment fragment = new SpeakersFragment();
        fragment.setArguments(args);
        fragment.mInterfaceSettings = interfaceSettings;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across onCreateView calls, for example when returning from the
        // back stack, so it is inflated only the first time.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_speakers, container, false);

        mCategoryTabLayout = (TabLayout) mView.findViewById(R.id.categoryTabLayout);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        // Because the RecyclerView can be reused, this check stops a second decoration from being
        // added, which would stack its offsets.
        if (mRecyclerView.getItemDecorationCount() == 0)
        {
            mRecyclerView.addItemDecoration
                    (
                        new RecyclerView.ItemDecoration()
                        {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                // Every item gets a 10 dp bottom gap, and the first item also gets
                                // a 10 dp top gap, but only in Cemat mode.
                                int position = parent.getChildAdapterPosition(view);
                                SystemUtils.getDisplayColumns(mContext);
                                if (parent.getAdapter() == null) return;
                                int itemCount = parent.getAdapter().getItemCount();
                                // applyDimension turns 10 dp into pixels and intValue truncates
                                // the result; at a density of 2.0 that gives 20 px. pixelNormal
                                // and pixelLast are equal, so both bottom branches give the same
                                // gap.
                                Integer pixelNormal = Float.valueOf(TypedValue.applyDimension
                                        (TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                                Integer pixelLast = Float.valueOf(TypedValue.applyDimension
                                        (TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                                if (position == 0)
                                {
                                    if (AppContract.isCematMode())
                                    {
                                        outRect.top = Float.valueOf(TypedValue.applyDimension
                                                (TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())).intValue();
                                    }
                                    else
                                        outRect.top = 0;
                                }
                                if (position < itemCount - 1)
                                    outRect.bottom = pixelNormal;
                                else
                                    outRect.bottom = pixelLast;
                                outRect.right = 0;
                                outRect.left = 0;
                            }
                        }
                );
        }

        return mView;
    }

    private void bindViews()
    {
        try
        {
            // A new provider is built on each call so that it uses the current desired language.
            mSpeakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            AuxManager.getInstance(mContext).getDesiredLanguage();

            // Loads category rows with category id 0, under the same search string as the
            // speakers.
            ArrayList<Speaker> cathegorySpeakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, CATEGORY_TYPE_ID, 0);
            if (cathegorySpeakers.size() > 0 && mSelectedCategoryId == 0)
            {
                mSelectedCategoryId = cathegorySpeakers.get(0).getId();
            }
            // If no categories exist, mSelectedCategoryId stays 0 and the query runs with 0.
            ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);

            // если в строке поиска есть текст то отфильтруем отображение категорий по результатам поиска
            // собираем Set содержащий ID категорий среди найденных докладчиков
            Set<Integer> foundSpeakersCategories = new HashSet<>();
            // For each category, the search is rerun within that category and the category ids of
            // the matches are collected, so the tab loop can leave out categories with no hits.
            if (!TextUtils.isEmpty(mSearchString))
            {
                for(Speaker category : cathegorySpeakers)
                {
                    for(Speaker speaker : mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, category.getId()))
                    {
                        foundSpeakersCategories.add(speaker.getCategoryId());
                    }
                }
            }

            // bindViews runs again on search and sync, so the old tabs are cleared before
            // rebuilding.
            mCategoryTabLayout.removeAllTabs();
            mCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    try
                    {
                        // Each tab's tag holds its category id, and selecting a tab reloads the
                        // adapter with that category's speakers.
                        mSelectedCategoryId = (Integer) tab.getTag();
                        ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);
                        mSpeakersAdapter.setSpeakers(speakers);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {

                }
            });

            // The tab bar is hidden when the exposition has no categories.
            if (cathegorySpeakers.isEmpty())
            {
                mCategoryTabLayout.setVisibility(View.GONE);
            }
            else
            {
                mCategoryTabLayout.setVisibility(View.VISIBLE);
            }

            AuxManager auxManager = AuxManager.getInstance(mContext);
            // A 5 dp half-gap, so two neighbouring tabs end up 10 dp apart.
            int margin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).intValue();
            int i = 0;
            for(Speaker speaker : cathegorySpeakers)
            {
                // While searching, categories with no matching speaker get no tab.
                if (!TextUtils.isEmpty(mSearchString) && !foundSpeakersCategories.contains(speaker.getId()))
                    continue;

                String categoryName = speaker.getLocalizedName(auxManager);
                TabLayout.Tab tab = mCategoryTabLayout.newTab().setText(categoryName).setTag(speaker.getId());
                mCategoryTabLayout.addTab(tab);

                // The first tab added is selected, and its id becomes the current category even if
                // the earlier choice was filtered out.
                if (mCategoryTabLayout.getTabCount() == 1)
                {
                    mCategoryTabLayout.selectTab(tab);
                    mSelectedCategoryId = speaker.getId();
                }
                try
                {
                    // The tab view's layout params may not be MarginLayoutParams, and the catch
                    // below absorbs that cast failure.
                    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    // The outer edges get no margin. With three tabs the margins are (0,0,5,0),
                    // (5,0,5,0) and (5,0,0,0), with i counting the tabs actually added.
                    if (i == 0)
                    {
                        params1.setMargins(0, 0, margin, 0);
                        tab.view.requestLayout();
                    }
                    else if (i == cathegorySpeakers.size() - 1)
                    {
                        params1.setMargins(margin, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                    else
                    {
                        params1.setMargins(margin, 0, margin, 0);
                        tab.view.requestLayout();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                i++;
            }

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // The adapter starts with the speaker list from the query on the selected category
            // above.
            mSpeakersAdapter = new SpeakersAdapter(mContext, speakers, new SpeakerViewHolder.SpeakerListener()
            {
                @Override
                public void onFavoriteChanged(int position, boolean isFavorite)
                {
                    // The position indexes the adapter's current list, which changes when another
                    // tab is selected. The changed speaker is then written back through the
                    // provider.
                    Speaker speaker = mSpeakersAdapter.getSpeakers().get(position);
                    speaker.setFavorite(isFavorite);
                    mSpeakerProvider.replace(speaker);
                }

                @Override
                public void onSpeakerClick(int position)
                {
                    // The search is cleared so that the next bindViews lists speakers unfiltered.
                    mSearchString = null;
                    FragmentActivity activity = getActivity();
                    Speaker speaker = mSpeakersAdapter.getSpeakers().get(position);

                    // The details screen opens only when the host is MainActivity.
                    if (activity != null && activity instanceof MainActivity && speaker != null)
                    {
                        ((MainActivity)activity).showSpeakerDetailsFragment(speaker.getId());
                    }
                }
            }
            );
            mRecyclerView.setAdapter(mSpeakersAdapter);
            // Scrolls to the index of the speaker whose id matches; with ids [7,12,30] and a start
            // of 12 this is position 1. Only the selected category's list is searched.
            if (mStartPosition > 0)
            {
                int j = 0;
                for(Speaker d : speakers)
                {
                    if (d.getId() == mStartPosition)
                        mRecyclerView.scrollToPosition(j);
                    j++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle bundle = this.getArguments();
        // With no arguments nothing is loaded, and the options menu is not enabled either.
        if (bundle == null) return;

        setHasOptionsMenu(true);
        long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mStartPosition = bundle.getLong(START_VISITOR_ID_POSITION);

        ExpositionProvider expositionProvider =
                new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        // mExposition is needed by bindViews and by onPause, so it must be loaded before either
        // runs.
        mExposition = expositionProvider.select(expositionId);

        bindViews();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        // This makes sure that the container activity has implemented
        // the callback interfaces. If not, it throws an exception
        try
        {
            // The host activity must implement the interface, and its user GUID selects the
            // database.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        // The context and listener are dropped so the fragment holds no reference to the detached
        // activity.
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String query)
    {
        // A query that arrives while the fragment is not visible is ignored and not stored.
        if (isVisible())
        {
            try
            {
                mSearchString = query;
                bindViews();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSyncCompleted()
    {
        // A sync can finish after the fragment is removed, and bindViews needs the context and
        // resources.
        if (!isAdded()) return;
        bindViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows the host's search field while this list is on screen.
        if (mCallbackListener != null)
            mCallbackListener.setSearchVisibility(true);

        // The host's custom view is hidden so the plain title shows in its place.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.GONE);
        }
        // The title comes from the SPEAKERS menu entry in the language taken from the context, or
        // else from the string resource.
        if (mInterfaceSettings != null)
        {
            InterfaceString interfaceString =
                    (InterfaceString) mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.SPEAKERS);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        }
        else
            actionBar.setTitle(getResources().getString(R.string.speaker_button_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Restores the host's header: the custom view is shown again, or, when there is none, the
        // exposition's short localized name becomes the title.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            else
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
        }
        // The up button enabled in onResume is turned off again.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }
}
