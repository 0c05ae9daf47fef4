/*
 * Declares a closeable event store keyed by EventChannel that persists and loads events, records
 * failures, reports pending events and the last event time, deletes given or expired events and
 * records a next call time per channel.
 */
package app.events;

import java.io.Closeable;

import transport.Event;
import transport.EventChannel;

/**
 * Stores events, each kept together with the {@link EventChannel} it belongs to.
 */
public interface EventStore extends Closeable {
    PersistedEvent persistEvent(EventChannel channel, Event event);

    void recordFailures(Iterable events);

    Iterable loadEventsFor(EventChannel channel);

    Iterable loadAll();

    boolean hasPendingEvents(EventChannel channel);

    long loadLastEventTime(EventChannel channel);

    void deleteEvents(Iterable events);

    int deleteExpired();

    void recordNextCallTime(EventChannel channel, long nextCallTime);
}
