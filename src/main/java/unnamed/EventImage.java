package unnamed;

/**
 * One image of an event that can be downloaded: its path on the server (starting with "/") and the
 * id of the notification that shows the download's progress.
 */
public class EventImage {
    public String imageUrl;
    public int notificationId;

    public EventImage(String imageUrl, int notificationId) {
        this.imageUrl = imageUrl;
        this.notificationId = notificationId;
    }
}
