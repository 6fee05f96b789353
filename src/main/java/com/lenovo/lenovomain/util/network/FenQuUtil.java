/*
 * Loads the region list for MySendMessageActivity, with an extra "全部" entry whose code is -1
 * placed first. requestFenQu sends the user code and user name without showing a progress dialog.
 * The handler classifies the reply and calls callbackFenQu with the list. It calls
 * callbackFenQuError when judge returns "wrong" and shows a server-busy toast for other results.
 */
package com.lenovo.lenovomain.util.network;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.MySendMessageActivity;
import com.lenovo.lenovomain.bean.FenQuBean;
import com.lenovo.lenovomain.constant.FenQuConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.ArrayList;
import java.util.List;

public class FenQuUtil {
	private Context context;
	/**
	 * This list is kept for the life of the object and is never cleared. Each successful reply
	 * therefore adds another leading 全部 entry and appends to whatever earlier calls left.
	 */
	private List<FenQuBean> list_fenqu = new ArrayList<FenQuBean>();
	private List<FenQuBean> list_fenqu_lin;
	public FenQuUtil(Context context){
		this.context = context;
	}
	public void requestFenQu(){
		String[] meds = new String[FenQuConstant.FEN_QU_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		RequestNetworkData.requestBusinessData(handler, FenQuConstant.FEN_QU_TITLE,
				FenQuConstant.FEN_QU_PARAMTER_NAMES, meds, FenQuConstant.FEN_QU_SUCESS, FenQuConstant.FEN_QU_FAIL);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FenQuConstant.FEN_QU_SUCESS:
				String str = (String) msg.obj;
				String result = JudgeUtil.judge(context, str);
				// When judge reports empty, the activity still receives a list, holding only the
				// 全部 entry.
				if("emptry".equals(result)){
					FenQuBean bean = new FenQuBean();
					bean.setRegioncode("-1");
					bean.setRegionname("全部");
					list_fenqu.add(0,bean);
					((MySendMessageActivity)context).callbackFenQu(list_fenqu);
				}else if("correct".equals(result)){
					// The reply is parsed as a JSON array of FenQuBean through a TypeToken,
					// because the element type of List is erased at runtime.
					list_fenqu_lin = GsonUtil.getInstance().fromJson(str, new TypeToken<List<FenQuBean>>() {}.getType());
					FenQuBean bean = new FenQuBean();
					bean.setRegioncode("-1");
					bean.setRegionname("全部");
					list_fenqu.add(0,bean);
					list_fenqu.addAll(list_fenqu_lin);
					((MySendMessageActivity)context).callbackFenQu(list_fenqu);
				}else if("wrong".equals(result)){
					((MySendMessageActivity)context).callbackFenQuError();
				}else{
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case FenQuConstant.FEN_QU_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;
			}
		};
	};
}
