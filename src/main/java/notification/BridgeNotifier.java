package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.brivedex.imis.features.MainActivity;

import com.google.gson.Gson;

import java.util.Map;

import model.NotificationConfig;

public class BridgeNotifier extends BaseNotifier {

    public BridgeNotifier(Context c) {
        super(c);
    }

    private NotificationConfig parseConfig(Map<String, String> data) {
        // An empty map, or a missing or empty notification_data, yields null.
        if (data.isEmpty() || data.get("notification_data") == null || data.get("notification_data").equals(""))
            return null;
        // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
        return new Gson().fromJson(data.get("notification_data"), NotificationConfig.class);
    }

    public void handleData(Map<String, String> data) {
        String link = LinkExtractor.extractUrl(data);
        // extractUrl returns "" rather than null, so isEmpty is enough.
        if (link.isEmpty()) {
            // With no notification_data, config is null and show posts nothing.
            if ((config = parseConfig(data)) != null) config.validate();
            // Tapping it opens the app, as a notification push's does.
            show(config, PendingIntent.getActivity(context, newNotificationId(),
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bridge_url", link);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP reuses
        // an existing MainActivity and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
