package autostart;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import app.agency.SessionPrefs;
import app.agency.VendorGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads from the device whether each setting of VendorGuide.permissionKeys is in place for this
 * app. Autostart has no system API, so it counts as done once the user acknowledged it.
 */
public final class AutostartManager {

    /** One permission key and whether the device grants it. */
    public static final class AutostartEntry {
        public enum Status {GRANTED, MISSING}

        public final String key;
        public final Status status;

        AutostartEntry(String key, Status status) {
            this.key = key;
            this.status = status;
        }
    }

    private AutostartManager() {
    }

    /** One entry per VendorGuide.permissionKeys key, in that order. */
    public static List<AutostartEntry> listEntries(Context context) {
        List<AutostartEntry> entries = new ArrayList<>();
        for (String key : VendorGuide.permissionKeys) {
            boolean granted = isGranted(context, key);
            entries.add(new AutostartEntry(key,
                    granted ? AutostartEntry.Status.GRANTED : AutostartEntry.Status.MISSING));
        }
        return entries;
    }

    /** The keys whose setting is missing, in VendorGuide.permissionKeys order. */
    public static List<String> missingKeys(Context context) {
        List<String> keys = new ArrayList<>();
        for (AutostartEntry entry : listEntries(context)) {
            if (entry.status == AutostartEntry.Status.MISSING) {
                keys.add(entry.key);
            }
        }
        return keys;
    }

    /**
     * Settings the running Android release does not have (battery optimisation before API 23,
     * the exact alarm permission before API 31) count as granted.
     */
    private static boolean isGranted(Context context, String key) {
        switch (key) {
            case "battery":
                if (Build.VERSION.SDK_INT < 23) return true;
                PowerManager power = context.getSystemService(PowerManager.class);
                return power != null && power.isIgnoringBatteryOptimizations(context.getPackageName());
            case "notifications":
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            case "exact_alarm":
                if (Build.VERSION.SDK_INT < 31) return true;
                AlarmManager alarms = context.getSystemService(AlarmManager.class);
                return alarms != null && alarms.canScheduleExactAlarms();
            case "autostart":
                return new SessionPrefs(context).isAutostartAcknowledged();
            default:
                return false;
        }
    }
}
