/*
 * Drives FilingService cycles end to end against a StandInServer. A cycle covers the update check,
 * search and detail extraction, saving posts to the agency and scheduling the next alarm; each
 * cycle's steps are read back from RunTracker. startStandIn seeds the server, points all three
 * base URLs at it and logs the agency user in. logInToDivar adds a Divar login, and start() runs
 * the service until it stops itself. setUp restarts the run-log store so no cycle is recorded at
 * the start of a test, and tearDown stops the server and clears the URL properties.
 */
package co.brivedex.imis.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.agency.AgencyApiClient;
import app.agency.ClientApi;
import app.agency.ClientApiImpl;
import app.agency.SessionPrefs;
import app.agency.WebApiClient;
import app.divar.ContactResolver;
import app.divar.DivarLogin;
import app.divar.NoOpLogger;

import co.brivedex.imis.trace.RunTracker;
import co.brivedex.imis.trace.RunTrackerTest;
import co.brivedex.imis.trace.ServiceRun;
import co.brivedex.imis.trace.TraceGroup;
import co.brivedex.imis.trace.TraceStep;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;

import model.ClientConfig;
import model.LoginToken;

import network.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import res.StringRes;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilingCycleTest {
    /**
     * System properties for the agency, file and Divar base URLs; all are set to the one server
     * and cleared after each test.
     */
    private static final String[] URLS = {"imis.payesh.url", "imis.file.url", "imis.divar.url"};
    private static final String MOBILE = "09121234567";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionPrefs prefs = new SessionPrefs(app);
    /**
     * Null until startStandIn runs, which is why tearDown checks it; some tests never start a
     * server.
     */
    private StandInServer server;
    private ClientApi clientApi;

    /** Starts the stand-in with the agency's user, three Divar posts and the agency's search. */
    private void startStandIn(String extra) throws Exception {
        // page_size 1 puts one post on each search page, so the two Tehran apartment-sell posts
        // span pages 1 and 2, while QZa3 is in Karaj under another category and misses agency 12's
        // search. extra is spliced in before the closing brace, so it must start with a comma.
        server = new StandInServer(0, JsonParser.parseString("{\"users\": [{\"username\": \"agent\","
                + " \"password\": \"secret\", \"agency_id\": \"12\", \"user_id\": \"34\"}], \"posts\": ["
                + "{\"token\": \"QZa1\", \"title\": \"a\", \"city\": \"tehran\", \"category\": \"apartment-sell\","
                + " \"phone\": \"09120000001\", \"details\": {\"size\": 80}},"
                + "{\"token\": \"QZa2\", \"title\": \"b\", \"city\": \"tehran\", \"category\": \"apartment-sell\","
                + " \"phone\": \"09120000002\", \"details\": {\"size\": 120}},"
                + "{\"token\": \"QZa3\", \"title\": \"c\", \"city\": \"karaj\", \"category\": \"villa-sell\"}],"
                + " \"search\": {\"12\": {\"city_ids\": [\"tehran\"], \"category\": \"apartment-sell\"}},"
                + " \"page_size\": 1" + extra + "}").getAsJsonObject());
        server.start();
        for (String url : URLS) System.setProperty(url, server.url());
        clientApi = new ClientApiImpl(new ApiService(prefs, null), prefs);
        // The form id comes from the server, and the code passed to login is read back from the
        // server for the same username; the resulting token is stored for every later agency call.
        clientApi.requestCode("agent", "secret", clientApi.getFormId().getData());
        prefs.setToken(clientApi.login("agent", server.agencyCode("agent")).getData().value);
    }

    /** Logs in to Divar, which also hands the login to the agency. */
    private LoginToken logInToDivar() {
        // The login is given clientApi because a successful Divar login is also handed to the
        // agency.
        DivarLogin login = new DivarLogin(new WebApiClient(new ApiService(prefs, null)), clientApi, NoOpLogger.NOOP);
        login.requestCode(MOBILE);
        // getData() is the Divar token, returned so a test can expire it on the server later.
        return login.login(MOBILE, server.divarCode(MOBILE)).getData();
    }

    @Before
    public void setUp() throws Exception {
        // Resets the store so latestGroup() starts empty and the first cycle gets index 1.
        RunTrackerTest.restartStore();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        for (String url : URLS) System.clearProperty(url);
    }

    /** Starts the service with the action and waits until it has stopped itself. */
    private FilingService start(String action) throws InterruptedException {
        // startCommand(0, 1) delivers the intent; the cycle may run off the main thread, so the
        // loop below polls for the end.
        FilingService service = Robolectric.buildService(FilingService.class, new Intent(action))
                .create().startCommand(0, 1).get();
        // Up to 1000 tries of 10 ms, idling the main looper each time so that work posted back to
        // the main thread can run.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the service has not stopped itself within about ten seconds.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Checks the one alarm to FilingAlarmReceiver, getRepeatMinutesOrDefault() ahead. */
    private void assertNextAlarm(long before) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm may be pending.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time must equal the next-cycle time the service stored in prefs.
        assertEquals(prefs.getNextCycleAt(), alarm.triggerAtTime);
        // ahead is the slack beyond before plus the repeat interval. With 30 minutes and before =
        // T, a trigger at T + 1,800,000 + 2,000 ms gives ahead = 2,000, inside the 10 s window.
        long ahead = alarm.triggerAtTime - before - prefs.getRepeatMinutesOrDefault() * 60_000L;
        assertTrue(ahead >= 0 && ahead < 10_000L);
        assertEquals(FilingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static String output(TraceStep step) {
        // Steps are typed as TraceStep, so the cast is needed to read the output.
        return ((ServiceRun) step).getOutput();
    }

    @Test
    public void runOnceChecksSearchesSavesDetailsAndSchedules() throws Exception {
        startStandIn("");
        logInToDivar();
        // Saved by an earlier cycle, since gone from Divar.
        JsonArray earlier = new JsonArray();
        earlier.add(JsonParser.parseString("{\"token\": \"QZa3\", \"title\": \"c\"}"));
        new AgencyApiClient(new ApiService(prefs, null), prefs).savePosts(earlier);
        // QZa3 is saved by the agency but gone from the server, so the cycle must mark it deleted.
        server.removePost("QZa3");
        // Filing is off beforehand; the assertions below show the cycle turns it on and schedules
        // 30 minutes ahead.
        prefs.setFilingEnabled(false);
        prefs.setRepeatMinutes(30);
        long before = System.currentTimeMillis();

        FilingService service = start("run-once");

        assertTrue(prefs.isFilingEnabled());
        List<JsonObject> saved = server.savedPosts("12");
        // Three saved posts: the earlier QZa3, now deleted, followed by QZa1 and QZa2 with the
        // phones and details the cycle fetched.
        assertEquals(3, saved.size());
        assertTrue(saved.get(0).get("deleted").getAsBoolean());
        assertEquals("09120000001", saved.get(1).get("phone").getAsString());
        // The fetched details sit nested under details.details in the saved record.
        assertEquals(80, saved.get(1).getAsJsonObject("details").getAsJsonObject("details").get("size").getAsInt());
        assertEquals("09120000002", saved.get(2).get("phone").getAsString());
        assertNextAlarm(before);
        assertTrue(shadowOf(service).isForegroundStopped());
        // The static in-progress flag is cleared once the cycle ends.
        assertFalse(FilingService.isUpdateInProgress());

        // Restarting reloads the cycle from storage, so the checks below read what was persisted.
        RunTrackerTest.restartStore();
        TraceGroup cycle = RunTracker.getInstance().latestGroup();
        // This is the first cycle since setUp reset the store, so its index is 1.
        assertEquals(1, cycle.index);
        assertEquals(3, cycle.steps.size());
        String[] keys = {"force-update", "loop-extract-urls", "loop-extract-details"};
        for (int i = 0; i < 3; i++) {
            assertEquals(keys[i], cycle.steps.get(i).key);
            assertEquals("✓", cycle.steps.get(i).statusSymbol());
        }
        assertEquals("UP_TO_DATE", output(cycle.steps.get(0)));
        // Two posts matched the search (one a page), both new; then two posts got their details.
        assertEquals("2 \u0627\u0632 3 \u067e\u0627\u0633", output(cycle.steps.get(1)));
        assertEquals("2 \u0627\u0632 3 \u067e\u0627\u0633", output(cycle.steps.get(2)));
        // The update check's second HTTP call carries the platform and app version in its path.
        assertTrue(cycle.steps.get(0).children.get(1).path.contains("update/agencies/native/android/2.0.5"));
        // Search data, pages 1 and 2 and a save each.
        assertEquals(5, cycle.steps.get(1).children.size());
        // QZa3 is fetched from Divar, and because it is gone it is then reported to the agency as
        // deleted.
        assertTrue(cycle.steps.get(2).children.get(1).path.endsWith("v8/posts-v2/web/QZa3"));
        assertTrue(cycle.steps.get(2).children.get(2).path.endsWith("api/set-post-as-deleted"));
    }

    /** Runs a cycle that must end after its update check; gives that run. */
    private ServiceRun firstRunOnly(String output) throws Exception {
        long before = System.currentTimeMillis();
        FilingService service = start("run-once");
        TraceGroup cycle = RunTracker.getInstance().latestGroup();
        // A single step means the cycle stopped after force-update. Nothing is saved, yet the next
        // alarm is still set and the foreground notification is removed.
        assertEquals(1, cycle.steps.size());
        assertEquals(output, output(cycle.steps.get(0)));
        assertTrue(server.savedPosts("12").isEmpty());
        assertNextAlarm(before);
        assertTrue(shadowOf(service).isForegroundStopped());
        return (ServiceRun) cycle.steps.get(0);
    }

    @Test
    public void forcedUpdateFilingOffOrAFailedCheckEndTheCycle() throws Exception {
        // min_version 2.1.0 is above the 2.0.5 version seen in the update path, so an update is
        // forced.
        startStandIn(", \"update\": {\"min_version\": \"2.1.0\"}");
        firstRunOnly("\u0622\u067e\u062f\u06cc\u062a \u0627\u062c\u0628\u0627\u0631\u06cc \u2014 \u0686\u0631\u062e\u0647 \u0645\u062a\u0648\u0642\u0641 \u0634\u062f");
        // Each case runs against its own server started with a different extra.
        server.stop();

        // With filing off on the server side, the cycle stops and the local flag is turned off
        // too.
        startStandIn(", \"filing_enabled\": false");
        firstRunOnly("\u0641\u0627\u06cc\u0644\u06cc\u0646\u06af \u0633\u0645\u062a \u0633\u0631\u0648\u0631 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a \u2014 \u0686\u0631\u062e\u0647 \u0645\u062a\u0648\u0642\u0641 \u0634\u062f");
        assertFalse(prefs.isFilingEnabled());

        // An agency the server doesn't know: the check is refused.
        prefs.setAgencyOverride("99");
        // The server does not know agency 99 and answers the check with 403; the step is marked
        // failed and its last log line carries that code.
        ServiceRun failed = firstRunOnly("\u0627\u0633\u062a\u062b\u0646\u0627 \u062f\u0631 \u062f\u0631\u0648\u0627\u0632\u0647");
        assertEquals("✗", failed.statusSymbol());
        assertTrue(failed.getLines().get(failed.getLines().size() - 1).contains("update check failed: 403"));
    }

    @Test
    public void rescheduleOnlySchedulesUnderTheFilingNotification() throws Exception {
        long before = System.currentTimeMillis();
        // No server runs here, yet reschedule still sets the alarm and records no cycle.
        FilingService service = Robolectric.buildService(FilingService.class, new Intent("reschedule"))
                .create().startCommand(0, 1).get();

        assertNextAlarm(before);
        assertNull(RunTracker.getInstance().latestGroup());
        assertFalse(FilingService.isUpdateInProgress());
        // with no cycle running, nothing keeps the service in the foreground
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // during a cycle, the service stays under the filing notification until the cycle ends
        Field inProgress = FilingService.class.getDeclaredField("updateInProgress");
        inProgress.setAccessible(true);
        inProgress.set(null, true);
        service = Robolectric.buildService(FilingService.class, new Intent("reschedule")).create().startCommand(0, 1).get();
        inProgress.set(null, false);
        // Under a running cycle, the service does not stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("filing", notification.getChannelId());
        assertEquals(app.getString(StringRes.filing_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(StringRes.filing_status), notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(StringRes.filing_channel_name), manager.getNotificationChannel("filing").getName());
        // Exactly one channel group exists once the filing channel has been created.
        assertEquals(1, manager.getNotificationChannelGroups().size());
    }

    @Test
    public void contactUsesTheAgencysLoginOrTheUsersOwnAndReportsAnExpiredOne() throws Exception {
        startStandIn("");
        LoginToken handed = logInToDivar();
        WebApiClient webApi = new WebApiClient(new ApiService(prefs, null));
        ContactResolver resolver = new ContactResolver(clientApi, webApi, NoOpLogger.NOOP);
        // The phone is read with the Divar login that logInToDivar handed to the agency.
        assertEquals("09120000001", resolver.resolve("QZa1"));

        // Expiring the handed token makes the next lookup return an empty string and report the
        // login as expired to the agency under 12.
        server.expireDivarToken(handed.tokenDivar);
        assertEquals("", resolver.resolve("QZa2"));
        assertTrue(server.divarLogins("12").get(0).get("expired").getAsBoolean());

        // The user's own login, which the agency was never handed.
        webApi.sendOtp("09350000000");
        String own = webApi.confirm("09350000000", server.divarCode("09350000000")).getData().get("token").getAsString();
        // Saving the user's own login and setting the use-own flag makes a new resolver read
        // QZa2's phone with it instead.
        prefs.saveDivarLogin("09350000000", new LoginToken(own, "", "", ""));
        prefs.setUseOwnDivarToken(true);
        assertEquals("09120000002", new ContactResolver(clientApi, webApi, NoOpLogger.NOOP).resolve("QZa2"));
    }

    @Test
    public void receiversStartOrScheduleOnlyWhenTheirFlagsHold() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Repeating is on by default, so the alarm starts FilingService with the run-once action.
        new FilingAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("run-once", started.getAction());
        assertEquals(FilingService.class.getName(), started.getComponent().getClassName());
        prefs.setRepeatEnabled(false);
        new FilingAlarmReceiver().onReceive(app, new Intent());
        // With repeat off, the second alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        prefs.setPermissionsRequested(true);
        // Repeat is still off from above, so this call schedules nothing.
        new BootReceiver().onReceive(app, boot);
        prefs.setRepeatEnabled(true);
        prefs.saveConfig(new ClientConfig(false, true));
        // The config's first flag is false here, so nothing is scheduled.
        new BootReceiver().onReceive(app, boot);
        prefs.setPermissionsRequested(false);
        prefs.saveConfig(new ClientConfig(true, true));
        // Permissions are not marked requested, so nothing is scheduled; only the fourth call
        // below meets every condition.
        new BootReceiver().onReceive(app, boot);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        prefs.setPermissionsRequested(true);
        long before = System.currentTimeMillis();
        new BootReceiver().onReceive(app, boot);
        assertNextAlarm(before);
    }
}
