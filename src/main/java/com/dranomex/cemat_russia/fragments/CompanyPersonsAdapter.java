package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.CompanyPerson;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompanyPersonsAdapter extends RecyclerView.Adapter<CompanyPersonViewHolder> {

    private static final String LOG_TAG = "CompanyPersonsAdapter";

    /**
     * Held by reference, not copied, so getCompanyPersons returns the very list that binding and
     * getItemCount read.
     */
    private ArrayList<CompanyPerson> mCompanyPersons;
    private final Context mContext;
    /**
     * Base URL read once in the constructor and prepended to avatar paths.
     */
    private String mApiHost;
    private CompanyPersonListener mCallbackListener;

    public ArrayList<CompanyPerson> getCompanyPersons() {
        return mCompanyPersons;
    }

    @Override
    public CompanyPersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_cell_company_person, viewGroup, false);

        return new CompanyPersonViewHolder(itemView);
    }

    public CompanyPersonsAdapter(Context context, ArrayList<CompanyPerson> companyPersons, CompanyPersonListener callbackListener) {
        mContext = context;
        mCompanyPersons = companyPersons;
        mApiHost = AuxManager.getInstance(mContext).getApiHost();
        mCallbackListener = callbackListener;
    }

    @Override
    public void onBindViewHolder(final CompanyPersonViewHolder holder, final int position) {
        final CompanyPerson companyPerson = mCompanyPersons.get(position);
        String avatar = companyPerson.getAvatar();

        // A non-empty avatar is treated as a path under the API host; an empty or null one falls
        // back to the no_image drawable, and both are cropped to a circle.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(mContext).load(mApiHost + avatar).fitCenter().circleCrop().into(holder.mAvatarImageView);
        } else {
            Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.no_image)).fitCenter().circleCrop().into(holder.mAvatarImageView);
        }

        // The closure captures this row's person, so a recycled holder gets a new listener bound
        // to its new item on each bind.
        holder.mAddToContactsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mCallbackListener.onCompanyPersonAddToAddrBookClicked(companyPerson);
            }
        });

        // The matchmaking button is always hidden here, though a listener is still attached below.
        holder.mMatchMakingButton.setVisibility(View.GONE);

        holder.mMatchMakingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onShowMatchMakingClicked(companyPerson);
            }
        });

        holder.mFullNameTextView.setText(companyPerson.getFullName());
        holder.mPostTextView.setText(companyPerson.getPost());

        // The email and phone rows only get their visibility here; their texts are set further
        // down, after the other rows.
        if (!TextUtils.isEmpty(companyPerson.getEmail())) {
            holder.mEmailContainer.setVisibility(View.VISIBLE);
        } else {
            holder.mEmailContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(companyPerson.getPhone())) {
            holder.mPhoneContainer.setVisibility(View.VISIBLE);
        } else {
            holder.mPhoneContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(companyPerson.getWhatsApp())) {
            holder.mWhatsappContainer.setVisibility(View.VISIBLE);
            holder.mWhatsappTextView.setText(companyPerson.getWhatsApp());
            // Captured for the click handler, which appends the raw value to the WhatsApp send URL
            // exactly as stored, with no stripping of spaces or symbols.
            final String whatsApp = companyPerson.getWhatsApp();
            holder.mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = "https://api.whatsapp.com/send?phone="
                            + whatsApp;
                    // Any failure to start the activity, such as no app able to handle the link,
                    // is printed and otherwise ignored.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holder.mWhatsappContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(companyPerson.getTelegram())) {
            holder.mTelegramTextView.setText(companyPerson.getTelegram());
            holder.mTelegramContainer.setVisibility(View.VISIBLE);
            final String telegram = companyPerson.getTelegram();
            holder.mTelegramTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = "https://t.me/"
                            + telegram;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holder.mTelegramContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(companyPerson.getMobilePhone())) {
            holder.mMobilePhoneTextview.setText(companyPerson.getMobilePhone());
            holder.mMobilePhoneContainer.setVisibility(View.VISIBLE);

            Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);

            Linkify.addLinks(holder.mMobilePhoneTextview, pattern, "tel://");
        } else {
            holder.mMobilePhoneContainer.setVisibility(View.GONE);
        }

        holder.mEmailTextView.setText(companyPerson.getEmail());

        holder.mPhoneTextView.setText(companyPerson.getPhone());

        // Must run after both phone rows have their visibility set: the add-to-contacts button
        // shows only when at least one of the two numbers is non-empty.
        if (holder.mPhoneContainer.getVisibility() == View.GONE
                && holder.mMobilePhoneContainer.getVisibility() == View.GONE) {
            holder.mAddToContactsImageButton.setVisibility(View.GONE);
        } else {
            holder.mAddToContactsImageButton.setVisibility(View.VISIBLE);
        }

        Pattern phonePattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);

        Linkify.addLinks(holder.mPhoneTextView, phonePattern, "tel://");
    }

    @Override
    public int getItemCount() {
        return mCompanyPersons.size();
    }

    /**
     * Each callback receives the CompanyPerson of the tapped row rather than its position.
     */
    public interface CompanyPersonListener {
        void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson);
        void onShowMatchMakingClicked(CompanyPerson companyPerson);
    }
}
