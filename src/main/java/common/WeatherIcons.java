/*
 * Sorts a weather condition into one of seven groups, first by the numeric id and then by the
 * condition text, and maps the group to a drawable. WeatherDescriptions indexes its own array with
 * the same group.
 */
package common;

import app.theme.i.am.a.cat.snowmountainstrethlong.R;

public class WeatherIcons {
	/**
	 * These values index CONDITIONS, ICONS and WeatherDescriptions' array, so all three must keep
	 * this order.
	 */
	static final int THUNDER = 0, DRIZZLE = 1, RAIN = 2, SNOW = 3, MIST = 4, CLEAR = 5, CLOUDS = 6;
	private static final String[] CONDITIONS = { "Thunderstorm", "Drizzle", "Rain", "Snow", "Mist", "Clear", "Clouds" };
	private static final int[] ICONS = { R.drawable.weather_thunder, R.drawable.weather_drizzle, R.drawable.weather_rain,
			R.drawable.weather_snow, R.drawable.weather_mist, R.drawable.weather_clear, R.drawable.weather_clouds };

	public static int getIcon(String condition, int weatherId) {
		return ICONS[getGroup(condition, weatherId)];
	}

	/** The OpenWeatherMap group of the id, else of the condition text, else clouds. */
	static int getGroup(String condition, int weatherId) {
		if (weatherId == 800) {
			return CLEAR;
		}
		// Ids 801 to 809 are clouds; 800 was handled above.
		if (weatherId > 800 && weatherId < 810) {
			return CLOUDS;
		}
		// Example: id 501 gives 501 / 100 = 5, which is rain. Id 0, ids of 810 and above, and any
		// other hundred fall through to the text.
		switch (weatherId / 100) {
		case 2:
			return THUNDER;
		case 3:
			return DRIZZLE;
		case 5:
			return RAIN;
		case 6:
			return SNOW;
		case 7:
			return MIST;
		}
		// Matches the text ignoring case. "Tornado" with id 0 matches nothing and ends as clouds.
		for (int i = 0; i < CONDITIONS.length; i++) {
			if (CONDITIONS[i].equalsIgnoreCase(condition)) {
				return i;
			}
		}
		return CLOUDS;
	}
}
