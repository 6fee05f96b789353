package com.lenovo.lsf.sdac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.upgrade.UpgradeAPKManager;

public class SDACReceiver extends BroadcastReceiver {

	static WorkerThread worker = new WorkerThread();

	static {
		worker.start();
		while (worker.getHandler() == null) Thread.yield();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			final String actionName = intent.getAction();
			PushLog.log(context, PushLog.LEVEL.INFO, "SDACReceiver.onReceive()","received:" + actionName + ",ProcessID:"+ android.os.Process.myPid() + ",ThreadID:"+ android.os.Process.myTid());
			android.os.Handler handler = worker.getHandler();
			if (actionName != null && handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onCommand(actionName, context, intent);
					}
				});
			}
		}
	}

	void onCommand(String actionName, Context context, Intent intent) {
		if (actionName.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!intent.getBooleanExtra("noConnectivity", false)) {
				UpgradeAPKManager.checkUpgrade(context);
				SDACManager.startRegister(context);
				if (SDACManager.getRegistered(context) == 0&& SDACManager.getSdacRegisterState() == 3) {
					SDACRegisterHandler.getInstance(context).handleRequest();
				}
			}
		} else if (actionName.equals(Intent.ACTION_BOOT_COMPLETED)) {
			SDACManager.initOnBootcomplete(context);
			SDACManager.startRegister(context);
			UpgradeAPKManager.initOnBootcomplete();
			PushLog.log(context, PushLog.LEVEL.INFO, "SDACReceiver ACTION_BOOT_COMPLETED", "execuse finished!!!");
		} else if (actionName.equals(SDACTimeCheckHandler.SDAC_ALARM_ACTION)) {
			SDACPhoneCheckHandler phoneChecker = new SDACPhoneCheckHandler(context);
			phoneChecker.setSuccessor(SDACRegisterHandler.getInstance(context));
			phoneChecker.handleRequest();
		} else if (actionName.equals(Intent.ACTION_DATE_CHANGED)) {
			UpgradeAPKManager.resetCurrentDate(context);
		}

	}

}
