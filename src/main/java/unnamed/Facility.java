/*
 * Immutable value for a facility that the user can check in to, together with its locations. The
 * constructor stores the given lists as they are.
 */
package unnamed;

import java.util.List;

/**
 * A facility the user can check in to, with its locations. Coordinates keep the server's order.
 */
public final class Facility {
    public final String name;
    public final String category;
    public final String description;
    public final String website;
    public final String termsAndConditions;
    public final String thumbnailUrl;
    public final String displayImageUrl;
    public final int pk;
    /**
     * Must not be null: FacilityAdapter calls isEmpty on it and shows the first location's
     * address.
     */
    public final List<Location> locations;

    public Facility(String name, String category, String description, String website, String termsAndConditions,
                    String thumbnailUrl, String displayImageUrl, int pk, List<Location> locations) {
        this.name = name;
        this.category = category;
        this.description = description;
        this.website = website;
        this.termsAndConditions = termsAndConditions;
        this.thumbnailUrl = thumbnailUrl;
        this.displayImageUrl = displayImageUrl;
        this.pk = pk;
        this.locations = locations;
    }

    public static final class Location {
        public final int pk;
        public final String name;
        public final String address;
        /**
         * Values are kept in the server's order; nothing here says which entry is latitude and
         * which is longitude.
         */
        public final List<Double> coordinates;

        public Location(int pk, String name, String address, List<Double> coordinates) {
            this.pk = pk;
            this.name = name;
            this.address = address;
            this.coordinates = coordinates;
        }
    }
}
