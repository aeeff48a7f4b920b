/*
 * Receives the current-weather answer for the widget. On success it stores the weather in
 * WeatherManager and marks the load state SUCESSED; on failure it marks FAILED. Either way the
 * widget is rebuilt with getViews and pushed with updateWidget. Weather errors and connection
 * errors take the same path, and CitySearchCallback sends its failures here too.
 */
package common;

import android.content.Context;

import app.theme.i.am.a.cat.snowmountainstrethlong.WeatherWidgetProvider;
import app.theme.i.am.a.cat.snowmountainstrethlong.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Stores the weather and redraws the widget; a failure shows the no-data text.
 */
public class CurrentConditionCallback implements WeatherClient.WeatherEventListener {
	private final Context context;

	public CurrentConditionCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onWeatherRetrieved(CurrentWeather weather) {
		// The weather is stored and the state set before the views are built, so the redraw comes
		// after both are in place.
		WeatherManager.getInstance(context).setCurrentWeather(weather);
		WeatherWidgetProvider.setLoadState(LoadState.SUCESSED);
		WeatherWidgetProvider.updateWidget(context, WeatherWidgetProvider.getViews(context));
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		onConnectionError(e);
	}

	@Override
	public void onConnectionError(Throwable t) {
		WeatherWidgetProvider.setLoadState(LoadState.FAILED);
		WeatherWidgetProvider.updateWidget(context, WeatherWidgetProvider.getViews(context));
	}
}
