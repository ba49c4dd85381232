/*
 * Stacks progress dialogs shown on the SDK screen; every change is posted to the main thread, so
 * the deque is only touched there.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Progress dialogs on the SDK screen, the newest on top; used on the main thread only.
 */
public final class DialogManager {
	private static final Deque<Dialog> dialogs = new ArrayDeque<>();

	public static void showProgressDialog(final boolean cancelable) {
		HSPUiLauncher.runOnMain(() -> {
			Activity activity = HSPUiLauncher.getInstance().getActivity();
			if (activity != null) {
				// Indeterminate, with no title or message.
				dialogs.push(ProgressDialog.show(activity, null, null, true, cancelable));
			}
		});
	}

	public static void closeProgressDialog() {
		HSPUiLauncher.runOnMain(() -> {
			// Closing when none is open does nothing; each call dismisses only the newest dialog.
			if (!dialogs.isEmpty()) {
				dialogs.pop().dismiss();
			}
		});
	}

	public static void closeAllProgressDialog() {
		HSPUiLauncher.runOnMain(() -> {
			while (!dialogs.isEmpty()) {
				dialogs.pop().dismiss();
			}
		});
	}
}
