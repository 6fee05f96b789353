/*
 * Reads this app's own version name and package name from the package manager; both go through one
 * lookup by the app's package name.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 本应用的包信息
 */
public class PackageInfoUtil {

	/**
	 * 版本名称
	 */
	public static String getVersion(Context context) throws NameNotFoundException {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 包名
	 */
	public static String getPackageName(Context context) throws NameNotFoundException {
		return getPackageInfo(context).packageName;
	}

	private static PackageInfo getPackageInfo(Context context) throws NameNotFoundException {
		// Flags 0 asks for the basic package fields only; NameNotFoundException is passed to
		// callers even though the app looks up itself.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
