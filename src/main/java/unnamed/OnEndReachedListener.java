package unnamed;

/**
 * Told by a list adapter when its last row is bound, so the next page can be loaded.
 */
public interface OnEndReachedListener {
    void onEndReached();
}
