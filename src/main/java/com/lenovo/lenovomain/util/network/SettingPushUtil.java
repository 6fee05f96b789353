/*
 * Changes whether push messages are received and keeps a ToggleButton in step with the server's
 * answer. isPush locks the toggle, stores the requested choice in push, shows a matching progress
 * message and posts the request. The handler unlocks the toggle and toasts on success; otherwise
 * it sets the toggle to the opposite of the requested choice.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ToggleButton;

import com.lenovo.lenovomain.constant.SettingPushConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class SettingPushUtil {
	
	private ProgressDialog pd;
	private ToggleButton tb;
	private Context context;
	/**
	 * Choice sent by the pending isPush call; the handler uses it for the success toast and for
	 * the rollback.
	 */
	private boolean push;
	
	public SettingPushUtil(Context context,ToggleButton tb){
		this.context = context;
		this.tb = tb;
		pd = MyProgress.getDownloadProgress(context, "");
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			tb.setClickable(true);
			switch (msg.what) {
			case SettingPushConstant.SETTING_PUSH_SUCESS: // 请求成功
				String push_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, push_str);
				if("emptry".equals(result)){
					// push?false:true is simply !push, so an empty, wrong, unrecognised or failed
					// reply shows the opposite of what was asked.
					tb.setChecked(push?false:true);
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result)){
					if(push){
						ShowToast.showToast(context,"接收推送修改成功");
					}else {
						ShowToast.showToast(context,"不接收推送修改成功");
					}
				}else if("wrong".equals(result)){
					tb.setChecked(push?false:true);
				}else {
					tb.setChecked(push?false:true);
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case SettingPushConstant.SETTING_PUSH_FAIL: // 请求失败
				tb.setChecked(push?false:true);
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 修改是否接收推送
	 * @param ispush 是否接收推送   false 不接收推送
	 */
	public void isPush(boolean ispush){
		tb.setClickable(false);
		push = ispush;
		String message;
		if(ispush){
			message = "修改为接收推送，请稍候...";
		}else {
			message = "修改为不接收推送，请稍候...";
		}
		pd.setMessage(message);
		pd.show();
		String[] meds = new String[SettingPushConstant.SETTING_PUSH_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		// Only three parameters are filled: the user code, the user name, and "1" or "0" for
		// receiving pushes.
		meds[2] = ispush?"1":"0";
		RequestNetworkData.requestBusinessData(handler, SettingPushConstant.SETTING_PUSH_TITLE,
					SettingPushConstant.SETTING_PUSH_PARAMTER_NAMES, meds, 
					SettingPushConstant.SETTING_PUSH_SUCESS, SettingPushConstant.SETTING_PUSH_FAIL);
	}
	
}
