/*
 * Answers device questions with static helpers that read afresh on each call: identifiers through
 * DeviceDataImpl and DynamicDataImpl, build fields, screen size class and package name. Nothing is
 * cached, so getDeviceidType and getDeviceId each read the IMEI separately.
 */
package com.lenovo.lsf.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.lenovo.lsf.push.stat.DeviceDataImpl;
import com.lenovo.lsf.push.stat.DynamicDataImpl;
import com.lenovo.lsf.upgrade.UpgradeTools;

/**
 * The device details sent with the account requests. The device id is the IMEI, or the Android
 * id where no IMEI can be read; getDeviceidType names which one it is.
 */
public class Device {
	private static final String DEVICE_ID_TYPE_IMEI = "imei";
	private static final String DEVICE_ID_TYPE_ANDROID_ID = "androidid";

	public static String getDeviceidType(Context context) {
		// An IMEI read that throws, returns null or returns empty counts as missing.
		return isEmpty(getImeiOrNull(context)) ? DEVICE_ID_TYPE_ANDROID_ID : DEVICE_ID_TYPE_IMEI;
	}

	public static String getDeviceId(Context context) {
		String id = getImeiOrNull(context);
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Returns "" rather than null when the Android id is also missing.
		return id == null ? "" : id;
	}

	public static String getIMEI(Context context) {
		// Reads slot 0 only. Any exception it throws reaches the caller here, unlike in
		// getImeiOrNull.
		return DeviceDataImpl.getInstance().getIMEI(context, 0);
	}

	public static String getSerialNumber(Context context) {
		return DeviceDataImpl.getInstance().getSN();
	}

	public static String getMacAddr(Context context) {
		return DeviceDataImpl.getInstance().getMAC(context);
	}

	public static String getSubscriberId(Context context) {
		String imsi = DynamicDataImpl.getInstance(context).getIMSI(context, 0);
		// An empty IMSI is turned into null.
		return isEmpty(imsi) ? null : imsi;
	}

	public static String getLanguage(Context context) {
		return UpgradeTools.getLanguage(context);
	}

	public static String getCategory(Context context) {
		// The mask keeps just the screen size class.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and extra-large screens give pad; small, normal and undefined ones give phone.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}

	public static String getManufacture(Context context) {
		return Build.MANUFACTURER;
	}

	public static String getFamily(Context context) {
		return Build.BRAND;
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	public static String getSource(Context context) {
		return context.getPackageName();
	}

	private static String getImeiOrNull(Context context) {
		try {
			return getIMEI(context);
		} catch (Exception e) {
			// Any exception from the read is taken as no IMEI, so the fallback in getDeviceId
			// applies.
			return null;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
