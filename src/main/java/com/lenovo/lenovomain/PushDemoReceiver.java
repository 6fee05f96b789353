/*
 * Handles two broadcast actions. The authorization callback stores a push ticket and its expiry in
 * the "config" preferences and uploads the ticket. Action "10101" turns a pushed message body into
 * a status-bar notification. The upload sends UserInfo.code, UserInfo.userName and the ticket
 * through RequestNetworkData, using the receiver's Handler.
 */
package com.lenovo.lenovomain;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.lenovomain.constant.UpLoadPTConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;

public class PushDemoReceiver extends BroadcastReceiver {

	// 拦截两个Action：
	// 授权回调com.lenovo.lenovomain.PushDemoReceiver和推送到来的消息通知10101
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with a null action matches neither branch and is ignored.
		if (intent.getAction() != null) {
			String actionName = intent.getAction();
			final String sid = "10101";
			SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);

			if ("com.lenovo.lenovomain.PushDemoReceiver".equals(actionName)) {// 点授权回调
				String result = intent.getStringExtra("result");

				// Only a result exactly equal to "success" stores anything; a null or any other
				// value leaves the preferences untouched.
				if (result != null && result.equals("success")) {
					String pushticket = intent.getStringExtra("push_ticket");
					// Logs "***" in place of the ticket when one is present, so the ticket value
					// itself is never printed.
					System.out.println("push_ticket = " + (pushticket != null ? "***" : null)
							+ "  ================*****");
					if(pushticket!=null){
						SharedPreferences.Editor editor = sp.edit();
						// pt and pt_Time are committed separately through the same editor, and the
						// expiry is stored even when that extra is missing, as null.
						editor.putString("pt", pushticket).commit();
						String expired = intent.getStringExtra("expired");
						System.out.println("存储的过期时间  expired = " + expired + "    ************");
						editor.putString("pt_Time", expired).commit();

						Intent it = new Intent();
						it.setClass(context, MainActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bn = new Bundle();
						bn.putString("pt", pushticket);
						it.putExtras(bn);
						// 只有不为空的ptIcket才能被上传
						if (!TextUtils.equals(pushticket, "") && pushticket.length() != 0) {
							upLoadPT(pushticket);
						}
					}
					Intent it = new Intent();
					it.setClass(context, MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bn = new Bundle();
					bn.putString("pt", pushticket);
					it.putExtras(bn);
				}

			} else if (actionName.equals(sid)) {
				String body = intent.getStringExtra("body");
				showNotification(context, "联想渠道综合管理", body);
			}
		}

	}

	// 将pushticket上传到服务器
	private void upLoadPT(String pushticket) {

		// The array is sized by the parameter-name list and filled by position, so that list needs
		// at least three names, in the order code, user name, ticket.
		String[] meds =new String[UpLoadPTConstant.UPLOAD_PT_PARAMTER_NAMES.length];

		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = pushticket;

		RequestNetworkData.requestBusinessData(handler, UpLoadPTConstant.UPLOAD_PT_TITLE,
				UpLoadPTConstant.UPLOAD_PT_PARAMTER_NAMES, meds,UpLoadPTConstant.UPLOAD_PT_SUCESS,UpLoadPTConstant.UPLOAD_PT_FAIL);
	}

	private Handler handler = new Handler() {

	};

	public void showNotification(Context context, String title, String content) {

		// The message is recorded with MsgActivity before the notification is built, and the
		// notification text is the size of MsgActivity.getListItem().
		MsgActivity.setListItem(title, content);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.ic_launcher, "联想渠道综合管理",
				System.currentTimeMillis());
		n.icon = R.drawable.login_log;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		Intent i = new Intent(
				"com.lenovo.leos.pushdemo1.MESSAGE_LIST");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// 通知内容显示消息条数
		n.setLatestEventInfo(context, title, MsgActivity.getListItem().size()
				+ "", contentIntent);

		// R.string.app_name serves as both the notify id and the PendingIntent request code, so
		// each new message replaces the previous notification and updates its intent.
		nm.notify(R.string.app_name, n);
	}
}
