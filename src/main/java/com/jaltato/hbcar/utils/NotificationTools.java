/*
 * Builds the ongoing notification for background location on channel hbcar_location and cancels
 * one by id.
 */
package com.jaltato.hbcar.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationTools {
	private static final String CHANNEL_ID = "hbcar_location";

	/**
	 * 后台定位用的常驻通知；clickActivity 为 null 时点击不跳转
	 */
	public static Notification buildNotification(Context context, Class<?> clickActivity, String title, String content) {
		// Channels exist only from API 26; the channel is created on each call and named after the
		// title.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
		}
		// Ongoing, so the user cannot swipe it away; the small icon is the app icon.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setOngoing(true);
		if (clickActivity != null) {
			Intent intent = new Intent(context, clickActivity);
			// Request code 0 with FLAG_IMMUTABLE; the intent opens clickActivity with no extras.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	public static void destroy(Context context, int notifyId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notifyId must be the id the notification was posted with.
		nm.cancel(notifyId);
	}
}
