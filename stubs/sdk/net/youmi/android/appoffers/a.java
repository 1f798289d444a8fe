/*
 * Stand-in for the offers-wall SDK and its points account. It answers as an unpaid account: the
 * balance is 0 and stays 0, a spend fails, and the offers wall only returns. Only a test's own call
 * to setPoints may give the account points.
 */
package net.youmi.android.appoffers;

import android.content.Context;

public class a {

	private static int points = 0;

	/** Points balance. */
	public static int a(Context context) {
		return points;
	}

	/** Spends n points; false when the balance is short. */
	public static boolean a(Context context, int n) {
		if (points < n)
			return false;
		points -= n;
		return true;
	}

	/** Shows the offers wall, where points are earned; here it only returns. */
	public static void b(Context context) {
	}

	/** For tests only: sets the balance. */
	public static void setPoints(int n) {
		points = n;
	}
}
