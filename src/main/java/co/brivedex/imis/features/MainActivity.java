package co.brivedex.imis.features;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.agency.SessionPrefs;
import app.bridge.BridgeEvent;
import app.bridge.CookieSessionReader;
import app.bridge.EventLog;
import app.bridge.MarketStatusTracker;
import app.bridge.UrlParamInjector;
import app.debug.DebugLog;
import app.debug.InfoDialog;
import app.debug.TraceDialog;

import co.brivedex.imis.PayeshActivity;
import co.brivedex.imis.cors.CustomSwipeRefreshLayout;
import co.brivedex.imis.service.FilingService;
import co.brivedex.imis.trace.RunTracker;
import co.brivedex.imis.trace.TraceGroup;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import ui.BaseActivity;

/**
 * The launcher screen. It shows the agency's web frontend in a WebView that pull-to-refresh
 * reloads, keeps the start URL's params on the frontend's own links, syncs the session cookie
 * into the preferences after each page, and turns myapp:// links, from the page or from a push's
 * "bridge_url" extra, into bridge events. A DO event runs one of the app's own screens or
 * services.
 *
 * <p>Extras: "url" opens that page instead of the start URL; "bridge_url" is a myapp:// link to
 * handle on start.</p>
 */
public class MainActivity extends BaseActivity {

    /** The frontend's entry URL; its query params are the ones kept on the frontend's links. */
    public static final String START_URL = "https://web.demo.example?platforms=mobile&market=direct";

    private final UrlParamInjector injector = new UrlParamInjector(START_URL);
    private final MarketStatusTracker marketTracker = new MarketStatusTracker(START_URL);
    private WebView webView;
    private CustomSwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        swipeRefresh = findViewById(IdRes.swipeRefresh);
        webView = findViewById(IdRes.webView);
        // The injected script and the frontend itself need JavaScript and local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ShellClient());
        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        // A bridge link is recorded (and its action run) even when the page cannot load.
        String bridgeUrl = getIntent().getStringExtra("bridge_url");
        if (bridgeUrl != null) {
            handleBridgeUrl(bridgeUrl, "push");
        }

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            url = START_URL;
        }
        if (isNetworkConnected()) {
            webView.loadUrl(injector.injectParams(url));
        } else {
            showNoInternet(url);
        }
    }

    /**
     * Opens the no-connection screen with the URL to retry and closes this one, so its retry
     * starts a fresh MainActivity.
     */
    private void showNoInternet(String url) {
        startActivity(new Intent(this, NoInternetConnectionActivity.class).putExtra("url", url));
        finish();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.isConnected();
    }

    /**
     * myapp://data/?data=X is a DATA event carrying X; myapp://do/NAME a DO event whose action
     * runs here; any other myapp:// link is recorded as UNKNOWN.
     */
    private void handleBridgeUrl(String url, String source) {
        Uri uri = Uri.parse(url);
        long now = System.currentTimeMillis();
        BridgeEvent event;
        if ("data".equals(uri.getHost())) {
            event = new BridgeEvent(now, source, BridgeEvent.EventType.DATA, "", url, uri.getQueryParameter("data"), true);
        } else if ("do".equals(uri.getHost())) {
            String action = uri.getLastPathSegment();
            event = new BridgeEvent(now, source, BridgeEvent.EventType.DO, action, url, "", runAction(action, uri));
        } else {
            event = new BridgeEvent(now, source, BridgeEvent.EventType.UNKNOWN, "", url, "", false);
        }
        EventLog.getInstance().add(event);
    }

    /** Runs a DO action; false for a name the app has no action for. */
    private boolean runAction(String action, Uri uri) {
        switch (action == null ? "" : action) {
            case "accounts":
                startActivity(new Intent(this, PayeshActivity.class));
                return true;
            case "permissions":
                // No key lets the guide open the first missing permission; an unknown key opens no
                // card. Asking is recorded, so BootReceiver reschedules the filing cycle.
                new SessionPrefs(this).setPermissionsRequested(true);
                InfoDialog.showInfoDialog(this, uri.getQueryParameter("key"));
                return true;
            case "inspector":
                showInspector();
                return true;
            case "filing-start":
                FilingService.start(this);
                return true;
            case "filing-stop":
                FilingService.stop(this);
                return true;
            default:
                return false;
        }
    }

    /** The latest recorded filing cycle's calls; the debug log's lines when none was recorded. */
    private void showInspector() {
        TraceGroup latest = RunTracker.getInstance().latestGroup();
        if (latest != null) {
            TraceDialog.showSession(this, latest);
        } else {
            TraceDialog.showText(this, getString(StringRes.inspectorLabel), TextUtils.join("\n", DebugLog.lines()));
        }
    }

    private final class ShellClient extends WebViewClient {

        /**
         * myapp:// links never reach the WebView. A link of the frontend's host that lacks a
         * start param is loaded again with it; other hosts load as they are. (The URL form, as
         * the app runs from API 21; newer WebViews reach it through the request form.)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("myapp://")) {
                handleBridgeUrl(url, "web");
                return true;
            }
            if (!injector.isAlreadyFixed(url)) {
                view.loadUrl(injector.injectParams(url));
                return true;
            }
            return false;
        }

        /** Also called for the page's own history.pushState/replaceState changes. */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (injector.matchesHost(url)) {
                DebugLog.log(marketTracker.trackState(isReload ? "reload" : "visit", url, null).message);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefresh.setRefreshing(false);
            // The script keeps the params on the frontend's in-page (history API) navigation.
            if (injector.matchesHost(url)) {
                view.evaluateJavascript(injector.buildScript(), null);
            }
            CookieSessionReader.getSession(MainActivity.this);
        }

        /**
         * A page (main frame: the only errors this form reports) that fails to load while the
         * device is offline opens the no-connection screen.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!isNetworkConnected()) {
                showNoInternet(failingUrl);
            }
        }
    }
}
