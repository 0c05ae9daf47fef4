package notification;

import java.util.Map;

public abstract class LinkExtractor {

    public static String extractUrl(Map<String, String> data) {
        if (data == null)
            return "";

        // Iteration order depends on the map implementation, so with several matching values the
        // winner is not fixed.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            if (value != null && value.startsWith("myapp://"))
                return value;
        }

        return "";
    }
}
