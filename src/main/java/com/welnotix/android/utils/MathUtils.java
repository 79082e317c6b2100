/*
 * Formats counts for display in units of ten thousand and scales integers by a ratio, returning 0
 * for negative or invalid input.
 */
package com.welnotix.android.utils;

import java.text.DecimalFormat;

public class MathUtils {
	private static DecimalFormat decimalFormat = new DecimalFormat(".00");

	/**
	 * Counts below 10000 stay plain; larger ones become ten-thousands with two decimals, e.g.
	 * 12345 gives "1.23".
	 */
	public static String formatCount(int count) {
		if (count < 0) count = 0;
		if (count < 10000) return count+"";
		return decimalFormat.format(((double) count) / 10000.0d);
	}

	public static int scaledValue(int value, int scale, int base) {
		if (value <= 0 || base <= 0) return 0;
		// 50 scaled by 3/4 gives 37.5, which is truncated to 37.
		int result = (int) ((double) value * ((double) scale / base));
		if (result < 0) return 0;

		return result;
	}

}
