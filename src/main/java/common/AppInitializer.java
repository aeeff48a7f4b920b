/*
 * Builds the shared weather client once at start-up and discards the result, so later lookups find
 * the client ready.
 */
package common;

import android.app.Application;

public class AppInitializer {
	/**
	 * Creates the weather manager and its client at start-up.
	 */
	public static void init(Application application) {
		WeatherManager.getInstance(application).getClient();
	}
}
