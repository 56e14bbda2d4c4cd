/*
 * Callback through which a fragment reports a string result along with the fragment that produced
 * it.
 */
package app.form;

import androidx.fragment.app.Fragment;

public interface FragmentResultListener {
    void onFragmentResult(Fragment fragment, String result);
}
