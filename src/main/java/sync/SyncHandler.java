/*
 * Handles one command delivered as an Intent, and any exception is left to the caller.
 */
package sync;

import android.content.Context;
import android.content.Intent;

public interface SyncHandler {
    void onCommand(Context context, Intent intent) throws Exception;
}
