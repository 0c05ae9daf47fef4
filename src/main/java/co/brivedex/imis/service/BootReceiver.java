package co.brivedex.imis.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.agency.SessionPrefs;

import scheduler.AlarmScheduler;

/**
 * Reschedules the filing alarm when a broadcast is received, provided
 * that all three preference gates are true:
 * <ol>
 *   <li>Permissions have been requested on this device.</li>
 *   <li>Filing is enabled in the client config.</li>
 *   <li>Repeat is enabled on local prefs.</li>
 * </ol>
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionPrefs prefs = new SessionPrefs(context);
        // All three flags must be true. If any is false, no alarm is set here.
        if (prefs.isPermissionsRequested() && prefs.isConfigUseFiling() && prefs.isRepeatEnabled()) {
            AlarmScheduler.scheduleNext(context);
        }
    }

}
