/*
 * Flattens a list of menu sections into display rows and binds each row into one of several
 * layouts: section headers, plain menu items, a barcode ticket, an auto-advancing image carousel,
 * a user profile card and an optional trailing info footer. setItems builds the row list,
 * getItemViewType maps each position to a view type code, onCreateViewHolder inflates the layout
 * for that code, and bindHolder fills it. The listener supplies the session, the barcode, the
 * gallery adapter and the outer RecyclerView. Every carousel bind shares one Timer and one
 * CarouselTask; onDetachedFromRecyclerView cancels both, and the next carousel bind creates them
 * again.
 */
package app.form;

import app.config.FeatureFlags;
import app.db2.MediaFile;
import app.db2.VisitorDao;
import app.format.AppPrefs;
import config.AppointmentType;
import config.Language;
import config.MenuItem2;
import config.MenuSection;
import app.session.AppSession;
import app.util.AppInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FeedAdapter extends RecyclerView.Adapter {
    private final Context context;
    private VisitorDao tagProvider;
    /**
     * items keeps the section list as it was given, while rows is the flattened list that every
     * adapter position refers to.
     */
    private ArrayList items;
    private ArrayList rows = new ArrayList();
    MenuViewHolder.MenuAdapterListener listener;
    /**
     * Index of the last row produced by the first section. It is assigned only while null, so
     * later setItems calls keep the first value.
     */
    private Integer headerIndex = null;
    /**
     * Exposition id used for the tag count in the footer; it stays -1 until setSelectedId is
     * called.
     */
    private long selectedId = -1;
    /**
     * Shared by all carousel binds; at most one slide task is kept in slideTask, and both fields
     * are nulled on detach.
     */
    Timer timer = new Timer();
    TimerTask slideTask = null;
    /**
     * Used only by the footer: the stored start date is parsed with the year-month-day pattern and
     * shown in the shorter day.month.year hours:minutes pattern.
     */
    private SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
    private Boolean compact = false;
    private boolean hasFooter = false;
    /**
     * Height in pixels given to tablet tiles. It is recomputed from the parent width each time a
     * holder is created, so it is 0 until the first holder exists.
     */
    int itemWidth = 0;
    /**
     * Cached carousel constraints, built once from the first carousel layout that is bound, so the
     * image size is read at most once per adapter.
     */
    ConstraintSet constraints = null;
    private AppPrefs prefs;

    /**
     * setItems runs before compact and hasFooter are stored; it reads only the feature flags, not
     * these fields.
     */
    public FeedAdapter(Context context, ArrayList items, MenuViewHolder.MenuAdapterListener listener, boolean compact, boolean hasFooter) {
        this.context = context;
        this.listener = listener;
        setItems(items);
        this.compact = compact;
        this.hasFooter = hasFooter;
        prefs = AppPrefs.getInstance(context);
    }

    /**
     * Returns the row at pos, or null for the footer position and anything beyond it. A negative
     * pos throws inside the try, which also yields null.
     */
    public Object getItem(int pos) {
        try {
            if (rows.size() > pos)
                return rows.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void bindHolder(MenuViewHolder viewHolder, int position) {
        // The holder's current adapter position is used instead of the position argument, and it
        // is captured by the click lambdas below.
        final int pos = viewHolder.getAdapterPosition();
        int type = getItemViewType(pos);
        switch (type) {
            // Barcode ticket: the image is requested from the listener on every bind. The
            // secondary button opens the ticket PDF and the action button reports the row as
            // clicked.
            case 3: {
                try {
                    viewHolder.iconImage.setImageBitmap(listener.createBarcodeBitmap());
                    viewHolder.secondaryButton.setOnClickListener(v -> {
                        listener.openTicketPdf();
                    });
                    viewHolder.actionButton.setOnClickListener(v -> {
                        listener.onItemClick(pos);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                try {
                    // The pager is set up only the first time this holder is bound. A reused
                    // holder that already has an adapter only restarts the slide task when none is
                    // scheduled.
                    if (viewHolder.viewPager.getAdapter() == null) {
                        if (constraints == null) {
                            try {
                                constraints = new ConstraintSet();
                                constraints.clone(viewHolder.rootLayout);
                                // The first gallery image's stored size sets the pager's height
                                // from its width. A zero or negative dimension falls back to 3 or
                                // 1, so a missing size gives "H,3:1".
                                MediaFile sl = (MediaFile) listener.createGalleryAdapter().getItems().get(0);
                                MediaFile.ImageSize size = sl.readImageSize(context, prefs);
                                int width = size.getWidth();
                                int height = size.getHeight();
                                if (width <= 0)
                                    width = 3;
                                if (height <= 0)
                                    height = 1;
                                String ratio = "H," + width + ":" + height;
                                constraints.setDimensionRatio(viewHolder.viewPager.getId(), ratio);
                                constraints.applyTo(viewHolder.rootLayout);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        viewHolder.viewPager.setAdapter(listener.createGalleryAdapter());
                        viewHolder.tabLayout.setEnabled(false);
                        // The page indicator is hidden when there is at most one page.
                        if (viewHolder.viewPager.getAdapter().getItemCount() <= 1) {
                            viewHolder.tabLayout.setVisibility(View.GONE);
                        } else {
                            viewHolder.tabLayout.setVisibility(View.VISIBLE);
                        }
                        // The tabs act only as page dots, so each gets empty text, and the tab
                        // layout is disabled.
                        TabLayoutMediator mr = new TabLayoutMediator(viewHolder.tabLayout, viewHolder.viewPager,
                                (tab, position1) -> tab.setText(""));
                        mr.attach();
                        // Any earlier task is cancelled first so that only one task advances
                        // pages. The new one first fires after 5 seconds and then every 5 seconds.
                        if (slideTask != null)
                            slideTask.cancel();
                        slideTask = new CarouselTask(this, viewHolder);
                        // timer is nulled on detach, so a new one is made when the list is
                        // attached and bound again.
                        if (timer == null)
                            timer = new Timer();
                        timer.schedule(slideTask, 5000, 5000);
                    } else if (slideTask == null) {
                        if (timer == null)
                            timer = new Timer();
                        slideTask = new CarouselTask(this, viewHolder);
                        timer.schedule(slideTask, 5000, 5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Profile card on phones only. On tablets the break sits inside the if, so this case
            // falls through to the default row binding.
            case 5: {
                if (!FeatureFlags.isTablet()) {
                    try {
                        String baseUrl = AppPrefs.getInstance(context).getBaseUrl();
                        AppSession sl = listener.getSession();
                        String imageUrl = sl.getAvatar();
                        if (imageUrl != null) {
                            // Avatar paths starting with "/" are joined to the server base URL;
                            // other values are loaded as given. Disk caching is off, so the image
                            // is fetched again on each load.
                            if (imageUrl.startsWith("/")) {
                                Glide.with(context)
                                        .load(baseUrl + imageUrl)
                                        .placeholder(R.drawable.ic_user_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(new CircleCrop()))
                                        .into(viewHolder.iconImage);
                            } else {
                                Glide.with(context)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.ic_user_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(new CircleCrop()))
                                        .into(viewHolder.iconImage);
                            }
                        }
                        viewHolder.titleText.setText(sl.getFullName());
                        viewHolder.subtitleText.setText(sl.getLogin());
                        if (FeatureFlags.isMinimal())
                            viewHolder.actionButton.setVisibility(View.GONE);
                        else
                            viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setOnClickListener(v -> {
                            listener.onItemClick(pos);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            case 1:
            default: {
                Object row = rows.get(pos);
                // The preferred language is upper-cased and used only if supported; otherwise
                // texts are resolved in RU.
                String lang = AppPrefs.getInstance(context).getDesiredLanguage();
                Language language = Language.RU;
                lang = lang.toUpperCase();
                if (Language.isSupported(lang))
                    language = Language.valueOf(lang.toUpperCase());
                try {
                    if (row instanceof MenuSection) {
                        MenuSection item = (MenuSection) row;
                        String title = item.getTitleProvider().get(language, context);
                        // A section title that is empty or just "-" hides the header text instead
                        // of showing it.
                        if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("-")) {
                            viewHolder.titleText.setText(title);
                            viewHolder.titleText.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.titleText.setVisibility(View.GONE);
                        }
                        // This break leaves the whole switch, so section rows never reach the item
                        // binding below.
                        break;
                    }
                    if (row instanceof MenuItem2) {
                        MenuItem2 item2 = (MenuItem2) row;
                        viewHolder.titleText.setText(item2.getLabelProvider().get(language, context));
                        viewHolder.flagImage.setImageResource(item2.getIconRes(context));
                        // On tablets the background comes from the item's color if it has one,
                        // else from its background resource, and both the badge and the row are
                        // set to itemWidth tall.
                        if (FeatureFlags.isTablet()) {
                            Integer color = item2.getColor();
                            if (color != null) {
                                viewHolder.badgeLayout.setBackgroundColor(color);
                            } else {
                                viewHolder.badgeLayout.setBackgroundResource(item2.getBackgroundRes(context));
                            }
                            viewHolder.badgeLayout.getLayoutParams().height = itemWidth;
                            viewHolder.itemView.getLayoutParams().height = itemWidth;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Footer showing the app version. With extended info and a tag provider it also shows
            // the last sync time and the tag count for selectedId, with 5 dp of extra line
            // spacing.
            case 100: {
                String html;
                if (FeatureFlags.isExtendedInfo() && tagProvider != null) {
                    String lastSyncDate = null;
                    try {
                        // A start date that fails to parse is only logged, and lastSyncDate stays
                        // null.
                        Date d = isoFormat.parse(prefs.getDateStart());
                        lastSyncDate = displayFormat.format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int tagsCount = tagProvider.countByExposition(selectedId);
                    viewHolder.titleText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 1);
                    // The version and statistics strings are joined with a newline and filled with
                    // the version name, the sync date and the tag count, in that order.
                    html = String.format(Locale.US, context.getResources().getString(R.string.version) + "\n" + context.getResources().getString(R.string.statistics),
                            AppInfo.getVersionName(context), lastSyncDate, tagsCount);
                } else {
                    html = String.format(Locale.US, context.getResources().getString(R.string.version), AppInfo.getVersionName(context));
                }
                viewHolder.titleText.setText(html);
            }
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MenuViewHolder h = null;
        // Types 1 and 100 get the header and footer layouts. All other types pick a layout by
        // feature flags: tablet wins over minimal, minimal over compact, and compact over meal
        // mode.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_header, parent, false);
            h = new MenuViewHolder(v, listener);
        } else if (viewType == 100) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_info, parent, false);
            h = new MenuViewHolder(v, listener);
        } else {
            switch (viewType) {
                case 3: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_appintment_barcode, parent, false);
                    h = new MenuViewHolder(v, listener);
                    break;
                }
                case 4: {
                    View v = null;
                    if (FeatureFlags.isMinimal())
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_appintment_carousel_min, parent, false);
                    else
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_appintment_carousel, parent, false);
                    h = new MenuViewHolder(v, listener);
                    break;
                }
                case 5: {
                    View v = null;
                    if (FeatureFlags.isTablet()) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_tablet, parent, false);
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_appintment_user, parent, false);
                    }
                    h = new MenuViewHolder(v, listener);
                    break;
                }
                default:
                    View v = null;
                    if (FeatureFlags.isTablet()) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_tablet, parent, false);
                    } else {
                        if (FeatureFlags.isMinimal()) {
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_item2_dashboard, parent, false);
                        } else {
                            if (compact) {
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_item2_compact, parent, false);
                            } else {
                                if (FeatureFlags.isMealMode()) {
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_appintment_linear, parent, false);
                                } else {
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_item2, parent, false);
                                }
                            }
                        }
                    }
                    h = new MenuViewHolder(v, listener);
            }
        }
        // Tile size is a third of the parent width after removing 40 px, minus 10. For example, a
        // 1080 px parent gives (1080 - 40) / 3 - 10 = 336. The value reflects the width at the
        // time the last holder was created.
        itemWidth = (parent.getMeasuredWidth() - 40) / 3 - 10;
        return h;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Each entry must be a MenuSection or the cast throws. Each section adds itself, unless
     * headers are hidden, followed by its visible items. For example, A with two items and B with
     * one give A, a1, a2, B, b1, and headerIndex becomes 2.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        // rows is cleared and rebuilt in place; no change notification is sent from here.
        rows.clear();
        for (Object obj : items) {
            MenuSection section = (MenuSection) obj;
            if (!FeatureFlags.isHeaderHidden())
                rows.add(section);
            rows.addAll(section.getVisibleItems());

            if (headerIndex == null)
                headerIndex = rows.size() - 1;
        }
    }

    public void setTagProvider(VisitorDao tagProvider) {
        this.tagProvider = tagProvider;
    }

    @Override
    public int getItemCount() {
        // The footer takes one extra position after the last row.
        return rows.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first because rows has no entry at that position. The codes are 1
        // for a section, 3 barcode, 4 carousel, 5 profile, 2 any other row, and 100 footer.
        if (rows.size() == position && hasFooter)
            return 100;
        if (rows.get(position) instanceof MenuSection)
            return 1;
        else if (rows.get(position) instanceof MenuItem2) {
            AppointmentType type = ((MenuItem2) rows.get(position)).getType();
            if (type == AppointmentType.BARCODE)
                return 3;
            else if (type == AppointmentType.CAROUSEL)
                return 4;
            else if (type == AppointmentType.PROFILE)
                return 5;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuViewHolder) holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancelling here stops carousel paging once the adapter leaves the list. Cancelling the
        // Timer also discards any tasks still scheduled on it.
        if (slideTask != null)
            slideTask.cancel();
        slideTask = null;
        if (timer != null)
            timer.cancel();
        timer = null;
    }
}
