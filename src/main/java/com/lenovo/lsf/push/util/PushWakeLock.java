/*
 * Keeps one wake lock per name in a static map, so every caller gets the same lock for a name;
 * both methods synchronize on the class.
 */
package com.lenovo.lsf.push.util;

import java.util.HashMap;

import android.content.Context;
import android.os.PowerManager;

/**
 * Named partial wake locks: acquire(name, seconds) holds the lock of that name (not counted)
 * for at most the given time; release of a lock not held does nothing.
 */
public class PushWakeLock {
	private static final HashMap<String, PowerManager.WakeLock> locks = new HashMap<String, PowerManager.WakeLock>();

	public static synchronized void acquire(Context context, String name, int timeout) {
		PowerManager.WakeLock lock = locks.get(name);
		if (lock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
			// Not reference counted, so repeated acquires do not stack, and one release frees the
			// lock however often it was acquired.
			lock.setReferenceCounted(false);
			locks.put(name, lock);
		}
		// Seconds become milliseconds, so 30 gives 30000 ms; each acquire starts the timeout
		// again.
		lock.acquire(timeout * 1000L);
	}

	public static synchronized void release(Context context, String name) {
		PowerManager.WakeLock lock = locks.get(name);
		// Release is skipped when the lock is not held, including after its timeout has run out.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
