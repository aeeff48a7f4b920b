/*
 * Edits the stored city as a text preference. The dialog shows only the city name. On OK, the
 * typed name is searched through the shared weather client. The answer comes back through the
 * CityEventListener methods, which either save the first match or show a toast. An empty name
 * saves "" at once, without a search.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import app.theme.i.am.a.cat.snowmountainstrethlong.R;

import common.WeatherManager;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/** The city: the first match of a typed name, stored as "id,name"; empty for the device's location. */
public class WeatherLocationPreference extends EditTextPreference implements WeatherClient.CityEventListener {
	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The id of a stored city; "" for none. */
	public static String parseLocationId(String location) {
		if (TextUtils.isEmpty(location)) {
			return "";
		}
		int comma = location.indexOf(',');
		// Example: "2988507,Paris" gives "2988507". A value without a comma is taken whole as the
		// id.
		return comma < 0 ? location : location.substring(0, comma);
	}

	@Override
	public CharSequence getSummary() {
		String location = getText();
		// Shows the text after the first comma. With no comma, indexOf gives -1, so the whole text
		// is shown.
		return TextUtils.isEmpty(location) ? super.getSummary() : location.substring(location.indexOf(',') + 1);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Prefills the name only, not the stored "id,name" text, so pressing OK without edits
		// searches the same name again.
		getEditText().setText(TextUtils.isEmpty(getText()) ? "" : getSummary());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult) {
			return;
		}
		String name = getEditText().getText().toString().trim();
		WeatherClient client = WeatherManager.getInstance(getContext()).getClient();
		// Blank input clears the city without asking the client. A client that could not be built
		// is treated like a search that found nothing.
		if (name.isEmpty()) {
			save("");
		} else if (client == null) {
			onConnectionError(null);
		} else {
			client.searchCity(name, this);
		}
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		if (cities.isEmpty()) {
			onConnectionError(null);
		} else {
			// Only the first match is kept, in "id,name" form.
			save(cities.get(0).getId() + "," + cities.get(0).getName());
		}
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		onConnectionError(e);
	}

	/** Leaves the city and tells the user that none was found. */
	@Override
	public void onConnectionError(Throwable t) {
		Toast.makeText(getContext(), R.string.city_not_found, Toast.LENGTH_SHORT).show();
	}

	private void save(String location) {
		// callChangeListener lets an attached listener reject the value. setText persists it,
		// which fires the shared-preference listener that WeatherActivity registers.
		if (callChangeListener(location)) {
			setText(location);
		}
	}
}
