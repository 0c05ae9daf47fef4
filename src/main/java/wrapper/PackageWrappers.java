package wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Gives the package manager that answers package queries for a context.
 */
public final class PackageWrappers {

    private PackageWrappers() {
    }

    public static PackageManager of(Context context) {
        return context.getPackageManager();
    }
}
