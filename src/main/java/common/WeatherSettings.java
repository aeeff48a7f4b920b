/*
 * Reads the widget's weather settings back from Settings.System, converts temperatures, and picks
 * a location provider for lookups by the device's position.
 */
package common;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/** Written by the settings screen to Settings.System under its keys (@string/pref_key_...). */
public class WeatherSettings {
	public static final String KEY_LOCATION = "weather_location";
	public static final String KEY_TEMP_UNIT = "weather_temp_unit";

	/** "id,name"; null or empty for the device's location. */
	public static String getLocation(ContentResolver resolver) {
		return Settings.System.getString(resolver, KEY_LOCATION);
	}

	public static String getTemperatureUnit(ContentResolver resolver) {
		String unit = Settings.System.getString(resolver, KEY_TEMP_UNIT);
		// An unset or empty unit counts as Fahrenheit.
		return unit == null || unit.isEmpty() ? "F" : unit;
	}

	/** The weather arrives in °F. */
	public static int convertTemperature(int fahrenheit, boolean celsius) {
		// The multiply stays in int and the divide in float. Example: 47 gives 15 * 5 / 9f = 8.33,
		// rounded to 8; 53 gives 105 / 9f = 11.67, rounded to 12.
		return celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
	}

	public static String getLocationProvider(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are considered; if none is enabled, getBestProvider returns null.
		return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
	}
}
