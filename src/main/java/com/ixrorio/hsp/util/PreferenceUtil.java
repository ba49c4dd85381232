/*
 * Stores strings in the private "hsp" preferences file; savePreference writes with commit, so it
 * blocks until the write is done.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;

public final class PreferenceUtil {
	public static SharedPreferences getPreferences() {
		return HSPCore.getInstance().getContext().getSharedPreferences("hsp", Context.MODE_PRIVATE);
	}

	public static void savePreference(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
