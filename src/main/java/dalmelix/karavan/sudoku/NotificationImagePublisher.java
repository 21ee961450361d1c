/*
 * BroadcastReceiver that posts a custom-layout notification opening StartActivity, only when
 * StartActivity is not in the foreground and GamePrefs has notifications enabled. The image id
 * from AdTiming can fix the background or the icon; otherwise each is picked at random from two
 * drawables. The title and the message are each picked at random from five strings. A fixed
 * notification id means each post replaces the one before.
 */
package dalmelix.karavan.sudoku;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

import analytics.AdTiming;

public class NotificationImagePublisher extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Nothing is posted while StartActivity reports that it is in the foreground.
		if(StartActivity.isInForeground) return;

		if(GamePrefs.isNotificationsEnabled(context))
		{
			showNotification(context, (int)AdTiming.getNotificationImageId());
		}
	}


	/**
	 * nextInt(2) yields only 0 or 1, each mapped to one of the two backgrounds; the final return
	 * is only reached if the switch matches neither.
	 */
	public static int randomBackgroundRes()
	{
		int image = new Random().nextInt(2);
		switch(image)
		{
			case 0: return R.drawable.notify_background1;
			case 1: return R.drawable.notify_background2;
		}

		return R.drawable.notify_background1;
	}


	/**
	 * Same two-way random pick as randomBackgroundRes, over the two icons.
	 */
	public static int randomIconRes()
	{
		int image = new Random().nextInt(2);
		switch(image)
		{
			case 0: return R.drawable.notification_icon1;
			case 1: return R.drawable.notification_icon2;
		}

		return R.drawable.notification_icon1;
	}


	/**
	 * nextInt(5) yields 0 to 4, mapped to notify11 through notify15; the initial value stays only
	 * if no case matches.
	 */
	public static String randomTitle(Resources resources)
	{
		String title = resources.getString(R.string.notify11);
		int titleId = new Random().nextInt(5);
		switch (titleId)
		{
			case 0 : title = resources.getString(R.string.notify11); break;
			case 1 : title = resources.getString(R.string.notify12); break;
			case 2 : title = resources.getString(R.string.notify13); break;
			case 3 : title = resources.getString(R.string.notify14); break;
			case 4 : title = resources.getString(R.string.notify15); break;
		}
		return title;
	}


	/**
	 * Same five-way pick as randomTitle, over notify21 through notify25; the variable named title
	 * holds the message.
	 */
	public static String randomMessage(Resources resources)
	{
		String title = resources.getString(R.string.notify21);
		int titleId = new Random().nextInt(5);
		switch (titleId)
		{
			case 0 : title = resources.getString(R.string.notify21); break;
			case 1 : title = resources.getString(R.string.notify22); break;
			case 2 : title = resources.getString(R.string.notify23); break;
			case 3 : title = resources.getString(R.string.notify24); break;
			case 4 : title = resources.getString(R.string.notify25); break;
		}
		return title;
	}


	private void showNotification(Context context, int imageId)
	{
		// The channel is created before posting, because on Android 8 and later a notification
		// sent to a channel that does not exist is not shown.
		NotificationPublisher.createNotificationChannel(context);

		// Action for notification
		Intent targetIntent = new Intent(context, StartActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing StartActivity instead of stacking a
		// new one.
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE is required for apps targeting Android 12 and later; UPDATE_CURRENT
		// refreshes an existing PendingIntent with request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Resources resources = context.getResources();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.image_notificatoin);
		remoteViews.setTextViewText(R.id.notificationText, NotificationImagePublisher.randomTitle(resources));
		remoteViews.setTextViewText(R.id.notificationText2, NotificationImagePublisher.randomMessage(resources));

		// Ids 1 and 2 fix the background, and 3 and 4 fix the icon. For example, id 3 gives a
		// random background with icon1, and id 0 makes both random.
		if(imageId == 1)
			remoteViews.setImageViewResource(R.id.notificationBackgroundImage, R.drawable.notify_background1);
		else if(imageId == 2)
			remoteViews.setImageViewResource(R.id.notificationBackgroundImage, R.drawable.notify_background2);
		else remoteViews.setImageViewResource(R.id.notificationBackgroundImage, NotificationImagePublisher.randomBackgroundRes());

		if(imageId == 3)
			remoteViews.setImageViewResource(R.id.notificationIcon, R.drawable.notification_icon1);
		else if(imageId == 4)
			remoteViews.setImageViewResource(R.id.notificationIcon, R.drawable.notification_icon2);
		else remoteViews.setImageViewResource(R.id.notificationIcon, NotificationImagePublisher.randomIconRes());

		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(context, "dalmelix.karavan.sudoku.notification")
				.setSmallIcon(R.drawable.notification_icon2)
				.setCustomContentView(remoteViews)
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Posting with the same id replaces the previous notification instead of adding another.
		notificationManager.notify(1093481, builder.build());
	}
}
