/*
 * Supplies the pages of a fragment pager from one shared argument bundle: getItem builds a new
 * fragment for a position, and getPageTitle maps the same position to a string resource. getCount
 * reports a single page, so the pager asks only for position 0 during normal paging.
 */
package com.dranomex.cemat_russia.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.dialogs.SurveyListDialogFragment;
import com.dranomex.cemat_russia.fragments.MeetExtFragment;

public class MeetViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final int TABS_COUNT = 1;
    private Context mContext;
    private Bundle mBundle;

    public MeetViewPagerAdapter(Context context, FragmentManager fm, Bundle args) {
        super(fm);
        mContext = context;
        mBundle = args;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return MeetExtFragment.newInstance(mBundle);
            // Any position other than 0 gets the survey list, built from the same bundle with a
            // null second argument.
            default: return SurveyListDialogFragment.newInstance(mBundle, null);
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return mContext.getString(R.string.tab_caption_product_view);
            case 1: return mContext.getString(R.string.tab_caption_company_details);
            // Positions 2 and above fall through to the survey caption.
            default: return mContext.getString(R.string.tab_caption_surveys);
        }
    }
}
