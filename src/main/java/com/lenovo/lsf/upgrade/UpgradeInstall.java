/*
 * Installs downloaded APKs found at desc + "/" + the last URL segment. It either installs silently
 * through PackageInstaller, with an observer that deletes the file once a result arrives, or
 * launches the system package viewer for each file.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lsf.installer.PackageInstaller;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.upgrade.vo.Update;

import java.util.List;

public class UpgradeInstall {
	private static final String TAG = "UpgradeInstall";
	Context mContext;
	/**
	 * One shared instance: the context and appInstall from the first getInstance call are kept,
	 * and later arguments are ignored.
	 */
	private static UpgradeInstall instance = null;
	AppInstall appInstall;

	private UpgradeInstall(Context context,AppInstall appInstall) {
		mContext = context;
		this.appInstall=appInstall;
	}

	public synchronized static UpgradeInstall getInstance(Context context,AppInstall appInstall) {
		if (null == instance) {
			instance = new UpgradeInstall(context,appInstall);
		}
		return instance;
	}

	/**
	 * Each update gets a new PackageInstaller with its own observer. UpgradeTools reads the
	 * package name from the APK file itself.
	 */
	public void installApk(List<Update> updates) {
		Log.i(TAG, "upgrade installApk");
		for (Update update : updates) {
			String name = update.getUrl().substring(
					update.getUrl().lastIndexOf('/') + 1);
			Log.i(TAG, "upgrade install");
			PackageInstaller pi = new PackageInstaller(mContext);
			UpgradeInstallObserver installOvserver = new UpgradeInstallObserver(
					mContext, update.getDesc() + "/" + name);
			pi.addObserver(installOvserver);
			String filePathString = update.getDesc() + "/" + name;
			pi.instatll(filePathString, UpgradeTools.getPackageName(mContext, filePathString));
			Log.i(TAG, "upgrade installed " + filePathString);
		}
	}

	/**
	 * Opens the installer screen with an ACTION_VIEW file URI. FLAG_ACTIVITY_NEW_TASK is needed to
	 * start an activity from a context that may not be an Activity. The file is not deleted
	 * afterwards.
	 */
	public void install(List<Update> updates) {
		for (Update update : updates) {
			Log.i(TAG, "upgrade install");
			String name = update.getUrl().substring(
					update.getUrl().lastIndexOf('/') + 1);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + update.getDesc() + "/"
					+ name), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			Log.i(TAG, "upgrade installed " + update.getDesc());
		}
	}
}
