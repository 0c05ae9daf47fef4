package co.brivedex.imis.trace;

import app.debug.TraceEntry;

/** Takes the HTTP calls that {@link app.debug.TraceInterceptor} records on its thread. */
public interface TraceRecorder {

    void addCall(TraceEntry entry);
}
