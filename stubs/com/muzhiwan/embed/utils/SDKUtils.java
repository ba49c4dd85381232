package com.muzhiwan.embed.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the embedded SDK's crash handler set-up: only logs.
 */
public class SDKUtils {
	public static void setUnCaughtHandler(Activity activity) {
		Log.d("SDKUtils", "setUnCaughtHandler " + activity);
	}
}
