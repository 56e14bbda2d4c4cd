package app.main;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.db2.Exhibitor;
import app.db2.ExpoConfig;
import app.db2.MediaFile;
import app.session.AppSession;
import config.AppConfig;
import config.AppointmentType;

/**
 * Host of the exposition screens (MainActivity, ExpositionsActivity). The fragments cast their
 * context to it in onAttach.
 */
public interface MainFragmentInterface {

    /** Name of the user database, for DatabaseManager.getInstance. */
    String getDatabaseName();

    AppSession getSession();

    /** The user's id (getUserId() would clash with the hidden Context.getUserId() in activities). */
    default long getCurrentUserId() { return getSession() != null ? getSession().getUserId() : -1; }

    /** Menu and page configuration of the current exposition, or null. */
    AppConfig getAppConfig();

    /** The open exposition, or null in the expositions list. */
    ExpoConfig getExposition();

    /**
     * False without a session; otherwise the session's isRestricted result for the open
     * exposition, which may be null.
     */
    default boolean isLoggedIn() { return getSession() != null && getSession().isRestricted(getExposition()); }

    void selectItem(boolean fromMenu, AppointmentType item);

    void setCurrentMenuItem(AppointmentType item);

    void showBackButton(boolean visible);

    void setToolbarVisible(boolean visible);

    /**
     * Defaults that do nothing or return false let hosts that lack a drawer, search, sync or
     * selection mode skip these methods.
     */
    default void setDrawerEnabled(boolean enabled) { }

    void setNavigationVisible(boolean visible);

    default void setSearchVisible(boolean visible) { }

    void showRestrictedMessage();

    default void showSyncInProgressMessage() { }

    default boolean isSyncInProgress() { return false; }

    default boolean isSelectionMode() { return false; }

    default void exitSelectionMode() { }

    /** The exhibitor list turns paging off while a company sheet is open. */
    default void setPagingEnabled(boolean enabled) { }

    /**
     * Required of every host, unlike the defaulted navigation calls below.
     */
    void showFragment(Fragment fragment);

    /** Back to the exposition's main menu. */
    default void showHomePage() { }

    /** A banner or carousel image was tapped. */
    void openMedia(MediaFile mediaFile);

    /**
     * The default builds a new empty list on each call, so anything added to it is not kept by the
     * host.
     */
    default ArrayList getBanners() { return new ArrayList(); }

    /**
     * Null means that no query is saved.
     */
    default String getSearchQuery() { return null; }

    default void saveSearchQuery(String query) { }

    /** The visitors' filter directories, kept by the host so that they outlive the list screen. */
    default ArrayList getVisitorFilters() { return new ArrayList(); }

    /** Opens the registration card with this guid (badge desk); hosts without one ignore it. */
    default void openCard(String cardGuid) { }

    /** A matchmaking notification was tapped (its goto_id, the appointment); hosts without matchmaking ignore it. */
    default void openMatchmaking(long appointmentId) { }

    default void setActive(boolean active) { }

    default void setMenuItems(boolean show, Exhibitor current, Exhibitor previous, Exhibitor next) { }
}
