/*
 * Logs a screen-view event on each resume of this dialog fragment when screenName is set and a
 * stats manager exists. The objectId and parentId values are passed along unchanged.
 */
package app.expo.screens;

import androidx.fragment.app.DialogFragment;

import app.format.StatManager;

public class TrackedFragment extends DialogFragment {

    protected String screenName = null;
    protected Long objectId = null;
    protected Long parentId = null;

    @Override
    public void onResume() {
        super.onResume();
        StatManager sm = StatManager.getInstance();
        if (sm != null) {
            if (screenName != null) {
                sm.addEvent(screenName, null, objectId, parentId);
            }
        }
    }
}
