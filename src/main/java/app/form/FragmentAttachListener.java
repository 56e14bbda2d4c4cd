/*
 * Callback a host implements to learn that a fragment attached, along with its title.
 */
package app.form;

import androidx.fragment.app.Fragment;

public interface FragmentAttachListener {

    public void onFragmentAttached(Fragment fragment, String title);
}
