package notification;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;

import co.brivedex.imis.cors.App;

import res.StringRes;

/** The app's notification channel group, made through the running {@link App}. Needs API 26. */
public abstract class NotificationSetup {

    public static void ensureGroup() {
        App app = App.getInstance();
        // Nothing to do before App.onCreate has run.
        if (app == null) return;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannelGroup(
                    new NotificationChannelGroup("imis", app.getString(StringRes.appName)));
        }
    }
}
