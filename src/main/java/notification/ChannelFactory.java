/*
 * Static wrapper around the NotificationChannel constructor, which needs API 26 or later.
 */
package notification;

import android.app.NotificationChannel;

public abstract class ChannelFactory {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
