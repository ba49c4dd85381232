/*
 * Tells registered listeners each time a view closes; HSPUiLauncher calls notifyCloseViewEvent
 * after it removes a view from its stack.
 */
package com.ixrorio.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewEventManager {
	public interface CloseViewEventListener {
		void onCloseView(HSPUiUri uri);
	}

	private static final List<CloseViewEventListener> listeners = new CopyOnWriteArrayList<>();

	public static void addCloseViewEventListener(CloseViewEventListener listener) {
		listeners.add(listener);
	}

	public static void removeCloseViewEventListener(CloseViewEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * uri is the closed view's, or null when the whole screen closes.
	 */
	public static void notifyCloseViewEvent(HSPUiUri uri) {
		// The copy-on-write list lets a listener add or remove listeners while being notified; the
		// loop sees the list as it was when it began.
		for (CloseViewEventListener listener : listeners) {
			listener.onCloseView(uri);
		}
	}
}
