/*
 * Feeds a RecyclerView from a flat list built out of menu sections, where each section object
 * (unless the app runs without sections) is followed by its filtered items. getItemViewType picks
 * a view type from each entry's class and menu item type. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Barcode, carousel and profile rows get their content from
 * the listener passed to the constructor, which also receives their clicks. A shared Timer
 * auto-advances the carousel, and the cell height measured when views are created sizes Innoprom
 * backgrounds at bind time.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.MainMenuItem;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.menu.MainMenuSection;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuItemsAdapter extends RecyclerView.Adapter<MainMenuItemViewHolder> {

    /**
     * Для вставки загаловка секции для пунктов меню.
     */
    public static final int SECTION_VIEW_TYPE = 1;
    /**
     * Тип для отображения обычной строки.
     */
    public static final int ITEM_VIEW_TYPE = 2;
    /**
     * Тип для отображения строки штрихкода ViewVip
     */
    public static final int BARCODE_VIEW = 3;

    /**
     * Тип для отображения строки карусель ViewVip
     */
    public static final int CAROUSEL_VIEW = 4;

    /**
     * Тип для отображения строки данных по профилю VIPTEX
     */
    public static final int PROFILE_VIEW = 5;


    private static final String LOG_TAG = MainMenuItemsAdapter.class.getSimpleName();

    private final Context mContext;

    /**
     * Элементы меню, в каждой секции.
     */
    private ArrayList<Object> mItems = new ArrayList<>();

    /**
     * Секции меню.
     */
    private ArrayList<MainMenuSection> mMainMenuSections;

    /**
     * Index of the last entry of the first section, set only while still null, so later calls to
     * setMainMenuSections keep the value from the first call. For example, a header plus three
     * items gives entries 0..3 and the value 3; without headers, three items give 2.
     */
    private Integer mFirstSectionLastPosition = null;

    /**
     * ИД выставки.
     */
    private long mExpositionId = -1;
    /**
     * Supplies the barcode bitmap, carousel pager adapter, outer RecyclerView and user profile to
     * the special rows, and receives their clicks.
     */
    private MainMenuItemViewHolder.MainMenuItemListener mMainMenuItemListener;

    /**
     * One timer serves every carousel row; timerTask is the single auto-advance task currently
     * scheduled on it.
     */
    Timer timer = new Timer();
    TimerTask timerTask = null;

    /**
     * Height for Innoprom cell backgrounds, recomputed on each onCreateViewHolder; it stays 0
     * until the first holder is created.
     */
    int cellHeight = 0;

    /**
     * Builds the flat entry list right away through setMainMenuSections, so the adapter can report
     * its item count straight after construction.
     */
    public MainMenuItemsAdapter(
            @NonNull Context context,
            ArrayList<MainMenuSection> mainMenuSections,
            MainMenuItemViewHolder.MainMenuItemListener listener) {
        mContext = context;
        mMainMenuItemListener = listener;

        setMainMenuSections(mainMenuSections);
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    /**
     * Only stored here; the default of -1 stays until this is called.
     */
    public void setExpositionId(long id) {
        this.mExpositionId = id;
    }

    /**
     * Rebuilds the flat list in place but does not notify the RecyclerView, so a caller changing
     * sections on a live adapter has to notify it.
     */
    public void setMainMenuSections(@NonNull ArrayList<MainMenuSection> mainMenuSections) {

        mMainMenuSections = mainMenuSections;

        mItems.clear();

        for (MainMenuSection mainMenuSection : mainMenuSections) {
            // In without-sections mode no header objects are added, so only items remain and no
            // SECTION_VIEW_TYPE rows appear.
            if (!AppContract.isMenuWithoutSections()) {
                mItems.add(mainMenuSection);
            }
            mItems.addAll(mainMenuSection.getFilteredSectionItems());
            if (mFirstSectionLastPosition == null) {
                mFirstSectionLastPosition = mItems.size() - 1;
            }
        }
    }

    @Override
    public MainMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MainMenuItemViewHolder mainMenuItemViewHolder = null;
        // Innoprom mode inflates one layout for every view type, headers included.
        if (AppContract.isInnopromMode()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_innoprom, parent, false);
            mainMenuItemViewHolder = new MainMenuItemViewHolder(view, mMainMenuItemListener);
        } else {
            switch (viewType) {
                case SECTION_VIEW_TYPE:
                    View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_section, parent, false);
                    mainMenuItemViewHolder = new MainMenuItemViewHolder(sectionView, mMainMenuItemListener);
                    break;

                case PROFILE_VIEW:
                    View profileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_profile, parent, false);
                    mainMenuItemViewHolder = new MainMenuItemViewHolder(profileView, mMainMenuItemListener);
                    break;

                case BARCODE_VIEW:
                    View barcodeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_barcodeview, parent, false);
                    mainMenuItemViewHolder = new MainMenuItemViewHolder(barcodeView, mMainMenuItemListener);
                    break;

                case CAROUSEL_VIEW:
                    View carouselView;
                    if (AppContract.isVipTex()) {
                        carouselView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_carousel_viptex, parent, false);
                    } else {
                        carouselView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_carousel, parent, false);
                    }
                    mainMenuItemViewHolder = new MainMenuItemViewHolder(carouselView, mMainMenuItemListener);
                    break;

                default:
                    if (AppContract.isVipTex()) {
                        View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_viptex, parent, false);
                        mainMenuItemViewHolder = new MainMenuItemViewHolder(defaultView, mMainMenuItemListener);
                    } else {
                        View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item, parent, false);
                        mainMenuItemViewHolder = new MainMenuItemViewHolder(defaultView, mMainMenuItemListener);
                    }
                    break;
            }
        }
        // Splits the parent width into three columns minus margins, with integer division. For
        // example, width 1000 gives (960 / 3) - 10 = 310; an unmeasured parent of width 0 gives
        // -13 - 10 = -23.
        cellHeight = (int) ((int) (parent.getMeasuredWidth() - 40) / 3 ) - 10;

        return mainMenuItemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainMenuItemViewHolder holder, int position) {

        // Штрих-код, карусель и профиль имеют собственный вид и обрабатываются отдельно.
        if (!AppContract.isInnopromMode()) {

            // Only barcode, carousel and profile rows are bound and returned here; section and
            // plain item rows fall through to the generic binding below.
            switch (getItemViewType(position)) {
                case BARCODE_VIEW:
                    // Any exception while binding a special row is printed and the row is left as
                    // it is.
                    try {
                        holder.mImageView.setImageBitmap(mMainMenuItemListener.getBarcodeBitmap());
                        holder.mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMainMenuItemListener.onDownloadTicketClicked();
                            }
                        });

                        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position captured at bind time is what the listener receives
                                // on click.
                                mMainMenuItemListener.onClick(position);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case CAROUSEL_VIEW:
                    try {
                        // A pager that already has an adapter was bound before, so returning keeps
                        // its pages, tab mediator and timer task instead of attaching them a
                        // second time.
                        if (holder.mViewPager.getAdapter() != null) return;
                        holder.mViewPager.setAdapter(mMainMenuItemListener.getCarouselViewPagerAdapter());
                        holder.mTabLayout.setEnabled(false);
                        // Tabs get empty text, so the TabLayout serves only as a page indicator.
                        new TabLayoutMediator(holder.mTabLayout, holder.mViewPager, (tab, position1) -> tab.setText("")).attach();

                        // Cancelling the previous task keeps a single auto-advance running even
                        // when a carousel row is bound again.
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        // Автоматическое пролистывание карусели каждые 5 секунд.
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {

                                // TimerTask runs on the timer's background thread; posting moves
                                // the page change onto the thread that owns the pager's view.
                                holder.mViewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView recyclerView = mMainMenuItemListener.getRecyclerView();

                                        // The outer list's scrolling is stopped both before and
                                        // after the smooth page change.
                                        recyclerView.stopScroll();

                                        // Advancing wraps to the first page: with 3 pages, current
                                        // page 2 gives 3, which is not below 3, so page 0 is
                                        // shown.
                                        int newPosition = holder.mViewPager.getCurrentItem() + 1;

                                        if (newPosition < holder.mViewPager.getAdapter().getItemCount()) {
                                            holder.mViewPager.setCurrentItem(newPosition, true);
                                        } else {
                                            holder.mViewPager.setCurrentItem(0, true);
                                        }

                                        recyclerView.stopScroll();
                                    }
                                });
                            }
                        };
                        // The first advance comes 5000 ms after scheduling, then every 5000 ms at
                        // a fixed rate.
                        timer.scheduleAtFixedRate(timerTask, 5000l, 5000l);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case PROFILE_VIEW:
                    try {

                        // The API host is used as a prefix for avatar paths that are relative to
                        // the server.
                        String host = AuxManager.getInstance(mContext).getApiHost();

                        UserProfile userProfile = mMainMenuItemListener.getUserProfile();
                        //Загрузка автара
                        if (userProfile.getAvatar() != null) {
                            // A path starting with "/" is appended to the host (for example
                            // "/a.png" becomes host + "/a.png"); any other value is loaded as is.
                            // Glide shows a round placeholder while loading, writes nothing to its
                            // disk cache, and crops the image to a circle.
                            if (userProfile.getAvatar().startsWith("/")) {
                                Glide.with(mContext)
                                        .load(host + userProfile.getAvatar())
                                        .placeholder(R.drawable.no_image_24_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(new CircleCrop())).into(holder.mImageView);
                            } else {
                                Glide.with(mContext)
                                        .load(userProfile.getAvatar())
                                        .placeholder(R.drawable.no_image_24_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(new CircleCrop())).into(holder.mImageView);
                            }
                        }

                        holder.mTitleTextView.setText(userProfile.getFullName());
                        holder.mSubTitleTextView.setText(userProfile.getLogin());
                        // Both visibilities are set explicitly because recycled holders may carry
                        // the previous state.
                        if (AppContract.isVipTex()) {
                            holder.mImageButton.setVisibility(View.GONE);
                        }
                        else {
                            holder.mImageButton.setVisibility(View.VISIBLE);
                        }
                        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMainMenuItemListener.onClick(position);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;

            }
        }


        // Это должен быть  или  MainMenuSection или MainMenuItem.
        Object object = mItems.get(position);

        // The saved language is upper-cased and matched against InterfaceLanguage, with RU used
        // when it is not a known constant. For example, "en" becomes EN only if hasString accepts
        // "EN".
        String languageString = AuxManager.getInstance(mContext).getDesiredLanguage();
        InterfaceLanguage language = InterfaceLanguage.RU;
        if (InterfaceLanguage.hasString(languageString.toUpperCase())) {
            language = InterfaceLanguage.valueOf(languageString.toUpperCase());
        }

        try {
            if (object instanceof MainMenuSection) {
                // Тут нужно установить заголовок для секции.
                String title = ((MainMenuSection) object).getTitle().get(language, mContext);
                // Если всё равно не удалось достать название секции, то скроем это занчение в интерфейсе.
                if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("-")) {
                    holder.mTitleTextView.setVisibility(View.GONE);
                } else {
                    holder.mTitleTextView.setText(title);
                    holder.mTitleTextView.setVisibility(View.VISIBLE);
                }
            } else if (object instanceof MainMenuItem) {
                MainMenuItem mainMenuItem = (MainMenuItem) object;

                // The title is resolved for the chosen language, and the icon drawable id is
                // resolved by the item itself with the context.
                holder.mTitleTextView.setText(mainMenuItem.getTitle().get(language, mContext));
                holder.mIconImageView.setImageResource(mainMenuItem.getDrawableId(mContext));

                // Innoprom cells also get a per-item background, with their height set from
                // cellHeight by editing the layout params directly.
                if (AppContract.isInnopromMode()) {
                    holder.mBackgroundImageView.setBackgroundResource(((MainMenuItem) object).getBGDrawableId(mContext));
                    holder.mBackgroundImageView.getLayoutParams().height = cellHeight;
                }
            }
        }

        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sections map to SECTION_VIEW_TYPE. Menu items of type BARCODE, CAROUSEL or PROFILE map to
     * their own types, and every other item or object maps to ITEM_VIEW_TYPE. In Innoprom mode,
     * creation ignores the type and binding skips the special cases.
     */
    @Override
    public int getItemViewType(int position) {
        // 1. Для секции отдельный тип;
        if (mItems.get(position) instanceof MainMenuSection) {
            return SECTION_VIEW_TYPE;
        }
        // Для обычного пункта - свой тип.
        else if (mItems.get(position) instanceof MainMenuItem) {

            if (((MainMenuItem) mItems.get(position)).getMainMenuItemType() == MainMenuItemType.BARCODE) {
                return BARCODE_VIEW;
            } else if (((MainMenuItem) mItems.get(position)).getMainMenuItemType() == MainMenuItemType.CAROUSEL) {
                return CAROUSEL_VIEW;
            } else if (((MainMenuItem) mItems.get(position)).getMainMenuItemType() == MainMenuItemType.PROFILE) {
                return PROFILE_VIEW;

            } else {
                return ITEM_VIEW_TYPE;
            }
        }
        return ITEM_VIEW_TYPE;
    }

    /**
     * Returns the raw entry at the adapter position, either a MainMenuSection or a menu item, so
     * header rows count as positions.
     */
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        // The count includes section header entries as well as items.
        return mItems.size();
    }


}
