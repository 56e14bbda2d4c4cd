/*
 * Backs a RecyclerView that shows either exhibitor cards or exposition list entries, switching
 * between them with a mode flag set by the chosen constructor. Each mode keeps a full source list
 * and a visible copy; refresh rebuilds the visible copy from the search query and category
 * filters, then notifies the view and reports whether it is empty. In card mode, a banner pager
 * can be spliced in as the second row, and its auto-scroll task runs on a Timer shared across
 * holders that is cancelled on detach. Binding sends each row through one of three binders,
 * according to the mode and the card-layout flag.
 */
package app.form;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import app.db2.SchemeObject;
import app.db2.Exhibitor;
import app.db2.MediaFile;
import app.db2.ExpositionItem;
import app.db2.EventCard;
import app.db2.Directory;
import app.format.AppPrefs;
import app.config.FeatureFlags;

/**
 * Uses the raw RecyclerView.Adapter type, so every list is an untyped ArrayList and the element
 * types are fixed only by the casts in the filter and bind methods.
 */
public class ListingAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Listener used only by the first constructor; it receives empty-state changes and is passed
     * to holders inflated from the card layouts.
     */
    private BaseResultsAdapter.ResultListener cardListener;
    /**
     * Action listener for the list and banner constructors; it handles item clicks, favorite
     * toggles, empty-state reports and the creation of the banner pager adapter.
     */
    BaseResultsAdapter.ActionListener listener;
    private String packageName;
    private String baseUrl;
    private AppPrefs formatter;
    /**
     * Unfiltered exhibitors in card mode; visibleCards is rebuilt from it on each refresh and may
     * also hold a banner MediaFile at index 1.
     */
    private ArrayList cards;
    private ArrayList visibleCards = new ArrayList();
    /**
     * Unfiltered exposition items in list mode; visibleLists is the filtered copy that the rows
     * are bound from.
     */
    private ArrayList lists;
    private  ArrayList visibleLists = new ArrayList();
    private boolean cardMode;
    /**
     * Only the first constructor sets this to true; the other two leave the default of false.
     */
    private boolean useCardLayout;
    private ArrayList banners;
    /**
     * Null or empty means no search, so a refresh keeps every item that passes the category
     * filters.
     */
    private String query = null;
    /**
     * Directory groups whose sub-directories are the selected categories; a group with no
     * sub-directories has no effect on filtering.
     */
    private ArrayList filters;
    private HashSet selectedIds = new HashSet();
    /**
     * Must agree between insertBanner and getItemViewType, which both also require an empty query;
     * otherwise the row at index 1 would be inflated and bound as the wrong kind.
     */
    private boolean hasBanner = false;
    private boolean compact;
    /**
     * Replaced with a new Timer in setupBannerPager after onDetachedFromRecyclerView cancels and
     * nulls it, since a cancelled java.util.Timer cannot schedule tasks.
     */
    Timer timer = new Timer();
    TimerTask scrollTask = null;
    /**
     * 8dp converted to pixels, for example 16 at a density of 2.0; it is used as the corner radius
     * of the image RoundedCorners transform.
     */
    int iconPaddingPx;

    /**
     * Card mode with the card layout; the visible list starts as a full copy, so rows show before
     * any refresh.
     */
    public ListingAdapter(Context context, ArrayList list, ArrayList filters, BaseResultsAdapter.ResultListener cardListener) {
        this.cards = list;
        this.cardListener = cardListener;
        this.context = context;
        this.packageName = context.getPackageName();
        this.filters = filters;
        formatter = AppPrefs.getInstance(context);
        baseUrl = formatter.getBaseUrl();
        iconPaddingPx = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        visibleCards.addAll(this.cards);
        this.cardMode = true;
        this.useCardLayout = true;
    }

    /**
     * List mode; visibleLists starts as a copy of every item, and the cardLayout argument is not
     * stored.
     */
    public ListingAdapter(Context context, ArrayList list, ArrayList filters, BaseResultsAdapter.ActionListener listener, boolean cardLayout) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.filters = filters;
        this.lists = list;
        this.listener = listener;
        formatter = AppPrefs.getInstance(context);
        baseUrl = formatter.getBaseUrl();
        iconPaddingPx = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        visibleLists.addAll(this.lists);
        this.cardMode = false;

    }
    /**
     * Card mode with banners and the plain row layout.
     */
    public ListingAdapter(Context context, ArrayList cards, ArrayList filters, ArrayList banners, BaseResultsAdapter.ActionListener listener) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.filters = filters;
        this.cards = cards;
        this.listener = listener;
        this.formatter = AppPrefs.getInstance(context);
        this.baseUrl = formatter.getBaseUrl();
        iconPaddingPx = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        this.visibleCards.addAll(this.cards);
        this.cardMode = true;
        this.banners = banners;
        // useCardLayout is still false at this point, so in this constructor hasBanner is true
        // exactly when banners is non-null and non-empty.
        this.hasBanner = banners != null && banners.size() > 0 && !useCardLayout && cardMode;
        insertBanner();

    }

    /**
     * Inserts only the first banner, and always at index 1, so it follows the first visible card;
     * with a single card it becomes the last row, and with no cards nothing is added.
     */
    private void insertBanner() {
        if (hasBanner && visibleCards.size() > 0 && TextUtils.isEmpty(query)) {
            visibleCards.add(1, banners.get(0));
        }
    }

    // A filter group without any matching entry drops the item; otherwise it is kept
    // if some group matched or no group without categories was met.
    private static void filterCard(Exhibitor exhibitor, ArrayList filters, ArrayList visibleCards) {
        // Worked case: groups A with sub-ids {1,2} and B with none; B is skipped, an exhibitor
        // whose categories map A to {2} sets matchAny and is added, while one with no entry for A
        // clears valid and is dropped.
        boolean matchAny = false;
        boolean valid = true;
        for (Directory dir : (ArrayList<Directory>) filters) {
            ArrayList directories = dir.getSubDirectories();
            if (directories == null || directories.size() == 0) {
                continue;
            }
            // Categories map a group id to the set of sub-directory ids chosen for this exhibitor.
            HashSet selected = (HashSet) exhibitor.getCategories().get(dir.getId());
            if (selected == null || selected.size() == 0) {
                valid = false;
                continue;
            }
            boolean matched = false;
            for (Directory subDir : (ArrayList<Directory>) directories) {
                if (selected.contains(subDir.getId())) {
                    matchAny = true;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                valid = false;
                matchAny = false;
                break;
            }
        }
        if (matchAny || valid) {
            visibleCards.add(exhibitor);
        }

    }

    /**
     * Same rule as filterCard, but an item has a single category id, so it can match at most one
     * sub-directory per group.
     */
    private static void filterList(ExpositionItem item, ArrayList filters, ArrayList visibleLists) {
        boolean matchAny = false;
        boolean valid = true;
        for (Directory dir : (ArrayList<Directory>) filters) {
            ArrayList subFilters = dir.getSubDirectories();
            if (subFilters == null || subFilters.size() == 0) {
                continue;
            }
            // Narrowed to int and widened back to long so that it compares equal to the Long ids
            // of the sub-directories; an id of 0 counts as no category.
            Long tag = (long) item.getCategoryId().intValue();
            if (tag == 0L) {
                valid = false;
                continue;
            }
            boolean matched = false;
            // No break here, so every sub-directory is checked, though the outcome is the same as
            // stopping at the first match.
            for (Directory subDir : (ArrayList<Directory>) subFilters) {
                if (tag.equals(subDir.getId())) {
                    matched = true;
                    matchAny = true;
                }
            }
            if (!matched) {
                valid = false;
                matchAny = false;
                break;
            }
        }
        if (matchAny || valid) {
            visibleLists.add(item);
        }
    }

    /**
     * With a query, an exhibitor must first contain the lowercased query in its search text; with
     * no filters it is then kept directly, which gives the same result as filterCard over an empty
     * filter list.
     */
    private void filterCards() {
        visibleCards.clear();
        for (Exhibitor exhibitor : (ArrayList<Exhibitor>) cards) {
            if (!TextUtils.isEmpty(query)) {
                if (exhibitor.getSearchText().contains(query.toLowerCase())) {
                    if (filters.size() == 0) {
                        visibleCards.add(exhibitor);
                    } else {
                        filterCard(exhibitor, filters, visibleCards);
                    }
                }
            } else {
                filterCard(exhibitor, filters, visibleCards);
            }
        }
        // Runs after the rebuild because clear removed any earlier banner; it is skipped while a
        // query is set, which matches getItemViewType.
        insertBanner();
        notifyDataSetChanged();
        // Reports through whichever listener this constructor set, so that an empty-results view
        // can follow visibleCards.
        if (this.listener != null) {
            this.listener.onEmptyChanged(visibleCards.isEmpty());
        }
        if (this.cardListener != null) {
            this.cardListener.onResultsEmptyChanged(visibleCards.isEmpty());
        }
    }

    /**
     * Same search-then-filter pass as filterCards, for exposition items, with no banner handling.
     */
    private void filterLists() {
        visibleLists.clear();
        for (ExpositionItem item : (ArrayList<ExpositionItem>) lists) {
            if (!TextUtils.isEmpty(query)) {
                if (item.getSearchText().contains(query.toLowerCase())) {
                    if (filters.size() == 0) {
                        visibleLists.add(item);
                    } else {
                        filterList(item, filters, visibleLists);
                    }
                }
            } else {
                filterList(item, filters, visibleLists);
            }
        }
        notifyDataSetChanged();
        // Only the list constructor reaches this path, and it is the constructor that sets
        // listener.
        listener.onEmptyChanged(visibleLists.isEmpty());
    }

    /**
     * Rebuilds the visible list for the current mode; setQuery calls it, and callers that change
     * the filter groups must call it for the change to show.
     */
    public void refresh() {
        if (cardMode) {
            filterCards();
        } else {
            filterLists();
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList getCards() {
        return cards;
    }

    public ArrayList getVisibleCards() { return visibleCards; }

    public ArrayList getVisibleLists() { return visibleLists; }

    public ArrayList getLists() { return lists; }
    /**
     * Built once from the first banner holder's layout and reused as a flag so that the ratio is
     * computed only once per adapter.
     */
    ConstraintSet bannerConstraints = null;
    /**
     * Sends rows to a binder by mode: card layout, plain card (which also handles the banner row),
     * or exposition list entry.
     */
    public void bindItem(BaseResultsAdapter holder, int position) {
        if (cardMode) {
            if (useCardLayout) {
                bindCardVariant(holder, position);
            } else {
                bindCard(holder, position);
            }
        } else {
            bindListItem(holder, position);
        }
    }

    /**
     * Does nothing for a holder whose pager already has an adapter, so rebinding a recycled banner
     * row does not start a second mediator or scroll task.
     */
    private void setupBannerPager(final BaseResultsAdapter holder) {
        try {
            if (holder.pager.getAdapter() == null) {
                if (bannerConstraints == null) {
                    try {
                        bannerConstraints = new ConstraintSet();
                        bannerConstraints.clone(holder.bannerLayout);
                        // Sizes the pager from the first banner's image; for example 1200 by 400
                        // gives "H,1200:400", so the height follows the width at 3:1, and an
                        // unknown size falls back to 3:1.
                        MediaFile.ImageSize imageSize =
                                ((MediaFile)banners.get(0)).readImageSize(this.context,this.formatter);
                        int width = imageSize.getWidth();
                        int height = imageSize.getHeight();
                        if (width <= 0) {
                            width = 3;
                        }
                        if (height <= 0) {
                            height = 1;
                        }
                        bannerConstraints.setDimensionRatio(holder.pager.getId(), "H," + width + ":" + height);
                        bannerConstraints.applyTo(holder.bannerLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Banner pages come from the action listener; the tab strip is kept only for the
                // mediator, and it is disabled, hidden and given empty tab labels.
                holder.pager.setAdapter(listener.createBannerAdapter(banners));
                holder.tabs.setEnabled(false);
                holder.tabs.setVisibility(View.GONE);
                TabLayoutMediator mediator =
                new TabLayoutMediator(holder.tabs, holder.pager,
                        (tab, pos) -> {
                            tab.setText("");
                        });
                mediator.attach();
                // Only one auto-scroll task runs at a time; the one for a previous holder is
                // cancelled. The shared Timer is cancelled when the adapter is detached.
                if (scrollTask != null) {
                    scrollTask.cancel();
                }
                if (timer == null) {
                    timer = new Timer();
                }
                // First run after 5 seconds, then every 5 seconds; the task keeps a reference to
                // this adapter and to the holder.
                AutoScrollTask task = new AutoScrollTask(this, holder);
                scrollTask = task;
                timer.schedule(task, 5000L, 5000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner row is a MediaFile at its position and goes to the pager setup; an exhibitor
     * without company info returns without updating the recycled views.
     */
    public void bindCard(BaseResultsAdapter holder, int position) {
        try {
            Object card = visibleCards.get(position);
            if (card instanceof MediaFile) {
                setupBannerPager(holder);
                return;
            }
            Exhibitor exhibitor = (Exhibitor) card;
            if (exhibitor.getCompanyInfo() == null) {
                return;
            }
            holder.stub.setVisibility(View.GONE);
            EventCard eventCard = exhibitor.getCompanyInfo();
            String sourceIcon = eventCard.getLogo();
            if (!TextUtils.isEmpty(sourceIcon)) {
                if (sourceIcon.toLowerCase().startsWith("http://") ||
                        sourceIcon.toLowerCase().startsWith("https://")) {
                    Glide.with(context)
                            .load(sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                } else {
                    Glide.with(context)
                            .load(baseUrl + sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                }
                holder.image.setVisibility(View.VISIBLE);
            } else {
                // Without a logo, the placeholder is fit-centered with no rounded corners.
                Glide.with(context).load(R.drawable.ic_empty_photo).fitCenter()
                        .into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            }
            String title = eventCard.getDisplayTitle(formatter);
            // Only non-empty titles go through Html.fromHtml; an empty or null title is set as is.
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(Html.fromHtml(title));
            } else {
                holder.title.setText(title);
            }
            holder.subtitle.setText(Html.fromHtml(
                    eventCard.getDisplaySpeaker(formatter)));
            // The space number line is hidden when empty, so a recycled row does not keep the
            // previous exhibitor's value.
            if (!TextUtils.isEmpty(exhibitor.getSpaceNumber())) {
                holder.description.setText(exhibitor.getSpaceNumber());
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
            // The old listener is cleared before setChecked so that a recycled holder does not
            // report a favorite change for the previous row while its state is restored.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(eventCard.isFavorite(exhibitor.getExpositionId()));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The lambda captures the position at bind time, and listener handles the change.
                listener.onFavoriteChanged(position, isChecked);
            });
            // A positive status selects the drawable "country_<status>". If no such resource
            // exists, getIdentifier returns 0 and the flag is hidden.
            int flagId = eventCard.getCountryId() > 0 ? context.getResources().getIdentifier(
                    "country_" + eventCard.getCountryId(), "drawable", packageName) : 0;
            if (flagId != 0) {
                holder.flag.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        flagId, null));
                holder.flag.setVisibility(View.VISIBLE);
                holder.flag.setClipToOutline(true);
            } else {
                holder.flag.setVisibility(View.GONE);
            }
            // Set on each bind because holders are recycled.
            holder.title.setMaxLines(3);
            holder.container.setOnClickListener(v -> {
                listener.onItemClick(position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the card layouts. Banner entries and anything else that is not an Exhibitor are
     * skipped, and exhibitors that are also SchemeObject get their own branch.
     */
    public void bindCardVariant(BaseResultsAdapter holder, int position) {
        try {
            if (!(visibleCards.get(position) instanceof Exhibitor)) {
                return;
            }
            Exhibitor exhibitor = (Exhibitor) visibleCards.get(position);
            // For scheme objects, the row shows the picture, company name and localized
            // description, and always shows the badge, without needing company info.
            if (exhibitor instanceof SchemeObject) {
                SchemeObject scheme = (SchemeObject)exhibitor;
                String sourceIcon = scheme.getPicture();
                if (!TextUtils.isEmpty(sourceIcon)) {
                    if (sourceIcon.toLowerCase().startsWith("http://") ||
                            sourceIcon.toLowerCase().startsWith("https://")) {
                        Glide.with(context)
                                .load(sourceIcon)
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                                .into(holder.image);
                    } else {
                        Glide.with(context)
                                .load(baseUrl + sourceIcon)
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                                .into(holder.image);
                    }
                } else {
                    Glide.with(context).load(R.drawable.ic_empty_photo).fitCenter()
                            .into(holder.image);
                }
                holder.badge.setVisibility(View.VISIBLE);
                holder.subtitle.setText(scheme.getCompanyName(formatter));
                // localize receives the three language variants of the text; which one it returns
                // depends on AppPrefs.
                holder.description.setText(formatter.localize(scheme.getDescriptionRu(),
                        scheme.getDescriptionEn(), scheme.getDescriptionLang3()));
                return;
            }
            // Plain exhibitors need company info for the logo and speaker line; without it, the
            // row keeps its previous content.
            if (exhibitor.getCompanyInfo() == null) {
                return;
            }

            String sourceIcon = exhibitor.getCompanyInfo().getLogo();
            if (!TextUtils.isEmpty(sourceIcon)) {
                if (sourceIcon.toLowerCase().startsWith("http://") ||
                        sourceIcon.toLowerCase().startsWith("https://")) {
                    Glide.with(context)
                            .load(sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                } else {
                    Glide.with(context)
                            .load(baseUrl + sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                }
            } else {
                Glide.with(context).load(R.drawable.ic_empty_photo).fitCenter()
                        .into(holder.image);
            }
            // In full-size cards the badge is always shown; in compact cards it appears only for
            // exhibitors that have a scheme position.
            if (!compact) {
                holder.badge.setVisibility(View.VISIBLE);
            }
            else {
                holder.badge.setVisibility(exhibitor.hasSchemePos() ? View.VISIBLE : View.GONE);
            }
            holder.subtitle.setText(Html.fromHtml(
                    exhibitor.getCompanyInfo().getDisplaySpeaker(formatter)));
            if (!TextUtils.isEmpty(exhibitor.getSpaceNumber())) {
                holder.description.setText(exhibitor.getSpaceNumber());
                holder.description.setVisibility(View.VISIBLE);
            }
            else {
                holder.description.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an exposition item; an item with no type card returns before any view is touched, and
     * the group exhibitor only supplies a fallback stand number.
     */
    public void bindListItem(BaseResultsAdapter holder, int position) {
        try {
            ExpositionItem entry = (ExpositionItem)visibleLists.get(position);
            EventCard eventCard = entry.getType();
            Exhibitor type = entry.getGroup();
            if (eventCard == null) {
                return;
            }
            holder.stub.setVisibility(View.GONE);
            String sourceIcon = entry.getImage();
            if (!TextUtils.isEmpty(sourceIcon)) {
                if (sourceIcon.toLowerCase().startsWith("http://") ||
                        sourceIcon.toLowerCase().startsWith("https://")) {
                    Glide.with(context)
                            .load(sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                } else {
                    Glide.with(context)
                            .load(baseUrl + sourceIcon)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(iconPaddingPx)))
                            .into(holder.image);
                }
                holder.image.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(R.drawable.ic_empty_photo).fitCenter()
                        .into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            }
            String title = formatter.localize(entry.getDescription(),
                    entry.getDescriptionEn(), entry.getDescriptionLang3());
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(Html.fromHtml(title));
            }
            else {
                holder.title.setText(title);
            }
            holder.subtitle.setText(Html.fromHtml(formatter.localize(entry.getProductName(),
                    entry.getProductNameEn(), entry.getProductNameLang3())));
            // The localized stand number is used first; when it is empty, the group's space number
            // fills in, and when both are empty the line is hidden.
            String description = formatter.localize(entry.getNumberStand(),
                    entry.getNumberStandEn(), entry.getNumberStandLang3());
            if (TextUtils.isEmpty(description) && type != null) {
                description = type.getSpaceNumber();
            }
            if (!TextUtils.isEmpty(description)) {
                holder.description.setText(description);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
            holder.checkBox.setOnCheckedChangeListener(null);
            // The exposition id is cast to int and then widened to long before the favorite
            // lookup, matching the Long that isFavorite takes in bindCard.
            holder.checkBox.setChecked(eventCard.isFavorite((long) entry.getExpositionId().intValue()));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                listener.onFavoriteChanged(position, isChecked);
            });
            // Same country-flag lookup as in bindCard, but clip-to-outline is not set on this
            // layout.
            int flagId = eventCard.getCountryId() > 0 ? context.getResources().getIdentifier(
                    "country_" + eventCard.getCountryId(), "drawable", packageName) : 0;
            if (flagId != 0) {
                holder.flag.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        flagId, null));
                holder.flag.setVisibility(View.VISIBLE);
            } else {
                holder.flag.setVisibility(View.GONE);
            }
            holder.title.setMaxLines(3);
            holder.container.setOnClickListener(v -> {
                listener.onItemClick(position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder is a BaseResultsAdapter, as onCreateViewHolder returns that type for every
        // view type.
        bindItem((BaseResultsAdapter)viewHolder, position);
    }

    @Override
    public BaseResultsAdapter onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        // 114 is the banner row
        if (type == 114) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listrow_base_banner,parent,false);
            return new BaseResultsAdapter(view, this.listener);
        }
        if (cardMode) {
            if (FeatureFlags.useAlternateRowLayout()) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listrow_base_bookmark,parent,false);
                return new BaseResultsAdapter(view, this.listener);
            }
            if (useCardLayout) {
                if (compact) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listrow_base_card_small, parent, false);
                    return new BaseResultsAdapter(view, this.cardListener);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listrow_base_card, parent, false);
                    return new BaseResultsAdapter(view, this.cardListener);
                }
            }
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listrow_base,parent,false);
            return new BaseResultsAdapter(view, this.listener);
        }
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_base_1,parent,false);
        return new BaseResultsAdapter(view, this.listener);
    }

    /**
     * Read when holders are created and when the badge is bound; nothing is redrawn here, so
     * existing rows change only after they are recreated or rebound.
     */
    public void setCompact(boolean value) {
        this.compact = value;
    }

    /**
     * Each call refreshes and reruns the filters, and a non-empty query also removes the banner
     * row.
     */
    public void setQuery(String value) {
        this.query = value;
        refresh();
    }


    @Override
    public int getItemCount() {
        // In card mode with a banner, the count includes the banner row.
        if (cardMode) {
            return visibleCards.size();
        } else {
            return visibleLists.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same conditions that insertBanner used to place the banner; every other row
        // gets the default view type from the superclass.
        if (hasBanner && position == 1 && TextUtils.isEmpty(query)) {
            return 114;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
