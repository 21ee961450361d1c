/*
 * Schedules and shows the app's reminder notifications. scheduleNotifications reads a string of
 * digits, one per successive day, where each digit is how many reminders that day gets. It cancels
 * earlier alarms for both this receiver and NotificationImagePublisher, picks a start time, and
 * sets one RTC_WAKEUP alarm per reminder with request codes counted from 1. When an alarm fires,
 * onReceive does nothing if StartActivity is in the foreground or notifications are turned off.
 * Otherwise showNotification posts one notification whose text is a random streak message or a
 * random general message.
 */
package dalmelix.karavan.sudoku;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import dalmelix.karavan.sudoku.DayStreak.DayStreakSettings;
import app.sudoku.gui.BitmapCache;

import java.util.Calendar;
import java.util.Random;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * The gap between consecutive days. When GamePrefs.enabled is set, a day shrinks to 30 seconds
     * and an hour to 10 seconds, so the whole schedule plays out within minutes.
     */
    private static final long dayOffsetMillis = (GamePrefs.enabled) ? 30_000 : AlarmManager.INTERVAL_DAY;
    /**
     * Reminders on the same day are two of these apart: two hours normally, or 20 seconds when
     * GamePrefs.enabled is set.
     */
    private static final long hourOffsetMillis = (GamePrefs.enabled) ? 10_000 : AlarmManager.INTERVAL_HOUR;

    /**
     * Only API 26 and later have notification channels, so older devices skip this step.
     * showNotification calls it before every post, which makes sure the channel exists before the
     * builder refers to it.
     */
    protected static void createNotificationChannel(Context ctx) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel.
            Resources res = ctx.getResources();
            CharSequence name = res.getString(R.string.channel_name_notific);
            String description = res.getString(R.string.channel_description_notific);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must match the id passed to NotificationCompat.Builder in
            // showNotification. On API 26 and later, a notification posted to a channel that
            // doesn't exist is not displayed.
            NotificationChannel mChannel = new NotificationChannel("dalmelix.karavan.sudoku.notification", name, importance);
            mChannel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
    }

    /**
     * nextInt(5) returns 0 to 4, and each value maps to one of notify1 to notify5, so each message
     * is equally likely. The value set before the switch is only a default.
     */
    protected static String pickNotifyMessage(Context ctx) {
        Resources res = ctx.getResources();

        String notifyMessage = res.getString(R.string.notify5);

        Random rn = new Random();
        int n = rn.nextInt(5);
        switch (n) {
            case 0:
                notifyMessage = res.getString(R.string.notify1);
                break;
            case 1:
                notifyMessage = res.getString(R.string.notify2);
                break;
            case 2:
                notifyMessage = res.getString(R.string.notify3);
                break;
            case 3:
                notifyMessage = res.getString(R.string.notify4);
                break;
            case 4:
                notifyMessage = res.getString(R.string.notify5);
                break;
        }

        return notifyMessage;
    }

    /**
     * Chooses between the two streak texts with even odds. Only streak_notify1 is formatted with
     * streakLength; streak_notify2 takes no argument.
     */
    private String pickStreakMessage(Context context, int streakLength) {

        Resources res = context.getResources();
        String notifyMessage = res.getString(R.string.notify5);

        Random rn = new Random();
        int n = rn.nextInt(2);
        switch (n) {
            case 0:
                notifyMessage = res.getString(R.string.streak_notify1, streakLength);
                break;
            case 1:
                notifyMessage = res.getString(R.string.streak_notify2);
                break;
        }

        return notifyMessage;
    }

    /**
     * Each character of bits is one day, in order. For example, "102" means one reminder on day 1,
     * none on day 2 and two on day 3, so sumAndMaxDigits gives sum 3 and max 2. When
     * imageNotificationId is nonzero, every alarm targets NotificationImagePublisher instead of
     * this class.
     */
    public static void scheduleNotifications(Context ctx, String bits, long imageNotificationId) {

        int[] info = sumAndMaxDigits(bits);
        int amount = info[0];

        // Both receiver classes are cleared because the earlier schedule may have targeted either
        // one. Without this, each call from StartActivity.onStop would add alarms on top of the
        // old ones.
        cancelAlarms(ctx, amount, NotificationPublisher.class);

        cancelAlarms(ctx, amount, NotificationImagePublisher.class);

        Calendar calendar1 = Calendar.getInstance();

        int maxDayCount = info[1];
        // Despite its name, this is the largest per-day count, capped at 7, so the busiest day
        // spans at most (7 - 1) * 2 = 12 hours of slots.
        int daysOfNotifications = Math.min(maxDayCount, 7);

        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
        // Before 10:00, the start moves to 10:00 the same day. The discarded getTimeInMillis()
        // call makes the Calendar recompute its time from the fields just set.
        if (hour < 10) {
            calendar1.set(Calendar.HOUR_OF_DAY, 10);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            calendar1.getTimeInMillis();
        }

        // If the busiest day's last slot would reach 22:00 or later, the start moves back so that
        // slot lands at 22:00. With a max count of 3 at 21:15: 21 + 4 = 25, so the start becomes
        // 18:00, giving slots at 18:00, 20:00 and 22:00.
        if ((calendar1.get(Calendar.HOUR_OF_DAY) + (daysOfNotifications - 1) * 2) >= 22) {
            calendar1.set(Calendar.HOUR_OF_DAY, 22);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            calendar1.getTimeInMillis();

            // With one slot per day, the start simply stays at 22:00. For example, at 22:40 with
            // max count 1: 22 + 0 >= 22, so the start becomes 22:00.
            if (daysOfNotifications > 1) {
                calendar1.add(Calendar.HOUR_OF_DAY, -((daysOfNotifications - 1) * 2));
            }
        }

        // This is the base time. The loop adds dayOffsetMillis before the first day, so day 1 of
        // the string fires one day after this moment: a 10:00 start today gives 10:00 tomorrow.
        long millis = calendar1.getTimeInMillis();

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Class<?> clazz = NotificationPublisher.class;
        if (imageNotificationId != 0) {
            clazz = NotificationImagePublisher.class;
        }

        // One Intent is shared by all alarms; their PendingIntents differ only by request code.
        // Without FLAG_UPDATE_CURRENT, getBroadcast returns an existing matching PendingIntent
        // rather than a new one.
        Intent i = new Intent(ctx, clazz);

        // idx runs across all days, starting from 1, so the request codes used are 1 to sum. This
        // is the range cancelAlarms clears.
        int idx = 0;
        for (int index = 0; index < bits.length(); ++index) {

            // The day advances even when a day has no reminders, so each character stays tied to
            // its own day. A '0', or a character whose numeric value is -1, only moves time
            // forward.
            millis += dayOffsetMillis;
            int count = Character.getNumericValue(bits.charAt(index));
            if (count < 1) {
                continue;
            }


            long millis2 = millis;
            // Slots start at the day's base time and step two hours each time. For example, a
            // count of 3 with an 18:00 base gives 18:00, 20:00 and 22:00.
            for (int j = 0; j < count; ++j) {

                idx++;
                PendingIntent pi = PendingIntent.getBroadcast(ctx, idx, i, PendingIntent.FLAG_IMMUTABLE);

                // Since API 19, AlarmManager.set is inexact, so the system may deliver these
                // alarms later than requested.
                am.set(AlarmManager.RTC_WAKEUP, millis2, pi);
                millis2 += hourOffsetMillis * 2;
            }
        }

    }

    /**
     * Cancellation only matches alarms whose Intent has the same component and the same request
     * code, which is why the caller passes the class that was scheduled. At least codes 1 to 21
     * are cleared even when the new amount is smaller. For example, amount 3 still clears codes 1
     * to 21.
     */
    public static void cancelAlarms(Context ctx, int amount, Class<?> clazz) {
        Intent intent = new Intent(ctx, clazz);

        AlarmManager am2 = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        int large = 21;
        int count = Math.max(large, amount);
        for (int index = 1; index <= count; ++index) {
            PendingIntent pi = PendingIntent.getBroadcast(ctx, index, intent, PendingIntent.FLAG_IMMUTABLE);
            am2.cancel(pi);
        }

    }

    /**
     * Returns {sum, max} over characters with a positive numeric value. For example, "3102" gives
     * {6, 3}, and an empty string gives {0, 0}.
     */
    public static int[] sumAndMaxDigits(String bits) {
        int sum = 0;
        int max = 0;
        for (int index = 0; index < bits.length(); ++index) {
            int count = Character.getNumericValue(bits.charAt(index));
            if (count > 0) {
                sum += count;
                if (max < count) {
                    max = count;
                }
            }
        }

        return new int[]{sum, max};
    }

    /**
     * Tapping the notification opens StartActivity. SINGLE_TOP with CLEAR_TOP brings an existing
     * instance to the top instead of stacking a new one. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses the same PendingIntent on every post.
     */
    protected void showNotification(Context context) {

        createNotificationChannel(context);


        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // One check chooses both the message (streak or general) and the large icon (sign mark or
        // app icon), so the two always agree.
        boolean streakShow = DayStreakSettings.shouldShowStreak(context);

        Resources res = context.getResources();
        String aboutText = res.getString(R.string.sudoku_notific_title);
        String notifyMessage = (streakShow)
                ? pickStreakMessage(context, DayStreakSettings.getStreakLength(context))
                : pickNotifyMessage(context);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "dalmelix.karavan.sudoku.notification")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon((streakShow) ? BitmapCache.getSignMark(context) : BitmapCache.getIcon192(context))
                        .setContentTitle(aboutText)
                        .setContentText(notifyMessage)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pi)
                        .setAutoCancel(true);  // Automatically remove notification

        // A fixed id means each new reminder replaces the previous one instead of stacking up.
        int notificationManagerId = 1093481;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationManagerId, mBuilder.build());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {


        // The flag is maintained by StartActivity.onStart and onStop, so no reminder appears while
        // the start screen is showing.
        if (StartActivity.isInForeground) {
            return;
        }

        boolean visible = GamePrefs.isNotificationsEnabled(context);
        if (!visible) {
            return;
        }

        showNotification(context);
    }
}
