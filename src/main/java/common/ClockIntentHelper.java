/*
 * Builds the tap target for the widget's clock, an activity PendingIntent with request code 0 and
 * no flags.
 */
package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class ClockIntentHelper {
	/**
	 * Opens the device's clock app; null when no activity shows the alarms.
	 */
	public static PendingIntent createClockIntent(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// Checking resolveActivity first gives null on a device with no alarms screen, instead of
		// a PendingIntent that nothing can open.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return null;
		}
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
