package compat;

import android.app.Notification;
import android.content.Context;

/**
 * Creates a notification builder bound to a channel. Channels exist from API 26 on, so callers
 * check the version before calling and use new Notification.Builder(context) below it.
 */
public class BuilderCompat {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        // This constructor exists only from API 26 on; calling it on an older device fails.
        return new Notification.Builder(context, channelId);
    }
}
