package app.bridge;

/**
 * ردیابی وضعیت param «market» در آدرس‌هایی که host آن‌ها با آدرس شروع یکی است.
 */
public final class MarketStatusTracker {

    public enum MarketState {
        /**
         * market مورد انتظار هست و قبلاً هم بود
         */
        OK,

        /**
         * market ندارد
         */
        MISSING,

        /**
         * market قبلاً بود و حالا حذف شده
         */
        LOST,

        /**
         * market بعد از حذف برگشت
         */
        RESTORED,

        /**
         * آدرس متعلق به host دیگری است
         */
        OTHER
    }

    private final String host;
    private final String market;
    private String lastUrl;

    /**
     * A start URL without a market param expects "direct".
     */
    public MarketStatusTracker(String startUrl) {
        this.host = extractHost(startUrl);
        String startMarket = getQueryParam(startUrl, "market");
        this.market = startMarket != null ? startMarket : "direct";
    }

    /**
     * host بخش بعد از «://» تا اولین «/» یا «?» یا «#» یا «:».
     */
    static String extractHost(String url) {
        return UrlParamInjector.extractHost(url);
    }

    /**
     * مقدار {@code name} در query string یا fragment آدرس؛ null اگر پیدا نشد.
     */
    static String getQueryParam(String url, String name) {
        if (url == null) return null;
        int q = url.indexOf('?');
        if (q < 0) return null;
        for (String raw : url.substring(q + 1).split("[&?#]")) {
            int eq = raw.indexOf('=');
            String k = eq < 0 ? raw : raw.substring(0, eq);
            if (k.equals(name)) return eq < 0 ? "" : raw.substring(eq + 1);
        }
        return null;
    }

    public boolean matchesMarket(String url) {
        return market.equals(getQueryParam(url, "market"));
    }

    public boolean isSameHost(String url) {
        String h = extractHost(url);
        // An empty host, from a null or non-http(s) URL, never matches.
        return !h.isEmpty() && h.equals(host);
    }

    /**
     * وضعیت market آدرس را نسبت به آدرس قبلی تعیین می‌کند و پیام لاگ آن را می‌سازد؛ آدرس‌های
     * host دیگر OTHER می‌شوند و آدرس قبلی را عوض نمی‌کنند.
     */
    public synchronized MarketResult trackState(String type, String url, String extra) {
        String extraStr = (extra != null && !extra.isEmpty()) ? " | " + extra : "";

        if (!isSameHost(url)) {
            return new MarketResult(MarketState.OTHER, "OTHER | " + type + " | " + url + extraStr);
        }

        boolean hasMarket = matchesMarket(url);
        // تا وقتی آدرس قبلی ثبت نشده، lastOk درست فرض می‌شود
        boolean lastOk = lastUrl == null || matchesMarket(lastUrl);

        MarketState state;
        // With the expected market the state is OK, unless the previous URL lacked it, then
        // RESTORED. Without it the state is LOST only for the first URL after one that had it;
        // later ones stay MISSING.
        if (hasMarket) {
            state = lastOk ? MarketState.OK : MarketState.RESTORED;
        } else {
            // بدون آدرس قبلی، نبودن market یعنی MISSING نه LOST
            state = (lastOk && lastUrl != null) ? MarketState.LOST : MarketState.MISSING;
        }

        StringBuilder sb = new StringBuilder();
        switch (state) {
            case LOST:
                sb.append("\u26a0\ufe0f LOST (market همین الان حذف شد)");
                break;
            case MISSING:
                sb.append("\u26a0\ufe0f MISSING (market ندارد)");
                break;
            case RESTORED:
                sb.append("RESTORED (market برگشت)");
                break;
            default:
                sb.append("OK");
                break;
        }
        sb.append(" | ").append(type).append(" | ").append(url);
        // Reported only when the param exists with a different value; an absent param adds nothing
        // here.
        String urlMarket = getQueryParam(url, "market");
        if (urlMarket != null && !urlMarket.equals(market)) {
            sb.append(" | market=").append(urlMarket).append(" (انتظار: ").append(market).append(")");
        }
        if (state == MarketState.LOST || state == MarketState.RESTORED) {
            sb.append(" | قبلی: ").append(lastUrl);
        }
        sb.append(extraStr);

        // Stores the whole URL, not its market value. OTHER URLs return earlier and never reach
        // this.
        lastUrl = url;
        return new MarketResult(state, sb.toString());
    }

    public static final class MarketResult {
        public final MarketState state;
        public final String message;

        MarketResult(MarketState state, String message) {
            this.state = state;
            this.message = message;
        }

        /**
         * OK and RESTORED are not problems.
         */
        public boolean isProblem() {
            return state == MarketState.LOST || state == MarketState.MISSING;
        }
    }
}
