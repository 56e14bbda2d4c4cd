/*
 * Holds the views of one exhibitor grid cell and wires the show-on-map button and the whole cell
 * to an ExhibitorListener. The listeners are attached once per holder in the constructor and read
 * getAdapterPosition at tap time, so they keep reporting the right row after the holder is
 * recycled. The listener interface also carries checkbox and data-set callbacks, which the adapter
 * calls itself.
 */
package com.dranomex.cemat_russia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class ExhibitorViewHolder extends RecyclerView.ViewHolder {

    public TextView mSpaceNumberTextView;
    public TextView mCompanyNameTextView;
    public TextView mCompanyDescriptionTextView;
    public CheckBox mCheckBox;
    public ImageView mLogoImageView;
    public ImageButton mMoreButton;
    public Button mShowOnMapButton;
    public ImageView mFlagImageView;
    /**
     * May be null; both click handlers check it before calling.
     */
    private ExhibitorListener mCallbackListener;

    public ExhibitorViewHolder(final View itemView, final ExhibitorListener callbackListener) {
        super(itemView);

        mCallbackListener = callbackListener;

        mSpaceNumberTextView = (TextView) itemView.findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = (TextView) itemView.findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = (TextView) itemView.findViewById(R.id.companyDescriptionTextView);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        mLogoImageView = (ImageView) itemView.findViewById(R.id.logoImageView);
        mMoreButton = (ImageButton) itemView.findViewById(R.id.moreButton);
        mShowOnMapButton = (Button) itemView.findViewById(R.id.showOnMapButton);
        mFlagImageView = (ImageView) itemView.findViewById(R.id.flagImageView);

        mShowOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // The position is read when tapped, not at construction, and can be
                    // RecyclerView.NO_POSITION while the item is being removed or the data is
                    // changing.
                    mCallbackListener.onShowOnMapClicked(getAdapterPosition());
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });

        // Marks the cell to be measured and laid out again on the next layout pass.
        itemView.forceLayout();
    }

    /**
     * onCheckedChange and onDataSetChanged are never called from this holder; the exhibitor
     * adapter calls them on checkbox changes and after each refilter, with isEmpty true when no
     * exhibitor passed.
     */
    public interface ExhibitorListener {
        void onClick(int position);
        void onCheckedChange(int position, boolean checked);
        void onShowOnMapClicked(int position);
        void onDataSetChanged(boolean isEmpty);
    }
}
