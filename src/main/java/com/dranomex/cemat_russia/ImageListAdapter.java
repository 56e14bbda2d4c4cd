/*
 * Shows a list of image thumbnails in a RecyclerView and reports the full image URL of the tapped
 * item to an OnImageSelectedListener. The constructor converts a fixed 7 dp radius to pixels once.
 * For each row, bindImage loads the thumbnail with Glide, rounds its corners by that radius and
 * sets a click listener; onBindViewHolder only casts the holder and delegates.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import viewholders.ImageViewHolder;

import java.util.ArrayList;

import app.db.ImageItem;

public class ImageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnImageSelectedListener listener;
    /**
     * Holds ImageItem objects; bindImage casts each element to ImageItem.
     */
    private ArrayList images;
    int imageSize;

    public ImageListAdapter(Context context, ArrayList images, OnImageSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.images = images;
        float dpWidth = 7;
        // Converts 7 dp to pixels for the current screen, then truncates with intValue; at density
        // 3.0 this gives 21.0, so 21 px.
        imageSize = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, context.getResources().getDisplayMetrics()))
                .intValue();
    }

    public void bindImage(ImageViewHolder holder, int position) {
        final ImageItem item = (ImageItem) images.get(position);

        com.bumptech.glide.Glide.with(context)
                .load(item.getThumbnailUrl())
                .transform(new RoundedCorners(imageSize))
                .into(holder.imageView);

        // The listener is set again on every bind, so a recycled view reports the URL of the item
        // it now shows, not of its earlier item.
        holder.imageView.setOnClickListener(view -> listener.onImageSelected(item.getImageUrl()));

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder mHolder = (ImageViewHolder) holder;
        bindImage(mHolder, position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same code, so all rows use the single layout inflated in
        // onCreateViewHolder.
        return -1;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(String imageUrl);
    }

}
