package device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers that decides how the user is sent to fix the services package.
 */
public final class DeviceTraits {

    private DeviceTraits() {
    }

    /** True when the Play Store app is not installed, so its store page must open on the web. */
    public static boolean usesFallbackIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
