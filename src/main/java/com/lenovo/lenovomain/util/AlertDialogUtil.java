/*
 * Shows a confirm/cancel dialog whose two buttons call back into the given context through
 * AlertDialogInterface.
 */
package com.lenovo.lenovomain.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.lenovomain.interfaces.AlertDialogInterface;

/**
 * 确定/取消对话框，按钮回调context实现的AlertDialogInterface
 */
public class AlertDialogUtil {

	/**
	 * context must be an Activity that implements AlertDialogInterface; otherwise a button press
	 * throws ClassCastException.
	 */
	public static void showDialog(final Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Back and outside taps don't close it, so from the user's side only the two buttons, each
		// with its callback, dismiss it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AlertDialogInterface) context).next();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AlertDialogInterface) context).cancel(dialog);
			}
		});
		builder.create().show();
	}
}
