package com.calbedor.tools;

import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	/**
	 * The number in s, or def when s is null or not a number.
	 */
	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * A random number in [min, bound).
	 */
	public static int randomInt(int bound, int min) {
		// bound is exclusive and min inclusive; bound must exceed min, or nextInt throws. Example:
		// bound 10, min 3 gives 3 to 9.
		return min + random.nextInt(bound - min);
	}
}
