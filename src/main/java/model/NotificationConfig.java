package model;

import android.graphics.Color;

/**
 * What one push notification shows. A data push carries it as JSON in "notification_data"; Gson
 * fills the fields by name, and keys the push leaves out keep the defaults of the no-argument
 * constructor (default sound, no colour, no link).
 */
public class NotificationConfig {
    private int id;
    private String title;
    private String body;
    private int type;
    private int soundIndex;
    private String color;
    private String iconUrl;
    private String bigPictureUrl;
    private String link;

    private NotificationConfig() {
        this(0, null, null, 0, -1, "", null, null, "");
    }

    public NotificationConfig(int id, String title, String body, int type, int soundIndex,
                              String color, String iconUrl, String bigPictureUrl, String link) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.type = type;
        this.soundIndex = soundIndex;
        this.color = color;
        this.iconUrl = iconUrl;
        this.bigPictureUrl = bigPictureUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getSoundIndex() {
        return soundIndex;
    }

    public String getColor() {
        return color;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public String getLink() {
        return link;
    }

    /**
     * Throws IllegalArgumentException for a config that cannot be shown: no title or body, or a
     * colour that is neither empty nor one Color.parseColor reads.
     */
    public void validate() {
        if (title == null || title.isEmpty()) throw new IllegalArgumentException("notification has no title");
        if (body == null || body.isEmpty()) throw new IllegalArgumentException("notification has no body");
        if (color == null) throw new IllegalArgumentException("notification colour is null");
        if (!color.isEmpty()) Color.parseColor(color);
    }
}
