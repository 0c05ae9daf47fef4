/*
 * Runs one filing cycle per start, on background threads. Two single-thread executors chain the
 * work, and the first hands the details task to the second once collection ends. Static volatile
 * flags report whether the service has started and whether a cycle is active, and the active flag
 * keeps a second cycle from overlapping. Each path that ends or cuts short a cycle goes through
 * finishWork, which sets the next alarm before stopping.
 */
package co.brivedex.imis.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.agency.AgencyApi;
import app.agency.AgencyApiClient;
import app.agency.SessionPrefs;
import app.agency.ClientApi;
import app.agency.ClientApiImpl;
import app.agency.WebApi;
import app.agency.WebApiClient;

import co.brivedex.imis.features.MainActivity;
import co.brivedex.imis.trace.RunTracker;
import co.brivedex.imis.trace.ServiceRun;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.divar.ContactResolver;
import app.divar.PostSyncer;
import app.divar.SearchPager;
import app.divar.UpdateChecker;

import model.FileInfo;

import network.ApiService;

import notification.ChannelFactory;
import notification.NotificationSetup;

import res.DrawableRes;
import res.StringRes;

import scheduler.AlarmScheduler;

import app.debug.TraceInterceptor;

/**
 * Foreground service that runs one filing cycle per start, then schedules
 * the next wakeup via {@link AlarmScheduler}, leaves the foreground state
 * and stops itself.
 *
 * <h3>Pipeline phases</h3>
 * <ol>
 *   <li><b>Force-update check:</b> {@link UpdateChecker#checkUpdate()}. If a
 *       forced update applies, or filing is off on the server side, the
 *       cycle ends here.</li>
 *   <li><b>URL extraction pass:</b> {@link SearchPager#runPasses}.</li>
 *   <li><b>Details pass:</b> {@link PostSyncer#runPasses}, resolving
 *       contacts via {@link ContactResolver}.</li>
 * </ol>
 *
 * <h3>Run types</h3>
 * <ul>
 *   <li>{@code "run-once"} or no action — runs the cycle and schedules
 *       the next alarm.</li>
 *   <li>{@code "reschedule"} — only schedules the next alarm.</li>
 * </ul>
 *
 * <p>Each phase is recorded as a {@link ServiceRun} opened via
 * {@link RunTracker#startRunFromSource} and sealed via
 * {@link RunTracker#finishRun}.</p>
 */
public final class FilingService extends Service {

    /**
     * Static, so other components can read it through isRunning without binding. It lives only as
     * long as the process.
     */
    private static volatile boolean running;
    /**
     * Set on the main thread by runForceUpdate and cleared on an executor thread or in onDestroy;
     * volatile makes each change visible across those threads.
     */
    private static volatile boolean updateInProgress;

    /** Executor for the force-update check and the URL extraction pass. */
    private final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();

    /** Separate executor for the detail-extraction phase. */
    private final ExecutorService loopExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Called before any branching, so every start enters the foreground, as
        // startForegroundService on API 26 and later requires. Reschedule starts are included. Id
        // 1 is reused, so each start replaces the same notification.
        startForeground(1, buildNotification());

        // A null intent comes when the system restarts this sticky service, and a null action
        // comes from start; both run a cycle like "run-once". A reschedule arriving during an
        // active cycle stops nothing here, because that cycle calls finishWork itself.
        String action = intent == null ? null : intent.getAction();
        boolean isReschedule = "reschedule".equals(action);

        if (!isReschedule) {
            runForceUpdate();
        } else if (!updateInProgress) {
            // No cycle will end and stop the service, so it schedules, leaves the foreground and
            // stops now.
            finishWork();
        }

        // Runs for every start command, so the next alarm is set at once even while a cycle works;
        // finishWork schedules again when the cycle ends.
        refreshAlarm();


        // After the process is killed, the system recreates the service and calls this with a null
        // intent, which starts a fresh cycle.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Both flags are reset so a later start can begin a new cycle; shutdownNow interrupts the
        // running task and drops a queued details task.
        running = false;
        updateInProgress = false;
        mainExecutor.shutdownNow();
        loopExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onTimeout(int startId) {
        // The system calls this when the foreground service runs out of allowed time. The next
        // alarm is set before stopping, so the periodic runs go on.
        AlarmScheduler.scheduleNext(this);
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        AlarmScheduler.scheduleNext(this);

        super.onTaskRemoved(rootIntent);
    }

    /** {@code true} from the first start command until the service is destroyed. */
    public static boolean isRunning() {
        return running;
    }

    /** {@code true} while a filing cycle is in progress (a second one is not started). */
    public static boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /**
     * Starts with no action, which onStartCommand treats as a full cycle.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FilingService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startReschedule(Context context) {
        startWithAction(context, "reschedule");
    }

    public static void startRunOnce(Context context) {
        startWithAction(context, "run-once");
    }

    private void refreshAlarm(){

        AlarmScheduler.scheduleNext(this);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, FilingService.class));
    }

    /**
     * Only onStartCommand calls this, on the main thread, so a second start during a cycle returns
     * here at once.
     */
    private void runForceUpdate() {
        if (updateInProgress) return;
        updateInProgress = true;

        // The returned cycle number tags all three runs of this cycle. A separate SessionPrefs
        // instance is used for everything else.
        final int cycle         = new SessionPrefs(this).incrementServiceCycle();
        final SessionPrefs prefs    = new SessionPrefs(this);
        ApiService    apiService = new ApiService(prefs, new TraceInterceptor());
        final AgencyApi    agencyApi    = new AgencyApiClient(apiService, prefs);
        final WebApi       webApi       = new WebApiClient(apiService);
        final ClientApi    clientApi    = new ClientApiImpl(apiService, prefs);
        // Runs the update check and pass 1 in order, then queues pass 2 on loopExecutor.
        mainExecutor.execute(new Runnable() {

            public void run() {
                final ServiceRun initRun = RunTracker.getInstance()
                        .startRunFromSource("force-update", ServiceRun.RunType.SERVICE, cycle);
                // Starts as the empty info, so the test after the finally block has a value even
                // when the check throws.
                FileInfo info = FileInfo.empty();
                boolean forced = false;
                try {
                    UpdateChecker checker = new UpdateChecker(clientApi, "2.0.5", initRun.log);
                    info = checker.checkUpdate();
                    prefs.setFilingEnabled(info.serverFilingEnabled);
                    // Example: the server forces an update but the local pref is off, so forced is
                    // false. The passes then run, and buildStatusMessage returns its third
                    // message.
                    forced = info.isForceUpdate() && prefs.isForceUpdateEnabled();
                    initRun.setOutput(buildStatusMessage(info, forced));
                } catch (Exception e) {
                    // Caught so the run is still finished and the stop-or-continue test below
                    // still runs.
                    initRun.log.error("\u0627\u0633\u062a\u062b\u0646\u0627: " + e);
                    initRun.setOutput("\u0627\u0633\u062a\u062b\u0646\u0627 \u062f\u0631 \u062f\u0631\u0648\u0627\u0632\u0647");
                } finally {
                    RunTracker.getInstance().finishRun(initRun);
                }
                // The flag is cleared before finishWork, so a start arriving afterwards can begin
                // a new cycle.
                if (forced || !info.serverFilingEnabled) {
                    updateInProgress = false;
                    FilingService.this.finishWork();
                    return;
                }

                // --- Pass 1 — search / collection ---
                final ServiceRun pass1Run = RunTracker.getInstance()
                        .startRunFromSource("loop-extract-urls", ServiceRun.RunType.SERVICE, cycle);
                try {
                    SearchPager pager = new SearchPager(agencyApi, webApi, pass1Run.log);
                    int total = pager.runPasses(3);
                    pass1Run.setOutput(formatProgress(total, 3));
                } catch (Exception e) {
                    // No output is set on failure, but the exception is caught, so pass 2 is still
                    // queued.
                    pass1Run.log.error("\u0627\u0633\u062a\u062b\u0646\u0627: " + e);
                } finally {
                    RunTracker.getInstance().finishRun(pass1Run);
                }
                // Chain detail-extraction pass
                loopExecutor.execute(buildDetailsTask(agencyApi, webApi, clientApi, cycle));
            }
        });
    }


    /**
     * Opens its own tracked run with the same cycle number. Its finally block is the normal end of
     * a full cycle.
     */
    private Runnable buildDetailsTask(
            final AgencyApi agencyApi,
            final WebApi    webApi,
            final ClientApi clientApi,
            final int       cycle) {
        return new Runnable() {

            public void run() {
                final ServiceRun pass2Run = RunTracker.getInstance()
                        .startRunFromSource("loop-extract-details", ServiceRun.RunType.SERVICE, cycle);
                try {
                    ContactResolver contactResolver = new ContactResolver(clientApi, webApi, pass2Run.log);
                    PostSyncer syncer = new PostSyncer(agencyApi, webApi, contactResolver, pass2Run.log, "");
                    int total = syncer.runPasses(3);
                    pass2Run.setOutput(formatProgress(total, 3));
                } catch (Exception e) {
                    pass2Run.log.error("\u0627\u0633\u062a\u062b\u0646\u0627: " + e);
                } finally {
                    RunTracker.getInstance().finishRun(pass2Run);
                    // In finally, so a failing details pass still frees the guard and schedules
                    // the next alarm.
                    updateInProgress = false;
                    FilingService.this.finishWork();
                }
            }
        };
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /** Schedules the next alarm, leaves the foreground state and stops the service. */
    private void finishWork() {
        // Scheduling comes first, so the alarm is set before stopSelf lets the service be
        // destroyed.
        AlarmScheduler.scheduleNext(this);
        stopForegroundCompat();
        stopSelf();
    }

    private void stopForegroundCompat() {
        // STOP_FOREGROUND_REMOVE exists from API 24. Before that, the boolean overload with true
        // also removes the notification.
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Checks in order: a forced stop, then server filing off, then a server-forced update that the
     * local pref ignored, and otherwise the status enum's name.
     */
    private static String buildStatusMessage(FileInfo info, boolean forced) {
        if (forced) return "\u0622\u067e\u062f\u06cc\u062a \u0627\u062c\u0628\u0627\u0631\u06cc \u2014 \u0686\u0631\u062e\u0647 \u0645\u062a\u0648\u0642\u0641 \u0634\u062f";
        if (!info.serverFilingEnabled) return "\u0641\u0627\u06cc\u0644\u06cc\u0646\u06af \u0633\u0645\u062a \u0633\u0631\u0648\u0631 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a \u2014 \u0686\u0631\u062e\u0647 \u0645\u062a\u0648\u0642\u0641 \u0634\u062f";
        if (info.isForceUpdate()) return "\u0622\u067e\u062f\u06cc\u062a \u0627\u062c\u0628\u0627\u0631\u06cc\u060c \u0648\u0644\u06cc \u062a\u06cc\u06a9 \u00ab\u062f\u0631 \u0646\u0638\u0631 \u06af\u0631\u0641\u062a\u0646\u00bb \u0628\u0631\u062f\u0627\u0634\u062a\u0647 \u0634\u062f\u0647";
        return info.status.name();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSetup.ensureGroup();
            // The channel id "filing" must match the builder's id below, and creating a channel
            // that already exists does not reset it.
            NotificationChannel channel = ChannelFactory.createChannel("filing", getString(StringRes.filing_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        Intent openApp = new Intent(this, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE exists from API 23, and newer Android versions reject a PendingIntent
        // that states no mutability.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openApp, pendingFlags);

        return new NotificationCompat.Builder(this, "filing")
                .setContentTitle(getString(StringRes.filing_title))
                .setContentText(getString(StringRes.filing_status))
                .setSmallIcon(DrawableRes.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(contentIntent)
                .build();
    }

    /**
     * Example: total 7 with passes 3 gives a string that begins "7 " and has " 3 " between its two
     * fixed words.
     */
    private static String formatProgress(int total, int passes) {
        return total + " \u0627\u0632 " + passes + " \u067e\u0627\u0633";
    }

    /**
     * Same as start, but sets the action that onStartCommand reads to pick its branch.
     */
    private static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, FilingService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
