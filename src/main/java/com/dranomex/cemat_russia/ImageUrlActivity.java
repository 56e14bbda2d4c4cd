/*
 * Shows a gallery of images one page at a time in a ViewPager2, with swiping turned off, so that
 * the previous and next buttons are the only way to move. The intent chooses the source: "expoId"
 * loads an exhibition gallery and, failing that, "compId" loads a company gallery; "index" sets
 * the first page. Each page is an ImageFragment given either the photo id or the company image id,
 * depending on the item's type. The buttons hide themselves at either end of the list.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.CompGalleryImage;
import app.db2.CompGalleryStore;
import app.db2.GalleryDao;
import app.db2.GalleryPhoto;
import app.db2.MediaItem;
import locale.LocaleHelper;
import app.expo.screens.ImageFragment;

import java.util.ArrayList;

public class ImageUrlActivity extends AppCompatActivity {
    private ViewPager2 pager;

    /**
     * Builds one ImageFragment for each gallery item, passing on the user GUID so each page can
     * open the matching database.
     */
    public class SlidePagerAdapter extends FragmentStateAdapter {
        private ArrayList<MediaItem> items;
        private int startIndex;
        private Context context;
        private String userGuid;

        /**
         * The start index is stored here, but the activity sets the starting page itself after
         * attaching the adapter.
         */
        public SlidePagerAdapter(Context context, FragmentManager fragmentManager, Lifecycle lifecycle, ArrayList<MediaItem> arrayList, int i, String str) {
            super(fragmentManager, lifecycle);
            this.items = arrayList;
            this.startIndex = i;
            this.context = context;
            this.userGuid = str;
        }

        @Override
        public Fragment createFragment(int i) {
            MediaItem mediaItem = this.items.get(i);
            // A GalleryPhoto id fills the first id slot and a CompGalleryImage id fills the
            // second; any other type gets a fragment with neither id.
            if (mediaItem instanceof GalleryPhoto) {
                return ImageFragment.newInstance(mediaItem.getId(), null, this.userGuid);
            }
            if (mediaItem instanceof CompGalleryImage) {
                return ImageFragment.newInstance(null, mediaItem.getId(), this.userGuid);
            }
            return ImageFragment.newInstance(null, null, this.userGuid);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The locale is applied before super.onCreate, so resources load in the chosen language.
        LocaleHelper.applyLocale(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_slide);
        this.pager = (ViewPager2) findViewById(R.id.pager);
        // Swiping is off, so the buttons below are the only navigation.
        this.pager.setUserInputEnabled(false);
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonPrew);
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButtonNext);
        // Visibility 8 is View.GONE and 0 is View.VISIBLE. The previous button starts hidden until
        // the start index is known.
        imageButton.setVisibility(8);
        ImageButton imageButton3 = imageButton2;
        imageButton.setOnClickListener(view -> {
            // Clicks before an adapter is attached do nothing, which is the case when the activity
            // had no intent.
            if (this.pager.getAdapter() == null) {
                return;
            }
            if (this.pager.getCurrentItem() > 0) {
                ViewPager2 viewPager2 = this.pager;
                viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
            }
            // After stepping back, the button hides itself on the first page; the next button is
            // always shown again, since the pager just left a later page.
            if (this.pager.getCurrentItem() == 0) {
                view.setVisibility(8);
            } else {
                view.setVisibility(0);
            }
            imageButton3.setVisibility(0);
        });
        imageButton3.setOnClickListener(view -> {
            RecyclerView.Adapter adapter = this.pager.getAdapter();
            if (adapter == null) {
                return;
            }
            // Example: with 3 items on page 1, next moves to page 2, which equals 3 - 1, so the
            // next button hides and the previous button shows.
            if (this.pager.getCurrentItem() < adapter.getItemCount() - 1) {
                ViewPager2 viewPager2 = this.pager;
                viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
            }
            if (this.pager.getCurrentItem() == adapter.getItemCount() - 1) {
                view.setVisibility(8);
            } else {
                view.setVisibility(0);
            }
            imageButton.setVisibility(0);
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(view2 -> onBackPressed());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The title extra is treated as HTML.
        getSupportActionBar().setTitle(Html.fromHtml(intent.getStringExtra("title")));
        String stringExtra = intent.getStringExtra("userGuid");
        DatabaseManager databaseManager = DatabaseManager.getInstance(this.pager.getContext(), stringExtra);
        ArrayList arrayList = new ArrayList();
        if (intent.hasExtra("expoId")) {
            // When "expoId" is present it takes priority over "compId"; with neither key the list
            // stays empty.
            arrayList = new GalleryDao(databaseManager.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).getByExpoId(intent.getLongExtra("expoId", -1L));
        } else if (intent.hasExtra("compId")) {
            arrayList = new CompGalleryStore(databaseManager.getDatabase(), AppPrefs.getInstance(this).getDesiredLanguage()).findByCompId(intent.getLongExtra("compId", -1L));
        }
        // Defaults to the first page when no index is given.
        int intExtra = intent.getIntExtra("index", 0);
        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(this, getSupportFragmentManager(), getLifecycle(), arrayList, intExtra, stringExtra);
        this.pager.setAdapter(slidePagerAdapter);
        try {
            // Jumps without animation, and the previous button shows only when the start page is
            // past the first.
            if (intExtra > 0) {
                this.pager.setCurrentItem(intExtra, false);
                imageButton.setVisibility(0);
            } else {
                imageButton.setVisibility(8);
            }
            // The next button shows only when at least one item follows the start page; for
            // example, 5 items with index 4 gives 5 > 5, which is false, so it is hidden.
            if (arrayList.size() > intExtra + 1) {
                imageButton3.setVisibility(0);
            } else {
                imageButton3.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The activity finishes for the single id checked here, and every menu item is reported as
        // handled.
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return true;
    }
}
