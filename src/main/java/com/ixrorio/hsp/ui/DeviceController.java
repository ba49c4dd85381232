/*
 * Helpers for the device's screen orientation and soft keyboard, reading the SDK's application
 * context and the SDK screen's activity.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import com.ixrorio.hsp.HSPCore;

public final class DeviceController {
	/**
	 * The current configuration's orientation, as an ActivityInfo screen orientation.
	 */
	public static int getOrientation() {
		// Maps the configuration's orientation to an activity orientation; a square or undefined
		// configuration gives SCREEN_ORIENTATION_UNSPECIFIED.
		int orientation = HSPCore.getInstance().getContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	/**
	 * Hides the soft keyboard from the SDK screen.
	 */
	public static void hideKeyboard() {
		Activity activity = HSPUiLauncher.getInstance().getActivity();
		// With no SDK screen open there is no window to hide the keyboard from, so nothing
		// happens.
		if (activity != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
