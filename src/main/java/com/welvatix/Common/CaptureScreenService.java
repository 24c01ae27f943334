/*
 * Each start command enters the foreground before it passes the extras on, and an intent that is
 * null still enters the foreground but passes nothing. Binding is not offered.
 */
package com.welvatix.Common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * The foreground service that Android requires while a media projection is held: it takes the
 * player's consent (extras "code" and "data") to ScreenCaptureManager.
 */
public class CaptureScreenService extends Service {
	private static final String CHANNEL_ID = "screen_capture";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = getSystemService(NotificationManager.class);
		// Creating a channel whose id already exists adds no second channel, so this can run on
		// every start.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_menu_camera)
				.setContentTitle("Screen capture")
				.build();
		// From Android Q the foreground type is passed as media projection; older versions take no
		// type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		} else {
			startForeground(1, notification);
		}
		if (intent != null) {
			// A missing "code" extra arrives as 0, and a missing "data" extra as null.
			ScreenCaptureManager.getInstance().CacheProjectionManager(intent.getIntExtra("code", 0), intent.getParcelableExtra("data"));
		}
		// If the process is killed, the system does not restart the service with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
