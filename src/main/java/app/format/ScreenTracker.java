package app.format;

/**
 * Records which screens the user opens, as events of the statistics.
 */
public class ScreenTracker {

    private static final ScreenTracker sInstance = new ScreenTracker();

    public static ScreenTracker getInstance() {
        // Null until StatManager.init has run; trackScreen would then throw, so callers must check
        // the result.
        return StatManager.getInstance() == null ? null : sInstance;
    }

    public void trackScreen(String screenName, String action, Long objectId, Long parentId) {
        StatManager.getInstance().addEvent(screenName, action, objectId, parentId);
    }
}
