package sync;

/**
 * Called before a notification builder is created for a channel. Nothing has to be set up first,
 * so this does nothing; callers keep the call so the order of the steps stays visible.
 */
public class NotificationSetup {

    /**
     * The body is empty, so a call has no effect and may be repeated freely.
     */
    public static void prepare() {
    }
}
