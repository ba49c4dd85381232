package com.ixrorio.hsp.core;

/**
 * The SDK lock: set while an interactive login waits for its result.
 */
public final class HSPInternalState {
	private static volatile boolean lock;

	public static boolean isLock() {
		return lock;
	}

	public static void setLock(boolean lock) {
		HSPInternalState.lock = lock;
	}
}
