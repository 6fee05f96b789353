/*
 * Schedules periodic upgrade checks by day number, counted in whole UTC days since the epoch. The
 * interval in days and the next check day are kept in system settings, and nextUpgradeDate caches
 * the stored day in memory after the first read. checkUpgrade starts an UpgradeCheckThread once
 * today reaches that day. The check thread can later reset the interval and move the date forward.
 * resetCurrentDate and initOnBootcomplete track the last day seen, so a jump in the clock shifts
 * the stored date by the same number of days.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class UpgradeAPKManager {
	private static final int DEFAULT_INTERVAL_DATE = 7; 
	private static final String INTERVAL_DATE = "lsf_intervaldate";
	private static final String NEXT_UPGRAGE_DATE = "lsf_upgradedate";
	private static long nextUpgradeDate = 0;
	/**
	 * The last day seen by resetCurrentDate, set when the class loads and again by
	 * initOnBootcomplete.
	 */
	private static long currentDateDays = System.currentTimeMillis() / 24 / 3600 / 1000;
	public static void checkUpgrade(Context context) {
		long current = System.currentTimeMillis() / 24 / 3600 / 1000;
		// Zero means nothing has been loaded yet in this process. If settings hold no date either,
		// one is scheduled an interval ahead: day 19000 with the default 7 gives 19007.
		if (nextUpgradeDate == 0) {
			int interval = Settings.System.getInt(context.getContentResolver(),
					INTERVAL_DATE, DEFAULT_INTERVAL_DATE);
			nextUpgradeDate = Settings.System.getInt(context.getContentResolver(),
					NEXT_UPGRAGE_DATE, 0);
			if (nextUpgradeDate == 0) {
				nextUpgradeDate = current + interval;
				setNextUpgradeDate(context, nextUpgradeDate);
			}
		}
		// Once the date is reached, every call starts another check thread until the date is moved
		// forward, for example by setNextUpgradeDate(Context).
		if (nextUpgradeDate <= current) {
			new UpgradeCheckThread(context).start();
		}
	}

	/**
	 * Adds days only when a date is stored. With none stored, nothing is written and the cache
	 * stays zero, so the next checkUpgrade reloads from settings.
	 */
	public static void setNextUpgradeDays(Context context, long days) {
		nextUpgradeDate = Settings.System.getInt(context.getContentResolver(),
				NEXT_UPGRAGE_DATE, 0);
		if (nextUpgradeDate != 0) {
			Log.v("upgrade", "date change");
			nextUpgradeDate += days;
			setNextUpgradeDate(context, nextUpgradeDate);
		}
	}
	
	public static synchronized void setIntervalDate(Context context,
			int intervalTime) {
		try {
			Settings.System.putInt(context.getContentResolver(), INTERVAL_DATE,
					intervalTime);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Restarts the schedule from today using the stored interval and overwrites any earlier date.
	 */
	public static synchronized void setNextUpgradeDate(Context context) {
		int intervalTime = Settings.System.getInt(context.getContentResolver(), INTERVAL_DATE, DEFAULT_INTERVAL_DATE);
		// gmt
		int currDay = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
		nextUpgradeDate = currDay + intervalTime;
		setNextUpgradeDate(context, nextUpgradeDate);
	}
	
	// shifts the stored upgrade date when the day count did not advance by exactly one
	public static void resetCurrentDate(Context context) {
		long current = System.currentTimeMillis() / 24 / 3600 / 1000;
		// With a last seen day of 100: today 101 is a normal step and causes no shift, today 105
		// shifts the date by 5, and today 98 shifts it by -2.
		if (current != currentDateDays+1) {
			setNextUpgradeDays(context, current - currentDateDays);
		}
		currentDateDays = current;
	}
	
	public static void initOnBootcomplete() {
		currentDateDays = System.currentTimeMillis() / 24 / 3600 / 1000;
	}
	
	/**
	 * Any exception from the write is swallowed, so the in-memory value can differ from what
	 * settings hold.
	 */
	public static synchronized void setNextUpgradeDate(Context context, long nextUpgradeDate) {
		try {
			Settings.System.putLong(context.getContentResolver(), NEXT_UPGRAGE_DATE, nextUpgradeDate);
		} catch (Exception e) {
			
		}
	}
}
