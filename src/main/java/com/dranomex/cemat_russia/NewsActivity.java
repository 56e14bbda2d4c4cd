/*
 * Shows the news list for one exposition, chosen by the "expoId" extra, and closes itself when
 * that exposition is not found. onCreate loads the ExpoConfig, and setupRecyclerView then builds a
 * spacing decoration and a MessageAdapter over a NewsDao. Tapping an item opens NewsDetailFragment
 * as a dialog. The activity also implements MainFragmentInterface, and many of those methods are
 * empty or return null here. The database name, user id and session come from apiClient, and the
 * activity finishes when apiClient is null.
 */
package com.dranomex.cemat_russia;

import app.main.MainFragmentInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.db2.Exhibitor;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.MediaFile;
import app.db2.NewsDao;
import app.config.FeatureFlags;
import app.form.NewsDetailFragment;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import config.AppConfig;
import config.AppointmentType;

public class NewsActivity extends BaseActivity implements MainFragmentInterface {

    private DatabaseManager dbHelper;
    /**
     * Set in onCreate. setupRecyclerView, isLoggedIn and getAppConfig read it, so they depend on
     * the lookup having succeeded.
     */
    private ExpoConfig expo;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;

    /**
     * Lays the list out vertically, adds spacing, and connects the adapter. onCreate calls it only
     * after the exposition was found, because it uses expo.getId().
     */
    private void setupRecyclerView(
    ) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (recyclerView.getItemDecorationCount() == 0) {
            // This prevents the decoration to be added multiple times
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    if (parent.getAdapter() == null) return;
                    int itemCount = parent.getAdapter().getItemCount();

                    // Divider between the items, flows downwards
                    int defaultItem = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())).intValue();
                    // Also 10dp, so the last item currently gets the same bottom gap as the
                    // others.
                    int defaultBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics())).intValue();

                    // first item's top divider
                    if (position == 0) {
                        // Whether the first item gets a 10dp top gap depends only on FeatureFlags.
                        if (FeatureFlags.isTopSpacingEnabled()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;

                        }
                    }

                    // all items side dividers
                    outRect.right = 0;
                    outRect.left = 0;

                    // all items bottom dividers, except the last item
                    if (position < itemCount - 1) {
                        outRect.bottom = defaultItem;
                    } else { // last item's bottom divider
                        outRect.bottom = defaultBottom;
                    }
                }
            });
        }

        // The DAO is built on the helper's current database with the user's chosen language.
        NewsDao newsDao = new NewsDao(
                this.dbHelper.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()
        );
        // The click lambda reads the adapter field, which is assigned here before any click can
        // happen. It turns the clicked value into a news id through adapter.getItemId.
        adapter = new MessageAdapter(
                this, expo.getId(), newsDao, newsId -> {

            // The dialog is shown under the "newsDialogFragment" tag.
            NewsDetailFragment msgFragment = NewsDetailFragment.newInstance(adapter.getItemId(newsId));
            msgFragment.show(getSupportFragmentManager(), "newsDialogFragment");
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.news_list_activity);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.recyclerView = this.findViewById(R.id.news_list);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The helper must exist before the exposition lookup below.
        this.dbHelper = DatabaseManager.getInstance(this, apiClient.getDatabaseName());

        Intent intent = this.getIntent();
        // A missing intent or extra gives -1, which is then passed to getById like any other id.
        long expoId = intent != null ? intent.getLongExtra("expoId", -1) : -1;
        this.expo = (new ExpositionDao(this.dbHelper.getDatabase(), AppPrefs.getInstance(this)
                .getDesiredLanguage())).getById(expoId);
        if (this.expo == null) {
            // When no exposition is found, the list is never set up.
            this.finish();
        } else {
            toolbar.setTitle(this.getResources().getString(R.string.NEWS_MSG));
            this.setTitle(this.getResources().getString(R.string.NEWS_MSG));

            this.setupRecyclerView();

            // Horizontal padding comes from a dimension resource and the vertical padding is 10dp.
            // The bottom padding also adds the system bar inset, so the last item can scroll clear
            // of the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Расчет начального отступа
                int horizontalPadding = Float.valueOf(getResources().getDimension(R.dimen.recycler_view_horizontal_padding)).intValue();
                int verticalPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics())).intValue();
                // Применение отступов к списку
                v.setPadding(
                        horizontalPadding, verticalPadding, horizontalPadding, systemBars.bottom + verticalPadding
                );
                // Returning CONSUMED stops the insets from reaching the list's children.
                return WindowInsetsCompat.CONSUMED;
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu
    ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
        }

        // Returns true for every item, so the menu event is never passed to super.
        return true;
    }

    @Override
    public String getSearchQuery() {
        return null;
    }

    @Override
    public void showFragment(
            Fragment meetsFragment
    ) {
    }

    @Override
    public void setToolbarVisible(
            boolean loading
    ) {
    }

    public void onItemClicked(
            long id
    ) {
    }

    @Override
    public boolean isLoggedIn() {
        // The result comes straight from apiClient.isRestricted for the loaded exposition.
        return this.apiClient.isRestricted(this.expo);
    }

    @Override
    public void setCurrentMenuItem(
            AppointmentType type
    ) {
    }

    @Override
    public ArrayList getBanners() {
        return null;
    }

    @Override
    public void selectItem(
            boolean checked, AppointmentType type
    ) {
    }

    @Override
    public void setMenuItems(
            boolean changed, Exhibitor first, Exhibitor second, Exhibitor third
    ) {
    }

    @Override
    public void setNavigationVisible(
            boolean enabled
    ) {
    }

    @Override
    public void openMedia(
            MediaFile file
    ) {
    }

    public void onHeaderTextChanged(
            String text
    ) {
    }

    @Override
    public void saveSearchQuery(
            String query
    ) {
    }

    @Override
    public ExpoConfig getExposition() {
        return null;
    }

    @Override
    public AppConfig getAppConfig() {
        // Requires expo to be set. It is null when onCreate finished early.
        return this.expo.getConfig(this);
    }

    @Override
    public String getDatabaseName() {
        // finish() only requests closing, so the method still returns an empty string to the
        // caller.
        if (this.apiClient == null) {
            this.finish();
            return "";
        } else {
            return this.apiClient.getDatabaseName();
        }
    }

    @Override
    public long getCurrentUserId() {
        // Returns -1 as the user id after requesting finish when there is no apiClient.
        if (this.apiClient == null) {
            this.finish();
            return -1;
        } else {
            return this.apiClient.getUserId();
        }
    }

    @Override
    public void showBackButton(
            boolean visible
    ) {
    }

    @Override
    public void showRestrictedMessage() {
    }

    @Override
    public AppSession getSession() {
        // Returns a null session after requesting finish when there is no apiClient.
        if (this.apiClient == null) {
            this.finish();
            return null;
        } else {
            return this.apiClient;
        }
    }
}
