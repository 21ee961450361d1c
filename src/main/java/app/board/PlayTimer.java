/*
 * Measures the time since construction with the monotonic elapsedRealtime clock and logs it as an
 * analytics event whose "value" is in minutes.
 */
package app.board;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import analytics.Analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PlayTimer {

    private final long startTime;

    public PlayTimer() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void sendPlayTime(Context context, String eventName) {
        long elapsedMs = SystemClock.elapsedRealtime() - this.startTime;

        FirebaseAnalytics firebaseAnalytics = Analytics.getAnalytics(context);
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Nothing is sent when getAnalytics returns null. For example, 90,000 ms gives 90 seconds
        // and a value of 1.5.
        double value = ((double) elapsedMs) / 1000.0;
        double minutes = value / 60.0;
        bundle.putDouble("value", minutes);
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
