/*
 * Shows a list of support contact images. Each row loads its thumbnail with rounded corners, and a
 * tap passes the item's image url to the listener as a link.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.db.ImageItem;
import viewholders.ImageViewHolder;

import java.util.ArrayList;

public class SupportContactsViewAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private final static String TAG = "SupportContactsViewAdapter";

    private Context mContext;
    private CallbackListener mCallbackListener;
    private ArrayList<ImageItem> mSupportChats;
    int cornerRadius = 7;

    public interface CallbackListener {
        void onClick(String link);
    }

    public SupportContactsViewAdapter(Context context, ArrayList<ImageItem> supportChats, CallbackListener listener) {
        mContext = context;
        mCallbackListener = listener;
        mSupportChats = supportChats;
        // 7 dp converted to pixels and truncated. For example, at a density of 3.0 this gives 21
        // px.
        cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();
    }

    private void onBindViewHolderFilter(final ImageViewHolder viewHolder, final ImageItem supportChat) {
        // Avatar
        Glide.
                with(mContext).
                load(Integer.valueOf(supportChat.getThumbnailUrl())).
                transform(new RoundedCorners(cornerRadius)).
                into(viewHolder.imageView);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's image url is what gets reported as the clicked link.
                mCallbackListener.onClick(supportChat.getImageUrl());
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder viewHolder, final int position) {
        // Positions index the list directly, with no header or footer rows.
        ImageItem supportChat = mSupportChats.get(position);
        onBindViewHolderFilter(viewHolder, supportChat);
    }

    @Override
    public int getItemCount() {
        return mSupportChats.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so onCreateViewHolder ignores viewType and always
        // inflates the same layout.
        return -1;
    }
}
