/*
 * Maps a weather condition to its description string resource, using the same group index that
 * WeatherIcons computes.
 */
package common;

import app.theme.i.am.a.cat.snowmountainstrethlong.R;

public class WeatherDescriptions {
	/**
	 * The order must follow WeatherIcons' group constants, THUNDER through CLOUDS, because the
	 * group is used as the index.
	 */
	private static final int[] DESCRIPTIONS = { R.string.weather_thunder, R.string.weather_drizzle, R.string.weather_rain,
			R.string.weather_snow, R.string.weather_mist, R.string.weather_clear, R.string.weather_clouds };

	/**
	 * The text of the condition's group, as WeatherIcons groups it.
	 */
	public static int getDescription(String condition, int weatherId) {
		return DESCRIPTIONS[WeatherIcons.getGroup(condition, weatherId)];
	}
}
