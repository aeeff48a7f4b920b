/*
 * Sets and cancels the hourly reload alarm. start and stop build matching PendingIntents, so stop
 * cancels the alarm that start set.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.i.am.a.cat.snowmountainstrethlong.WidgetService;

/**
 * An inexact hourly alarm that makes WidgetService reload the weather.
 */
public class UpdateScheduler {
	public static void start(Context context) {
		// ELAPSED_REALTIME does not wake the device. The first run comes one hour after start and
		// later runs roughly hourly. Calling start again replaces the alarm, because the
		// PendingIntent matches.
		getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, createReloadIntent(context));
	}

	public static void stop(Context context) {
		getAlarmManager(context).cancel(createReloadIntent(context));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent createReloadIntent(Context context) {
		Intent intent = new Intent(context, WidgetService.class).setAction(WidgetService.ACTION_RELOAD);
		// The same request code, component and action on every call yield a matching
		// PendingIntent, which is what lets cancel find it.
		return PendingIntent.getService(context, 0, intent, 0);
	}
}
