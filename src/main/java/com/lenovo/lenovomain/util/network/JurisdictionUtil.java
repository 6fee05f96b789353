/*
 * Asks the server whether the signed-in user holds the send-message right and reports the answer
 * to the hosting activity. requestJurisdiction shows a progress dialog and posts a request built
 * from UserInfo.code, the user name and the app's package name. The reply arrives as a message on
 * the handler, which closes the dialog, checks the text, parses it into translation_list and
 * passes a boolean through initJurisdiction. The context must be a MyAllInfoActivity, because the
 * result is delivered by casting it.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.MyAllInfoActivity;
import com.lenovo.lenovomain.bean.UserTranslationBean;
import com.lenovo.lenovomain.constant.JurisdictionConstant;
import com.lenovo.lenovomain.constant.UserTranslationList;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.Judge;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.PackageInfoUtil;
import com.lenovo.lenovomain.util.StringProcessingUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.List;

/**
 * 此类主要是判断用户权限,目前只针对有没有发送消息权限
 */
public class JurisdictionUtil {
	private Context context;
	private ProgressDialog pd;
	private Gson gson;

	/**
	 * Filled only by the handler's success branch and read by initJurisdiction; stays null until a
	 * reply has been parsed.
	 */
	private List<UserTranslationBean> translation_list;

	public JurisdictionUtil(Context context) {
		this.context = context;
		gson = new Gson();
		// Built once and reused for every request; the handler cancels it on any reply.
		pd = MyProgress.getDownloadProgress(context, "正在加载数据");
	}

	/**
	 * 发送App请求判断用户是否有发送消息权限
	 */
	public void requestJurisdiction() {
		try {
			pd.show();

			String[] values_tr = {
					UserInfo.code, 
					UserInfo.userName,
					PackageInfoUtil.getPackageName(context) };
			// The two constants come back as msg.what on the handler, so they must match its case
			// labels.
			RequestNetworkData.requestBusinessData(handler,
					JurisdictionConstant.user_translation,
					JurisdictionConstant.user_translation_title, values_tr,
					JurisdictionConstant.JurisdictionConstant_SUCESS, JurisdictionConstant.JurisdictionConstant_FAIL);
		} catch (Exception e) {
			// Only failures while building or posting the request land here; errors in the reply
			// are handled in the handler.
			e.printStackTrace();
			ShowToast.showToast(context, "请求权限错误");
		}

	}

	/**
	 * 判断用户是否有发送消息权限
	 */
	private void initJurisdiction(boolean flag) {
		// Defaults to no right, so a false flag reports false without looking at the list.
		boolean wait_check_bl = false;
		if (flag) {
			wait_check_bl = Judge
					.judgeJurisdiction(
							translation_list,
							UserTranslationList.Business_SendMessage);
		}
		((MyAllInfoActivity)context).callJurisdiction(wait_check_bl);
	}

	/**
	 * Created by the no-argument constructor while this object is constructed, so it binds to the
	 * looper of the constructing thread, normally the main thread, and its callbacks may touch the
	 * UI.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case JurisdictionConstant.JurisdictionConstant_SUCESS:
				try {
					String jurisdiction_str = (String) msg.obj;
					boolean jurisdiction_bl = StringProcessingUtil
							.DataProcessing(context, jurisdiction_str, pd, false);
					if (jurisdiction_bl) {
						// A reply carrying both markers is handled as a state reply, not a list,
						// and reports no right without parsing.
						if (jurisdiction_str.contains("@@statecode@@")
								&& jurisdiction_str.contains("006")) {
							initJurisdiction(false);
						} else {

							translation_list = gson.fromJson(jurisdiction_str,
									new TypeToken<List<UserTranslationBean>>() {
									}.getType());

							// An empty or null list shows a toast and never calls back the
							// activity, so the caller gets no result in that case.
							if (translation_list != null
									&& translation_list.size() > 0) {
								initJurisdiction(true);
							} else {
								ShowToast.showToast(context, "此用户没有任何权限查看信息...");
							}
						}
					}

				} catch (Exception e) {
					// Catches Gson parse errors and a failed cast of msg.obj, and shows a retry
					// toast instead of calling back.
					ShowToast.showToast(context, "网络出现错误，请重试...");
				}
				break;
			case JurisdictionConstant.JurisdictionConstant_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		}
	};
}
