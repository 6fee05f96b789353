/*
 * Sends a login request with the user's name, password and device identifiers, and on a correct
 * reply stores the user in shared state and opens the main screen. The constructor takes the
 * caller's progress dialog and preferences. login keeps the credentials in fields because the
 * handler needs them when the reply arrives later. The handler classifies the reply with
 * JudgeUtil.judge, and only the "correct" outcome parses a UserInfoBean, fills UserInfo and
 * UserInfoConstant, writes preferences, starts MainActivity and finishes the context, which must
 * therefore be an Activity.
 */
package com.lenovo.lenovomain.util.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lenovomain.MainActivity;
import com.lenovo.lenovomain.bean.UserInfoBean;
import com.lenovo.lenovomain.constant.LoginConstant;
import com.lenovo.lenovomain.constant.UserInfoConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.PhoneInfoUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

/**
 * 此类主要是根据请求回来的数据，判断我的登录是否成功以及数据处理
 */
public class LoginUtil {
	private Context context;
	private String userName;
	private String userPassword;
	private boolean isRemeber;
	private SharedPreferences sp;
	private ProgressDialog pd;
	/**
	 * Sent as the last request parameter and saved under "saveUUID" after a successful login.
	 */
	private String androidID;

	public LoginUtil(Context context, boolean isRemeber,
			SharedPreferences sp, ProgressDialog pd, String androidID) {
		this.context = context;
		this.isRemeber = isRemeber;
		this.sp = sp;
		this.pd = pd;
		this.androidID=androidID;
	}

	/**
	 * 发送给服务器的请求数据处理
	 */
	public void login(String userName, String userPassword) {
		this.userName = userName;
		this.userPassword = userPassword;

		// Sized from the parameter-name list; the seven slots filled below assume that list has at
		// least seven names in this order.
		String[] meds = new String[LoginConstant.LOGIN_PARAMETER_NAMES.length];
		meds[0] = "APP_CODE_PLACEHOLDER";
		meds[1] = userName;
		meds[2] = userPassword;
		// Each device lookup runs twice, once for the null check and once for the value; null
		// becomes an empty string so no slot is null.
		meds[3] = PhoneInfoUtil.getDeviceID(context) == null ? "" : PhoneInfoUtil.getDeviceID(context); // imei码
		meds[4] = PhoneInfoUtil.getLocalMacAddress(context) == null ? "" : PhoneInfoUtil.getLocalMacAddress(context); // mac码
		meds[5] =  PhoneInfoUtil.getModel() == null ? "" : PhoneInfoUtil.getModel();
		meds[6] = androidID;

		RequestNetworkData.requestBusinessData(handler, LoginConstant.LOGIN_TITLE,
				LoginConstant.LOGIN_PARAMETER_NAMES, meds,
				LoginConstant.LOGIN_SUCESS, LoginConstant.LOGIN_FAIL);
	}

	/**
	 * 请求网络返回的数据处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case LoginConstant.LOGIN_SUCESS:
				String info_str = (String) msg.obj;

				// 判断是否登录成功，以及返回的数据是否为空
				String result = JudgeUtil.judge(context, info_str);
				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) {
					// When not remembered, the stored name is overwritten with an empty string
					// rather than removed.
					if (isRemeber) {// 判断是否记住用户名
						sp.edit().putString("userName", userName).commit();
					} else {
						sp.edit().putString("userName", "").commit();
					}

					UserInfoBean bean = GsonUtil.getInstance().fromJson(info_str,
							UserInfoBean.class);

					// Both static holders receive the same code, which later requests read as
					// UserInfo.code, such as the main list and profile requests.
					UserInfoConstant.dcode = bean.getDcode();
					UserInfo.code=bean.getDcode();
					UserInfo.userName = userName;
					UserInfo.userPassword = userPassword;
					UserInfoConstant.userName = userName;// 用户姓名

					// 保存用户信息，以便其他页面取用...
					sp.edit().putString("imeimac", bean.getIMEIMAC()).commit();
					sp.edit().putString("saveUUID", androidID).commit();
					
					Intent intent = new Intent(context, MainActivity.class);
					// finish closes the login screen so pressing back does not return to it.
					context.startActivity(intent);
					((Activity) context).finish();

				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}

				break;
			case LoginConstant.LOGIN_FAIL:
				ShowToast.showToast(context, "登录失败");
				break;

			default:
				break;
			}
		}
	};
}
