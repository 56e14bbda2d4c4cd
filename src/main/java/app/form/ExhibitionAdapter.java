/*
 * Shows UserProfile records in one of three row layouts, chosen per position by feature flags: a
 * regular item, a trailing register row, or a badge item. g() gives the row count, including the
 * possible extra register row. i() maps a position to type 0, 1 or 2, and t() inflates the
 * matching layout and wraps it in an ExhibitionViewHolder that shares the single listener. r()
 * hands off to bindItem, which uses i() again to decide whether the position maps to a record or
 * to the register row.
 */
package app.form;

import I0.g_2;

import R0.l_2;
import R0.n_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.db2.UserProfile;
import app.config.FeatureFlags;
import app.format.AppPrefs;

import com.bumptech.glide.b_2;
import com.dranomex.cemat_russia.R;

import h.a_2;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitionAdapter extends RecyclerView.h_2 {
    private final Context context;
    private int padding;

    private ArrayList items;
    /**
     * Keyed by Long status code; the lookups box with Long.valueOf, so Integer keys would never
     * match and the tag text would be set to null.
     */
    private HashMap priceLabels;
    private String baseUrl;

    private ExhibitionViewHolder.ExhibitionActionListener listener;

    public ExhibitionAdapter(Context context, ArrayList items,
                             HashMap labels,
                             ExhibitionViewHolder.ExhibitionActionListener listener) {
        this.context = context;

        this.items = items;
        this.priceLabels = labels;

        this.baseUrl = AppPrefs.getInstance(this.context).getBaseUrl();

        this.listener = listener;
        this.padding = ((Float)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7f, context.getResources().getDisplayMetrics())).intValue();
    }

    @Override
    public int g() {
        // Show extra item for "Register" button if add item feature is enabled and badge layout is not
        if (!FeatureFlags.isBadgeEnabled() && FeatureFlags.isAddItemEnabled()) {
            // Example: 3 items gives 4 rows, with position 3 being the register row.
            return items.size() + 1; // One extra item for the register button
        }
        return items.size();
    }

    @Override
    public int i(int position) {
        // If badge functionality is enabled, always use badge layout
        if (FeatureFlags.isBadgeEnabled()) {
            // The badge flag wins over the add-item flag, matching g(), which adds no extra row
            // when badges are enabled.
            return 2; // Badge layout
        }
        // If add item feature is enabled and this is the last position, use noop layout
        if (FeatureFlags.isAddItemEnabled() && position >= items.size()) {
            return 1; // No-op layout
        }
        return 0; // Regular item layout
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Replaces the list reference; getItems() then returns this same list to click handlers.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        m();
    }

    @Override
    public ExhibitionViewHolder t(ViewGroup parent, int viewType) {
        android.view.View view = null;
        
        switch (viewType) {
            case 0: // Regular item
                view = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_exhibition, parent, false);
                break;
            case 1: // No-op (register button)
                view = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_noop, parent, false);
                break;
            case 2: // Badge
                view = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_badge, parent, false);
                break;
        }

        // Every holder gets the same listener, whichever layout it uses.
        return new ExhibitionViewHolder(view, listener);
    }

    @Override
    public void r(RecyclerView.G_2 holder, int position) {
        bindItem((ExhibitionViewHolder)holder, position);
    }

    public void bindItem(ExhibitionViewHolder holder, int position) {
        // Uses the same i() as layout creation, so a register row is never read as a record.
        int itemType = i(position);
        
        // Handle noop view holder (register button)
        if (itemType == 1) {
            // Hide status view when there are items displayed
            holder.statusView.setVisibility(getItems().size() == 0 ? View.VISIBLE : View.GONE);
            return;
        }

        // Reached only for types 0 and 2, where position is below items.size().
        UserProfile item = (UserProfile) items.get(position);

        // Image: absolute URL or a path relative to the base URL
        if (!TextUtils.isEmpty(item.getStreet())) {
            String recordImage = item.getStreet();
            if (recordImage.toLowerCase().startsWith("http://") || recordImage.toLowerCase().startsWith("https://")) {
                b_2.u(context)
                        .w(recordImage)
                        .r0(new g_2(new l_2(), new n_2()))
                        .I0(holder.imageView);
            } else {
                b_2.u(context)
                        .w(baseUrl + recordImage)
                        .r0(new g_2(new l_2(), new n_2()))
                        .I0(holder.imageView);
            }
        } else {
            b_2.u(context)
                    .t(context.getDrawable(R.drawable.ic_profile))
                    .r0(new g_2(new l_2(), new n_2()))
                    .I0(holder.imageView);
        }

        // Show/hide badge based on valid record
        if (FeatureFlags.isBadgeEnabled()) {
            holder.badgeView.setVisibility(item.isValid() ?
                    View.VISIBLE : View.GONE);
        }

        int statusCode = item.getStatusCodeValue();
        // Status codes with no entry in priceLabels leave the tag with null text.
        holder.tagView.setText((CharSequence)priceLabels.get(Long.valueOf(statusCode)));
        holder.tagView.setBackgroundTintList(a_2.a(context, item.getMessageResource()));

        if (FeatureFlags.isStatusOverride()) {
            // Set override status for specific cases
            if (statusCode != 502l && statusCode != 667l) {
                holder.tagView.setText((CharSequence) priceLabels.get(Long.valueOf(806l)));
                holder.tagView.setBackgroundTintList(a_2.a(context, R.color.status_reg_inperson_blue));
            }
        }

        // The company name goes in nameView and the city in dateView.
        holder.nameView.setText(item.getCompany());
        holder.dateView.setText(item.getCity());
        holder.descriptionView.setText(item.buildNameLine());
    }
}
