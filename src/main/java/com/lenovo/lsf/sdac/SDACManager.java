/*
 * Keeps the registration state in system settings and in two static fields. startRegister reloads
 * the push flag from settings, returns when a chain is running or both flags are 1, and otherwise
 * links the three handlers and calls the first. Writes to system settings can be refused, so their
 * failures are ignored.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;
import android.provider.Settings;

/**
 * State of the device sale registration (SDAC). Where the system setting sdac_enable is 1, the
 * push service polls only once the device is registered (setting sdac is 1) and the start time
 * the push registration gave has come.
 * The chain: the alarm 2 hours after boot (SDACTimeCheckHandler), a call made on the device
 * (SDACPhoneCheckHandler), then the registration (SDACRegisterHandler).
 */
public class SDACManager {
	private static final String KEY_ENABLE_SDAC = "sdac_enable";
	private static final String KEY_REGISTERED = "sdac";
	private static final String KEY_REGISTERED_PUSH = "sdacpush";
	private static final String KEY_LSF_START_TIME = "lsf_starttime";

	/** 0 idle, 1 waiting for the alarm, 2 waiting for a call, 3 registering */
	private static int sdacRegisterState = 0;
	private static int registeredPush = 0;

	public static boolean isEnableSDAC(Context context) {
		return Settings.System.getInt(context.getContentResolver(), KEY_ENABLE_SDAC, 0) == 1;
	}

	/**
	 * Resets the state to 0 at boot, so startRegister can start the chain again.
	 */
	public static void initOnBootcomplete(Context context) {
		SDACPhoneCheckHandler.initLastCallLogMaxID(context);
		setSdacRegisterState(0);
	}

	/**
	 * Starts the chain unless it runs already or the device is registered in both places.
	 */
	public static synchronized void startRegister(Context context) {
		// Reloaded from settings on each start, so a value from setRegisteredPush lasts only until
		// the next startRegister.
		registeredPush = Settings.System.getInt(context.getContentResolver(), KEY_REGISTERED_PUSH, 0);
		// A state other than 0 means a chain is under way, so no second one is started.
		if (sdacRegisterState != 0 || (getRegistered(context) == 1 && registeredPush == 1)) {
			return;
		}
		Handler timeChecker = new SDACTimeCheckHandler(context);
		Handler phoneChecker = new SDACPhoneCheckHandler(context);
		// The order is time check, then phone check, then registration; only the first link is
		// called here.
		timeChecker.setSuccessor(phoneChecker);
		// The register handler is a shared instance, while the two checks are built anew on each
		// start.
		phoneChecker.setSuccessor(SDACRegisterHandler.getInstance(context));
		timeChecker.handleRequest();
	}

	public static int getRegistered(Context context) {
		return Settings.System.getInt(context.getContentResolver(), KEY_REGISTERED, 0);
	}

	public static void setRegistered(Context context) {
		try {
			// A refused write is ignored, so the flag can stay 0.
			Settings.System.putInt(context.getContentResolver(), KEY_REGISTERED, 1);
		} catch (Exception e) {
		}
	}

	public static int getRegisteredPush() {
		return registeredPush;
	}

	public static void setRegisteredPush(int registered) {
		registeredPush = registered;
	}

	public static int getSdacRegisterState() {
		return sdacRegisterState;
	}

	public static void setSdacRegisterState(int state) {
		sdacRegisterState = state;
	}

	/**
	 * @param it minutes from now until the push service may poll
	 */
	public static void setLsfStartTime(Context context, int it) {
		try {
			// Example: it = 30 stores now + 1,800,000 ms; the long factor keeps large minute
			// counts from overflowing int.
			Settings.System.putLong(context.getContentResolver(), KEY_LSF_START_TIME,
					System.currentTimeMillis() + it * 60 * 1000L);
		} catch (Exception e) {
		}
	}

	/**
	 * @return the time (ms) from which the push service may poll; 0 when no registration set one
	 */
	public static long getLsfStartTime(Context context) {
		return Settings.System.getLong(context.getContentResolver(), KEY_LSF_START_TIME, 0);
	}
}
