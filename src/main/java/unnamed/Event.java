package unnamed;

/**
 * One row of the calendar feeds: an event, an announcement or a greeting (birthday or work
 * anniversary), as parsed from the server's JSON. Each kind fills its own fields; json keeps the
 * raw row so a detail screen can read the rest.
 */
public class Event {

    public int id;
    public String name;
    /** Start and end as the server sends them, "yyyy-MM-dd'T'HH:mm:ss...". */
    public String start;
    public String end;
    public String description;
    public String type;
    public String thumbnail;

    // Events
    public String address;
    public String rsvpState;
    public String password;
    public String rsvpDeadline;
    public int points;
    public int capacity;
    public Coordinates coordinates;

    // Announcements
    public String url;

    // Greetings
    public int day;
    public int month;
    /** Greeting date, "yyyy-MM-dd". */
    public String date;
    public String firstName;
    public String lastName;
    public String email;

    /** The row as the server sent it. */
    public String json;

    public Event() {
    }

    /** An event. */
    public Event(String name, String start, String end, String description, String type, String thumbnail,
                 String address, String rsvpState, String password, String rsvpDeadline, int id, int points,
                 int capacity, Coordinates coordinates, String json) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.description = description;
        this.type = type;
        this.thumbnail = thumbnail;
        this.address = address;
        this.rsvpState = rsvpState;
        this.password = password;
        this.rsvpDeadline = rsvpDeadline;
        this.id = id;
        this.points = points;
        this.capacity = capacity;
        this.coordinates = coordinates;
        this.json = json;
    }

    /** An announcement. */
    public Event(String name, String start, String end, String description, String type, String thumbnail,
                 String url, int id, String json) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.description = description;
        this.type = type;
        this.thumbnail = thumbnail;
        this.url = url;
        this.id = id;
        this.json = json;
    }

    /** A greeting: type is "Birthday" or an anniversary. */
    public Event(int id, int day, int month, String date, String type, String thumbnail, String firstName,
                 String lastName, String email, String json) {
        this.id = id;
        this.day = day;
        this.month = month;
        this.date = date;
        this.type = type;
        this.thumbnail = thumbnail;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.json = json;
    }

    /** Where an event takes place. */
    public class Coordinates {
        public double latitude;
        public double longitude;

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
