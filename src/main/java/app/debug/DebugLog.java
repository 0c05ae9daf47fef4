package app.debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lines the app writes for the inspector, newest last. Only the last 200 lines are kept.
 */
public final class DebugLog {

    private static final LinkedList<String> lines = new LinkedList<>();

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void log(String line) {
        synchronized (lines) {
            lines.addLast(line);
            while (lines.size() > 200) lines.removeFirst();
        }
    }

    public static List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
