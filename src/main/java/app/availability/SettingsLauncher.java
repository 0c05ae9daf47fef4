/*
 * Extends AvailabilityUtil with a notification that names a status code and, when tapped, opens
 * that code's resolution intent. The channel is created first where the platform needs one, then
 * the notification is built and posted under a fixed id.
 */
package app.availability;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import res.DrawableRes;
import res.StringRes;

/**
 * The availability checks plus the notification that sends the user to fix the services package.
 */
class SettingsLauncher extends AvailabilityUtil {
  static final String CHANNEL_ID = "services_availability";
  static final int NOTIFICATION_ID = 39789;

  /** Tapping the notification opens the resolution intent for the code. */
  void showErrorNotification(Context context, int code) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    String title = context.getString(StringRes.servicesUnavailable);
    // Notification channels exist only from API 26. Creating one whose id already exists does not
    // add a second channel.
    if (Build.VERSION.SDK_INT >= 26) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
    }
    Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(DrawableRes.ic_notification)
        .setContentTitle(title)
        .setContentText(getErrorString(code))
        .setContentIntent(getErrorResolutionPendingIntent(context, code, 0))
        .setAutoCancel(true)
        .build();
    // The fixed id makes a later call replace the shown notification rather than add another, and
    // auto-cancel removes it once tapped.
    manager.notify(NOTIFICATION_ID, notification);
  }
}
