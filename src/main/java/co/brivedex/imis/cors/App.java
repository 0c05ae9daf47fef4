package co.brivedex.imis.cors;

import android.app.Application;

import co.brivedex.imis.trace.RunLogStore;

import java.util.HashMap;

import app.debug.TraceInitializer;

import app.bridge.EventFileStore;

/**
 * Application class that initializes the trace infrastructure before any
 * Activity or Service is created.
 *
 * <p>Lifecycle:</p>
 * <ol>
 *   <li>{@link #onCreate()} — initialize tracing, register screen states.</li>
 *   <li>{@link #onTerminate()} — calls through to the superclass.</li>
 * </ol>
 */
public class App extends Application {

    private static App               instance;
    private static HashMap<String, Boolean> screenStates = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs in Application.onCreate, so these stores and tracing are set up before any
        // Activity, Service or receiver of this process starts.
        RunLogStore.init(this);
        EventFileStore.init(this);
        TraceInitializer.initialize(this);
        // screenStates is static and refilled with false for each screen on every process start.
        screenStates.put("OrderDetail", false);
        screenStates.put("order_list", false);
        screenStates.put("Chat", false);
        screenStates.put("Inbox", false);
        screenStates.put("RequestDetail", false);
        screenStates.put("UserDetail", false);
    }

    /** The running application (set in onCreate), for code that has no Context of its own. */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
