package app.bridge;

import app.debug.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the latest 100 bridge events, newest first, and notifies one registered listener on
 * every change (used by {@link EventFileStore} for durable storage).
 */
public final class EventLog {

    public interface EventListener {
        void onChanged(List events);
    }

    private static final EventLog INSTANCE = new EventLog();
    private final LinkedList events = new LinkedList();
    /**
     * Volatile so a listener set on one thread is seen by threads that add events; notifyListener
     * reads it once into a local.
     */
    private volatile EventListener listener;

    public static EventLog getInstance() {
        return INSTANCE;
    }

    public void clear() {
        synchronized (events) {
            events.clear();
        }
        // The listener runs on the calling thread after the lock is released, and receives a copy
        // of the list.
        notifyListener();
    }

    public List snapshot() {
        synchronized (events) {
            return new ArrayList(events);
        }
    }

    /**
     * Most recent event, or null if none received yet.
     */
    public BridgeEvent getLatest() {
        synchronized (events) {
            return events.isEmpty() ? null : (BridgeEvent) events.getFirst();
        }
    }

    /**
     * Adds an event at the front, writing it to the debug log first when that is enabled.
     */
    public void add(BridgeEvent event) {
        if (event == null) return;
        if (DebugLog.isEnabled()) {
            DebugLog.log(event.toUri() + "  (از " + event.source
                    + (event.executed ? "" : "، اجرا نشد") + ")\n" + event.url
                    + (event.payload.isEmpty() ? "" : "\nمحموله: " + event.payload));
        }
        // Adding a 101st event drops the oldest one.
        synchronized (events) {
            events.addFirst(event);
            while (events.size() > 100) events.removeLast();
        }
        notifyListener();
    }

    /**
     * Bulk-replaces the whole log (used once at startup, from {@link EventFileStore}, to pre-load
     * anything persisted from a previous run). Doesn't notify the listener — nothing to persist
     * that wasn't already persisted.
     */
    public void replace(List restored) {
        if (restored == null) return;
        synchronized (events) {
            events.clear();
            // restored must already be newest first, because trimming removes from the end.
            events.addAll(restored);
            while (events.size() > 100) events.removeLast();
        }
    }

    public void setListener(EventListener l) {
        listener = l;
    }

    /** Synchronized, so two writers never overlap and the newest snapshot is written last. */
    private synchronized void notifyListener() {
        EventListener l = listener;
        if (l != null) l.onChanged(snapshot());
    }
}
