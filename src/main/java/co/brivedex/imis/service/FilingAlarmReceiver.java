package co.brivedex.imis.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.agency.SessionPrefs;

/**
 * Starts {@link FilingService} for one complete pass through the filing
 * pipeline each time it receives a broadcast.
 *
 * <p>The receiver is intentionally simple: it checks the repeat-enabled
 * flag from {@link SessionPrefs} and, if enabled, calls
 * {@link FilingService#startRunOnce(Context)}.</p>
 */
public final class FilingAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionPrefs prefs = new SessionPrefs(context);
        // The flag is checked on every alarm. When it is off, the service is not started and the
        // next alarm is not scheduled from here.
        if (!prefs.isRepeatEnabled()) {
            return;
        }
        FilingService.startRunOnce(context);
    }

}
