/*
 * Exercises NotificationReceiver under Robolectric. It covers uploading a new push token to the
 * agency server, posting notification and data pushes, rejecting malformed notification_data, and
 * starting MainActivity for bridge links. Each test gets a newly created receiver from receiver()
 * and inspects the shadow NotificationManager for the posted notifications and their channel.
 * Token tests log in against LoginScreensTest's StandInServer or point the agency URL at a bare
 * recording HttpServer. newToken() joins any thread onNewToken starts, so assertions run after the
 * upload finished.
 */
package co.brivedex.imis.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.agency.ClientApiImpl;
import app.agency.SessionPrefs;
import co.brivedex.imis.LoginScreensTest;
import co.brivedex.imis.R;
import co.brivedex.imis.features.MainActivity;
import network.ApiService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionPrefs prefs = new SessionPrefs(app);
    /**
     * One shadow for the test's application, so every notification and channel any receiver
     * instance creates shows up here.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static NotificationReceiver receiver() {
        // Building through Robolectric runs onCreate before a callback is called on the returned
        // instance.
        return Robolectric.buildService(NotificationReceiver.class).create().get();
    }

    /** Hands the receiver a new push token and waits for the upload thread it starts, if any. */
    private static void newToken(String token) throws InterruptedException {
        NotificationReceiver receiver = receiver();
        // Snapshot of live threads before the call, so afterwards only threads started during
        // onNewToken are considered.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        receiver.onNewToken(token);
        // Each new thread named Thread-N is joined for at most 10 s; if the receiver started none,
        // the loop finds nothing and returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // the upload thread is unnamed ("Thread-N"); OkHttp's own threads outlive the call
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10_000);
        }
    }

    private static RemoteMessage dataPush(String key, String value) {
        // The message has one data pair and no notification part.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData(key, value).build();
    }

    /** Sound and light colour live on the channel from API 26 on. */
    private NotificationChannel channel() {
        // Index 0 takes the first channel; its sound and light colour are checked there rather
        // than on the Notification.
        return (NotificationChannel) notifications.getNotificationChannels().get(0);
    }

    /** Android posts only a notification with a small icon; a tap opens the app. */
    private static void assertShowableAndOpensTheApp(Notification n) {
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The bitwise test requires FLAG_IMMUTABLE while allowing other flags alongside it.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void newTokenIsUploadedForTheLoggedInUser() throws Exception {
        StandInServer server = LoginScreensTest.startStandIn();
        try {
            // requestCode and then login with the code read back from the server complete the
            // agency login; the stored token makes the receiver see a logged-in user.
            ClientApiImpl api = new ClientApiImpl(new ApiService(prefs, null), prefs);
            api.requestCode("agent", "secret", api.getFormId().getData());
            prefs.setToken(api.login("agent", server.agencyCode("agent")).getData().value);

            newToken("push-1");
            // The server keeps the uploaded push token on the user record, looked up by username.
            assertEquals("push-1", server.user("agent").get("push_token").getAsString());
        } finally {
            LoginScreensTest.stopStandIn(server);
        }
    }

    @Test
    public void nothingIsSentWithoutUserTokenOrPushToken() throws Exception {
        // a bare server that only records requests stands in for the agency server here
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port; every request path is recorded and answered 500 with
        // no body, since -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Points the agency base URL at this server, so any upload the receiver attempted would be
        // recorded in requests.
        System.setProperty("imis.payesh.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // First case: a push token but no user token stored yet.
            newToken("push-1");
            prefs.setToken("user-token");
            // Second case: a user token but an empty push token; neither case may produce any
            // request.
            newToken("");
            assertTrue(requests.isEmpty());
        } finally {
            server.stop(0);
            System.clearProperty("imis.payesh.url");
        }
    }

    @Test
    public void notificationMessageIsPostedInBigTextWithDefaultSound() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        // The gcm.notification.* keys carry the title and body in the raw bundle form that
        // RemoteMessage wraps.
        bundle.putString("gcm.notification.title", "فایل جدید");
        bundle.putString("gcm.notification.body", "یک آگهی تازه ثبت شد");
        receiver().onMessageReceived(new RemoteMessage(bundle));

        // Besides title and text, the body is repeated as big text with BigTextStyle as the
        // template, and the channel keeps the system default sound.
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("فایل جدید", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("یک آگهی تازه ثبت شد", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("یک آگهی تازه ثبت شد", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel().getSound());
        assertShowableAndOpensTheApp(n);
    }

    @Test
    public void dataMessageIsPostedWithItsTitleBodyColourAndSound() {
        // The body contains bold tags, and the assertion on EXTRA_TEXT shows they are gone from
        // the posted text.
        receiver().onMessageReceived(dataPush("notification_data",
                "{\"title\":\"پیام\",\"body\":\"<b>متن</b>\",\"color\":\"#00ff00\",\"soundIndex\":2}"));

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("پیام", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("متن", n.extras.getString(Notification.EXTRA_TEXT));
        // #00ff00 parses to full-alpha green, equal to Color.GREEN; soundIndex 2 selects
        // raw/sound_two as an android.resource URI.
        assertEquals(Color.GREEN, channel().getLightColor());
        assertEquals(Uri.parse("android.resource://co.brivedex.imis/raw/sound_two"), channel().getSound());
        assertShowableAndOpensTheApp(n);
        // Sound indices 1 to 6 name these resources.
        for (String sound : new String[]{"one", "two", "three", "four", "five", "six"}) {
            // getIdentifier returns 0 for a missing resource, so each of the six sound files must
            // exist.
            assertTrue(sound, app.getResources().getIdentifier("sound_" + sound, "raw", app.getPackageName()) != 0);
        }
    }

    @Test
    public void leftOutColourAndUnknownSoundIndexKeepTheDefaults() {
        // No colour is given and index 7 lies past the six sounds, so both fall back.
        receiver().onMessageReceived(dataPush("notification_data", "{\"title\":\"پیام\",\"body\":\"متن\",\"soundIndex\":7}"));

        assertEquals(1, notifications.size());
        // The fallbacks are Color.RED for the light and the system default notification URI for
        // the sound.
        assertEquals(Color.RED, channel().getLightColor());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel().getSound());
    }

    @Test
    public void badNotificationDataIsRejectedAndNothingPosted() {
        // A missing body, a missing title and a colour that does not parse.
        String[] bad = {"{\"title\":\"پیام\"}", "{\"body\":\"متن\"}",
                "{\"title\":\"پیام\",\"body\":\"متن\",\"color\":\"greenish\"}"};
        for (String data : bad) {
            // The data string serves as the failure message, naming the payload that did not throw
            // IllegalArgumentException.
            assertThrows(data, IllegalArgumentException.class,
                    () -> receiver().onMessageReceived(dataPush("notification_data", data)));
        }
        // a data push with neither a link nor notification_data shows nothing
        receiver().onMessageReceived(dataPush("url", "https://web.demo.example/"));
        // Zero covers the three rejected payloads as well as the https url push.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bridgeLinkOpensMainActivityInsteadOfANotification() {
        receiver().onMessageReceived(dataPush("url", "myapp://do/filing"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("myapp://do/filing", intent.getStringExtra("bridge_url"));
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TOP
        // brings an existing MainActivity to the top; exact equality means no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertEquals(0, notifications.size());
    }
}
