package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.agency.SessionPrefs;

import co.brivedex.imis.service.FilingAlarmReceiver;

/** Sets the alarm that wakes {@link FilingAlarmReceiver} for the next filing cycle. */
public abstract class AlarmScheduler {

    /**
     * Replaces any pending filing alarm with one getRepeatMinutesOrDefault() minutes from now and
     * saves that time as the next cycle's. The alarm is exact where the app may set exact alarms.
     */
    public static void scheduleNext(Context context) {
        SessionPrefs prefs = new SessionPrefs(context);
        long at = System.currentTimeMillis() + prefs.getRepeatMinutesOrDefault() * 60_000L;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, FilingAlarmReceiver.class), flags);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, at, operation);
        }
        prefs.setNextCycleAt(at);
    }
}
