/*
 * Logs a screen-view event on each resume of this dialog fragment, only when screenName is set and
 * a stats manager exists. The two ids are passed as they stand, possibly null.
 */
package app.expo.screens;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.format.StatManager;

public class TrackedDialogFragment extends AppCompatDialogFragment {

    protected String screenName = null;
    protected Long objectId = null;
    protected Long parentId = null;

    @Override
    public void onResume() {
        super.onResume();
        StatManager sm = StatManager.getInstance();
            if (sm != null) {
            if (screenName != null) {
                sm.addEvent(screenName,null, objectId, parentId);
            }
        }
    }
}
