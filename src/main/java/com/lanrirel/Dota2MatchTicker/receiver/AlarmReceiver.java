/*
 * Posts a notification when a match alarm fires. It wakes the screen with a wake lock, builds a
 * browser intent for the match URL taken from the extras, and shows a notification with the
 * match-started title, the teams text and a custom sound. The wake lock is held only while the
 * notification is built and posted, and the finally block releases it even if that work throws.
 */
package com.lanrirel.Dota2MatchTicker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;

import com.lanrirel.Dota2MatchTicker.R;

public class AlarmReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AlarmReceiver";
	
	/**
	 * Extra keys the alarm's intent must carry: the URL of the match page opened on tap, and the
	 * teams line shown as the notification text.
	 */
	public static final String EXTRA_MATCH_URL = "match_url";
	public static final String EXTRA_TEAMS = "teams";

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit briefly
		// after release so the alert is seen.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		wl.acquire();
		
		try {
			String matchUrl = intent.getStringExtra(EXTRA_MATCH_URL);
			
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(matchUrl));
			
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, browserIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The sound URI points at the raw resource by its numeric id, and playing it on
			// STREAM_ALARM makes it follow the alarm volume rather than the notification volume.
			final Notification noti = new Notification.Builder(context)
			        .setContentTitle(context.getString(R.string.match_started))
			        .setContentText(intent.getStringExtra(EXTRA_TEAMS))
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setAutoCancel(true)
		            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
		            .setSound(Uri.parse("android.resource://com.lanrirel.dota2matchticker/raw/"+R.raw.duncanfacegot_simpletunes_org), AudioManager.STREAM_ALARM)
			        .setContentIntent(pendingIntent).getNotification();
			
			final NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// The current time truncated to an int serves as the id, so successive alarms usually
			// get different ids and don't replace one another.
			notificationManager.notify((int) System.currentTimeMillis(), noti);
		} finally {
			wl.release();
		}
	}

}
