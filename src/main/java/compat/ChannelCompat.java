package compat;

import android.app.NotificationChannel;

/**
 * Creates notification channels. Channels exist from API 26 on, so callers check the version
 * before calling.
 */
public class ChannelCompat {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        // importance takes the NotificationManager IMPORTANCE_ constants; the channel has effect
        // once registered with NotificationManager.
        return new NotificationChannel(channelId, channelName, importance);
    }
}
