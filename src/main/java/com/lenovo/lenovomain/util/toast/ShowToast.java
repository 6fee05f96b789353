/*
 * Shows the given message as an Android toast with the short display duration.
 */
package com.lenovo.lenovomain.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示短时间的提示
 */
public class ShowToast {
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
