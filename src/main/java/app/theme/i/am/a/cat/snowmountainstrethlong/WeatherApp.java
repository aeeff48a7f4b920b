/*
 * Keeps a process-wide handle to the application and sets up shared services when the process
 * starts. onCreate stores the instance, initializes AppServices, builds the Volley request queue,
 * runs AppInitializer and caches the package manager. The static getters and fields stay null
 * until onCreate has run.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import android.app.Application;
import android.content.pm.PackageManager;

import common.AppInitializer;
import common.AppServices;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class WeatherApp extends Application {
	public static WeatherApp instance = null;
	private static RequestQueue requestQueue;

	private AppServices services = null;
	public static PackageManager packageManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		services = new AppServices();
		services.init(this);
		requestQueue = Volley.newRequestQueue(instance);
		AppInitializer.init(this);
		packageManager = instance.getPackageManager();
	}

	public static WeatherApp getInstance() {
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
