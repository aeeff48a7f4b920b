/*
 * Caches typefaces by asset path in a static map that lives as long as the process, so each font
 * file is read from the assets only once.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets, each path loaded once.
 */
public class FontUtils {
	private static final Map<String, Typeface> typefaces = new HashMap<>();

	public static Typeface getTypeface(Context context, String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			// If createFromAsset throws, put is never reached, so nothing is cached for that path.
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			typefaces.put(path, typeface);
		}
		return typeface;
	}
}
