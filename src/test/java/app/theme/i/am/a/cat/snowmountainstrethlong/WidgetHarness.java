/*
 * Base for the widget tests. Before each test it starts a local weather server, routes HTTP
 * through it with the proxy properties, and resets the provider's static state. Helpers place
 * widgets, deliver queued service starts by hand, run the main looper, write Settings.System
 * values, and poll for conditions. They also read the provider's private static fields and canvas
 * history by reflection.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import weather.WeatherServer;

/** Plays the home screen and the system, with the weather stand-in behind the proxy setting. */
public abstract class WidgetHarness {
	protected Application app = RuntimeEnvironment.getApplication();
	protected WeatherServer server;
	private ServiceController<WidgetService> service;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take a free port, which is then read back for the proxy setting.
		server = new WeatherServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// The provider's state is static: start as a fresh process does.
		new WeatherWidgetProvider().onDisabled(app);
		WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.UNKOWN);
		// The private flag is written through reflection, like the other provider fields.
		field("clockIntentReady", false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Reads a static field of the provider, and sets it unless the value is null. */
	protected static Object field(String name, Object value) throws Exception {
		Field field = WeatherWidgetProvider.class.getDeclaredField(name);
		field.setAccessible(true);
		// The old value is read before any write, so callers get the previous value in both cases.
		Object old = field.get(null);
		if (value != null) {
			field.set(null, value);
		}
		return old;
	}

	/** Places a widget as a launcher does (APPWIDGET_ENABLED, APPWIDGET_UPDATE). */
	protected void placeWidget() {
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
		runServices();
	}

	protected void runServices() {
		idle();
		// Drains every queued startService intent. The service is created once per test and then
		// handed each intent, as the system reuses a running service. A command that starts
		// another service is drained too, because the loop checks again after each one.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(WidgetService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		// The second idle runs main-thread work that the commands posted.
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void put(String key, String value) {
		Settings.System.putString(app.getContentResolver(), key, value);
	}

	/** Runs the main looper until the condition holds (10 s at most), and asserts it. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Sleeping gives network threads time to answer, and idling then runs what they posted to
		// the main looper. 500 rounds of 20 ms bound the wait.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The last check turns a timeout into a failed assertion.
		assertTrue(condition.call());
	}

	protected void waitForText(String text) throws Exception {
		waitFor(() -> drawnTexts(0).contains(text));
	}

	/** The texts drawn on the widget's canvas from the mark on. */
	protected List<String> drawnTexts(int mark) throws Exception {
		// The shadow records every drawText on the provider's canvas. The mark indexes that
		// history, so drawnTexts(0) returns everything drawn since the canvas was created.
		ShadowLegacyCanvas canvas = Shadow.extract(field("widgetCanvas", null));
		List<String> texts = new ArrayList<>();
		for (int i = mark; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
