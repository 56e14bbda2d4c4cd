/*
 * Logs a screen-view event every time the bottom sheet resumes, but only when a subclass has set
 * screenName and a stats manager instance exists. objectId and parentId are passed as they stand,
 * possibly null.
 */
package app.expo.screens;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.format.StatManager;

public class TrackedBottomSheetFragment extends BottomSheetDialogFragment {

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
