package transport;

/**
 * The channel (backend and priority) events are sent through.
 */
public abstract class EventChannel {
}
