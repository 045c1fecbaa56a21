package unnamed;

/**
 * One step or activity tracker row. url doubles as the link state: "false" means the service is
 * linked, any other value is the address that starts linking it. iconRes is a drawable shown
 * instead of the logo URL when it is not 0.
 */
public final class ConnectedTracker {
    public final String name;
    public final String url;
    public final int iconRes;
    public final String logoUrl;

    public ConnectedTracker(String name, String url, int iconRes, String logoUrl) {
        this.name = name;
        this.url = url;
        this.iconRes = iconRes;
        this.logoUrl = logoUrl;
    }
}
