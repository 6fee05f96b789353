/*
 * Holds a lifetime in seconds and its start time in milliseconds, and checks expiry against the
 * clock. Both values are saved to and restored from SharedPreferences.
 */
package com.lenovo.lsf.common;

import android.content.SharedPreferences;

/**
 * A lifetime in seconds counted from the moment it was made.
 */
public class TimeToLive {
	private static final String KEY_TTL_SECONDS = "ttl.seconds";
	private static final String KEY_TTL_START = "ttl.start";

	private int ttl;
	private long start;

	public TimeToLive(int ttl) {
		this(ttl, System.currentTimeMillis());
	}

	private TimeToLive(int ttl, long start) {
		this.ttl = ttl;
		this.start = start;
	}

	public boolean isExpired() {
		// Multiplying by 1000L keeps the arithmetic in long: a ttl of 3,000,000 s would overflow
		// int as 3e9 ms.
		return System.currentTimeMillis() >= start + ttl * 1000L;
	}

	public void save(SharedPreferences.Editor editor) {
		editor.putInt(KEY_TTL_SECONDS, ttl);
		editor.putLong(KEY_TTL_START, start);
	}

	public static TimeToLive restore(SharedPreferences share) {
		if (!share.contains(KEY_TTL_SECONDS)) {
			// Returns null when no lifetime was saved.
			return null;
		}
		// A missing start reads as 0, which makes the lifetime already expired.
		return new TimeToLive(share.getInt(KEY_TTL_SECONDS, 0), share.getLong(KEY_TTL_START, 0));
	}

	public String toString() {
		return ttl + "s from " + start;
	}
}
