/*
 * Shows an HSPResult as an alert on the SDK screen.
 */
package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.HSPUiLauncher;

public final class HSPResultUtil {
	/**
	 * Shows the result on the SDK screen; OK calls okListener.
	 */
	public static void showErrorAlertDialog(final HSPResult result, final DialogInterface.OnClickListener okListener) {
		// Built on the main thread with the SDK screen's activity; it cannot be cancelled, so only
		// OK closes it, and a null okListener just dismisses it.
		HSPUiLauncher.runOnMain(() -> new AlertDialog.Builder(HSPUiLauncher.getInstance().getActivity())
				.setMessage(result.toString())
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener)
				.show());
	}
}
