/*
 * Checks connectivity and, when there is none, shows a dialog offering the wireless settings. One
 * static field holds the open prompt, so only one is shown at a time and it can be closed when a
 * page comes back.
 */
package com.lenovo.lenovomain.util.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态判断，没有网络时提示用户设置网络
 */
public class NetWorkStatus {

	private static AlertDialog dialog;

	/**
	 * 是否有可用的网络
	 */
	public static boolean getNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 没有网络时弹出设置网络的对话框
	 */
	public static void setNetWorkStatus(final Context context) {
		// Closes any earlier prompt first, so repeated calls don't stack dialogs.
		cancelBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络状态提示");
		builder.setMessage("当前没有可用的网络，是否设置网络？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		// A null listener just lets the button dismiss the dialog.
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 关闭没有网络的提示框(回到页面时重新判断网络)
	 */
	public static void cancelBuilder() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so a later call doesn't dismiss the same dialog twice.
			dialog = null;
		}
	}
}
