/*
 * Requests a password reset for a user id and closes the screen once the server accepts it.
 * findPassword shows the progress dialog and sends a fixed first value, the user id and an empty
 * field. The handler closes the dialog and checks the reply with JudgeUtil.judge. On a correct
 * result it shows a toast saying a mail was sent and finishes the calling Activity.
 */
package com.lenovo.lenovomain.util.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.lenovo.lenovomain.constant.FindPasswordConstant;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class FindPasswordUtil {
	private Context context;
	private ProgressDialog pd;
	public FindPasswordUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在提交数据，请稍候...");
	}
	public void findPassword(String userid){
		pd.show();
		// The name constant needs at least three entries, which are filled by position.
		String[] meds = new String[FindPasswordConstant.FIND_PASSWORD_PARAMETER_NAMES.length];
		meds[0] = "0OK2WS9IJ3ED8UH4RF";
		meds[1] = userid;
		meds[2] = "";
		RequestNetworkData.requestBusinessData(handler, FindPasswordConstant.FIND_PASSWORD_TITLE,
				FindPasswordConstant.FIND_PASSWORD_PARAMETER_NAMES, meds, FindPasswordConstant.FIND_PASSWORD_SUCESS, FindPasswordConstant.FIND_PASSWORD_FAIL);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case FindPasswordConstant.FIND_PASSWORD_SUCESS:
				String find_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, find_str);
				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) {
					ShowToast.showToast(context, "邮件已经发送，请查看...");
					((Activity)context).finish();
				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			// The failure code shows a submit-failed toast rather than the server-busy one.
			case FindPasswordConstant.FIND_PASSWORD_FAIL:
				ShowToast.showToast(context, "提交数据失败");
				break;
			}
		};
	};
}
