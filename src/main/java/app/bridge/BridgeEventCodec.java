package app.bridge;

/**
 * Encodes/decodes a {@link BridgeEvent} to/from a single line. Uses the ASCII Unit Separator
 * (U+001F) between fields; line terminators and that separator inside fields are escaped, so
 * each event stays on one line of the log file with its seven fields.
 */
public abstract class BridgeEventCodec {

    private static final char SEP = 31;

    /** The ASCII Unit Separator field delimiter. */
    private static String separator() {
        return String.valueOf(SEP);
    }

    /**
     * Reverses {@link #escape} one escape sequence at a time: "\n"→newline, "\r"→carriage return,
     * "\s"→separator, "\\"→backslash, and any other "\x" (not a valid escape) to just "x".
     */
    private static String unescape(String escaped) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < escaped.length()) {
            char c = escaped.charAt(i);
            // A lone backslash at the very end has no pair and is kept as is.
            if (c == '\\' && i + 1 < escaped.length()) {
                char next = escaped.charAt(i + 1);
                if (next == 'n') {
                    out.append('\n');
                    i += 2;
                } else if (next == 'r') {
                    out.append('\r');
                    i += 2;
                } else if (next == 's') {
                    out.append(SEP);
                    i += 2;
                } else {
                    out.append(next);
                    i += 2;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * Replaces backslash (must run first, otherwise the backslashes this method itself adds for
     * the other cases would be double-escaped), newline, carriage return and the separator with
     * two-character escape sequences so the value contains no literal line terminator or separator.
     */
    private static String escape(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace(separator(), "\\s");
    }

    /**
     * Seven fields in this order, which parse reads back by index. The type is written by enum
     * name so valueOf reverses it. Example: timestamp 5, source "web", DO "open", executed, empty
     * url and payload give "5<US>web<US>DO<US>open<US>1<US><US>".
     */
    public static String serialize(BridgeEvent e) {
        return e.timestamp
                + separator() + escape(e.source)
                + separator() + e.type
                + separator() + escape(e.action)
                + separator() + (e.executed ? "1" : "0")
                + separator() + escape(e.url)
                + separator() + escape(e.payload);
    }

    /**
     * @return the decoded event, or null if the line is malformed.
     */
    public static BridgeEvent parse(String line) {
        if (line == null || line.isEmpty()) return null;
        // limit of -1 keeps trailing empty fields
        String[] parts = line.split(separator(), -1);
        // 7 fields = url and payload stored separately; 6 fields = a single field holding both
        if (parts.length != 7 && parts.length != 6) return null;
        try {
            // A bad number or an unknown type name throws, and the catch below turns that into
            // null.
            long ts = Long.parseLong(parts[0]);
            String source = unescape(parts[1]);
            BridgeEvent.EventType type = BridgeEvent.EventType.valueOf(parts[2]);
            String action = unescape(parts[3]);
            // Anything other than "1" reads as not executed.
            boolean executed = "1".equals(parts[4]);
            String url;
            String payload;
            if (parts.length == 7) {
                url = unescape(parts[5]);
                payload = unescape(parts[6]);
            } else {
                // In a six-field line, for DATA the single field is the payload and the URL is
                // rebuilt from it. For other types it is the URL and the payload stays empty.
                String field5 = unescape(parts[5]);
                url = field5;
                payload = type == BridgeEvent.EventType.DATA ? field5 : "";
                if (type == BridgeEvent.EventType.DATA) {
                    url = "myapp://data/?data=" + field5;
                }
            }
            return new BridgeEvent(ts, source, type, action, url, payload, executed);
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
