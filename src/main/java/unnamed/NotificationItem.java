package unnamed;

/**
 * One push notification of the inbox. objectType ("Event", "Reward", "Announcement", "Survey",
 * "None", ...) and objectId name what it points to; state "0" means unread.
 */
public class NotificationItem {
    public String id;
    public String sender;
    public String message;
    public String image;
    public String thumbnailImgUrl;
    public String displayImageUrl;
    public String objectId;
    public String objectType;
    public String state;
    /** Already formatted for display, e.g. "Mon, 3 Jun". */
    public String created;
    public String url;

    public NotificationItem(String id, String sender, String message, String image, String thumbnailImgUrl,
                            String displayImageUrl, String objectId, String objectType, String state,
                            String created, String url) {
        this.id = id;
        this.sender = sender;
        this.message = message;
        this.image = image;
        this.thumbnailImgUrl = thumbnailImgUrl;
        this.displayImageUrl = displayImageUrl;
        this.objectId = objectId;
        this.objectType = objectType;
        this.state = state;
        this.created = created;
        this.url = url;
    }
}
