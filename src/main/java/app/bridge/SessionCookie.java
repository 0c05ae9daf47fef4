package app.bridge;

/**
 * A parsed view of the PWA-set session cookie ({@code "token=...; base_url=..."}).
 */
public final class SessionCookie {

    public final String token;
    public final String baseUrl;

    private SessionCookie(String token, String baseUrl) {
        this.token = token;
        this.baseUrl = baseUrl;
    }

    private static final SessionCookie EMPTY = new SessionCookie("", "");

    /**
     * Returns the shared EMPTY constant (not a new object) if the header is null/empty.
     */
    public static SessionCookie parse(String cookieHeader) {
        // Every empty header gets the same object, and hasToken is false on it.
        if (cookieHeader == null || cookieHeader.isEmpty()) {
            return EMPTY;
        }
        String token = "";
        String baseUrl = "";
        // Only ';' separates pairs. Parts without '=' are skipped, keys are case-sensitive, values
        // are not decoded, and a repeated key keeps the last value.
        for (String p : cookieHeader.split(";")) {
            int eq = p.indexOf('=');
            if (eq < 0) continue;
            String k = p.substring(0, eq).trim();
            String v = p.substring(eq + 1).trim();
            if ("token".equals(k)) {
                token = v;
            } else if ("base_url".equals(k)) {
                baseUrl = v;
            }
        }
        return new SessionCookie(token, baseUrl);
    }

    public boolean hasToken() {
        return !token.isEmpty();
    }
}
