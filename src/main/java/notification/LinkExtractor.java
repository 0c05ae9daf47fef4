package notification;

import java.util.Map;

public abstract class LinkExtractor {

    public static String extractUrl(Map<String, String> requestBody) {
        if (requestBody == null)
            return "";

        for (Map.Entry<String, String> entry : requestBody.entrySet()) {
            String value = entry.getValue();
            if (value != null && value.startsWith("myapp://"))
                return value;
        }

        return "";
    }
}
