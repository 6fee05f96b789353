/*
 * Starts an upgrade check only while the installed Constants.LSF package is below minVersionCode.
 * Once a call finds it at or above that version, isMatch caches the result and later calls do
 * nothing for the life of the process.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UpgradeManager {
	public class Constants {
		public static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
		public static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
		public static final String PAYMENT = "com.lenovo.leos.payment";
		public static final String LSF = "com.lenovo.lsf.device";
		public static final String UPGRADE = "com.lenovo.lsf.UPGRADE";
	};

	private static boolean isMatch = false;
	public static final int minVersionCode = 3728;
	private static final String TAG = "UpgradeManager";

	public static void checkUpgrade(Context context) {
		// Every call while not matched starts a new check thread, so repeated calls can run
		// several checks at once.
		if (!isMatch) {
			if (checkVersion(context)) {
				isMatch = true;
			} else {
				Log.d(TAG, "check upgrade ");
				new UpgradeCheckThread(context).start();
			}
		}
	}

	private static boolean checkVersion(Context context) {
		int verCode = getVersion(context);
		if (verCode < minVersionCode) {
			return false;
		}

		return true;
	}

	private static int getVersion(Context context) {
		// Stays -1 when the package is not installed, which counts as below the minimum and
		// triggers a check.
		int verCode = -1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(Constants.LSF, 0);
			verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

		return verCode;
	}

}
