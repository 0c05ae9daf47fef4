package app.events;

/**
 * An event as an EventStore persisted it.
 */
public abstract class PersistedEvent {
}
