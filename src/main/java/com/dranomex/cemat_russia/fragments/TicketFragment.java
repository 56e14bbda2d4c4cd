package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.TouchImageView;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.DatabaseManager;

public class TicketFragment extends Fragment
{
    private static final String LOG_TAG = "TicketFragment";
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Context mContext;
    private UserProfile mUserProfile;
    private View mView;
    private TouchImageView mTouchImageView;

    public static TicketFragment newInstance()
    {
        return new TicketFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and reused when the fragment's view is recreated.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        mTouchImageView = (TouchImageView)mView.findViewById(R.id.touchImageView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Nothing is initialised when the fragment is not attached.
        if (mContext == null)
            return;

        Bundle bundle = this.getArguments();
        // newInstance sets no arguments, so this returns early unless arguments were set
        // elsewhere.
        if (bundle == null) return;

        mUserProfile = UserProfile.getInstance();
        // The result is discarded; the call only ensures the manager for the current user's GUID
        // has been created.
        DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mContext = null;
    }

}
