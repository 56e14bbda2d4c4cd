package sync;

/**
 * Called before a notification channel is created. Nothing has to be set up first, so this does
 * nothing; callers keep the call so the order of the steps stays visible.
 */
public class MainInterface {

    /**
     * The body is empty, so a call has no effect, however often it is made.
     */
    public static void prepare() {
    }
}
