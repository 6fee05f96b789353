/*
 * Sends an unbind request with a verification code and routes the reply to FindPasswordActivity,
 * so context must be that activity. clearBind always posts to the setting-bind service but lets
 * the caller choose the success and failure codes. The handler reacts to both the SETTING_BIND and
 * CLEAR_BIND pairs. A correct setting-bind reply is parsed into MessageInfo and passed to unBind,
 * while a correct clear-bind reply shows a toast and finishes the activity.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.lenovo.lenovomain.FindPasswordActivity;
import com.lenovo.lenovomain.bean.MessageInfo;
import com.lenovo.lenovomain.constant.ClearBindConstant;
import com.lenovo.lenovomain.constant.SettingBindConstant;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class ClearBindUtil {
	private Context context;
	private ProgressDialog pd;
	public ClearBindUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在请求验证码...");
	}
	/**
	 * sucess and fail become msg.what for the reply. With any code other than the four handled
	 * below, the handler only cancels the dialog.
	 */
	public void clearBind(String userid,String type,String yanzm,int sucess,int fail){
		pd.show();
		// The setting-bind name constant needs at least seven entries. userid, yanzm and type go
		// to slots 1, 4 and 6, and the other slots are empty strings.
		String[] meds = new String[SettingBindConstant.SETTING_BIND_PARAMTER_NAMES.length];
		meds[0] = "";
		meds[1] = userid;
		meds[2] = "";
		meds[3] = "";
		meds[4] = yanzm;
		meds[5] = "";
		meds[6] = type;
		RequestNetworkData.requestBusinessData(handler, SettingBindConstant.SETTING_BIND_TITLE,
				SettingBindConstant.SETTING_BIND_PARAMTER_NAMES, meds, sucess, fail);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case SettingBindConstant.SETTING_BIND_SUCESS:
				String clear_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, clear_str);
				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) { 
					MessageInfo bean = GsonUtil.getInstance().fromJson(clear_str, MessageInfo.class);
					((FindPasswordActivity)context).unBind(bean);
				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case SettingBindConstant.SETTING_BIND_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;
			case ClearBindConstant.CLEAR_BIND_SUCESS:
				String yzm_str = (String) msg.obj;
				String yzm_result = JudgeUtil.judge(context, yzm_str);
				if ("emptry".equals(yzm_result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(yzm_result)) { 
					ShowToast.showToast(context, "解除绑定成功");
					((FindPasswordActivity)context).finish();
				} else if ("wrong".equals(yzm_result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case ClearBindConstant.CLEAR_BIND_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;
			}
		};
	};
}
