/*
 * Static helpers reading device facts: telephony device id and line number, Wi-Fi MAC address,
 * model and Android release, each fetched from system services or Build at call time.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class PhoneInfoUtil {

	public static TelephonyManager getManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * imei码
	 */
	public static String getImei(Context context) {
		// Same value as getDeviceID; the two names share one lookup.
		return getDeviceID(context);
	}

	/**
	 * 设备号(imei码)，没有电话功能时为null
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager manager = getManager(context);
		// Null-checks the manager so a device without a telephony service gives null instead of
		// throwing.
		return manager == null ? null : manager.getDeviceId();
	}

	/**
	 * mac码
	 */
	public static String getLocalMacAddress(Context context) {
		// Asks the application context for the Wi-Fi service rather than the caller's context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getPhoneNumber(Context context) {
		return getManager(context).getLine1Number();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}
