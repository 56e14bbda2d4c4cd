/*
 * Keeps one LoginModel in a retained fragment, so the model and any running sign-in outlive
 * activity recreation.
 */
package com.dranomex.cemat_russia.login;

import android.app.Fragment;
import android.os.Bundle;

public class LoginWorkerFragment extends Fragment {
    private final LoginModel mSignInModel = new LoginModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public LoginModel getSignInModel() {
        return mSignInModel;
    }
}
