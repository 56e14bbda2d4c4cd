/*
 * Shows the photo gallery of one exposition as a three-column image grid and opens a full image
 * view when a cell is tapped. The exposition id travels in the fragment arguments from newInstance
 * to bindRecyclerView, which loads the exposition and its gallery rows through the database
 * manager set up in onAttach. The view is inflated once and reused, and binding runs from
 * onActivityCreated, so onAttach must come first. onResume and onPause switch the host action bar
 * between the gallery title and the screen behind it.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.GalleryViewAdapter;
import com.dranomex.cemat_russia.ImageUrlActivity;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.ExpoGalleryProvider;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.providers.Gallery;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.util.ArrayList;

public class ExpoGalleryFragment extends Fragment {
    /**
     * Key shared by newInstance and bindRecyclerView; if the key is absent, getLong yields 0.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private static final String LOG_TAG = "ExpoGalleryFragment";

    private View mView;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private Exposition mExposition;
    private DatabaseManager mDatabaseManager;

    /**
     * Passes the id through arguments rather than a field so it survives the fragment being
     * recreated by the system.
     */
    public static ExpoGalleryFragment newInstance(long expoId) {
        Bundle arguments = new Bundle();

        arguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expoId);

        ExpoGalleryFragment fragment = new ExpoGalleryFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public ExpoGalleryFragment() {
        // Required empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView, so a later onCreateView on the same instance returns
        // the same hierarchy and skips the findViewById lookup.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gallery, container, false);

            mRecyclerView = mView.findViewById(R.id.recyclerView);
        }

        return mView;
    }

    /**
     * Needs mContext and mDatabaseManager from onAttach and mRecyclerView from onCreateView; any
     * exception, including a failed lookup, is printed and swallowed, leaving the grid without an
     * adapter.
     */
    private void bindRecyclerView() {
        try {
            Bundle arguments = getArguments();

            if (arguments == null)
                return;

            long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);

            // The exposition is kept in a field because the click handler and onPause read its
            // short name and id later.
            mExposition =
                    new ExpositionProvider(mDatabaseManager.getDb(),
                            AuxManager.getInstance(mContext).getDesiredLanguage())
                            .select(expositionId);

            ArrayList<Gallery> items =
                    new ExpoGalleryProvider(mDatabaseManager.getDb(),
                            AuxManager.getInstance(mContext).getDesiredLanguage())
                    .selectByExpoId(expositionId);

            // The 3 fixes the column count; each gallery item fills one cell.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setHasFixedSize(true);

            // Binding can run again on the same view, and each added decoration stacks its
            // offsets, so it is added only when none exists yet.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);

                        if (parent.getAdapter() == null)
                            return;

                        int itemCount = parent.getAdapter().getItemCount();

                        // 10dp spacing on every side of each cell
                        int margin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();

                        outRect.left = margin;
                        outRect.right = margin;
                        outRect.top = margin;
                        outRect.bottom = margin;
                    }
                });
            }

            // The adapter reports the tapped cell position, which is passed on as the image index.
            RecyclerView.Adapter adapter = new GalleryViewAdapter(
                    mContext,
                    items,
                    new GalleryViewAdapter.CallbackListener() {
                @Override
                public void onClick(int position) {
                    // Extras carry the localized short title, the tapped index, the exposition id
                    // and the user GUID from the host activity.
                    Intent intent = new Intent(mContext, ImageUrlActivity.class);

                    intent.putExtra("title", mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
                    intent.putExtra("index", position);
                    intent.putExtra("expoId", mExposition.getId());
                    intent.putExtra("userGuid", mCallbackListener.getUserGUID());

                    startActivity(intent);
                }
            });

            mRecyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding waits until the host activity exists, by which point onAttach has set the
        // context and database manager.
        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            // The host must implement MainFragmentInterface; a failed cast is rethrown with a
            // message naming the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;

            // The database instance is chosen by the user GUID from the host, so it cannot be
            // created before attach.
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() +
                    " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping these references keeps the fragment from holding the activity after it is
        // detached.
        mContext = null;
        mCallbackListener = null;
    }

    private void bindSelectedMode() {
        bindRecyclerView();
    }

    @Override
    public void onPause() {
        // Restores the action bar for the screen behind: the custom view hidden in onResume is
        // shown again; with no custom view, the exposition short name becomes the title.
        super.onPause();

        ActionBar actionBar =
                ((MainActivity)getActivity())
                .getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(null);

            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            else {
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's custom action bar view while the gallery is visible.
        ActionBar actionBar =
                ((MainActivity)getActivity())
                        .getSupportActionBar();

        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();

        // Uses the server-provided EXPO_GALLERY string in the current interface language when
        // settings are loaded, otherwise the bundled photo gallery string.
        if (interfaceSettings != null) {
            actionBar.setTitle(
                    ((InterfaceString) interfaceSettings
                            .getInterfaceStrings()
                            .get(MainMenuItemType.EXPO_GALLERY))
                            .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_photo_gallery));

        // Shows the up arrow so the user can go back from the gallery.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
