/*
 * Passes a warning with its tag, and a message if given, straight to Android's Log.w.
 */
package com.lanriria.android.tools;

import android.util.Log;

/**
 * Library log
 */
public class LLog {

	public static void w(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}

	public static void w(String tag, Throwable t) {
		Log.w(tag, t);
	}
}
