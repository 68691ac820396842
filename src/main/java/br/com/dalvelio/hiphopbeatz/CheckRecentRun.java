package br.com.dalvelio.hiphopbeatz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Background check started on every launch: once the app has gone unused for IDLE_TIME, and the
 * notifications preference is on, it posts a reminder that opens the pads. The check runs when
 * started and then every CHECK_INTERVAL while the service lives.
 */
public class CheckRecentRun extends Service {

	// 3 days without a launch before the reminder.
	public static final long IDLE_TIME = 3L * 24 * 60 * 60 * 1000;
	/**
	 * Hourly, so a reminder can come up to an hour after IDLE_TIME has passed.
	 */
	private static final long CHECK_INTERVAL = 60L * 60 * 1000;

	private static final int NOTIFICATION_ID = 1;

	private Handler handler;

	private final Runnable repeatCheck = new Runnable() {
		public void run() {
			check();
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (handler == null) {
			// Checks run on the main thread, where the commit() in check() blocks until the write
			// ends.
			handler = new Handler(Looper.getMainLooper());
		}

		// A new start restarts the hourly cycle instead of adding a second one.
		handler.removeCallbacks(repeatCheck);
		check();
		handler.postDelayed(repeatCheck, CHECK_INTERVAL);

		// The system may recreate the service with a null intent, which does no harm since the
		// intent is not read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(repeatCheck);
		}
		super.onDestroy();
	}

	private void check() {
		SharedPreferences prefs = getSharedPreferences(getPackageName() + ".checkrecentrun", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();

		// Nothing is posted while "enabled" is false or missing, or before any "lastRun" has been
		// stored.
		if (!prefs.getBoolean("enabled", false) || !prefs.contains("lastRun")) {
			return;
		}

		// One reminder per IDLE_TIME of absence, not one per hourly check.
		if (now - prefs.getLong("lastRun", now) >= IDLE_TIME && now - prefs.getLong("lastNotified", 0) >= IDLE_TIME) {
			notifyComeBack();
			// A missing "lastNotified" reads as 0, so the first reminder is not held back.
			prefs.edit().putLong("lastNotified", now).commit();
		}
	}

	private void notifyComeBack() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);

		Intent open = new Intent(this, HipHopPadsActivity.class);
		PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_come_back))
				.setContentIntent(content)
				.setAutoCancel(true);

		// The fixed ID makes a new reminder replace one that is still showing.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

}
