/*
 * Loads the role list for MySendMessageActivity, with an extra "全部" role whose code is -1 placed
 * first. requestJueSe sends the user code and user name without showing a progress dialog. The
 * handler classifies the reply and calls callbackJueSe with the list. It calls callbackJueSeError
 * when judge returns "wrong" and shows a server-busy toast otherwise.
 */
package com.lenovo.lenovomain.util.network;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.MySendMessageActivity;
import com.lenovo.lenovomain.bean.JueSeBean;
import com.lenovo.lenovomain.constant.JueSeConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.ArrayList;
import java.util.List;

public class JueSeUtil {
	private Context context;
	/**
	 * This list lives as long as the object and is never cleared. A second successful reply
	 * therefore adds another 全部 entry at the front and appends the new roles after the old ones.
	 */
	private List<JueSeBean> list_juese = new ArrayList<JueSeBean>();
	private List<JueSeBean> list_juese_lin;
	public JueSeUtil(Context context){
		this.context = context;
	}
	public void requestJueSe(){
		String[] meds = new String[JueSeConstant.JUE_SE_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		RequestNetworkData.requestBusinessData(handler, JueSeConstant.JUE_SE_TITLE,
				JueSeConstant.JUE_SE_PARAMTER_NAMES, meds, JueSeConstant.JUE_SE_SUCESS, JueSeConstant.JUE_SE_FAIL);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case JueSeConstant.JUE_SE_SUCESS:
				String str = (String) msg.obj;
				String result = JudgeUtil.judge(context, str);
				// Even when judge reports empty, the activity receives a list, holding only the 全部
				// entry.
				if("emptry".equals(result)){
					JueSeBean bean = new JueSeBean();
					bean.setRolecode("-1");
					bean.setRolename("全部");
					list_juese.add(0,bean);
					((MySendMessageActivity)context).callbackJueSe(list_juese);
				}else if("correct".equals(result)){
					// TypeToken keeps the List<JueSeBean> element type that erasure would drop, so
					// Gson builds JueSeBean items.
					list_juese_lin = GsonUtil.getInstance().fromJson(str, new TypeToken<List<JueSeBean>>() {}.getType());
					JueSeBean bean = new JueSeBean();
					bean.setRolecode("-1");
					bean.setRolename("全部");
					list_juese.add(0,bean);
					list_juese.addAll(list_juese_lin);
					((MySendMessageActivity)context).callbackJueSe(list_juese);
				}else if("wrong".equals(result)){
					((MySendMessageActivity)context).callbackJueSeError();
				}else{
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case JueSeConstant.JUE_SE_FAIL:
				ShowToast.showToast(context, "服务器忙，请稍候重试...");
				break;
			}
		};
	};
}
