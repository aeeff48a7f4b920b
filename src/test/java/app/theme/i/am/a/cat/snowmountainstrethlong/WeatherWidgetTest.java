/*
 * Drives the widget end to end under Robolectric. The harness places widgets, runs WidgetService
 * by hand and serves the weather over the proxy. Each test checks what the provider drew on its
 * canvas and bitmap, the scheduled alarms, and the started services and activities. Tests that
 * change the default locale or time zone set it back at their end. The settings test opens
 * WeatherActivity and clicks through its preference dialogs.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.os.BatteryManager;
import android.preference.EditTextPreference;
import android.provider.*;
import android.widget.ListView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import common.*;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest extends WidgetHarness {
	private static final String LONDON = "2643743,London";
	private WeatherActivity activity;

	/** Taps the entry at the position and returns the dialog it opens. */
	private AlertDialog tap(int position) {
		ListView list = activity.getListView();
		// Clicking a freshly built row is how a preference list opens its dialog here. Position 0
		// is the city entry and 1 the unit entry, as the tests use them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the name into the city dialog and waits for the new city or a message. */
	private String enterCity(String name) throws Exception {
		// The old location and toast count form a baseline. Because the city search answers
		// asynchronously, either a changed location or a new toast ends the wait.
		String before = WeatherSettings.getLocation(app.getContentResolver());
		int toasts = ShadowToast.shownToastCount();
		AlertDialog dialog = tap(0);
		((EditTextPreference) activity.findPreference(app.getString(R.string.pref_key_location))).getEditText().setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts || !Objects.equals(before, WeatherSettings.getLocation(app.getContentResolver())));
		// Saving a setting starts WidgetService through startService; runServices delivers that
		// intent.
		runServices();
		return WeatherSettings.getLocation(app.getContentResolver());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** Asserts that the time now, or a minute ago, in the pattern was drawn since the mark. */
	private void assertTimeDrawn(String pattern, int mark) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Accepting the previous minute covers a minute boundary passed between drawing and
		// asserting.
		String now = format.format(new Date()), before = format.format(new Date(System.currentTimeMillis() - 60000));
		assertTrue(now, drawnTexts(mark).contains(now) || drawnTexts(mark).contains(before));
	}

	private void redraw(String action) {
		// The battery extras ride along on every action, but the receiver reads them only for
		// ACTION_BATTERY_CHANGED.
		app.sendBroadcast(new Intent(action).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
	}

	@Test
	public void startCreatesTheClientAndRestartsTheServiceWhenWidgetsExist() {
		assertEquals(app, WeatherApp.getInstance());
		placeWidget();
		// Calling onCreate again with a widget placed replays a process start, so the client must
		// exist and WidgetService must be among the started services.
		app.onCreate();
		assertTrue(WeatherManager.getInstance(app).getClient() != null);
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void placingDrawsTheClockAndDateInTheSystemFormatAndLocale() throws Exception {
		// "24" selects the 24-hour clock. The date is then drawn as weekday, month and day.
		put(Settings.System.TIME_12_24, "24");
		placeWidget();
		assertTimeDrawn("HH:mm", 0);
		assertTimeDrawn("EEE.MMM,dd.", 0);
		put(Settings.System.TIME_12_24, "12");
		// Under Locale.CHINA the date is expected as year/month/day.
		Locale.setDefault(Locale.CHINA);
		// The mark skips texts drawn before the refresh, so only the new frame is checked.
		int mark = drawnTexts(0).size();
		WeatherWidgetProvider.refresh(app);
		assertTimeDrawn("hh:mm", mark);
		assertTimeDrawn("a", mark);
		assertTimeDrawn("yyyy/MM/dd", mark);
		Locale.setDefault(Locale.US);
	}

	@Test
	public void clockRedrawsOnTickAndZoneChange() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		placeWidget();
		// A zone with a half-hour offset makes the redrawn time differ from the previous one.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		int mark = drawnTexts(0).size();
		redraw(Intent.ACTION_TIMEZONE_CHANGED);
		assertTimeDrawn("hh:mma", mark);
		TimeZone.setDefault(zone);
		mark = drawnTexts(0).size();
		redraw(Intent.ACTION_TIME_TICK);
		assertTimeDrawn("hh:mma", mark);
	}

	@Test
	public void batteryShowsTheLevelAndBarAndHidesAtZero() throws Exception {
		placeWidget();
		redraw(Intent.ACTION_BATTERY_CHANGED);
		assertTrue(drawnTexts(0).contains("45%"));
		// The battery bar is drawn scaled: 45 of 100 gives a horizontal scale of 0.45.
		assertTrue(shadowOf((Bitmap) field("widgetBitmap", null)).getDescription().contains("scale 0.45 1.0"));
		int mark = drawnTexts(0).size();
		// Level 0 without a scale extra: the service defaults the scale to 100, which gives 0
		// percent, and no percent text may then be drawn.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 0));
		idle();
		assertTrue(drawnTexts(mark).stream().noneMatch(text -> text.endsWith("%")));
	}

	@Test
	public void savedCityShowsItsWeatherInTheChosenUnit() throws Exception {
		put(WeatherSettings.KEY_LOCATION, LONDON);
		placeWidget();
		// The London answer arrives in Fahrenheit. After switching to C, (47 - 32) * 5 / 9 = 8.33
		// is drawn as 8°C.
		waitForText("47°F");
		assertTrue(drawnTexts(0).contains("Rain"));
		assertTrue(shadowOf((Bitmap) field("widgetBitmap", null)).getDescription().contains("weather_rain"));
		put(WeatherSettings.KEY_TEMP_UNIT, "C");
		WidgetService.update(app);
		runServices();
		waitForText("8°C");
	}

	@Test
	public void withoutCityTheNearestCityOrTheNoLocationTextIsShown() throws Exception {
		LocationManager locations = app.getSystemService(LocationManager.class);
		// With location disabled and no saved city, only the no-location text can be drawn.
		shadowOf(locations).setLocationEnabled(false);
		placeWidget();
		assertTrue(drawnTexts(0).contains(app.getString(R.string.weather_no_location)));
		shadowOf(locations).setLocationEnabled(true);
		// Firing the hourly alarm sends ACTION_RELOAD. The simulated fix then leads to the weather
		// of the nearest city.
		alarms().getNextScheduledAlarm().operation.send();
		runServices();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.9);
		location.setLongitude(2.3);
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(location);
		waitForText("53°F");
		assertTrue(drawnTexts(0).contains("Clear"));
	}

	@Test
	public void loadingTextThenNoDataWhenTheServerIsDown() throws Exception {
		// With the server stopped before placing the widget, every request fails. The loading text
		// is therefore followed by the no-data text from CurrentConditionCallback's failure path.
		server.stop();
		put(WeatherSettings.KEY_LOCATION, LONDON);
		placeWidget();
		assertTrue(drawnTexts(0).contains(app.getString(R.string.text_loading)));
		waitForText(app.getString(R.string.weather_no_data_1));
	}

	@Test
	public void changedCityAndScheduledAlarmReloadTheWeather() throws Exception {
		put(WeatherSettings.KEY_LOCATION, LONDON);
		placeWidget();
		waitForText("Rain");
		// A new city only takes effect once WidgetService.update has redrawn; the settings screen
		// does the same.
		put(WeatherSettings.KEY_LOCATION, "2988507,Paris");
		WidgetService.update(app);
		runServices();
		waitForText("Clear");
		CurrentWeather weather = WeatherManager.getInstance(app).getCurrentWeather();
		alarms().getNextScheduledAlarm().operation.send();
		runServices();
		// Compared by reference, so only a newly stored weather object passes.
		waitFor(() -> WeatherManager.getInstance(app).getCurrentWeather() != weather);
	}

	@Test
	public void tappingTheClockOpensTheClockApp() {
		ComponentName clock = new ComponentName("clock", "clock.Clock");
		IntentFilter filter = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers a clock activity for ACTION_SHOW_ALARMS so that createClockIntent resolves and
		// returns a PendingIntent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, filter);
		placeWidget();
		// Inflates the widget's views and clicks the clock as a launcher would.
		WeatherWidgetProvider.getViews(app).apply(app, null).findViewById(R.id.widget_clock_2).performClick();
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void placingSetsTheAlarmAndRemovingTheLastWidgetFreesTheBitmapAndCancelsIt() throws Exception {
		placeWidget();
		assertEquals(1, alarms().getScheduledAlarms().size());
		// ACTION_APPWIDGET_DISABLED is the broadcast sent when the last widget is removed.
		new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(field("widgetBitmap", null));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void conditionGroupsFollowTheIdThenTheText() {
		// Id 0 belongs to no group, so the text decides: "Rain" matches its group, while "Tornado"
		// matches none and ends as clouds.
		assertEquals(R.drawable.weather_rain, WeatherIcons.getIcon("Rain", 0));
		assertEquals(R.drawable.weather_clouds, WeatherIcons.getIcon("Tornado", 0));
	}

	@Test
	public void tappingTheWeatherOpensTheSettingsWhoseChangesTheWidgetShows() throws Exception {
		// Location is disabled, so nothing loads until a city is chosen.
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
		placeWidget();
		WeatherWidgetProvider.getViews(app).apply(app, null).findViewById(R.id.widget_weather_2).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
		// The Paris search answers with this id; its weather then draws as 53°F.
		assertEquals("2988507,Paris", enterCity("Paris"));
		waitForText("53°F");
		AlertDialog dialog = tap(1);
		// Item 1 of the unit list must be Celsius, so 53°F becomes round(105 / 9) = 12°C.
		shadowOf(dialog).clickOnItem(1);
		// The list posts its dismiss to the dialog's window, which never attaches here.
		dialog.dismiss();
		runServices();
		waitForText("12°C");
		// A name with no match keeps the old city and shows the city_not_found toast.
		assertEquals("2988507,Paris", enterCity("Atlantis"));
		assertEquals(app.getString(R.string.city_not_found), ShadowToast.getTextOfLatestToast());
		// An empty name clears the city at once, without a search.
		assertEquals("", enterCity(""));
	}
}
