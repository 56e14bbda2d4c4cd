/*
 * Binds a list of Speaker records to card rows in a RecyclerView, each showing a picture loaded
 * with Glide, an optional flag drawable found by the record's country id, a plain-text caption and
 * title, and a visibility switch. The constructor reads the image base URL and locale settings
 * from AppPrefs once. bindItem does all the per-row work and reports switch changes to the
 * listener by adapter position. One feature flag picks both the row layout and whether flags
 * appear.
 */
package app.form;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

import app.db2.Speaker;
import app.config.FeatureFlags;
import app.format.AppPrefs;

public class CountryListAdapter extends RecyclerView.Adapter {

    /**
     * Cached so bindItem can look up flag drawables by name with getIdentifier.
     */
    private String packageName;
    private ArrayList items;
    private final Context context;
    /**
     * Prefix for relative image paths, read once in the constructor, so a later base URL change in
     * prefs only applies to a new adapter.
     */
    private String imageBaseUrl;
    private AppPrefs settings;
    private CountryViewHolder.CountryCheckListener listener;
    private int imageSize;

    public CountryListAdapter(Context context,
                              ArrayList items,
                              CountryViewHolder.CountryCheckListener listener) {
        this.context = context;
        this.items = items;

        this.settings = AppPrefs.getInstance(context);
        this.imageBaseUrl = this.settings.getBaseUrl();
        this.listener = listener;


        imageSize = Float.valueOf(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.country_image_size), context.getResources().getDisplayMetrics())).intValue();

        packageName = context.getPackageName();
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void bindItem(CountryViewHolder holder, int position) {
        // Uses the holder's current adapter position instead of the position argument. The final
        // copy is what the switch lambda reports, so it is fixed when the row is bound.
        final int entryPos = holder.getAdapterPosition();
        AppPrefs.getInstance(this.context).getDesiredLanguage();

        Speaker item = (Speaker)this.items.get(entryPos);

        String link = item.getImage();
        if (!TextUtils.isEmpty(link)) {
            if (link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://")) {
                Glide.with(context)
                        .load(link)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.pictureView);
            } else {
                Glide.with(context)
                        .load(this.imageBaseUrl + link)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.pictureView);
            }
        } else {
            Glide.with(context)
                    .load(context.getDrawable(R.drawable.worldmap))
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.pictureView);
        }

        // Clears the old listener first, because a recycled holder still carries the previous
        // row's lambda and setChecked would fire it with a stale position.
        holder.visibleSwitch.setOnCheckedChangeListener(null);
        holder.visibleSwitch.setChecked(item.isVisible());

        holder.visibleSwitch.setOnCheckedChangeListener((compoundButton, inCheck) -> {
            listener.onItemChecked(entryPos, inCheck);
        });

        // Non-positive ids fall back to 123, so the lookup always gets a positive id. For example,
        // id 7 resolves the drawable "country_7".
        int orderPosition = item.getCountryId();
        if (orderPosition <= 0)
            orderPosition = 123;

        try {
            if (orderPosition > 0 && !FeatureFlags.isCompactCountryList() ) {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws. The catch hides the flag instead of leaving an empty image.
                int rootImageId = context.getResources()
                        .getIdentifier("country_" + orderPosition, "drawable", this.packageName);
                holder.flagView.setImageDrawable(ResourcesCompat.getDrawable( context.getResources(),
                        rootImageId, null));

                holder.flagView.setVisibility(View.VISIBLE);
            } else {
                holder.flagView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.flagView.setVisibility(View.GONE);
        }

        // fromHtml turns the description's markup into plain text. The empty check below runs on
        // that text, so a description made only of tags hides the caption.
        String captionText = Html.fromHtml( item.getLocalizedDescription(settings) ).toString();
        String titleText = item.getLocalizedTitle(settings);

        holder.captionView.setText(captionText);
        holder.titleView.setText(titleText);

        if (!TextUtils.isEmpty(captionText)) {
            holder.captionView.setVisibility(View.VISIBLE);
        } else {
            holder.captionView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CountryViewHolder) holder, position);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (FeatureFlags.isCompactCountryList()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_card_row, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_card_item, parent, false);
        }
        return new CountryViewHolder(view, listener);
    }

    /**
     * Replaces the list reference, not its contents, and then redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
