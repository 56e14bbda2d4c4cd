/*
 * Shows visitor profiles as cards in a RecyclerView and loads each avatar with Glide,
 * center-cropped and rounded by a pixel radius computed once in the constructor. getItemCount and
 * getItemViewType both read FeatureFlags.isInnopromMode, so they agree on whether an extra cell
 * follows the cards. onCreateViewHolder inflates the layout for each view type and
 * onBindViewHolder fills it from the same list. Every holder gets the listener passed to the
 * constructor. getItems returns the very list the adapter draws, so edits made through it show
 * only after a notify call.
 */
package app.form;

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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.FeatureFlags;
import app.db2.UserProfile;
import app.format.AppPrefs;

/**
 * In Innoprom mode a refine-search cell follows the visitor cards, at position mVisitors.size().
 * Otherwise only cards are shown.
 */
public class VisitorListAdapter extends RecyclerView.Adapter<VisitorViewHolder> {

    private static final String LOG_TAG = "VisitorListAdapter";

    /**
     * These values are the view types and also the keys of the switches in onCreateViewHolder and
     * onBindViewHolder. Outside Innoprom mode the cells get the default type 0, so VISITOR_CARD
     * must stay 0 or those cells would match no layout.
     */
    private static final int VISITOR_CARD = 0;
    private static final int FILTER_BUTTON = 1;

    private final Context mContext;

    private ArrayList<UserProfile> mVisitors;
    private ArrayList<UserProfile> mFilteredVisitors;


    /**
     * Read once in the constructor and put in front of relative avatar paths, so a host changed in
     * AppPrefs later is only used by a new adapter.
     */
    private String mApiHost;

    /** Directory titles by id, for the visitors' tags. */
    private HashMap<Long, String> mDirectories;

    /**
     * Starts out in dp and is turned into pixels by the constructor; at density 2.0, 7 dp becomes
     * 14 px.
     */
    private int mCornerRadius = 7;

    private VisitorViewHolder.VisitorAdapterListener mVisitorListener;

    public VisitorListAdapter(@NonNull Context context, @NonNull ArrayList<UserProfile> visitors,
                              HashMap<Long, String> directories,
                              @NonNull VisitorViewHolder.VisitorAdapterListener listener) {
        this.mContext = context;
        this.mVisitors = visitors;
        this.mDirectories = directories;

        this.mApiHost = AppPrefs.getInstance(mContext).getApiHost();

        this.mVisitorListener = listener;

        // The float result is truncated rather than rounded, so 10.5 px becomes 10.
        this.mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, context.getResources().getDisplayMetrics())).intValue();
    }

    /**
     * Replaces the list by reference and redraws every item. The list must not be null, because
     * getItemCount calls size() on it.
     */
    public void setItems(ArrayList<UserProfile> visitors){
        this.mVisitors = visitors;
        notifyDataSetChanged();
    }

    public ArrayList<UserProfile> getItems(){
        return this.mVisitors;
    }

    /**
     * The layout is inflated with the parent's layout params but not attached, because
     * RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType){
            case VISITOR_CARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitor, parent, false);
                break;
            case FILTER_BUTTON:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitors_refine_search_button, parent, false);
                break;
        }

        // An unknown view type leaves v null, and the ViewHolder constructor would then fail on
        // the null view.
        return new VisitorViewHolder(v, mVisitorListener);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitorViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type){
            case FILTER_BUTTON:
                // The empty-text message shows only when there are no visitors, so the button cell
                // also acts as the empty state.
                int count = 0;
                // With 3 visitors the count is 3 and the message is hidden; with an empty list it
                // is 0 and the message shows above the button.
                if (mVisitors != null){
                    count += mVisitors.size();
                }
                if (count == 0){
                    holder.mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    holder.mEmptyText.setVisibility(View.GONE);
                }

                break;
            case VISITOR_CARD:
                    // The position can be used directly because visitor cards take positions 0 to
                    // size - 1, before the button cell.
                    UserProfile visitor = mVisitors.get(position);

                    String filename = visitor.getAvatar();
                    // Avatars that are absolute URLs load as given; relative paths are added to
                    // the API host; an empty value falls back to the no_image drawable.
                    if(!TextUtils.isEmpty(filename)){
                        if(filename.toLowerCase().startsWith("http://")
                                || filename.toLowerCase().startsWith("https://")){
                            Glide.with(mContext).load(filename)
                                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                                    .into(holder.mAvatarImageView);
                        } else {
                            Glide.with(mContext).load(mApiHost + filename)
                                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                                    .into(holder.mAvatarImageView);
                        }
                    } else {
                        // A placeholder is always loaded, so a recycled holder never keeps a
                        // previous visitor's avatar.
                        Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius)))
                                .into(holder.mAvatarImageView);
                    }

                    // All three texts are set on every bind, so a recycled holder never shows the
                    // previous visitor's details.
                    holder.mCompanyNameTextView.setText(visitor.getCompany());
                    holder.mPostTextView.setText(visitor.getPost());
                    holder.mFullNameTextView.setText(visitor.getFullName());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 visitors, positions 0 to 4 are cards and position 5, the last of the 6 items
        // counted by getItemCount, is the button.
        if(FeatureFlags.isInnopromMode()){
            if (position < mVisitors.size()) {
                return VISITOR_CARD;
            } else if (position == mVisitors.size()){
                return FILTER_BUTTON;
            }
        } else {
            // The default type is 0, the same as VISITOR_CARD, so outside Innoprom mode every cell
            // is a card.
            return super.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if(FeatureFlags.isInnopromMode()){
            // One extra item for the refine-search cell.
            return mVisitors.size() + 1;
        } else {
            return mVisitors.size();
        }
    }

    public void filterResultsWithRubricators(){

    }
}
