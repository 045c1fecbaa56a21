package unnamed;

/**
 * Listener interface to propagate index after selection
 */
public interface IndexListener {

    /**
     * @param position selected position
     */
    void onIndexChanged(int position);
}
