/*
 * Turns a city search into a weather request: the first city's id goes to
 * WeatherWidgetProvider.updateWeather. An empty or null list, a weather error and a connection
 * error all go through CurrentConditionCallback's failure path. A failed search therefore looks
 * the same on the widget as a failed weather request.
 */
package common;

import android.content.Context;

import app.theme.i.am.a.cat.snowmountainstrethlong.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/** Requests the weather of the first city found; none or an error shows the no-data text. */
public class CitySearchCallback implements WeatherClient.CityEventListener {
	private final Context context;

	public CitySearchCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		if (cities == null || cities.isEmpty()) {
			onConnectionError(null);
		} else {
			WeatherWidgetProvider.updateWeather(context, cities.get(0).getId());
		}
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		onConnectionError(e);
	}

	@Override
	public void onConnectionError(Throwable t) {
		// A throwaway instance is enough, because that callback holds only the context.
		new CurrentConditionCallback(context).onConnectionError(t);
	}
}
