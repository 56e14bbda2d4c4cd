package com.dranomex.cemat_russia.fragments;

import androidx.fragment.app.Fragment;

/**
 * Lets a fragment report that it was attached, along with its title.
 */
public interface OnFragmentAttached {

    public void onAttached(Fragment fragment, String title);
}
