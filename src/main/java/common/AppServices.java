/*
 * Restarts WidgetService when the process starts while widgets of this provider are placed. With
 * no widget ids nothing is started, so the service runs only while widgets exist.
 */
package common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import app.theme.i.am.a.cat.snowmountainstrethlong.WeatherWidgetProvider;
import app.theme.i.am.a.cat.snowmountainstrethlong.WidgetService;

public class AppServices {
	/**
	 * Brings WidgetService back after the process restarts while widgets are placed.
	 */
	public void init(Context context) {
		ComponentName provider = new ComponentName(context, WeatherWidgetProvider.class);
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(provider).length > 0) {
			WidgetService.start(context);
		}
	}
}
