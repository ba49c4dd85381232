package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the embedded pop-up SDK: each call only logs.
 */
public class PopUtils {
	public static void xiaozemaliya(Activity activity) {
		Log.d("PopUtils", "xiaozemaliya " + activity);
	}

	public static void showWindow(Activity activity) {
		Log.d("PopUtils", "showWindow " + activity);
	}

	public static void hideWindow(Activity activity) {
		Log.d("PopUtils", "hideWindow " + activity);
	}
}
