/*
 * Binds a list of Visitor records to grid cells, loading each avatar with Glide into a centered,
 * rounded image and setting a text line. Avatar paths may be absolute http or https URLs or paths
 * relative to the API host read once in the constructor; an empty path falls back to the bundled
 * no_image drawable. The listener from the constructor is passed to every view holder.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.Visitor;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;

public class SalesRepsListAdapter extends RecyclerView.Adapter<SalesRepsListItemViewHolder> {

    private static final String LOG_TAG = "SalesRepsListAdapter";

    private ArrayList<Visitor> mSalesReps;

    private final Context mContext;
    private SalesRepsListItemViewHolder.Listener mListener;
    /**
     * The 7 set here is replaced in the constructor by 7 dp in pixels.
     */
    private int mCornerRadius = 7;
    private String mApiHost;

    public SalesRepsListAdapter(Context context, ArrayList<Visitor> reps, SalesRepsListItemViewHolder.Listener listener) {
        mContext = context;
        this.mListener = listener;
        this.mSalesReps = reps;

        // Converts 7 dp to pixels and truncates, e.g. density 2.625 gives 18.375 and so 18.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();

        mApiHost = AuxManager.getInstance(context).getApiHost();
    }

    public ArrayList<Visitor> getSalesReps() {
        return mSalesReps;
    }

    /**
     * Only swaps the reference; nothing is notified, so the list redraws only when the adapter is
     * notified separately.
     */
    public void setSalesReps(ArrayList<Visitor> salesReps) {
        this.mSalesReps = salesReps;
    }

    @NonNull
    @Override
    public SalesRepsListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_sales_reps, parent, false);
        SalesRepsListItemViewHolder holder = new SalesRepsListItemViewHolder(view, mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SalesRepsListItemViewHolder holder, int position) {
        final Visitor item = mSalesReps.get(position);

        final String avatarUrl = item.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The scheme check ignores case, so an upper-case HTTPS URL is loaded as is; any other
            // value counts as relative and gets the API host prefixed, e.g. "/a.png" becomes the
            // host followed by "/a.png".
            if ((avatarUrl.toLowerCase().startsWith("http://")) || (avatarUrl.toLowerCase().startsWith("https://"))) {
                Glide.with(mContext).load(avatarUrl)
                        .transform(new MultiTransformation(
                                new CenterInside(),
                                new RoundedCorners(mCornerRadius)
                        ))
                        .into(holder.mAvatarImageView);
            } else {
                Glide.with(mContext).load(mApiHost + avatarUrl)
                        .transform(new MultiTransformation(
                                new CenterInside(),
                                new RoundedCorners(mCornerRadius)
                        ))
                        .into(holder.mAvatarImageView);
            }
        } else {
            // The placeholder goes through the same CenterInside and RoundedCorners chain, so
            // empty avatars match loaded ones in shape.
            Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation(
                            new CenterInside(),
                            new RoundedCorners(mCornerRadius)
                    ))
                    .into(holder.mAvatarImageView);
        }

        holder.mNameTextView.setText(item.getCountry());
    }

    @Override
    public int getItemCount() {
        return mSalesReps.size();
    }
}
