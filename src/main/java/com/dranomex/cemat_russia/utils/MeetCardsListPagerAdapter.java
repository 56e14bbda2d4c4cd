/*
 * Supplies the two tabs of a pager that shows MeetCardsListFragment lists, with titles taken from
 * string resources. getItem and getPageTitle use the same mapping: position 0 is the first tab and
 * any other position is the second. getCount limits positions to 0 and 1.
 */
package com.dranomex.cemat_russia.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.fragments.MeetCardsListFragment;

public class MeetCardsListPagerAdapter extends FragmentStatePagerAdapter {
    private static final int TABS_COUNT = 2;
    private Context mContext;
    private Bundle mBundle;
    /**
     * Created lazily and kept for the adapter's lifetime, so repeated getItem calls for a position
     * return the same fragment instance.
     */
    private MeetCardsListFragment mFragment1 = null;
    private MeetCardsListFragment mFragment2 = null;

    public MeetCardsListPagerAdapter(Context context, FragmentManager fm, Bundle bundle) {
        super(fm);

        mContext = context;
        mBundle = bundle;

    }
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Fragment getItem (int position) {

        Fragment fragment = null;
        switch (position) {
            case 0: {
                if (mFragment1 == null)
                    mFragment1 = MeetCardsListFragment.newInstance(null, 0, false);

                fragment = mFragment1;

                break;
            }

            default: {
                if (mFragment2 == null)
                    mFragment2 = MeetCardsListFragment.newInstance(null, 1, false);

                fragment = mFragment2;

                break;
            }
        }

        if (fragment != null) {
            String tag = fragment.getTag();
            int id = fragment.getId();
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence caption;
        switch (position) {
            case 0: {
                // Must stay in step with getItem so each title sits over the matching list.
                caption = mContext.getString(R.string.tab_caption_produst_cards_interesting);
                break;
            }

            default: {
                caption = mContext.getString(R.string.tab_caption_produst_cards_archived);
                break;
            }
        }
        return caption;
    }

    @Override
    public int getCount() {
        // Fixed at two, which makes the default branches in getItem and getPageTitle stand for
        // position 1 only.
        return TABS_COUNT;
    }
}
