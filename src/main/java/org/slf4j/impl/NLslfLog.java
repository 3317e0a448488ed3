/*
 * Decides whether a tag may log at a level, asking the installed control if set, else Android's
 * Log.
 */
package org.slf4j.impl;

public class NLslfLog
{
	static boolean isLoggable(String tag, int logLevel) {
		return logControl==null?android.util.Log.isLoggable(tag, logLevel):logControl.isLoggable(tag, logLevel);
	}

	private static NLslfLogControl logControl;

	/**
	 * Passing null falls back to android.util.Log.isLoggable.
	 */
	public static void setLogControl(NLslfLogControl usellControl) {
		logControl = usellControl;
	}

}
