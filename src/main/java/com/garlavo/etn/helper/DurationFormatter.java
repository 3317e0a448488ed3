/*
 * Turns a minute-count string into hours and minutes, for example "90" to 1:30:00; unparsable
 * input gives 0:00:00.
 */
package com.garlavo.etn.helper;

public class DurationFormatter {

	public static String formatMinutes(String minsStr) {
		int mins = 0;
		try {
			mins = Integer.parseInt(minsStr);
		} catch (Exception e) {
		}
		int h = mins / 60;

		int m = mins % 60;

		return String.format("%1d:%02d:00", h, m);
	}
}
