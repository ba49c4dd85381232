package com.ixrorio.hsp.util;

/**
 * A lock on a monitor, held from its creation: lock() waits on the monitor until unlock().
 */
public final class MutexLock {
	private final Object monitor;
	private boolean locked = true;

	private MutexLock(Object monitor) {
		this.monitor = monitor;
	}

	public static MutexLock createLock(Object monitor) {
		return new MutexLock(monitor);
	}

	public void lock() {
		synchronized (monitor) {
			while (locked) {
				try {
					monitor.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void unlock() {
		synchronized (monitor) {
			locked = false;
			monitor.notifyAll();
		}
	}
}
