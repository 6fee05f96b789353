/*
 * Asks the server for the latest package information of the given app package and hands the result
 * to the calling screen. upgradeVersion shows the dialog and posts the request. The handler closes
 * the dialog and parses a correct reply as a single ApkInfoBean, which it passes to the context
 * through CallbackPackageInfo. Empty, unrecognised and failed replies each show a toast.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lenovo.lenovomain.bean.ApkInfoBean;
import com.lenovo.lenovomain.constant.MainUpgradeVersionConstant;
import com.lenovo.lenovomain.interfaces.CallbackPackageInfo;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class UpgradeVersionUtil {
	
	private Context context;
	private ProgressDialog pd;
	private Gson gson;
	
	public UpgradeVersionUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "检查版本更新");
		gson = GsonUtil.getInstance();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case MainUpgradeVersionConstant.UPGRADE_VERSION_SUCESS: // 请求成功
				String packet_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, packet_str);
				if("emptry".equals(result)){
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result)){
					// The context given to the constructor must implement CallbackPackageInfo;
					// otherwise this cast throws on the first correct reply.
					ApkInfoBean apkInfo = gson.fromJson(packet_str,ApkInfoBean.class);
					((CallbackPackageInfo)context).callbackInfo(apkInfo);
				}else if("wrong".equals(result)){
					
				}else {
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case MainUpgradeVersionConstant.UPGRADE_VERSION_FAIL: // 请求失败
				// A transport failure gets its own message, unlike the busy message used for an
				// unrecognised judge result.
				ShowToast.showToast(context,"检测版本信息失败");
				break;

			default:
				break;
			}
		};
	};
	
	public void upgradeVersion(String packageName){
		pd.show();
		String[] meds = new String[MainUpgradeVersionConstant.UPGRADE_VERSION_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		// The package name is the only value the caller supplies; the code and user name come from
		// UserInfo.
		meds[2] = packageName;
		RequestNetworkData.requestBusinessData(handler, MainUpgradeVersionConstant.UPGRADE_VERSION_TITLE,
					MainUpgradeVersionConstant.UPGRADE_VERSION_PARAMTER_NAMES, meds, 
					MainUpgradeVersionConstant.UPGRADE_VERSION_SUCESS, MainUpgradeVersionConstant.UPGRADE_VERSION_FAIL);
	}

}
