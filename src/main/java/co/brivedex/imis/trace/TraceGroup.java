package co.brivedex.imis.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The steps recorded under one number, e.g. the runs of one filing cycle, oldest first. */
public final class TraceGroup {
    public final int index;
    public final String key;
    public final List<TraceStep> steps = new CopyOnWriteArrayList<>();

    TraceGroup(int index, String key) {
        this.index = index;
        this.key = key;
    }
}
