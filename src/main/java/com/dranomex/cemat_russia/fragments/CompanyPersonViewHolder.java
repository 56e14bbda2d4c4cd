/*
 * Caches the views of one company contact row, looked up once by id when the holder is created so
 * later binding can read the fields directly. It covers the person's name, post and avatar; text
 * fields for email, phone, mobile phone, WhatsApp and Telegram; a button to add the person to
 * contacts; and a matchmaking button.
 */
package com.dranomex.cemat_russia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

public class CompanyPersonViewHolder extends RecyclerView.ViewHolder {

    public TextView mFullNameTextView;
    public TextView mPostTextView;
    public TextView mEmailTextView;
    public TextView mPhoneTextView;
    public TextView mWhatsappTextView;
    public TextView mTelegramTextView;
    public TextView mMobilePhoneTextview;
    public ImageView mAvatarImageView;
    public ImageButton mAddToContactsImageButton;
    public Button mMatchMakingButton;

    /**
     * Each contact field has a separate container view next to its text view, so a whole entry,
     * not only its text, can be shown or hidden.
     */
    public View mEmailContainer;
    public View mWhatsappContainer;
    public View mTelegramContainer;
    public View mPhoneContainer;
    public View mMobilePhoneContainer;


    public CompanyPersonViewHolder(View v) {
        super(v);
        // findViewById returns null for any id missing from the inflated layout, so a field is
        // null when a row layout leaves it out.
        mFullNameTextView = (TextView) v.findViewById(R.id.fullNameTextView);
        mAvatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
        mPostTextView = (TextView) v.findViewById(R.id.postTextView);
        mEmailTextView = (TextView) v.findViewById(R.id.emailTextView);
        mPhoneTextView = (TextView) v.findViewById(R.id.phoneTextView);
        mWhatsappTextView = (TextView) v.findViewById(R.id.whatsappTextView);
        mTelegramTextView = (TextView) v.findViewById(R.id.telegramTextView);
        mMobilePhoneTextview = (TextView) v.findViewById(R.id.mobilephoneTextView);
        mAddToContactsImageButton = (ImageButton) v.findViewById(R.id.addToContactsImageButton);
        mMatchMakingButton = (Button) v.findViewById(R.id.matchMakingButton);

        mEmailContainer = v.findViewById(R.id.emailContainer);
        mWhatsappContainer = v.findViewById(R.id.whatsappContainer);
        mTelegramContainer = v.findViewById(R.id.telegramContainer);
        mPhoneContainer = v.findViewById(R.id.phoneContainer);
        mMobilePhoneContainer = v.findViewById(R.id.mobilephoneContainer);
    }
}
