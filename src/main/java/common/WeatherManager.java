/*
 * Holds the process-wide weather state: the library config, a client built on first use, and the
 * latest current weather and forecast stored by the callbacks. The settings screen, the callbacks
 * and the start-up code all reach the same object through getInstance. The client is built from
 * this instance's config.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/** One per application: the weather client and the last weather received. */
public class WeatherManager {
	private static WeatherManager instance = null;
	private final Context context;
	private final WeatherConfig config = new WeatherConfig();
	private WeatherClient client = null;
	private CurrentWeather currentWeather = null;
	private WeatherForecast forecast = null;

	private WeatherManager(Context context) {
		this.context = context;
	}

	public static WeatherManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The instance is tied to the application context. Any activity or service context maps to
		// the same manager, while a different application object gets a fresh one with no client
		// and no weather.
		if (instance == null || instance.context != app) {
			instance = new WeatherManager(app);
		}
		return instance;
	}

	public WeatherConfig getConfig() {
		return config;
	}

	/** Built on first use; null when the client can't be built. */
	public WeatherClient getClient() {
		// A failed build leaves client null, so every later call tries to build it again.
		if (client == null) {
			try {
				client = new WeatherClient.ClientBuilder().attach(context).httpClient(WeatherDefaultClient.class)
						.provider(new OpenweathermapProviderType()).config(config).build();
			} catch (WeatherProviderInstantiationException e) {
				// The error is only printed and null is returned; WeatherLocationPreference treats
				// null as a search that found nothing.
				e.printStackTrace();
			}
		}
		return client;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	public void setForecast(WeatherForecast forecast) {
		this.forecast = forecast;
	}
}
