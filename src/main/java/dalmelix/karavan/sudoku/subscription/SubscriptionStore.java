/*
 * Stores the current premium product id under the single preference key KEY_SUBSCRIPTION, with an
 * empty string meaning none; BillingManager saves and clears it, and isPremium reads it.
 */
package dalmelix.karavan.sudoku.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.applovin.AdsManager;
import dalmelix.karavan.sudoku.GamePrefs;

public abstract class SubscriptionStore {

    protected static void clearSubscription(Context context) {

        SharedPreferences.Editor editor = GamePrefs.getPrefs(context).edit();
        editor.putString("KEY_SUBSCRIPTION", "");
        editor.apply();
    }


    protected static String getSubscription(Context context) {

        String subscription = GamePrefs.getPrefs(context).getString("KEY_SUBSCRIPTION", "");
        return subscription;
    }

    /**
     * Any stored value other than these three ids, including the empty default, yields false.
     */
    public static boolean isPremium(Context context) {
        String subscription = getSubscription(context);
        return (subscription.equals("premium_subscr")||subscription.equals("premium_year_notrial")||subscription.equals("life_time"));
    }

    protected static void saveSubscription(Context context, String subscription) {
        SharedPreferences.Editor editor = GamePrefs.getPrefs(context).edit();
        editor.putString("KEY_SUBSCRIPTION", subscription);
        editor.apply();
        // Every save also refreshes the ads subscription state; clearSubscription does not make
        // this call.
        AdsManager.refreshSubscriptionState();
    }

}
