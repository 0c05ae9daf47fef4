package notification;

import app.debug.DebugLog;

/** Notes each notification channel registration in the inspector's log, with a running count. */
public final class ChannelLog {

    private static int count;

    private ChannelLog() {
    }

    public static synchronized void mark() {
        count++;
        if (DebugLog.isEnabled()) DebugLog.log("push: notification " + count + " registers its channel");
    }
}
