/*
 * Publishes a message with a title and content to a chosen role code and region code. fabu shows
 * the progress dialog and sends the user code, user name, role code, region code, title and
 * content. On a correct reply the handler shows a toast, stores fabu_bl = true in the private
 * "config" preferences and finishes the calling screen.
 */
package com.lenovo.lenovomain.util.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lenovo.lenovomain.constant.FaBuConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class FaBuUtil {
	private Context context;
	private ProgressDialog pd;
	private SharedPreferences sp;
	public FaBuUtil(Context context){
		this.context = context;
		pd = MyProgress.getDownloadProgress(context, "正在提交发送消息...");
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	public void fabu(String rolecode,String regioncode,String title,String content){
		pd.show();
		// The name constant needs at least six entries, which are filled by position.
		String[] meds = new String[FaBuConstant.FA_BU_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = rolecode;
		meds[3] = regioncode;
		meds[4] = title;
		meds[5] = content;
		RequestNetworkData.requestBusinessData(handler, FaBuConstant.FA_BU_TITLE,
				FaBuConstant.FA_BU_PARAMTER_NAMES, meds, FaBuConstant.FA_BU_SUCESS, FaBuConstant.FA_BU_FAIL);
	}
	/**
	 * The handler cancels the dialog first for every reply, and context must be an Activity for
	 * the success path.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			MyProgress.cancelPD(pd);
			switch (msg.what) {
			case FaBuConstant.FA_BU_SUCESS:
				String fabu_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, fabu_str);
				if ("emptry".equals(result)) {
					ShowToast.showToast(context, "数据为空");
				} else if ("correct".equals(result)) {
					ShowToast.showToast(context, "发送成功");
					// commit() writes synchronously, so the flag is saved before finish() closes
					// the screen.
					sp.edit().putBoolean("fabu_bl", true).commit();
					((Activity)context).finish();
				} else if ("wrong".equals(result)) {
				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case FaBuConstant.FA_BU_FAIL:
				ShowToast.showToast(context, "发送失败");
				break;
			}
		};
	};
}
