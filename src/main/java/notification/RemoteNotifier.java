/*
 * Shows a notification from an FCM notification payload. toConfig copies its title, body and icon
 * into a NotificationConfig with fixed values elsewhere. show then posts it with a one-shot intent
 * that opens MainActivity.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.brivedex.imis.features.MainActivity;

import com.google.firebase.messaging.RemoteMessage;

import model.NotificationConfig;

public class RemoteNotifier extends BaseNotifier {

    public RemoteNotifier(Context c) {
        super(c);
    }

    private NotificationConfig toConfig(RemoteMessage.Notification m) {
        // A message without a notification part gives a null config, so show posts nothing.
        if (m == null) return null;
        return new NotificationConfig(
                0,
                m.getTitle(),
                m.getBody(),
                0,
                -1,
                "",
                m.getIcon(),
                null,
                ""
        );
    }

    /**
     * The request code is random in 0..999. FLAG_ONE_SHOT lets the intent be sent only once.
     * FLAG_IMMUTABLE: from API 31, every PendingIntent must state its mutability.
     */
    private PendingIntent createPendingIntent() {
        Intent i = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, newNotificationId(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void showNotification(RemoteMessage.Notification m) {
        config = toConfig(m);
        show(config, createPendingIntent());
    }
}
