/*
 * Holds one recorded request and its response as immutable public fields. A null note or body
 * becomes an empty string, so the formatters can call isEmpty without checks. Method and path are
 * stored as given.
 */
package app.debug;

/** یک رویداد شبکه. */
public final class TraceEntry {
    public final String note;
    public final String method;
    public final String path;
    public final String requestBody;
    public final int statusCode;
    public final String responseBody;
    public final long durationMs;

    public TraceEntry(String method, String path, String requestBody,
               int statusCode, String responseBody, long durationMs, String note) {
        this.note = note != null ? note: "";
        this.method = method;
        this.path = path;
        this.requestBody = requestBody != null ? requestBody : "";
        this.statusCode = statusCode;
        this.responseBody = responseBody != null ? responseBody : "";
        this.durationMs = durationMs;
    }
}
