/*
 * Runs a long-lived service that owns the receiver for clock ticks, time and zone changes, and
 * battery changes. Each of these is forwarded to WeatherWidgetProvider. start launches the service
 * with no action, and update asks for a redraw with the data already held. ACTION_RELOAD is sent
 * by UpdateScheduler's hourly alarm and redraws with the last battery level and a reload flag. The
 * receiver lives from onCreate to onDestroy, so the clock and battery only move while the service
 * runs.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/** While it runs, redraws the widget each minute and on time, zone and battery changes. */
public class WidgetService extends Service {
	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_RELOAD = "reload";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Converts the level to percent: level 45 of scale 100 gives 45 * 100 / 100 = 45.
				// A missing level reads 0 and a missing scale reads 100.
				WeatherWidgetProvider.updateBatteryLevel(context, level * 100 / scale);
			} else {
				WeatherWidgetProvider.refresh(context);
			}
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, WidgetService.class));
	}

	public static void update(Context context) {
		context.startService(new Intent(context, WidgetService.class).setAction(ACTION_UPDATE));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_TIME_TICK reaches only receivers registered in code, so this registration is what
		// keeps the clock moving.
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the intent arrives as null. Nothing is redrawn then, but onCreate
		// has already registered the receiver again.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_UPDATE.equals(action)) {
			WeatherWidgetProvider.refresh(this);
		} else if (ACTION_RELOAD.equals(action)) {
			// Reuses the provider's last known battery level, because a reload carries no battery
			// extras.
			WeatherWidgetProvider.updateWithBattery(this, true, WeatherWidgetProvider.batteryLevel);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
