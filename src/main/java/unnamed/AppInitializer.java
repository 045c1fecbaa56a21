package unnamed;

/**
 * Start-up hook MainActivity calls once in onCreate. What the original did there can't be told
 * from that one caller, so it does nothing.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init() {
    }
}
