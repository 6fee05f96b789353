/*
 * Sends a bind or unbind request for the device and keeps a ToggleButton in step with the outcome.
 * isBind locks the toggle, remembers the requested state in bind, shows a progress message and
 * posts the request. The handler unlocks the toggle and, unless the reply is judged correct, sets
 * it to the opposite of the requested state.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ToggleButton;

import com.lenovo.lenovomain.constant.SettingBindConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class SettingBindUtil {
	
	private ProgressDialog pd;
	private ToggleButton tb;
	private Context context;
	/**
	 * Requested state of the pending call; the handler reads it to pick the toast or to roll the
	 * toggle back.
	 */
	private boolean bind;
	
	public SettingBindUtil(Context context,ToggleButton tb){
		this.context = context;
		this.tb = tb;
		pd = MyProgress.getDownloadProgress(context, "");
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			// Re-enabled before the switch, so every outcome, failure included, frees the toggle
			// for the next tap.
			tb.setClickable(true);
			switch (msg.what) {
			case SettingBindConstant.SETTING_BIND_SUCESS: // 请求成功
				String bind_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, bind_str);
				if("emptry".equals(result)){
					ShowToast.showToast(context,"数据为空");
					tb.setChecked(bind?false:true);
				}else if("correct".equals(result)){
					if(bind){
						ShowToast.showToast(context,"绑定成功");
					}else {
						ShowToast.showToast(context,"解除绑定成功");
					}
					
				}else if("wrong".equals(result)){
					tb.setChecked(bind?false:true);
				}else {
					tb.setChecked(bind?false:true);
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case SettingBindConstant.SETTING_BIND_FAIL: // 请求失败
				tb.setChecked(bind?false:true);
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 绑定设备或取消绑定设备
	 * @param isbind 是否绑定   false 解除绑定
	 */
	public void isBind(boolean isbind,String androidID,String phone){
		// Kept unclickable until the reply arrives, so a second tap cannot start another request
		// while bind is still in use.
		tb.setClickable(false);
		bind = isbind;
		String message;
		if(isbind){
			message = "正在绑定，请稍候...";
		}else {
			message = "正在解除绑定，请稍候...";
		}
		pd.setMessage(message);
		pd.show();
		String[] meds = new String[SettingBindConstant.SETTING_BIND_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = androidID;
		meds[3] = phone;
		meds[4] = "";
		meds[5] = "";
		// The flag goes last: "1" asks to bind and "0" asks to unbind.
		meds[6] = isbind?"1":"0";
		RequestNetworkData.requestBusinessData(handler, SettingBindConstant.SETTING_BIND_TITLE,
					SettingBindConstant.SETTING_BIND_PARAMTER_NAMES, meds, 
					SettingBindConstant.SETTING_BIND_SUCESS, SettingBindConstant.SETTING_BIND_FAIL);
	}
	
}
