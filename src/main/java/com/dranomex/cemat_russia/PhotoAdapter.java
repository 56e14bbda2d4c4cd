/*
 * Shows MediaItem photos with rounded corners, loads each one through Glide and reports taps to
 * the listener as positions. The constructor converts 7 dp into a corner radius in pixels and
 * reads the base URL and the placeholder colour once. Binding turns relative links into full URLs
 * before loading.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import holders.PhotoViewHolder;

import app.db2.MediaItem;
import app.format.AppPrefs;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    /**
     * Untyped list. Every entry must be a MediaItem, or bindPhoto throws ClassCastException.
     */
    private ArrayList photos;
    private Context context;
    private OnPhotoClickListener listener;
    private String baseUrl;
    private String language;
    /**
     * Corner radius in pixels. 7 dp on a screen of density 3.0 gives 21.0, and intValue makes that
     * 21 px.
     */
    private int imageSize;
    private int placeholderColor;

    /**
     * call on itemView data binding
     * loads the photo and sets the click listener
     *
     */
    public void bindPhoto(PhotoViewHolder holder, int position) {
        MediaItem mediaItem = (MediaItem) photos.get(position);
        String photoLink = mediaItem.getUrl();

        // Links without an http or https scheme are joined to the base URL with a slash:
        // "img/a.jpg" becomes baseUrl + "/img/a.jpg".
        if(!photoLink.startsWith("http://") && !photoLink.startsWith("https://"))
            photoLink = baseUrl + "/" + photoLink;

        // Load image with Glide
        Glide.with(context)
                .load(photoLink)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(placeholderColor))
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(imageSize)))
                .into(holder.image);

        // The listener receives the position passed to this bind, not the live adapter position.
        holder.image.setOnClickListener((view) -> {
            listener.onPhotoClick(position);
        });
    }

    /**
     * call for a new item created for an adapter view
     *
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recicler_item_of_photo, parent, false);
        return new PhotoViewHolder(v);
    }


    public PhotoAdapter(Context context, ArrayList photos, OnPhotoClickListener lsnr) {
        this.context = context;
        this.listener = lsnr;
        this.photos = photos;
        imageSize = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();
        baseUrl = AppPrefs.getInstance(this.context).getBaseUrl();
        language = AppPrefs.getInstance(context).getDesiredLanguage();
        placeholderColor = this.context.getResources().getColor(R.color.gradient_end);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all rows share one pool of recycled holders.
        return -1;
    }

    /**
     * call for an existing adapter item is available and ready for data binding
     */
    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }    
}
