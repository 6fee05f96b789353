/*
 * Receives PackageInstaller results. When a Bundle arrives, it logs the package name, result code
 * and description, then deletes the APK file whatever the result code.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class UpgradeInstallObserver implements Observer {
	private Context context;
	private String mApkName;

	public UpgradeInstallObserver(Context context, String apkName) {
		this.context = context;
		mApkName = apkName;
	}

	public void update(Observable observable, Object data) {
		// A null or non-Bundle notification is ignored, and the file is kept.
		if (data != null && data instanceof Bundle) {
			Bundle b = (Bundle) data;
			Log.i("InstallSampleActivity",
					"packageName=" + b.getString("packageName"));
			Log.i("InstallSampleActivity",
					"resultCode=" + b.getInt("resultCode"));
			Log.i("InstallSampleActivity",
					"resultDesc=" + b.getString("resultDescription"));
			new java.io.File(mApkName).delete();
		}
	}

}
