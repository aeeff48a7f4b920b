/*
 * Converts between dp and pixels, rounding to the nearest pixel or dp, and reads the screen width.
 * Example at density 3: dpToPx(10.5f) gives round(31.5) = 32, and pxToDp(32) gives round(10.67) =
 * 11.
 */
package common;

import android.content.res.Resources;

/** From the system display metrics, so that static initialisers need no Context. */
public class ScreenUtils {
	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(float px) {
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
