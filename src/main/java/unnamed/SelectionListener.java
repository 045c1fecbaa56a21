package unnamed;

/**
 * Listener to send selected item from list to parent
 */
public interface SelectionListener {
    /**
     * @param objects selected item string
     */
    void onSelected(String objects);
}
