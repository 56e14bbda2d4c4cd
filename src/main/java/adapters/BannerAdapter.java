/*
 * Shows MediaFile banners in a RecyclerView, one image per cell, loaded with Glide from the base
 * URL plus each file's resolved remote path. Each cell's width is chosen when it is bound. A tap
 * is passed to the listener as the holder's current adapter position, which the caller can hand to
 * getItem to find the banner.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

import app.db2.MediaFile;
import app.format.AppPrefs;

/** Partner banners of the map (MobAppImages of types 12 and 13), one image per cell. */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    public interface OnBannerClick {
        void onClick(int position);
    }

    private final Context context;
    /**
     * Pixel width given to every banner whose type is not 12.
     */
    private final int columnWidth;
    /**
     * Stored by reference, not copied, so changes the caller makes to this list show up after a
     * notify call.
     */
    private final ArrayList<MediaFile> banners;
    private final OnBannerClick listener;

    public BannerAdapter(Context context, int columnWidth, ArrayList<MediaFile> banners, OnBannerClick listener) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.banners = banners;
        this.listener = listener;
    }

    public MediaFile getItem(int position) {
        return banners.get(position);
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_map_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        MediaFile banner = banners.get(position);
        // A type-12 banner spans both columns of the grid.
        holder.image.getLayoutParams().width = banner.getTypeId() == 12 ? ViewGroup.LayoutParams.MATCH_PARENT : columnWidth;
        // The Glide request is tied to the adapter's context, not to the holder's view.
        Glide.with(context).load(AppPrefs.getInstance(context).getBaseUrl() + banner.resolveRemoteUrl(AppPrefs.getInstance(context))).into(holder.image);
        // The position is read at tap time rather than captured at bind time, so it stays correct
        // after items move. It is NO_POSITION (-1) if the holder is no longer bound.
        holder.itemView.setOnClickListener(v -> listener.onClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder, and every later bind reuses it.
            image = itemView.findViewById(R.id.banner_image);
        }
    }
}
