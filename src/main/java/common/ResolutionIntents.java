package common;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that let the user fix the services package: its store page (with or without the Play
 * Store app) or its settings page.
 */
public final class ResolutionIntents {
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private ResolutionIntents() {
    }

    /** The Play Store app's page for the package, with the referrer that tells who sent the user. */
    public static Intent withReferrer(String packageName, String referrer) {
        Uri uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("referrer", referrer)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(STORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The system settings page of the package, where a disabled app is enabled again. */
    public static Intent forPackage(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The services package's store page on the web, for devices without the Play Store app. */
    public static Intent fallbackIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + SERVICES_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
