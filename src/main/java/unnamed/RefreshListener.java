package unnamed;

/**
 * Listener for refresh callbacks
 */
public interface RefreshListener {
    /**
     * Called with no arguments, and carries no data about what changed.
     */
    void onRefresh();
}
