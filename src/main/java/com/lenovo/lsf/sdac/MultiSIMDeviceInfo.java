/*
 * Reads telephony values of one SIM slot through a TelephonyManager bound to that slot's
 * subscription. getTelephony finds the slot's active subscription and creates the per-subscription
 * manager; each public read then asks it once and catches any exception, so callers get null or 0
 * instead of an error. The single instance keeps the application context.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Telephony reads of one SIM slot (0 or 1). Where the slot holds no subscription, the build has no
 * per-slot telephony or the read is refused, the answer is null, or 0 for the int reads, and the
 * callers fall back to the default SIM.
 */
public class MultiSIMDeviceInfo {
	private static MultiSIMDeviceInfo instance = null;

	private Context context;

	private MultiSIMDeviceInfo(Context context) {
		// The application context is kept where there is one, so the singleton does not hold a
		// short-lived context such as an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The context passed in the first call is the one kept; contexts passed later are ignored.
	 */
	public static synchronized MultiSIMDeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new MultiSIMDeviceInfo(context);
		}
		return instance;
	}

	/**
	 * The TelephonyManager of the subscription in the slot, or null.
	 */
	private TelephonyManager getTelephony(int sim) {
		// createForSubscriptionId needs API 24, so older builds always get null here.
		if (Build.VERSION.SDK_INT < 24) {
			return null;
		}
		try {
			// A slot with no active subscription yields null info, so an empty slot reads as null.
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(sim);
			if (info == null) {
				return null;
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.createForSubscriptionId(info.getSubscriptionId());
		} catch (Exception e) {
			return null;
		}
	}

	public CellLocation getCellLocation(int sim) {
		TelephonyManager tm = getTelephony(sim);
		// The read itself can also be refused, for example for lack of a permission, and then
		// yields null.
		try {
			return tm == null ? null : tm.getCellLocation();
		} catch (Exception e) {
			return null;
		}
	}

	public int getSimState(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			// 0 is also TelephonyManager's SIM_STATE_UNKNOWN, so no telephony and an unknown state
			// read the same.
			return tm == null ? 0 : tm.getSimState();
		} catch (Exception e) {
			return 0;
		}
	}

	public int getPhoneType(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			// 0 is PHONE_TYPE_NONE, so no telephony and no radio read the same.
			return tm == null ? 0 : tm.getPhoneType();
		} catch (Exception e) {
			return 0;
		}
	}

	public String getNetworkOperator(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			return tm == null ? null : tm.getNetworkOperator();
		} catch (Exception e) {
			return null;
		}
	}

	public String getSimOperator(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			return tm == null ? null : tm.getSimOperator();
		} catch (Exception e) {
			return null;
		}
	}

	public String getSubscriberId(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			return tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Without the phone-state permission this throws, and the catch turns that into null.
	 */
	public String getDeviceId(int sim) {
		TelephonyManager tm = getTelephony(sim);
		try {
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
