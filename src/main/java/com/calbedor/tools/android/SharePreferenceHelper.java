/*
 * Static accessors for typed values in a named SharedPreferences file opened in private mode. Each
 * call opens the file by name, then either reads one key with a fallback default or writes one key
 * through an editor. Writes use commit, so each setter returns only after the value is stored and
 * a later getter sees it. The int and long getters without a default return -1 for an absent key,
 * so a stored -1 reads the same as a missing one.
 */
package com.calbedor.tools.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of the private preferences file with the given name.
 */
public final class SharePreferenceHelper {

	private static SharedPreferences open(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getSharepreferenceBoolean(Context context, String file, String key, boolean def) {
		// getBoolean throws ClassCastException if the key holds a value of another type; the other
		// typed getters do the same.
		return open(context, file).getBoolean(key, def);
	}

	public static void setSharepreferenceBoolean(Context context, String file, String key, boolean value) {
		open(context, file).edit().putBoolean(key, value).commit();
	}

	public static String getSharepreferenceString(Context context, String file, String key, String def) {
		return open(context, file).getString(key, def);
	}

	public static void setSharepreferenceString(Context context, String file, String key, String value) {
		open(context, file).edit().putString(key, value).commit();
	}

	public static int getSharepreferenceInt(Context context, String file, String key, int def) {
		return open(context, file).getInt(key, def);
	}

	/**
	 * -1 when the key is absent.
	 */
	public static int getSharepreferenceInt(Context context, String file, String key) {
		// Only an absent key yields -1; a stored 0 reads back as 0.
		return getSharepreferenceInt(context, file, key, -1);
	}

	public static void setSharepreferenceInt(Context context, String file, String key, int value) {
		open(context, file).edit().putInt(key, value).commit();
	}

	/**
	 * -1 when the key is absent.
	 */
	public static long getSharepreferenceLong(Context context, String file, String key) {
		return open(context, file).getLong(key, -1);
	}

	public static void setSharepreferenceLong(Context context, String file, String key, long value) {
		open(context, file).edit().putLong(key, value).commit();
	}
}
