package co.brivedex.imis.trace;

import app.debug.TraceInterceptor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the recorded runs in groups, one group per run type and cycle number, newest group first
 * (the latest 50). While a run is open, the HTTP calls made on its thread are added to it.
 */
public final class RunTracker {

    /** Told of every change with all the runs, oldest first (used by {@link RunLogStore}). */
    interface RunListener {
        void onChanged(List<ServiceRun> runs);
    }

    private static final RunTracker INSTANCE = new RunTracker();
    private final LinkedList<TraceGroup> groups = new LinkedList<>();
    private volatile RunListener listener;

    public static RunTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a run as the next step of its cycle's group and records the calling thread's HTTP
     * calls into it until {@link #finishRun}, which must be called on the same thread.
     */
    public ServiceRun startRunFromSource(String source, ServiceRun.RunType type, int cycle) {
        ServiceRun run;
        synchronized (groups) {
            TraceGroup group = groupFor(type, cycle);
            run = new ServiceRun(group.steps.size() + 1, source, type, cycle);
            group.steps.add(run);
        }
        TraceInterceptor.setRecorder(run);
        notifyListener();
        return run;
    }

    /** Seals the run this thread opened: its calls are no longer recorded, and it is stored. */
    public void finishRun(ServiceRun run) {
        TraceInterceptor.clearRecorder();
        notifyListener();
    }

    /** The recorded groups, newest first. */
    public List<TraceGroup> groups() {
        synchronized (groups) {
            return new ArrayList<>(groups);
        }
    }

    /** The newest group, or null when nothing is recorded. */
    public TraceGroup latestGroup() {
        synchronized (groups) {
            return groups.isEmpty() ? null : groups.getFirst();
        }
    }

    /** Puts back the runs read at start (oldest first), in place of what is held. */
    void replace(List<ServiceRun> runs) {
        synchronized (groups) {
            groups.clear();
            for (ServiceRun run : runs) {
                groupFor(run.type, run.cycle).steps.add(run);
            }
        }
    }

    void setListener(RunListener listener) {
        this.listener = listener;
    }

    /** Finds the group, or adds it as the newest. Called with the lock held. */
    private TraceGroup groupFor(ServiceRun.RunType type, int cycle) {
        String key = type.name().toLowerCase(Locale.ROOT) + "-" + cycle;
        for (TraceGroup group : groups) {
            if (group.key.equals(key)) return group;
        }
        TraceGroup group = new TraceGroup(cycle, key);
        groups.addFirst(group);
        while (groups.size() > 50) groups.removeLast();
        return group;
    }

    private void notifyListener() {
        RunListener current = listener;
        if (current == null) return;
        List<ServiceRun> runs = new ArrayList<>();
        synchronized (groups) {
            for (int i = groups.size() - 1; i >= 0; i--) {
                for (TraceStep step : groups.get(i).steps) {
                    runs.add((ServiceRun) step);
                }
            }
        }
        current.onChanged(runs);
    }
}
