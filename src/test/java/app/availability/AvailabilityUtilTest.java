/*
 * Checks how AvailabilityUtil turns the installed services package into a status code, how
 * SignatureVerifier accepts signatures, which resolution intents and error strings each code maps
 * to, and when AvailabilityHandler posts a notification. Packages are installed through
 * Robolectric's shadow package manager. Certificates come from the shipped KnownCertificates list,
 * so tests sign with real known bytes and need no fixtures.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityUtilTest {
    private static final String GMS = "com.google.android.gms";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The bytes of a certificate from the shipped list. */
    private byte[] known(int index) {
        SignatureVerifier.getInstance(app);
        return ((CertificateBytes) KnownCertificates.certificates[index]).getCertificateBytes();
    }

    /**
     * Installing under a name already present replaces the earlier package, so each call in a test
     * changes the state that the next assertion sees.
     */
    private PackageInfo install(String name, int versionCode, boolean enabled, int flags, byte[]... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.signatures = new Signature[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            info.signatures[i] = new Signature(signatures[i]);
        }
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void statusFollowsTheServicesPackage() {
        AvailabilityUtil util = new AvailabilityUtil();
        int version = ServicesPackage.clientVersion;
        // The states give these codes: no package gives 1, a disabled package gives 3, a version
        // one below clientVersion gives 2, and an enabled, current package signed with certificate
        // 0 gives 0.
        assertEquals(1, util.isGooglePlayServicesAvailable(app));
        install(GMS, version, false, 0, known(0));
        assertEquals(3, util.isGooglePlayServicesAvailable(app));
        install(GMS, version - 1, true, 0, known(0));
        assertEquals(2, util.isGooglePlayServicesAvailable(app));
        install(GMS, version, true, 0, known(0));
        assertEquals(0, util.isGooglePlayServicesAvailable(app));
        // the other known certificates count only for a system install of the package
        install(GMS, version, true, 0, known(1));
        assertEquals(9, util.isGooglePlayServicesAvailable(app));
        install(GMS, version, true, ApplicationInfo.FLAG_SYSTEM, known(1));
        assertEquals(0, util.isGooglePlayServicesAvailable(app));
    }

    @Test
    public void signatureMustBeOneKnownCertificate() {
        byte[] cert = known(0);
        assertTrue(SignatureVerifier.isSignatureValid(install("a.b", 1, true, 0, cert), false));
        byte[] forged = cert.clone();
        // Flipping the lowest bit of the last byte is enough to make the certificate match no
        // known entry.
        forged[forged.length - 1] ^= 1;
        assertFalse(SignatureVerifier.isSignatureValid(install("a.b", 1, true, 0, forged), true));
        // Two signatures are refused even though both are known certificates, so exactly one
        // signer is required.
        assertFalse(SignatureVerifier.isSignatureValid(install("a.b", 1, true, 0, cert, known(1)), true));
    }

    @Test
    public void resolutionIntentsForCodesOneToThree() {
        AvailabilityUtil util = new AvailabilityUtil();
        String prefix = "gcore_" + ServicesPackage.clientVersion + "-";
        // no Play Store app: its web page
        assertEquals("https://play.google.com/store/apps/details?id=" + GMS,
                util.getResolutionIntent(app, 1, "m").getDataString());
        // Once the store package exists, code 2 gives an intent aimed at it. Its referrer is the
        // gcore prefix, the tag "m", the caller's package name and a dash.
        install("com.android.vending", 1, true, 0);
        Intent store = util.getResolutionIntent(app, 2, "m");
        Uri uri = store.getData();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(GMS, uri.getQueryParameter("id"));
        assertTrue(uri.getQueryParameter("referrer").startsWith(prefix + "m-" + app.getPackageName() + "-"));
        // With neither context nor tag, both parts are empty, so the referrer is the prefix
        // followed by two dashes.
        assertEquals(prefix + "--", util.getResolutionIntent(null, 1, null).getData().getQueryParameter("referrer"));
        Intent settings = util.getResolutionIntent(app, 3, null);
        // Code 3 opens the services package's app details settings instead of a store page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + GMS, settings.getDataString());
        // Codes with no resolution, such as 9, give a null intent, and status 0 gives no pending
        // intent.
        assertNull(util.getResolutionIntent(app, 9, null));
        assertNotNull(util.getErrorResolutionPendingIntent(app, 3, 0));
        assertNull(util.getErrorResolutionPendingIntent(app, 0, 0));
        assertEquals("SERVICE_VERSION_UPDATE_REQUIRED", util.getErrorString(2));
        // A code with no known name is shown as its number in parentheses.
        assertEquals("UNKNOWN_ERROR_CODE(42)", util.getErrorString(42));
    }

    @Test
    public void handlerNotifiesOnlyForUserRecoverableCodes() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        AvailabilityHandler handler = new AvailabilityHandler(new SettingsLauncher(), app);
        install(GMS, ServicesPackage.clientVersion, true, 0, known(0));
        // Only message 1 can post a notification, and only while the status is user-recoverable.
        // An available package posts nothing, and message 2 posts nothing even while the package
        // is disabled.
        handler.sendEmptyMessage(1);
        // Idling the main looper delivers the queued message before the notification count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        install(GMS, ServicesPackage.clientVersion, false, 0, known(0));
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(manager).getNotification(SettingsLauncher.NOTIFICATION_ID);
        assertEquals(app.getString(res.StringRes.servicesUnavailable), shown.extras.getString(Notification.EXTRA_TITLE));
        // The text is the error name of status 3, and tapping the notification opens app details
        // settings, the same as resolution code 3.
        assertEquals("SERVICE_DISABLED", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(shown.contentIntent).getSavedIntent().getAction());
    }
}
