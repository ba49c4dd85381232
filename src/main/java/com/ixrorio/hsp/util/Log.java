/*
 * Forwards debug, warning and error messages to android.util.Log under the same tag.
 */
package com.ixrorio.hsp.util;

public final class Log {
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message, Throwable error) {
		android.util.Log.e(tag, message, error);
	}
}
