/*
 * Logs a statistics event on each resume through StatManager, but only when that instance exists
 * and a subclass has set sessionKey; fromId and toId are passed along with the key.
 */
package app.expo.screens;

import androidx.fragment.app.Fragment;

import app.format.StatManager;

public class TrackedFragment2 extends Fragment {
    protected String sessionKey = null;
    protected Long fromId = null;
    protected Long toId = null;

    @Override
    public void onResume() {
        super.onResume();

        StatManager sm = StatManager.getInstance();
        if (sm != null && sessionKey != null)
            sm.addEvent(sessionKey, null, fromId, toId);
    }
}
