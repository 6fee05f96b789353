/*
 * Fetches the signed-in user's full profile and hands it to the context, which must implement
 * CallbackUserAllInfoInterface. requestUserAllInfo shows a dialog and posts UserInfo.code and the
 * user name. The handler cancels the dialog, classifies the reply with JudgeUtil.judge and, only
 * when it is "correct", parses a list of UserAllInfoBean and passes its first element back.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.bean.UserAllInfoBean;
import com.lenovo.lenovomain.constant.PersonInfoConstant;
import com.lenovo.lenovomain.interfaces.CallbackUserAllInfoInterface;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.List;

/**
 * 此类主要是获取用户详细信息
 */
public class PersonInfoUtil {
	private Context context;
	private ProgressDialog pd;
	private Gson gson;

	public PersonInfoUtil(Context context) {
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在加载个人信息，请稍候...");
		gson = GsonUtil.getInstance();
	}

	/**
	 * 发送App请求用户信息
	 */
	public void requestUserAllInfo() {
		pd.show();

		// Only the first two slots are filled; any further slots stay null.
		String[] meds = new String[PersonInfoConstant.PERSON_INFO_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;

		RequestNetworkData.requestBusinessData(handler,
				PersonInfoConstant.PERSON_INFO_TITLE,
				PersonInfoConstant.PERSON_INFO_PARAMTER_NAMES, meds,
				PersonInfoConstant.PERSON_INFO_SUCESS, PersonInfoConstant.PERSON_INFO_FAIL);
	}

	/**
	 * Built while this object is constructed, so the object must be created on a thread with a
	 * Looper, typically the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case PersonInfoConstant.PERSON_INFO_SUCESS:
				String person_info_str = (String) msg.obj;
				// "wrong" takes no action; values other than the three compared show a server-busy
				// toast.
				String result = JudgeUtil.judge(context, person_info_str);

				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) {
					// Only element 0 is passed back, so the reply is expected to hold at least one
					// profile.
					List<UserAllInfoBean> infos = gson.fromJson(
							person_info_str,
							new TypeToken<List<UserAllInfoBean>>() {
							}.getType());
					((CallbackUserAllInfoInterface) context).callbackUserAllInfos(infos.get(0));

				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}

				break;

			case PersonInfoConstant.PERSON_INFO_FAIL:
				// A network failure shows the same message as an unrecognized reply.
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		}
	};
}
