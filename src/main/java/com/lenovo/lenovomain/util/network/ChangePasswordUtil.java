/*
 * Submits a password change for the logged-in user and handles the reply. changePW shows the
 * progress dialog and sends the user code, the user name, an empty field and both passwords. The
 * handler closes the dialog and classifies the reply with JudgeUtil.judge. On success it finishes
 * every activity in ActivityExample.ac_list and then opens LoginActivity.
 */
package com.lenovo.lenovomain.util.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lenovo.lenovomain.LoginActivity;
import com.lenovo.lenovomain.constant.ChangePasswordConstant;
import com.lenovo.lenovomain.location.ActivityExample;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class ChangePasswordUtil {
	private Context context;
	private ProgressDialog pd;
	private Gson gson;
	public ChangePasswordUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在提交修改信息...");
		gson = new Gson();
	}
	public void changePW(String oldPw,String newPw){
		pd.show();
		// The array is sized from the parameter-name constant and filled by position, so that
		// constant needs at least five entries.
		String[] meds = new String[ChangePasswordConstant.CP_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = "";
		meds[3] = oldPw;
		meds[4] = newPw;
		RequestNetworkData.requestBusinessData(handler, ChangePasswordConstant.CP_TITILE,
				ChangePasswordConstant.CP_PARAMTER_NAMES, meds, ChangePasswordConstant.CP_SUCESS, ChangePasswordConstant.CP_FAIL);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and the
	 * dialog is cancelled for every message it receives.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case ChangePasswordConstant.CP_SUCESS:
				String cp_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, cp_str);
				if("emptry".equals(result)){
					ShowToast.showToast(context, "数据为空");
				}else if("correct".equals(result)){
					ShowToast.showToast(context, "修改成功");
					 // close every open activity before returning to the login screen
					 int i = 0;
					 // i is back at 0 after each pass, so each pass finishes and removes the head
					 // of the list until none remain.
					 while (ActivityExample.ac_list.size() > 0) {
						 ActivityExample.ac_list.get(i).finish();
						 ActivityExample.ac_list.remove(ActivityExample.ac_list.get(i));
						 i--;
						 i++;
					 }
					// context must be an Activity, because it is cast so it can finish itself once
					// LoginActivity starts.
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				}else if("wrong".equals(result)){
				}else{
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case ChangePasswordConstant.CP_FAIL:
				ShowToast.showToast(context, "修改失败");
				break;
			}
		};
	};
}
