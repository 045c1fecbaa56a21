package unnamed;

/**
 * Implementations receive each toggle change as an index and a new state.
 */
public interface ToggleListener {
    /**
     * Passes a toggle's position and state for handling
     *
     * @param index ordinal of the toggle
     * @param state the state of the toggle
     */
    void onToggle(int index, boolean state);
}
