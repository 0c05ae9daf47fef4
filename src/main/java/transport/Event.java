package transport;

/**
 * An event to send through an {@link EventChannel}.
 */
public abstract class Event {
}
