/*
 * Checks TelemetryClient's connect flow under Robolectric. In the first test a Google Play
 * services package is installed, signed with the certificate from known_certificates.pem and bound
 * to TelemetryStandInService; connect reports success, and a ServiceCallback delivers
 * TelemetryData to that service. Without the package, connect reports status code 1 and binds
 * nothing. client() wires the success and failure callbacks to an AtomicBoolean and an
 * AtomicInteger, which the tests read after idling the main looper.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import connection.ClientConfig;
import connection.TelemetryData;
import connection.TelemetryOptions;
import standin.TelemetryStandInService;
import tasks.CompletionSource;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {
    private static final String GMS = "com.google.android.gms";
    private final Application app = RuntimeEnvironment.getApplication();

    private TelemetryClient client(AtomicBoolean connected, AtomicInteger failure) {
        // The callbacks record the connection and the failure status, so results are read once the
        // looper has run.
        return new TelemetryClient(app, Looper.getMainLooper(), new ClientConfig(app.getPackageName()),
                new TelemetryOptions("imis"), () -> connected.set(true), status -> failure.set(status.statusCode));
    }

    @Test
    public void clientBindsToTheServiceAndSendsData() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = GMS;
        info.versionCode = 203400000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.enabled = true;
        try (InputStream in = app.getAssets().open("known_certificates.pem")) {
            // The certificate is parsed as X.509, and its encoded bytes become the package
            // signature.
            info.signatures = new Signature[] {new Signature(
                    CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded())};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        TelemetryStandInService service = Robolectric.buildService(TelemetryStandInService.class).create().get();
        Intent bind = new Intent("com.google.android.gms.common.telemetry.service.START").setPackage(GMS);
        // Maps the START bind intent for the gms package to the service's binder, so bindService
        // reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(GMS, "TelemetryService"), service.onBind(bind));

        AtomicBoolean connected = new AtomicBoolean();
        // -1 shows the failure callback never ran.
        AtomicInteger failure = new AtomicInteger(-1);
        TelemetryClient client = client(connected, failure);
        client.connect();
        // Idling runs the connection callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected.get());
        assertEquals(-1, failure.get());

        CompletionSource<Void> done = new CompletionSource<>();
        // The callback runs against the connected client, completing done and handing the data to
        // the service.
        new ServiceCallback(new TelemetryData(3, "boot")).accept(client, done);
        assertTrue(done.getTask().isSuccessful());
        assertEquals(1, service.received().size());
        assertEquals(3, service.received().get(0).configVersion);
        assertEquals("boot", service.received().get(0).payload);
    }

    @Test
    public void clientReportsMissingServicesWithoutBinding() {
        AtomicBoolean connected = new AtomicBoolean();
        AtomicInteger failure = new AtomicInteger(-1);
        TelemetryClient client = client(connected, failure);
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure callback ran with status code 1, and no service connection was registered.
        assertEquals(1, failure.get());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        try {
            // getService throws IllegalStateException while no service is connected.
            client.getService();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
