package co.brivedex.imis.trace;

import app.debug.TraceEntry;

import java.util.List;

/** One step of a recorded group: its HTTP calls, and whether it went wrong. */
public class TraceStep {
    /** 1-based position in its group. */
    public final int index;
    public final String key;
    public final String title;
    public final List<TraceEntry> children;
    /** Set once the step has logged an error. */
    volatile boolean failed;

    TraceStep(int index, String key, String title, List<TraceEntry> children) {
        this.index = index;
        this.key = key;
        this.title = title;
        this.children = children;
    }

    public String statusSymbol() {
        return failed ? "✗" : "✓";
    }
}
