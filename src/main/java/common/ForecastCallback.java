/*
 * Stores a retrieved forecast in WeatherManager without redrawing the widget. Both error methods
 * do nothing, so a failed forecast keeps the previous forecast and leaves the widget's load state
 * as it was.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Stores the forecast; the widget's state follows the current condition alone.
 */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
	private final Context context;

	public ForecastCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onWeatherRetrieved(WeatherForecast forecast) {
		WeatherManager.getInstance(context).setForecast(forecast);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
	}

	@Override
	public void onConnectionError(Throwable t) {
	}
}
