/*
 * Sends analytics events to AppMetrica and filters them through an event-name whitelist read from
 * the JSON string that AnalyticsConfig supplies. loadWhitelist fills the shared static map and
 * sets the two mode flags. Until it succeeds, filtering is off, so every event passes, and
 * playtime follows the sparse schedule. Each report method checks the event name against the
 * whitelist, builds a small JSON string or passes a map, and then calls AppMetrica.
 * reportAdRevenue2 turns an AppLovin MAX impression into an AppMetrica ad-revenue record, adds its
 * eCPM to a running total kept in GamePrefs, and sends a custom event with the impression details.
 */
package analytics;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.MyApplication;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Analytics2 {
    /**
     * Keys are event names from the loaded JSON, mapped to their boolean values. Filtering checks
     * only whether a key is present, and the values matter only for the "whitelist" and
     * "playtime_simple" entries.
     */
    private static Map whitelist = new HashMap();
    /**
     * Starts false, so every event is sent until a loaded list contains "whitelist": true.
     */
    private static boolean whitelistEnabled = false;
    /**
     * Starts true, so playtime is reported on the sparse schedule unless a loaded list sets
     * "playtime_simple" to something other than true.
     */
    private static boolean playtimeSimple = true;
    /**
     * Attached unchanged to every ad-revenue record that reportAdRevenue2 builds; its two fixed
     * entries are set once in the static block.
     */
    private static final Map adPayload = new HashMap();
    public static Map articles;

    static {
        Analytics2.adPayload.put("payload_key_1", "payload_value_1");
        Analytics2.adPayload.put("payload_key_2", "payload_value_2");
        Map map = new HashMap();
        Analytics2.articles = map;
        map.put("ar01", "Intro to Map");
        Analytics2.articles.put("ar02", "Some article");
    }

    /**
     * Expects a JSON array of objects whose keys map to booleans. For example,
     * [{"levelStart":true},{"whitelist":true}] leaves two keys and turns filtering on. If a value
     * can't be read as a boolean, the catch only logs it, the flags keep their previous values,
     * and the map holds whatever was added before the failure.
     */
    public static void loadWhitelist() {
        String yandexJsonWhitelist = AnalyticsConfig.getWhitelistJson();
        try {
            JSONArray arr = new JSONArray(yandexJsonWhitelist);
            // The map is cleared only after the text parses as an array, so text that fails to
            // parse leaves the previous whitelist in place.
            Analytics2.whitelist.clear();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Iterator<String> keysItr = obj.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // A key that appears in more than one object ends up with the value from the
                    // last object.
                    Analytics2.whitelist.put(key, obj.getBoolean(key));
                }
            }

            // A missing key yields null, which Boolean.TRUE.equals treats as false, so a list
            // without "whitelist" turns filtering off.
            Analytics2.whitelistEnabled = Boolean.TRUE.equals(Analytics2.whitelist.get("whitelist"));
            Analytics2.playtimeSimple = Boolean.TRUE.equals(Analytics2.whitelist.get("playtime_simple"));
        } catch (Exception e) {
            Log.e("MyLogs", "onComplete: " + e.getMessage());
        }
    }

    /** A user action on the start screen. */
    public static void logAction(final String action) {
        reportEvent(action);
    }

    /** A user action with the screen it came from. */
    public static void logActionWithTag(final String action, final String tag) {
        reportEventWithParam(action, "tag", tag);
    }

    public static void reportCubeOpened(final long time) {
        reportEventWithParam("cubeOpened", Analytics.getEventTag(), Long.toString(time));
    }

    public static void reportEvent(final String txt) {
        if (txt == null) {
            return;
        }
        // With filtering on, any name present as a key passes, even if its value is false.
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(txt)) {
            return;
        }
        AppMetrica.reportEvent(txt);
    }

    public static void reportEventWithCount(final String key, final int count) {
        if (key == null) {
            return;
        }
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(key)) {
            return;
        }
        // The count is written as a JSON string value, so count 3 gives {"count":"3"}.
        AppMetrica.reportEvent(key, "{\"count\":\"" + count + "\"}");
    }

    public static void reportEventWithValue(final String key, final String value) {
        if (key == null || value == null) {
            return;
        }
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(key)) {
            return;
        }
        // The value is passed unchanged as the event's JSON parameter string.
        AppMetrica.reportEvent(key, value);
    }

    public static void reportEventWithParam(final String key, final String paramName, final String value) {
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(key)) {
            return;
        }
        // Builds a one-field JSON object; for example, ("cubeOpened", "menu", "120") sends
        // {"menu":"120"}.
        AppMetrica.reportEvent(key, "{\"" + paramName + "\":\"" + value + "\"}");
    }

    public static void reportEventWithTwoParams(final String key, final String paramName1, final String value1, final String paramName2, final String value2) {
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(key)) {
            return;
        }
        // For example, ("win", "level", "4", "time", "90") sends {"level":"4", "time":"90"}.
        AppMetrica.reportEvent(key, "{\"" + paramName1 + "\":\"" + value1 + "\", \"" + paramName2 + "\":\"" + value2 + "\"}");
    }

    public static void reportEventWithMap(final String key, final Map map) {
        if (key == null) {
            return;
        }
        if (Analytics2.whitelistEnabled && !Analytics2.whitelist.containsKey(key)) {
            return;
        }
        AppMetrica.reportEvent(key, map);
    }

    // In simple mode only minutes 1, 3, 5 and every tenth minute are reported
    public static void reportPlaytime(final long minutes) {
        // In simple mode minute 2 is skipped and minute 20 is sent; minute 0 is also sent, because
        // 0 % 10 == 0.
        if (Analytics2.playtimeSimple) {
            if (minutes == 1L || minutes == 3L || minutes == 5L || minutes % 10L == 0L) {
                AppMetrica.reportEvent("playtime", "{\"minute\":\"" + minutes + "\"}");
            }
        } else {
            AppMetrica.reportEvent("playtime", "{\"minute\":\"" + minutes + "\"}");
        }
    }

    public static void reportPlaytimeTag(final long minutes, final String tag) {
        if (Analytics2.playtimeSimple) {
            if (minutes == 1L || minutes == 3L || minutes == 5L || minutes % 10L == 0L) {
                // The tag becomes the JSON key and the minute count its value, so tag "game" at
                // minute 10 gives {"game":"10"}.
                AppMetrica.reportEvent("playtimeTag", "{\"" + tag + "\":\"" + minutes + "\"}");
            }
        } else {
            AppMetrica.reportEvent("playtimeTag", "{\"" + tag + "\":\"" + minutes + "\"}");
        }
    }

    public static void reportAdRevenue2(final MaxAd ad, final Activity a, final String placement, final String adUnitId) {
        // Banner maps to BANNER, rewarded to REWARDED and app-open to OTHER; every other format
        // stays INTERSTITIAL.
        AdType adType = AdType.INTERSTITIAL;
        if (ad.getFormat() == MaxAdFormat.BANNER) {
            adType = AdType.BANNER;
        } else if (ad.getFormat() == MaxAdFormat.REWARDED) {
            adType = AdType.REWARDED;
        } else if (ad.getFormat() == MaxAdFormat.APP_OPEN) {
            adType = AdType.OTHER;
        }

        // The country code from the AppLovin SDK configuration goes both into the revenue record
        // and into the custom event map.
        final String alCountryCode = AppLovinSdk.getInstance(a).getConfiguration().getCountryCode();

        BigDecimal revenue = BigDecimal.valueOf(ad.getRevenue());
        final AdRevenue adRevenue = AdRevenue.newBuilder(revenue, Currency.getInstance("USD"))
            .withAdNetwork(ad.getNetworkName())
            .withAdPlacementId(ad.getAdUnitId())
            .withAdPlacementName(alCountryCode)
            .withAdType(adType)
            .withAdUnitId(placement)
            .withAdUnitName(adUnitId)
            .withPrecision(ad.getRevenuePrecision())
            .withPayload(Analytics2.adPayload)
            .build();
        // Reported through the reporter for MyApplication.appMetricaApiKey rather than through the
        // static AppMetrica entry point.
        AppMetrica.getReporter(a, MyApplication.appMetricaApiKey).reportAdRevenue(adRevenue);

        // Multiplying revenue per impression in USD by 1000 gives eCPM, and negative revenue is
        // clamped to zero; for example, 0.0025 becomes 2.5.
        float ecpmRevenue = Math.max(0.0f, (float) ad.getRevenue()) * 1000.0f;

        // The running eCPM sum is persisted, so ads_ltv = ecpmSum / 1000 is total revenue so far;
        // for example, 2.5 + 1.5 = 4.0 gives ads_ltv 0.004.
        float ecpmSum = GamePrefs.getEcpmSum(a) + ecpmRevenue;
        GamePrefs.setEcpmSum(a, ecpmSum);

        Map map = new HashMap();
        map.put("ad_type", adType.toString());
        map.put("placement", placement);
        map.put("playtime", GamePrefs.getInGameTime(a));

        map.put("revenue", revenue);
        map.put("value", revenue);
        map.put("currency", "USD");
        map.put("ads_ltv", ecpmSum / 1000.0f);
        map.put("ecpmSum", ecpmSum);

        map.put("ad_country_code", alCountryCode);
        map.put("network_name", ad.getNetworkName());
        map.put("ad_unit_id", adUnitId);
        map.put("ad_network_placement", placement);

        map.put("creativeId", ad.getCreativeId());

        // This event goes through the whitelist check, so with filtering on it is sent only if
        // "c_ad_revenue" is a key; the revenue record above is reported either way.
        Analytics2.reportEventWithMap("c_ad_revenue", map);
    }
}
