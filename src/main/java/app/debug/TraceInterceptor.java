/*
 * An OkHttp interceptor that records each call as a TraceEntry when a TraceRecorder is attached to
 * the current thread. It records the method, URL, request headers and body, status, response body
 * and duration. Recording is per thread: setRecorder and clearRecorder affect only the calling thread,
 * and intercept passes calls through unchanged on threads with no recorder.
 */
package app.debug;

import co.brivedex.imis.trace.TraceRecorder;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class TraceInterceptor implements Interceptor {
    private static final ThreadLocal<TraceRecorder> currentRecorder = new ThreadLocal<>();

    public static void setRecorder(TraceRecorder traceRecorder) {
        currentRecorder.set(traceRecorder);
    }

    public static void clearRecorder() {
        currentRecorder.remove();
    }

    private static long elapsedMillis(long startNanos) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
    }

    private static String formatHeaders(Request request) {
        Headers headers = request.headers();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(headers.name(i)).append(": ").append(headers.value(i));
        }
        return sb.toString();
    }

    /**
     * Writes the body into a buffer and decodes at most the first 102400 bytes as UTF-8. A
     * 300000-byte body therefore yields only its first 102400 bytes. A request with no body gives
     * an empty string.
     */
    private static String readRequestBody(Request request) {
        RequestBody body = request.body();
        if (body == null) return "";
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8(Math.min(buffer.size(), 102400L));
        } catch (IOException e) {
            return "<unreadable body>";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        TraceRecorder traceRecorder = currentRecorder.get();
        Request request = chain.request();
        if (traceRecorder == null) return chain.proceed(request);

        String requestBody = readRequestBody(request);
        String headersText = formatHeaders(request);
        // Timing starts after the request body and headers are captured, so the time spent copying
        // them is not counted.
        long nanoTime = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A failed call is recorded with status 0 and the exception message, then the same
            // exception is thrown again to the caller.
            traceRecorder.addCall(new TraceEntry(request.method(), request.url().toString(), requestBody, 0, "IOException: " + e.getMessage(), elapsedMillis(nanoTime), headersText));
            throw e;
        }

        String responseBody;
        try {
            // peekBody copies up to 102400 bytes without using up the response, so the caller can
            // still read the full body.
            responseBody = response.peekBody(102400L).string();
        } catch (IOException e) {
            responseBody = "<unreadable body>";
        }
        traceRecorder.addCall(new TraceEntry(request.method(), request.url().toString(), requestBody, response.code(), responseBody, elapsedMillis(nanoTime), headersText));
        return response;
    }
}
