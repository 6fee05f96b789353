/*
 * Fetches the details of one APK by id and hands them to the calling screen. getApkInfo shows the
 * progress dialog and sends the user code together with the id. The handler closes the dialog and
 * checks the reply with JudgeUtil.judge. When the reply is correct, it parses it into an
 * ApkInfoBean and passes it to callbackApkInfo, so context must implement
 * CallbackApkInfoInterface.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lenovo.lenovomain.bean.ApkInfoBean;
import com.lenovo.lenovomain.constant.DownLoadApkConstant;
import com.lenovo.lenovomain.interfaces.CallbackApkInfoInterface;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class DownLoadApkUtil {
	private Context context;
	private ProgressDialog pd;
	private Gson gson;
	public DownLoadApkUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在获取信息，请稍候...");
		gson = GsonUtil.getInstance();
	}
	public void getApkInfo(String apkId){
		pd.show();
		// The array is sized from the parameter-name constant and filled by position, so that
		// constant needs at least two entries.
		String[] meds = new String[DownLoadApkConstant.APK_INFO_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = apkId;
		RequestNetworkData.requestBusinessData(handler, DownLoadApkConstant.APK_INFO_TITLE, DownLoadApkConstant.APK_INFO_PARAMTER_NAMES, meds, DownLoadApkConstant.APK_INFO_SUCESS, DownLoadApkConstant.APK_INFO_FAIL);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MyProgress.cancelPD(pd);
			// Only the two APK_INFO codes are handled, and for any other code the handler just
			// cancels the dialog.
			switch (msg.what) {
			case DownLoadApkConstant.APK_INFO_SUCESS:
				String down_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, down_str);
				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) {
					ApkInfoBean apkInfo = gson.fromJson(down_str, ApkInfoBean.class);
					((CallbackApkInfoInterface)context).callbackApkInfo(apkInfo);
				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case DownLoadApkConstant.APK_INFO_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;
		}
		};
	};
}
