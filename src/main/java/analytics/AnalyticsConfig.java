package analytics;

/**
 * Remote analytics settings. No server is reached, so the settings are the defaults: a JSON array
 * of objects whose flags "whitelist" (send only the events it names) and "playtime_simple"
 * (report play time at minutes 1, 3, 5 and every tenth) Analytics2 reads.
 */
public final class AnalyticsConfig {

    static String whitelistJson = "[{\"whitelist\": false, \"playtime_simple\": true}]";

    private AnalyticsConfig() {
    }

    public static String getWhitelistJson() {
        return whitelistJson;
    }
}
