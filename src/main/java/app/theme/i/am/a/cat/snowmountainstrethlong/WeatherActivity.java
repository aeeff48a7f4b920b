/*
 * Shows the weather settings screen and, while it is alive, listens to its shared preferences.
 * Each changed entry is copied as a string into Settings.System under the same key, where
 * WeatherSettings reads it. WidgetService is then asked to redraw the widget.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;

/** The city and the temperature unit; a change goes to Settings.System and redraws the widget. */
public class WeatherActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.weather_settings);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops a finished screen from writing to Settings.System or starting
		// the service.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// The key is reused unchanged, so the preference keys must equal
		// WeatherSettings.KEY_LOCATION and KEY_TEMP_UNIT. A key with no stored value is written as
		// "".
		Settings.System.putString(getContentResolver(), key, preferences.getString(key, ""));
		WidgetService.update(this);
	}
}
