package unnamed;

/**
 * Event listener interface
 */
public interface EventListener {

    /**
     * Sends an event with a region, building and floor
     */
    void onEventDetailed(int kind, String region, int building, String floor);

    /**
     * Sends an event with a region and floor
     */
    void onEvent(int kind, String region, int floor);
}
