package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings for screens that draw their own header. Both must be applied before
 * setContentView.
 */
public final class ActivityStyler {

	public static void applyWindowStyle(Activity activity) {
		// requestWindowFeature fails once content has been added, hence the rule of calling it
		// before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void applyScreenStyle(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
