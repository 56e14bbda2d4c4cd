/*
 * Holds the views of one exposition program item and turns taps on the item and its buttons into
 * listener calls carrying the item's position. Layouts differ in which views they contain, so any
 * field may be null, and listeners are attached only to views that exist. The item body and the
 * more button both call onClick but skip break items in the Labmed build, while the details button
 * calls onClick with no such check. The broadcast button calls onBroadcastClicked.
 */
package com.dranomex.cemat_russia.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.contracts.AppContract;
import com.dranomex.cemat_russia.ui.GradientButton;

public class ExpoProgramItemViewHolder
        extends RecyclerView.ViewHolder {
    /**
     * May be null; every handler checks it before calling.
     */
    private ExpoProgramItemListener mCallbackListener;

    public CardView mCardView;
    public ImageView mImageView;
    public TextView mPrenameTextView;
    public TextView mDateTextView;
    public TextView mDurationTextView;
    public TextView mHallNameTextView;
    public TextView mNameTextView;
    public LinearLayout mSpeakersLinearLayout;
    public TextView mSpeakersTextView;
    public TextView mDescriptionTextView;
    public Button mMoreImageButton;
    public Button mBroadcastImageButton;
    public TextView mLabelsTextView;
    public WebView mWebView;
    public CheckBox mCheckBox;
    public View mDivider;
    public View mDivider2;
    public ImageView mStarImageView;
    public TextView mRatingTextView;
    public Button mMoreButton;
    public ImageView mCompanyLogoImageView;
    public TextView mCompanyTypeTextView;
    public TextView mCompanyTextView;
    public GradientButton mDetailsGradientButton;

    /**
     * This holder calls only onClick and onBroadcastClicked; the other methods are part of the
     * contract for other code.
     */
    public interface ExpoProgramItemListener {
        void onClick(int position);
        void onSpeakerClicked(long contactId);
        void onBroadcastClicked(int position);
        void onCheckedChange(int position, boolean isChecked);
        void onReloadResult(boolean b);
    }

    public ExpoProgramItemViewHolder(View v, ExpoProgramItemListener callbackListener) {
        super(v);

        mCallbackListener = callbackListener;

        mCardView = v.findViewById(R.id.card_view);

        mImageView = v.findViewById(R.id.imageView);
        mPrenameTextView = v.findViewById(R.id.prenameTextView);
        mDateTextView = v.findViewById(R.id.dateTextView);
        mDurationTextView = v.findViewById(R.id.durationTextView);
        mHallNameTextView = v.findViewById(R.id.hallNameTextView);
        mNameTextView = v.findViewById(R.id.nameTextView);
        mSpeakersLinearLayout = v.findViewById(R.id.speakersLinearLayout);
        mSpeakersTextView = v.findViewById(R.id.speakersTextView);
        mDescriptionTextView = v.findViewById(R.id.descriptionTextView);

        // Button ids are looked up separately because listeners are attached to some of them just
        // below.
        mMoreImageButton = v.findViewById(R.id.moreImageButton);

        mBroadcastImageButton = v.findViewById(R.id.broadcastImageButton);

        mLabelsTextView = v.findViewById(R.id.labelsTextView);
        mWebView = v.findViewById(R.id.descriptionWebView);
        mCheckBox = v.findViewById(R.id.checkBox);
        mDivider = v.findViewById(R.id.divider);
        mDivider2 = v.findViewById(R.id.divider2);
        mStarImageView = v.findViewById(R.id.starImageView);
        mRatingTextView = v.findViewById(R.id.ratingTextView);

        mMoreButton = v.findViewById(R.id.moreButton);

        // Positions come from getAdapterPosition, which can be RecyclerView.NO_POSITION (-1) while
        // the item is being removed or before layout.
        if (mBroadcastImageButton != null) {
            mBroadcastImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbackListener != null)
                        mCallbackListener.onBroadcastClicked(getAdapterPosition());
                }
            });
        }

        // The break check reads the displayed name text, so it depends on mNameTextView having
        // been bound before the tap.
        if (mMoreButton != null) {
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In Labmed, break items ("перерыв") are not clickable
                    if (AppContract.isLabmed() && mNameTextView != null && mNameTextView.getText().toString().toLowerCase().contains("перерыв"))
                        return;

                    if (mCallbackListener != null)
                        mCallbackListener.onClick(getAdapterPosition());
                }
            });
        }

        // Same break filter as the more button, so tapping anywhere on a break item does nothing
        // in the Labmed build.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is lowercased before the check, so a capitalized word also matches.
                if (AppContract.isLabmed() && mNameTextView != null && mNameTextView.getText().toString().toLowerCase().contains("перерыв"))
                    return;

                if (mCallbackListener != null)
                    mCallbackListener.onClick(getAdapterPosition());
            }
        });

        // These company views are looked up after the click listeners are set; they have no
        // listeners of their own.
        mCompanyLogoImageView = v.findViewById(R.id.companyLogoImageView);
        mCompanyTypeTextView = v.findViewById(R.id.companyTypeTextView);
        mCompanyTextView = v.findViewById(R.id.companyTextView);

        mDetailsGradientButton = v.findViewById(R.id.detailsGradientButton);

        // GradientButton is assumed to be a View subclass here, because setOnClickListener is
        // called on it.
        if (mDetailsGradientButton != null) {
            mDetailsGradientButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getBindingAdapterPosition, the position within the adapter that bound
                    // this holder, and skips the Labmed break check.
                    if (mCallbackListener != null)
                        mCallbackListener.onClick(getBindingAdapterPosition());
                }
            });
        }
    }
}
