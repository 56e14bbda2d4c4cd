package filters;

/**
 * Callbacks of the visitors' filter panel (VisitorFilterAdapter): a filter changed, the search was
 * confirmed, the search text changed.
 */
public interface VisitorListListener {

    /** A directory filter was added or removed. */
    void a();

    /** The search was confirmed (keyboard action). */
    void b();

    /** The search text changed. */
    void c(String query);
}
