/*
 * Routes an FCM RemoteMessage. A non-empty data map goes to BridgeNotifier; otherwise the
 * notification part goes to RemoteNotifier. A message carrying both data and a notification is
 * handled as data only.
 */
package notification;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class NotificationDispatcher {

    private Context context;
    private RemoteMessage message;

    public NotificationDispatcher(Context context, RemoteMessage message) {
        this.context = context;
        this.message = message;
    }

    private boolean hasData() {
        // A null or empty data map counts as no data.
        return message.getData() != null && message.getData().size() > 0;
    }

    private void handleDataMessage() {
        BridgeNotifier b = new BridgeNotifier(context);
        b.handleData(message.getData());
    }

    private void handleNotificationMessage() {
        RemoteNotifier r = new RemoteNotifier(context);
        r.showNotification(message.getNotification());
    }

    public void dispatch() {
        if (hasData()) handleDataMessage();
        else handleNotificationMessage();
    }
}
