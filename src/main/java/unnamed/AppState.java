package unnamed;

/**
 * MyProfile calls refresh() first in onCreate. Its one caller tells nothing of what it refreshed,
 * so it is kept in the plainest form: it does nothing.
 */
public final class AppState {

    private AppState() {
    }

    public static void refresh() {
    }
}
