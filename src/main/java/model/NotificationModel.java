/*
 * Holds one notification's content for NotificationBuilder: seven fixed settings shared by every
 * instance and read only through getters, and eight fields set one by one after construction.
 * Nothing is checked on set, and a field left unset stays null, or 0 for the colour.
 */
package model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Everything NotificationBuilder needs for one notification. The channel, importance, vibration,
 * sub text, content info and category keep their defaults: one high-importance push channel that
 * vibrates, no sub text or content info, message category.
 */
public class NotificationModel {
    /**
     * These are final and set here, so every notification built from this model goes to the same
     * channel; changing one changes it for all of them.
     */
    private final String channelId = "push";
    private final String channelName = "اعلان‌های برنامه";
    private final int importance = NotificationManager.IMPORTANCE_HIGH;
    private final int vibrate = 1;
    /**
     * Always null, so getSubText and getContentInfo never return text.
     */
    private final String subText = null;
    private final String contentInfo = null;
    private final String category = Notification.CATEGORY_MESSAGE;
    private String title;
    private String body;
    /**
     * Stays 0 until setColor is called.
     */
    private int color;
    private Uri soundUri;
    /**
     * Both bitmaps stay null until set; the setters take whatever they are given, null included.
     */
    private Bitmap largeIcon;
    private Bitmap bigPicture;
    private String link;
    private PendingIntent intent;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getImportance() {
        return importance;
    }

    public int getVibrate() {
        return vibrate;
    }

    public String getSubText() {
        return subText;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Uri getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(Uri soundUri) {
        this.soundUri = soundUri;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Bitmap getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(Bitmap bigPicture) {
        this.bigPicture = bigPicture;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns null until setIntent is called.
     */
    public PendingIntent getIntent() {
        return intent;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }
}
