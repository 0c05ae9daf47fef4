package co.brivedex.imis.trace;

import android.util.Log;

import app.debug.TraceEntry;
import app.divar.RunLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One run of a background job, opened by {@link RunTracker#startRunFromSource} and sealed by
 * {@link RunTracker#finishRun}: the HTTP calls made on its thread meanwhile, the lines written to
 * {@link #log} (an error marks the run failed) and its output. Stored by {@link RunLogStore}.
 */
public final class ServiceRun extends TraceStep implements TraceRecorder {

    public enum RunType { SERVICE }

    /** Not stored: a run read back from the file is finished. */
    public final transient RunLogger log = new RunLog();
    public final RunType type;
    public final int cycle;
    private volatile String output = "";
    private final List<String> lines;

    ServiceRun(int index, String source, RunType type, int cycle) {
        super(index, source, source, new CopyOnWriteArrayList<TraceEntry>());
        this.type = type;
        this.cycle = cycle;
        this.lines = new CopyOnWriteArrayList<>();
    }

    /** For Gson, which fills the fields from the file. */
    private ServiceRun() {
        super(0, "", "", new ArrayList<TraceEntry>());
        type = RunType.SERVICE;
        cycle = 0;
        lines = new ArrayList<>();
    }

    @Override
    public void addCall(TraceEntry entry) {
        children.add(entry);
    }

    public void setOutput(String output) {
        this.output = output == null ? "" : output;
    }

    public String getOutput() {
        return output;
    }

    /** The lines written to {@link #log}, oldest first; errors start with "✗ ". */
    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }

    private final class RunLog implements RunLogger {

        @Override
        public void info(String line) {
            Log.i("filing", key + ": " + line);
            lines.add(line);
        }

        @Override
        public void error(String line) {
            Log.w("filing", key + ": " + line);
            lines.add("✗ " + line);
            failed = true;
        }
    }
}
