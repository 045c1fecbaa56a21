package unnamed;

/**
 * Provides the reveal manager of a view group
 */
public interface RevealManagerProvider {
    /**
     * @return returns reveal manager
     */
    RevealManager getViewRevealManager();
}
