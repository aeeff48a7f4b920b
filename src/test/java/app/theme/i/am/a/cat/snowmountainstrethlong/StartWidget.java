/*
 * Places one widget with a saved city and a battery level of 80 percent. It waits until the
 * current weather has arrived, then writes the provider's widget bitmap as a PNG under target so
 * it can be viewed.
 */
package app.theme.i.am.a.cat.snowmountainstrethlong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import common.WeatherManager;
import common.WeatherSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start example, not run by `mvn test`: see README.md. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartWidget extends WidgetHarness {
	@Test
	public void start() throws Exception {
		// Saved in the "id,name" form that the settings screen writes.
		put(WeatherSettings.KEY_LOCATION, "2643743,London");
		placeWidget();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Waits for the stored weather rather than for a drawn text, so any city's answer ends the
		// wait.
		waitFor(() -> WeatherManager.getInstance(app).getCurrentWeather() != null);
		File file = new File("target/widget.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			((Bitmap) field("widgetBitmap", null)).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Widget image: " + file);
	}
}
