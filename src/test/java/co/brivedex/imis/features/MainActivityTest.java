package co.brivedex.imis.features;

import static app.debug.InfoDialogTest.has;
import static app.debug.InfoDialogTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.agency.SessionPrefs;
import app.bridge.BridgeEvent;
import app.bridge.BridgeEventCodec;
import app.bridge.EventFileStore;
import app.bridge.EventLog;
import app.bridge.UrlParamInjector;
import app.debug.DebugLog;
import app.debug.TraceEntry;
import app.debug.TraceFormatter;

import co.brivedex.imis.PayeshActivity;
import co.brivedex.imis.service.BootReceiver;
import co.brivedex.imis.service.FilingAlarmReceiver;
import co.brivedex.imis.service.FilingService;
import co.brivedex.imis.trace.RunTracker;
import co.brivedex.imis.trace.RunTrackerTest;
import co.brivedex.imis.trace.ServiceRun;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import res.IdRes;
import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStores() throws Exception {
        // Each test's app has its own files directory: keep the bridge events and runs in this one.
        Field instance = EventFileStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the static instance cleared, init binds the store to this test's files directory.
        EventFileStore.init(app);
        RunTrackerTest.restartStore();
    }

    static WebResourceRequest request(String url) {
        // Only the URL matters to the client here; the rest describe a main-frame GET with a
        // gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static View find(View root, String text) {
        // Exact equality, unlike has; it returns the first match in depth-first order, or null if
        // none.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheFrontendKeepingItsParamsTrackingMarketAndSyncingTheCookie() throws Exception {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        WebView view = activity.findViewById(IdRes.webView);
        ShadowWebView web = shadowOf(view);
        // With no extra, the activity loads START_URL.
        assertEquals(MainActivity.START_URL, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        // True means the client handled the link itself by loading a rewritten URL: both params
        // follow the existing id=3 and come before the fragment.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://web.demo.example/files?id=3#top")));
        String fixed = "https://web.demo.example/files?id=3&platforms=mobile&market=direct#top";
        assertEquals(fixed, web.getLastLoadedUrl());
        // A URL that already has both params is left to the WebView, as is another host; neither
        // is rewritten, so the last loaded URL stays the fixed one.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://web.demo.example/b?platforms=mobile&market=direct")));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://other.example/a")));
        assertEquals(fixed, web.getLastLoadedUrl());

        // The page's history loses the market param: logged; another host is not tracked.
        client.doUpdateVisitedHistory(view, MainActivity.START_URL, false);
        // After START_URL, this entry drops market, so the last DebugLog line contains LOST and
        // ends with the new URL and then the previous one after the separator.
        client.doUpdateVisitedHistory(view, "https://web.demo.example/list?platforms=mobile", false);
        String lost = DebugLog.lines().get(DebugLog.lines().size() - 1);
        assertTrue(lost, lost.contains("LOST") && lost.endsWith("https://web.demo.example/list?platforms=mobile | قبلی: " + MainActivity.START_URL));
        client.doUpdateVisitedHistory(view, "https://other.example/", false);
        // Another host logs nothing, so the last line is unchanged.
        assertEquals(lost, DebugLog.lines().get(DebugLog.lines().size() - 1));

        // A finished page gets the script, its cookie token is synced and the spinner stops.
        SwipeRefreshLayout swipe = activity.findViewById(IdRes.swipeRefresh);
        swipe.setRefreshing(true);
        // The cookie's token value, tok-1, is what onPageFinished must copy into SessionPrefs.
        CookieManager.getInstance().setCookie(MainActivity.START_URL, "token=tok-1");
        client.onPageFinished(view, MainActivity.START_URL);
        // The evaluated script equals what UrlParamInjector builds for the finished URL.
        assertEquals(new UrlParamInjector(MainActivity.START_URL).buildScript(), web.getLastEvaluatedJavascript());
        assertEquals("tok-1", new SessionPrefs(app).getToken());
        assertFalse(swipe.isRefreshing());

        // Pull to refresh reloads the page.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout's listener is private, so it is read by reflection and onRefresh is
        // called to stand for the pull.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Exactly one reload.
        assertEquals(1, web.getReloadInvocations());

        // The "url" extra opens that page, with the params.
        MainActivity other = start(new Intent(app, MainActivity.class).putExtra("url", "https://web.demo.example/p/9"));
        // The page from the url extra gets both params as a new query.
        assertEquals("https://web.demo.example/p/9?platforms=mobile&market=direct",
                shadowOf((WebView) other.findViewById(IdRes.webView)).getLastLoadedUrl());
    }

    @Test
    public void bridgeLinksAreRecordedAndRunTheirActions() throws Exception {
        // A bridge_url extra counts as a push: type DO, action permissions, source push, and
        // executed.
        MainActivity activity = start(new Intent(app, MainActivity.class)
                .putExtra("bridge_url", "myapp://do/permissions?key=notifications"));
        BridgeEvent pushed = EventLog.getInstance().getLatest();
        assertEquals(BridgeEvent.EventType.DO, pushed.type);
        assertEquals("permissions", pushed.action);
        assertEquals("push", pushed.source);
        assertTrue(pushed.executed);
        // The guide opens with the asked key's card expanded.
        Dialog guide = ShadowDialog.getLatestDialog();
        // key=notifications opens the notifications card, so its summary is visible; texts skips
        // hidden cards.
        assertTrue(guide.isShowing());
        assertTrue(has(texts(guide.getWindow().getDecorView()), app.getString(StringRes.permNotificationsSummary)));
        // Asking for permissions is recorded: a reboot then schedules the next filing cycle.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // After the reboot broadcast, the next scheduled alarm targets FilingAlarmReceiver.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(FilingAlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

        WebView view = activity.findViewById(IdRes.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The data link's payload is percent-decoded to the JSON text, and the source is web.
        assertTrue(client.shouldOverrideUrlLoading(view, request("myapp://data/?data=%7B%22a%22%3A1%7D")));
        BridgeEvent data = EventLog.getInstance().getLatest();
        assertEquals(BridgeEvent.EventType.DATA, data.type);
        assertEquals("{\"a\":1}", data.payload);
        assertEquals("web", data.source);

        client.shouldOverrideUrlLoading(view, request("myapp://do/accounts"));
        // Each action starts its own target: accounts opens PayeshActivity, filing-start and
        // filing-stop start and stop FilingService, and the unknown action starts nothing.
        assertEquals(PayeshActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(view, request("myapp://do/filing-start"));
        assertEquals(FilingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        client.shouldOverrideUrlLoading(view, request("myapp://do/filing-stop"));
        assertEquals(FilingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        client.shouldOverrideUrlLoading(view, request("myapp://do/self-destruct"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // myapp:// links never reach the WebView.
        assertEquals(MainActivity.START_URL, shadowOf(view).getLastLoadedUrl());

        // The file holds them all, oldest first; the unknown action was not executed.
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "bridge-events.log").toPath());
        // Six lines in order: the permissions push, the data link and the four actions, so index 1
        // is the data and index 5 the unknown action.
        assertEquals(6, lines.size());
        assertEquals("{\"a\":1}", BridgeEventCodec.parse(lines.get(1)).payload);
        BridgeEvent unknown = BridgeEventCodec.parse(lines.get(5));
        assertEquals("self-destruct", unknown.action);
        assertFalse(unknown.executed);
    }

    @Test
    public void inspectorShowsTheLatestCycleOrTheDebugLog() throws Exception {
        DebugLog.log("nothing recorded yet");
        // The shortcut's intent opens the inspector on start; with no run recorded it shows
        // DebugLog, hence the line logged first.
        Intent shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
        MainActivity activity = start(shortcut);
        assertTrue(has(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "nothing recorded yet"));

        // A finished run with one call becomes the latest cycle the inspector shows.
        ServiceRun run = RunTracker.getInstance().startRunFromSource("loop-extract-urls", ServiceRun.RunType.SERVICE, 7);
        TraceEntry entry = new TraceEntry("POST", "/api/urls", "{\"a\":1}", 200, "{\"saved\":2}", 12, "two posts");
        run.addCall(entry);
        RunTracker.getInstance().finishRun(run);
        WebView view = activity.findViewById(IdRes.webView);
        // The inspector link reopens the dialog, now with that run.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("myapp://do/inspector"));

        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The response tab is shown first, with its summary and the pretty-printed response body.
        assertTrue(has(texts(root), TraceFormatter.formatSummary(entry)));
        assertTrue(has(texts(root), "\"saved\": 2"));
        // The request tab shows the request body and hides the response body; hidden views add no
        // text.
        find(root, app.getString(StringRes.tabRequest)).performClick();
        assertTrue(has(texts(root), "\"a\": 1"));
        assertFalse(has(texts(root), "\"saved\": 2"));
        find(root, app.getString(StringRes.tabNote)).performClick();
        assertTrue(has(texts(root), "two posts"));

        // Copy puts formatFull's text on the clipboard and shows the copied toast.
        find(root, app.getString(StringRes.copy)).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(TraceFormatter.formatFull(entry), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(StringRes.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOpensTheNoInternetScreenWhoseRetryWaitsForANetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored for the last retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        String url = "https://web.demo.example/p/9";

        // A page that fails while the network is gone.
        MainActivity shown = start(new Intent(app, MainActivity.class));
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView view = shown.findViewById(IdRes.webView);
        // Error -2, WebViewClient's host-lookup code, while the network is gone makes the activity
        // finish and start another one carrying the failing URL.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_INTERNET_DISCONNECTED", url);
        assertTrue(shown.isFinishing());
        assertEquals(url, shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // Starting offline.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("url", url));
        // Starting with no network finishes at once and hands the url extra to
        // NoInternetConnectionActivity.
        assertTrue(main.isFinishing());
        Intent noNet = shadowOf(app).getNextStartedActivity();
        assertEquals(NoInternetConnectionActivity.class.getName(), noNet.getComponent().getClassName());
        assertEquals(url, noNet.getStringExtra("url"));

        NoInternetConnectionActivity screen = Robolectric.buildActivity(NoInternetConnectionActivity.class, noNet).setup().get();
        // A retry while offline shows the no-connection toast, keeps the screen open and starts
        // nothing.
        screen.findViewById(IdRes.btn_retry).performClick();
        assertEquals(app.getString(StringRes.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, retry starts MainActivity with the same url and finishes the
        // screen.
        screen.findViewById(IdRes.btn_retry).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(url, again.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }
}
