/*
 * Shows a grid of UserProfile entries: each cell loads the profile's avatar with Glide and shows
 * its address as the title. The constructor works out a corner radius of 7 dp in pixels and reads
 * the base URL from AppPrefs once, and bindImage uses both for every cell. Every holder is
 * inflated from one cell layout and shares the listener passed in.
 */
package app.form;

import com.dranomex.cemat_russia.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

import app.db2.UserProfile;
import app.format.AppPrefs;

public class ImageAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList items;
    private ListItemViewHolder.ListItemListener listener;
    private String baseUrl;
    private int imageSize;

    public ImageAdapter(Context context, ArrayList items, ListItemViewHolder.ListItemListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // applyDimension converts to pixels for the screen density and intValue truncates, so 7 dp
        // at density 1.5 is 10.5 and becomes 10.
        Float converted = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0F, context.getResources().getDisplayMetrics());
        this.imageSize = converted.intValue();
        // The base URL is read only here, so a later change in preferences is not seen by this
        // adapter.
        this.baseUrl = AppPrefs.getInstance(context).getBaseUrl();
    }

    public ArrayList getItems() {
        // Returns the adapter's own list, so edits made through it change what gets bound.
        return this.items;
    }

    public void bindImage(ListItemViewHolder holder, int position) {
        UserProfile item = (UserProfile)this.items.get(position);
        String streetData = item.getAvatar();
        // TextUtils.isEmpty covers both null and empty avatars, which fall back to the bundled
        // placeholder with the same rounding.
        if (!TextUtils.isEmpty(streetData)) {
            // Relative paths are resolved against the base URL
            if (!streetData.toLowerCase().startsWith("http://") && !streetData.toLowerCase().startsWith("https://")) {
                // Base URL and path are joined by plain concatenation, so the slash between them
                // must already be in one of the two strings.
                Glide.with(this.context).load(this.baseUrl + streetData).transform(new MultiTransformation(new CenterInside(), new RoundedCorners(this.imageSize))).into(holder.imageView);
            } else {
                Glide.with(this.context).load(streetData).transform(new MultiTransformation(new CenterInside(), new RoundedCorners(this.imageSize))).into(holder.imageView);
            }
        } else {
            Glide.with(this.context).load(this.context.getDrawable(R.drawable.no_image)).transform(new MultiTransformation(new CenterInside(), new RoundedCorners(this.imageSize))).into(holder.imageView);
        }

        holder.titleView.setText(item.getAddress());
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout;
        // viewType is ignored, so every cell uses the same layout.
        itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_sales_reps, parent, false);

        return new ListItemViewHolder(itemLayout, this.listener);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindImage((ListItemViewHolder)holder, position);
    }
}
