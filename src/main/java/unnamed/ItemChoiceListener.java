package unnamed;

/**
 * Listener that passes a selected String and its position
 */
public interface ItemChoiceListener {

    /**
     * @param position selected position in list
     * @param obj      object selected
     */
    void onItemChosen(int position, String obj);
}
