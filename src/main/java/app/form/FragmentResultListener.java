package app.form;

import androidx.fragment.app.f_2;

/**
 * Receives the sending fragment together with its string result.
 */
public interface FragmentResultListener {
    void onFragmentResult(f_2 fragment, String result);
}
