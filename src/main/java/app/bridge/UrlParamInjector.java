package app.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Injects fixed query parameters into navigated URLs, both on the Java side and via a page
 * script, so the required params are always present.
 * <p>
 * Only acts on URLs whose host matches the host of the URL this instance was created with, so
 * links to other hosts stay untouched.
 * <p>
 * The params to inject are the query parameters of that start URL.
 */
public final class UrlParamInjector {

    private final String host;
    /**
     * Key/value pairs in start-URL order, with values kept exactly as written. A repeated key is
     * stored twice.
     */
    private final List<String[]> params = new ArrayList<>();

    /**
     * @param startUrl the PWA's entry URL — its host and its query parameters are used.
     */
    public UrlParamInjector(String startUrl) {
        this.host = extractHost(startUrl);
        String query = extractQuery(startUrl);
        if (query != null) {
            // A pair with no '=' is dropped, so a bare flag in the start URL is never injected.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // require a non-empty key (eq > 0, not >= 0 — a leading "=" means no key at all)
                if (eq > 0) {
                    params.add(new String[]{pair.substring(0, eq), pair.substring(eq + 1)});
                }
            }
        }
    }

    static String extractHost(String url) {
        if (url == null) return "";
        int start = url.indexOf("://");
        if (start < 0) return "";
        String scheme = url.substring(0, start).toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) return "";
        start += 3;
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#' || c == ':') {
                end = i;
                break;
            }
        }
        return url.substring(start, end).toLowerCase();
    }

    /**
     * Returns the query portion (after "?") or null if missing. A "#" always starts the fragment
     * (anything after it is fragment, never query), even when it appears BEFORE a "?" — so the
     * fragment, and anything that happens to look like a query inside it, is cut off first.
     */
    private static String extractQuery(String url) {
        if (url == null) return null;
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int start = url.indexOf('?');
        if (start < 0) return null;
        return url.substring(start + 1);
    }

    private static boolean hasParam(String url, String key) {
        String query = extractQuery(url);
        if (query == null) return false;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A bare key with no '=' counts as present.
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            if (k.equals(key)) return true;
        }
        return false;
    }

    /**
     * Returns {@code url} with any missing params appended (inserted before any trailing
     * {@code #...} fragment), or unchanged if its host doesn't match this instance's start-URL
     * host, or if nothing is missing.
     */
    public String injectParams(String url) {
        if (!matchesHost(url)) return url;
        // The fragment is split off first, so a param that appears only after '#' does not count,
        // and new params go before it.
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);

        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < params.size(); i++) {
            String[] p = params.get(i);
            String key = p[0];
            // Checked against the URL built so far, so of two params with the same key only the
            // first is added.
            if (hasParam(sb.toString(), key)) continue;
            String current = sb.toString();
            if (current.indexOf('?') < 0) {
                sb.append('?');
            }
            // only append a separator if the URL doesn't already END with one
            else if (!current.endsWith("?") && !current.endsWith("&")) sb.append('&');
            sb.append(key).append('=').append(p[1]);
        }
        sb.append(fragment);
        return sb.toString();
    }

    private static String quoteJs(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Other characters pass through unchanged.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * JavaScript that makes every history.pushState/replaceState call inside the page add the
     * missing params first, and also fixes the CURRENT URL immediately via replaceState. No-ops
     * on re-injection (window.__pwaParams already set). The {@code need} map contains all fixed
     * params with their values as written; each is decoded before append encodes it again.
     */
    public String buildScript() {
        StringBuilder need = new StringBuilder("{");
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) need.append(',');
            String[] p = params.get(i);
            need.append(quoteJs(p[0]));
            need.append(':');
            need.append(quoteJs(p[1]));
        }
        need.append('}');

        // The guard keeps pushState and replaceState from being wrapped twice, and the need map
        // from the first injection stays in use; the last three statements run on every injection.
        // fix returns a path-relative URL only when it added something, and leaves other origins
        // alone.
        return "(function(){" +
                "if(!window.__pwaParams){" +
                "var need=" + need + ";" +
                "var fix=function(u){try{" +
                "var url=new URL(String(u),location.href);" +
                "if(url.origin!==location.origin)return u;" +
                "var changed=false;" +
                "for(var k in need){" +
                "if(!url.searchParams.has(k)){url.searchParams.append(k,new URLSearchParams('v='+need[k]).get('v'));changed=true;}" +
                "}" +
                "return changed?url.pathname+url.search+url.hash:u;" +
                "}catch(e){return u;}};" +
                "['pushState','replaceState'].forEach(function(n){" +
                "var orig=history[n];" +
                "history[n]=function(s,t,u){" +
                "if(arguments.length>2&&u!=null){arguments[2]=fix(u);}" +
                "return orig.apply(this,arguments);};" +
                "});" +
                "window.__pwaParams=fix;" +
                "}" +
                "var cur=location.pathname+location.search+location.hash;" +
                "var fixed=window.__pwaParams(cur);" +
                "if(fixed!==cur){history.replaceState(history.state,'',fixed);}" +
                "})();";
    }

    /**
     * Returns true when {@code injectParams(url)} would return {@code url} unchanged.
     */
    public boolean isAlreadyFixed(String url) {
        // Also true for URLs of other hosts, which injectParams never changes.
        return injectParams(url).equals(url);
    }

    public boolean matchesHost(String url) {
        String h = extractHost(url);
        return !h.isEmpty() && h.equals(host);
    }
}
