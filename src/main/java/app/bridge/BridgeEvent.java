package app.bridge;

/**
 * A single event received from the PWA bridge.
 */
public final class BridgeEvent {

    public enum EventType {DATA, DO, UNKNOWN}

    public final long timestamp;
    /**
     * URI of the event, e.g. "myapp://data/?data=...". Empty when none was given.
     */
    public final String url;
    /**
     * Where the event came from; "web" when none was given.
     */
    public final String source;
    public final EventType type;
    /**
     * For a DO event: the action name. Empty when none was given.
     */
    public final String action;

    /**
     * For a DATA event: the raw payload. Empty when none was given.
     */
    public final String payload;

    /**
     * Whether the action was carried out.
     */
    public final boolean executed;

    /**
     * Null strings are replaced, so url, source, action and payload are never null. Type is stored
     * as given and must not be null, since toUri switches on it.
     */
    public BridgeEvent(long timestamp, String source, EventType type, String action, String url,
                       String payload, boolean executed) {
        this.timestamp = timestamp;
        this.url = url != null ? url : "";
        this.source = source != null ? source : "web";
        this.type = type;
        this.action = action != null ? action : "";
        this.payload = payload != null ? payload : "";
        this.executed = executed;
    }

    /**
     * The normalized URI form: fixed for DATA, built from the action for DO, else the stored URL.
     */
    public String toUri() {
        switch (type) {
            case DATA:
                return "myapp://data";
            case DO:
                return "myapp://do/" + action;
            case UNKNOWN:
            default:
                return url;
        }
    }
}
