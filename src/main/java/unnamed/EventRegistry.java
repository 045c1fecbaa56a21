package unnamed;

public
final class EventRegistry {
    cm.a<ch> listeners = new cm.b<>();
    cm.a<cn> observers = new cm.b<>();
    /**
     * Fixed at 32 entries, so any index above 31 throws ArrayIndexOutOfBoundsException.
     */
    cn[] slots = new cn[32];
}
