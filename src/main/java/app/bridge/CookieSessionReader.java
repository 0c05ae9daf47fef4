package app.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import app.agency.SessionPrefs;

/**
 * Reads the session cookie the PWA set and syncs its token into the local session preferences.
 */
public abstract class CookieSessionReader {

    /**
     * Null here means the cookie could not be read. An absent cookie gives SessionCookie's empty
     * value instead.
     */
    private static SessionCookie getCookie(String webBaseUrl) {
        try {
            String header = CookieManager.getInstance().getCookie(webBaseUrl);
            return SessionCookie.parse(header);
        } catch (RuntimeException e) {
            Log.w("webshell", "خواندن کوکی نشد: " + e);
            return null;
        }
    }

    public static SessionCookie getSession(Context context) {
        return getSessionForUrl(context, "https://web.demo.example?platforms=mobile&market=direct");
    }

    /**
     * Returns the cookie session when its token differs from the stored one, else null.
     */
    public static SessionCookie getSessionForUrl(Context context, String webBaseUrl) {

        SessionCookie fromCookie = getCookie(webBaseUrl);
        if (fromCookie != null && fromCookie.hasToken()) {
            SessionPrefs prefs = new SessionPrefs(context);
            // A token equal to the stored one returns null, so callers only see changes.
            if (fromCookie.token.equals(prefs.getToken())) {
                return null;
            }
            // The cookie session is returned whatever this returns; only the log line depends on
            // it.
            if (prefs.setTokenIfNotWeb(fromCookie.token)) {
                Log.d("webshell", "توکن demo از کوکی به\u200cروز شد");
            } else {
                return fromCookie;
            }
            return fromCookie;
        }
        return null;
    }

}
