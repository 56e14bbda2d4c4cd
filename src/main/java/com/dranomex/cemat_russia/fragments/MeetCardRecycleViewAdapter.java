/*
 * Shows a list of meeting cards behind one header row. Position 0 is a header giving the number of
 * meetings, and positions 1 to n show mItems at index position minus one. Each card row hides the
 * name, company and post lines it has no text for. A tap on a card reports its index and MeetCard
 * to the listener set with setOnItemTouchListener, while header taps are ignored.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.MeetCard;
import com.dranomex.cemat_russia.system.SystemUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MeetCardRecycleViewAdapter extends RecyclerView.Adapter<MeetCardRecycleViewAdapter.ViewHolder> {
    private static final String TAG = "recyclerViewAdapter";

    private final Context mContext;
    private ArrayList<MeetCard> mItems;
    private int mItemLayout;
    private boolean mForSearch;
    private OnItemActionListener mOnItemActionListener;
    /**
     * Returns the list the adapter reads, not a copy, so the header count follows its changes
     * after a notify.
     */
    public ArrayList<MeetCard> getItems() {
        return mItems;
    }
    private boolean mIsVisitorMode;
    private static final boolean SHOW_DEBUG_INFO = false;
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int MEET_CARD_VIEW_TYPE = 1;

    /**
     * Converts an adapter position into a card, skipping the header: position 3 gives mItems index
     * 2, and positions past the last card give null.
     */
    public MeetCard getMeetCardByPosition(int position){
        if(getItems() != null && getItems().size() > position - 1){
            return mItems.get(position - 1);
        }

        return null;
    }

    /**
     * itemLayout is the card row layout. It needs the view ids that onBindViewHolder writes to for
     * card rows.
     */
    public MeetCardRecycleViewAdapter(Context context, ArrayList<MeetCard> items, int itemLayout, boolean forSearch, boolean isVisitorMode) {
        this.mContext = context;
        this.mItems = items;
        this.mItemLayout = itemLayout;
        this.mForSearch = forSearch;
        this.mIsVisitorMode = isVisitorMode;
    }

    /**
     * Must be called before any card is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setOnItemTouchListener(OnItemActionListener listener){
        this.mOnItemActionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Header and cards differ only in layout and share the same ViewHolder class, whose
        // lookups return null for ids the layout lacks.
        if(viewType == MEET_CARD_VIEW_TYPE){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(mItemLayout, parent, false);
        }
        else if(viewType == HEADER_VIEW_TYPE){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_meets_header, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header shows the number of cards, for example 0 for an empty list, formatted with
        // Locale.US.
        if(getItemViewType(position) == HEADER_VIEW_TYPE){
            String fmt = mContext.getResources().getString(R.string.meets_number_label);
            String meetsLabel = String.format(Locale.US, fmt, mItems.size());
            holder.mMeetsNumber.setText(meetsLabel);
            return;
        }

        MeetCard curMeet = mItems.get(position - 1);

        // Index and card are kept on the holder because the click handler has no other way to find
        // its row.
        holder.mIndex = position - 1;
        holder.mMeetCard = curMeet;

        String meetNumber = curMeet.getMeetNum();
        // Without a meet number the date is shown relative to now, such as minutes ago, at minute
        // resolution for up to three days, after which an absolute date is used. With a meet
        // number, the number comes before the date in the app's date format.
        if(meetNumber == null || meetNumber.length() == 0) {
            holder.mMeetDate.setText(String.format(Locale.US, "%s",
                    DateUtils.getRelativeDateTimeString(mContext, curMeet.getDate(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0))
            );
        }
        else{
            holder.mMeetDate.setText(String.format(Locale.US, "%s %s"
                    , meetNumber
                    , SystemUtils.dateLongToString(curMeet.getDate(), mContext.getString(R.string.date_format))));
        }

        String visitorName = curMeet.getVisitorFullName();
        // A missing name is replaced by a placeholder that depends on visitor mode. The line is
        // hidden only when the text is empty or a single space.
        if(visitorName == null){
            visitorName =  mIsVisitorMode ? mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor) : mContext.getResources().getString(R.string.barcode_not_recognized);
        }
        if(visitorName == null || visitorName.length() == 0 || visitorName.equals(" ")){
            holder.mVisitorName.setVisibility(View.GONE);
        }
        else {
            holder.mVisitorName.setVisibility(View.VISIBLE);
            holder.mVisitorName.setText(visitorName);
        }

        // Each optional line sets its visibility in both branches, because a recycled holder may
        // still be hidden or shown from another card.
        if(curMeet.getVisitorCompany() != null && curMeet.getVisitorCompany().length() > 0) {
            holder.mVisitorCompany.setVisibility(View.VISIBLE);
            holder.mVisitorCompany.setText(curMeet.getVisitorCompany());
        }
        else{
            holder.mVisitorCompany.setVisibility(View.GONE);
        }
        if(curMeet.getVisitorPost() != null && curMeet.getVisitorPost().length() > 0) {
            holder.mVisitorPost.setVisibility(View.VISIBLE);
            holder.mVisitorPost.setText(curMeet.getVisitorPost());
        }
        else{
            holder.mVisitorPost.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header. mItems must not be null; an empty list still shows
        // the header.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : MEET_CARD_VIEW_TYPE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mVisitorName;
        public TextView mVisitorPost;
        public TextView mVisitorCompany;
        public TextView mMeetsNumber;
        public TextView mMeetDate;

        public int mIsArchived;
        public int mIndex;

        public MeetCard mMeetCard;

        public ViewHolder(View itemView) {
            super(itemView);

            this.mMeetsNumber = (TextView) itemView.findViewById(R.id.meetsNumber);
            this.mVisitorName = (TextView) itemView.findViewById(R.id.visitorName);
            this.mVisitorPost = (TextView) itemView.findViewById(R.id.visitorPost);
            this.mVisitorCompany = (TextView) itemView.findViewById(R.id.visitorCompany);
            this.mMeetDate = (TextView) itemView.findViewById(R.id.meetDate);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header taps are ignored. Card taps send the index and card stored by the
                    // most recent bind.
                    if (getItemViewType() == HEADER_VIEW_TYPE) {
                        return;
                    }
                    mOnItemActionListener.onActionTapCard(mIndex, mMeetCard);
                }
            });
        }
    }
}
