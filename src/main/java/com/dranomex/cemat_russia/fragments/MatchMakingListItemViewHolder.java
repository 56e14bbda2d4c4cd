/*
 * Holds the time text, card and description views of one grid cell and passes each tap on the cell
 * to a Listener as the adapter position.
 */
package com.dranomex.cemat_russia.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class MatchMakingListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTextView;
    public CardView mCardView;
    public TextView mDescriptionTextView;
    private Listener mCallbackListener;


    public MatchMakingListItemViewHolder(View itemView, Listener callbackListener) {
        super(itemView);
        mCallbackListener = callbackListener;

        // Ids missing from the inflated layout leave their field null, so each cell type uses only
        // the views its layout has.
        mTimeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
        mCardView = (CardView) itemView.findViewById(R.id.card_view);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);

        // The position is read at tap time, so it follows moves, and it can be
        // RecyclerView.NO_POSITION if the item has gone. Taps are ignored when there is no
        // listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbackListener != null){
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    public interface Listener{
        void onClick(int position);
    }
}
