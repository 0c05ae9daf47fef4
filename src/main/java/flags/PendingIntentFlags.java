package flags;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Flags every pending intent of the app carries: immutable where the platform knows the flag.
 */
public final class PendingIntentFlags {
    public static final int baseFlags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;

    private PendingIntentFlags() {
    }
}
