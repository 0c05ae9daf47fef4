/*
 * Checks that RunTracker attaches HTTP calls made on the run's own thread to the open ServiceRun
 * and groups runs by cycle index. It also checks that the runs come back from RunLogStore after a
 * simulated restart. restartStore, also used by FilingCycleTest, clears the store singleton and
 * the tracker's in-memory runs and then initialises the store again from the application.
 */
package co.brivedex.imis.trace;

import static org.junit.Assert.assertEquals;

import app.debug.TraceEntry;
import app.debug.TraceInterceptor;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunTrackerTest {

    /** Forgets the store and the runs in memory, as a new process would; then inits it again. */
    public static void restartStore() throws Exception {
        Field instance = RunLogStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the private static instance makes the following init create a new store, as a
        // new process would.
        instance.set(null, null);
        RunTracker.getInstance().setListener(null);
        // The tracker singleton survives this reset, so its listener and runs are cleared by hand
        // before the store is set up again.
        RunTracker.getInstance().replace(Collections.<ServiceRun>emptyList());
        RunLogStore.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void runRecordsItsThreadsCallsAndSurvivesRestart() throws Exception {
        // A loopback server that answers every path with 200 and a fixed JSON body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every call through this client passes TraceInterceptor; the assertions show which of
        // them end up on a run.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TraceInterceptor()).build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a";
        restartStore();
        try {
            RunTracker tracker = RunTracker.getInstance();
            // 7 is the cycle index the run is grouped under; the second run uses it too.
            ServiceRun first = tracker.startRunFromSource("force-update", ServiceRun.RunType.SERVICE, 7);
            client.newCall(new Request.Builder().url(url).build()).execute().close();
            // A call on another thread while the run is open is not the run's.
            Thread other = new Thread(() -> {
                try {
                    client.newCall(new Request.Builder().url(url + "?other").build()).execute().close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            other.start();
            other.join();
            first.setOutput("OK");
            tracker.finishRun(first);
            // A call after finishRun, on the same thread, belongs to no run.
            client.newCall(new Request.Builder().url(url + "?after").build()).execute().close();

            ServiceRun second = tracker.startRunFromSource("loop-extract-urls", ServiceRun.RunType.SERVICE, 7);
            // Logging an error marks the run failed, and the line is kept with a ✗ prefix.
            second.log.error("boom");
            tracker.finishRun(second);
            // Index 8 opens a second group, which becomes the latest.
            ServiceRun next = tracker.startRunFromSource("force-update", ServiceRun.RunType.SERVICE, 8);
            tracker.finishRun(next);

            // Reloads from storage, so the assertions read persisted state.
            restartStore();
        } finally {
            server.stop(0);
        }

        assertEquals(2, RunTracker.getInstance().groups().size());
        TraceGroup latest = RunTracker.getInstance().latestGroup();
        assertEquals(8, latest.index);
        // groups() lists the newest group first, so position 1 holds cycle 7.
        TraceGroup group = RunTracker.getInstance().groups().get(1);
        assertEquals(7, group.index);
        assertEquals(2, group.steps.size());
        ServiceRun run = (ServiceRun) group.steps.get(0);
        assertEquals("force-update", run.title);
        assertEquals("OK", run.getOutput());
        assertEquals("✓", run.statusSymbol());
        // One child only: the other-thread call and the after-finish call were not attached.
        assertEquals(1, run.children.size());
        TraceEntry call = run.children.get(0);
        assertEquals(url, call.path);
        assertEquals(200, call.statusCode);
        assertEquals("{\"ok\":true}", call.responseBody);
        ServiceRun failed = (ServiceRun) group.steps.get(1);
        // The failed run is numbered 2 within group 7, after force-update.
        assertEquals(2, failed.index);
        assertEquals("✗", failed.statusSymbol());
        assertEquals(Collections.singletonList("✗ boom"), failed.getLines());
    }
}
