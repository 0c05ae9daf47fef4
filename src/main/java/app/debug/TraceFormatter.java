/*
 * Turns a TraceEntry into the strings that the trace dialogs show and copy: a request header, a
 * response block, a one-line summary and one combined text. formatFull builds on formatHeader and
 * formatBody. Both bodies pass through prettyJson, which returns the raw text when formatting
 * throws. Every public method returns an empty string for a null entry.
 */
package app.debug;

import com.google.gson.JsonParser;

/**
 * ساخت متن شبکهٔ یک تریس برای نمایش در دیالوگ.
 */
public abstract class TraceFormatter {

    private static final com.google.gson.Gson gson =
            new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    /** درخواست HTTP: متد، مسیر، مدت و بدنهٔ درخواست. */
    public static String formatHeader(TraceEntry e) {
        if (e == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(e.method).append(' ').append(e.path).append("   ").append(e.durationMs).append("ms");
        if (!e.requestBody.isEmpty()) {
            sb.append("\n\n").append(prettyJson(e.requestBody));
        }
        // trim removes the trailing blank lines when the request body is only whitespace, because
        // prettyJson then returns an empty string.
        return sb.toString().trim();
    }

    /** وضعیت و بدنهٔ پاسخ HTTP. */
    public static String formatBody(TraceEntry e) {
        if (e == null) return "";
        return (statusText(e) + "\n" + prettyJson(e.responseBody)).trim();
    }

    public static String getNote(TraceEntry e) {
        if (e == null) return "";
        return e.note;
    }

    /** نمایش کوتاه برای هدر. */
    public static String formatSummary(TraceEntry e) {
        if (e == null) return "";
        // For example, GET with status 200 and a duration of 120 gives "GET · 200 · 120ms".
        return e.method + " · " + statusText(e) + " · " + e.durationMs + "ms";
    }

    /** برای «کپی»: همهٔ بخش‌ها. */
    public static String formatFull(TraceEntry e) {
        if (e == null) return "";
        String header = formatHeader(e);
        String text = header;
        // The arrow marks where the request body starts. If the body was only whitespace, the
        // trimmed header has no blank line and nothing is replaced.
        if ( !e.requestBody.isEmpty())
            text = header.replaceFirst("\n\n", "\n\n→ ");
        if (!e.note.isEmpty())
            text += "\n" + e.note;

        text += "\n\n← " + formatBody(e);
        return text.trim();
    }

    /** JSON زیبا؛ اگر JSON نبود همان متن خام. */
    public static String prettyJson(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "";
        try {
            return gson.toJson(JsonParser.parseString(raw));
        } catch (Exception ignored) {
            return raw;
        }
    }


    /** نمایش وضعیت؛ صفر یعنی «بی‌پاسخ». */
    private static String statusText(TraceEntry e) {
        if (e.statusCode == 0) return "بی\u200cپاسخ";
        return String.valueOf(e.statusCode);
    }
}
