/*
 * Shows a full-screen, frameless dialog that pages through images from the local database: either
 * the images of one exposition or, in ad mode, the ad images, with one InstructionFragment per
 * page. setupContent runs from onViewCreated, after onAttach has stored the context and
 * onCreateView has found the views. It reads the id and mode from the arguments, loads the list
 * and hands it to ItemPagerAdapter. Pages call back through InstructionListener, and both buttons
 * lead into showNextPage or onClose, which step the pager or dismiss the dialog. The pager holds
 * one extra page after the items, and reaching it closes the dialog.
 */
package app.expo.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.R;

import java.io.File;
import java.util.ArrayList;

import app.db2.ImageDao;
import app.db2.MediaFile;
import app.main.MainFragmentInterface;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import config.AppointmentType;
import app.session.AppSession;

public class ExpoGalleryFragment extends TrackedFragment implements InstructionFragment.InstructionListener {

    /**
     * Used only to open media. It is set by newInstance or, failing that, taken from the host
     * activity in onAttach; while it is null, item taps do nothing.
     */
    private MainFragmentInterface listener;

    private Button actionButton;
    private ImageButton closeButton;
    private View divider;
    private Context context;
    private ViewPager2 viewPager;

    private DatabaseManager repository;

    /**
     * Raw list of MediaFile rows filled by setupContent. The same list object goes to the adapter
     * and is read by pager position in the page and button callbacks, so its indexes match pager
     * positions.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Ad mode, read from the IS_AD argument. It picks which images are loaded, the button label
     * and visibility, and what the close button does.
     */
    private Boolean isAd = false;

    private void setupContent() {
        Bundle arguments = getArguments();
        long expoId;

        // Without arguments the id is -1 and ad mode stays false, so the exposition query runs
        // with -1.
        if (arguments != null) {
            expoId = getArguments().getLong("EXPO_ID");
            isAd = getArguments().getBoolean("IS_AD", false);
        } else {
            expoId = -1;
        }
        screenName = isAd ? "AD" : AppointmentType.EDUCATION.name();
        objectId = expoId;

        repository = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());

        final ImageDao imageDao = new ImageDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

        // Ad mode ignores the exposition id; otherwise only rows of that exposition with type id 2
        // are listed.
        if (isAd) {
            items = imageDao.listUntrashedType5();
        } else
            items = imageDao.listByExpositionAndType(expoId, 2L);

        if (isAd)
            actionButton.setText(context.getResources().getString(R.string.adv_visit));
        else
            actionButton.setText(context.getResources().getString(R.string.next));
        // set up the ViewPager with the instructions adapter.
        viewPager = getView().findViewById(R.id.pager);
        // showEndCard is false, so the adapter counts items.size() + 1 pages. The last page has no
        // image and closes the dialog when it resumes.
        ItemPagerAdapter adapter = new ItemPagerAdapter(context, getChildFragmentManager(), getLifecycle(), items, false);
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int page) {
                super.onPageSelected(page);
                try {
                    if (isAd) {//in case it's for ad, check whether we need to show the button at all
                        if (TextUtils.isEmpty(((MediaFile) items.get(page)).getLink()))
                            actionButton.setVisibility(View.GONE);
                        else
                            actionButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // In ad mode the button starts hidden until onPageSelected finds a link for the shown
        // page.
        actionButton.setVisibility(isAd ? View.GONE : View.VISIBLE);

        if (isAd) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        } else {
            divider.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        }
    }

    public static ExpoGalleryFragment newInstance(Bundle arguments,
                                                  MainFragmentInterface listener) {
        ExpoGalleryFragment fragment = new ExpoGalleryFragment();
        fragment.setArguments(arguments);
        fragment.listener = listener;

        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Opened by class name the fragment has no listener yet; the host activity is one.
        if (listener == null && context instanceof MainFragmentInterface) listener = (MainFragmentInterface) context;
    }

    /**
     * Dismisses when the current page is the last real item, because with the extra end page
     * getItemCount() - 2 equals items.size() - 1; otherwise it moves one page on. Example: 3 items
     * give 4 pages, so from position 2 the dialog closes instead of showing the end page, while
     * from 0 or 1 it advances. Outside ad mode the instruction view counter is raised before
     * closing.
     */
    public void showNextPage() {
        RecyclerView.Adapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            if (viewPager.getCurrentItem() == adapter.getItemCount() - 2) {
                if (!isAd) {//if this is an instruction, increase number of views
                    AppPrefs.getInstance(context).incrementInstructionViews();
                }

                dismiss();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A frameless dialog with the full-screen Material theme that has no action bar.
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Material_NoActionBar;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_expo_gallery, container, false);

        viewPager = rootView.findViewById(R.id.pager);
        actionButton = rootView.findViewById(R.id.ok);

        // Keeps the action button above the system bars: on each insets pass its bottom margin
        // becomes the bars' bottom inset plus 20dp in pixels. Example: at density 2.0, 20dp is
        // 40px, so a 96px navigation bar gives a 136px margin. Returning CONSUMED reports that no
        // insets remain to apply.
        ViewCompat.setOnApplyWindowInsetsListener(rootView.findViewById(R.id.divider), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
            int pxLook = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics())).intValue();
            layoutParams.bottomMargin = insets.bottom + pxLook;

            actionButton.setLayoutParams(layoutParams);
            return WindowInsetsCompat.CONSUMED;
        });

        closeButton = rootView.findViewById(R.id.close);
        divider = rootView.findViewById(R.id.divider);

        // In ad mode the current item's link is opened in a viewer first; a bad link or a missing
        // handler is only printed. Either way the pager then advances or closes.
        actionButton.setOnClickListener(view -> {
            if (isAd) {
                try {
                    Uri uri = Uri.parse(((MediaFile) items.get(viewPager.getCurrentItem())).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            showNextPage();
        });
        // In ad mode, close only skips to the next ad and closes after the last one; otherwise it
        // ends the instructions through onClose.
        closeButton.setOnClickListener(view -> {
            if (isAd)
                showNextPage();
            else
                onClose();
        });
        return rootView;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(MediaFile mediaFile) {
        if (listener != null)
            listener.openMedia(mediaFile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireDialog throws when the fragment is not shown as a dialog; the animation is then
        // skipped and setupContent still runs.
        try {
            requireDialog().getWindow().getAttributes().windowAnimations = R.style.Animation_AppCompat_Dialog;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs here because it needs getView() and the views found in onCreateView.
        setupContent();
    }

    @Override
    public boolean isAd() {
        return isAd;
    }

    @Override
    public boolean useFitImage() {
        return false;
    }

    @Override
    public void onClose() {
        AppPrefs.getInstance(context).incrementInstructionViews();
        dismiss();
    }

    @Override
    public void onNext() {
        showNextPage();
    }

    /**
     * Builds one InstructionFragment per position from the list object held by the outer fragment.
     */
    public static class ItemPagerAdapter extends FragmentStateAdapter {
        private ArrayList items;
        private boolean showEndCard;
        private AppPrefs cache;
        private Context context;

        public ItemPagerAdapter(Context context, FragmentManager fragmentActivity,
                                Lifecycle lifecycle, ArrayList items,
                                boolean showEndCard) {
            super(fragmentActivity, lifecycle);
            this.items = items;
            this.context = context;
            this.showEndCard = showEndCard;
            cache = AppPrefs.getInstance(context);
        }

        @Override
        public Fragment createFragment(int i) {
            String localPath = null;
            String link = null;
            MediaFile item = null;
            // Positions at or past items.size(), which is only the extra end page, get a null
            // path, link and item. The page then hides itself and closes the dialog.
            if (i < items.size()) {
                item = (MediaFile) items.get(i);
                File destinationFile = item.cachedFile(context, cache);
                localPath = destinationFile.getAbsolutePath();
                link = item.getLink();
            }
            return InstructionFragment.newInstance(localPath, link, item);
        }

        public ArrayList getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            if (showEndCard)
                return items.size();
            else
                return items.size() + 1;//+1 for the last endpage of the tutorial
        }
    }
}
