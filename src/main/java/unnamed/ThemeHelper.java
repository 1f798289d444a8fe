package unnamed;

import android.app.Activity;

/**
 * Every ThemeStyle, even null, leaves the activity as it is.
 */
public final class ThemeHelper {

	/**
	 * The app has one look; the manifest theme already gives it, so nothing is changed here.
	 */
	public static void applyStyle(Activity activity, ThemeStyle style) {
	}
}
