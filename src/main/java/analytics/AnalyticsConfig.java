package analytics;

/**
 * Remote analytics settings. No server is reached: the event whitelist stays empty (a JSON array
 * of objects such as {"whitelist": true, "playtime_simple": true, "event name": true}).
 */
public final class AnalyticsConfig {

    static String whitelistJson = "[]";

    private AnalyticsConfig() {
    }

    public static String getWhitelistJson() {
        return whitelistJson;
    }
}
