/*
 * Loads a paged list of SendInfoBean records into a ListView and fetches more pages when the user
 * scrolls to the bottom. requestSendInfo records the page number, shows the dialog and hands the
 * request to RequestNetworkData with the handler and the what codes chosen by the caller. The
 * handler closes the dialog, grades the reply with JudgeUtil, then replaces or extends list_si and
 * calls initListView_si. That method uses pageIndex_si to decide whether to rebuild the adapter,
 * and it installs the scroll listener that issues the next request.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.adapter.MySendBaseAdapter;
import com.lenovo.lenovomain.bean.SendInfoBean;
import com.lenovo.lenovomain.constant.BaseConstant;
import com.lenovo.lenovomain.constant.SendInfoConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.List;

public class SendInfoUtil {
	
	private ProgressDialog pd_si;
	private ListView lv_si;
	private List<SendInfoBean> list_si;
	private MySendBaseAdapter adapter_si;
	/**
	 * True after an empty reply or one shorter than PAGE_MAX_ITEM; it stops further load-more
	 * requests.
	 */
	private boolean isLast_si = false;
	/**
	 * Mirrors the page of the latest request; initListView_si reads it to tell a first page (0)
	 * from a later one.
	 */
	private int pageIndex_si = 0;
	private Gson gson_si;
	private int send_count_si;
	private Context context;
	
	public SendInfoUtil(Context context,ListView lv_si){
		this.context = context;
		this.lv_si = lv_si;
		gson_si = GsonUtil.getInstance();
		pd_si = MyProgress.getDownloadProgress(context, "正在加载数据...");
	}
	
	/**
	 * Bound to the thread that builds this object. Replies arrive here with the what codes passed
	 * to requestSendInfo, and the dialog is closed before any branch runs.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd_si);
			switch (msg.what) {
			case SendInfoConstant.SEND_INFO_SUCESS: // 加载成功
				String send_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, send_str);
				if("emptry".equals(result)){
					isLast_si = true;
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result)){
					list_si = gson_si.fromJson(send_str,new TypeToken<List<SendInfoBean>>(){}.getType());
					isLast_si = false; // a first page starts paging over
					if(list_si.size() < BaseConstant.PAGE_MAX_ITEM){
						isLast_si = true;
					}
					initListView_si();
				}else if("wrong".equals(result)){
					
				}else {
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case SendInfoConstant.SEND_INFO_FAIL: // 加载失败
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;
			case SendInfoConstant.SEND_INFO_REFLASH_SUCESS: // 加载更多成功
				String send_rl_str = (String) msg.obj;
				String result_rl = JudgeUtil.judge(context, send_rl_str);
				if("emptry".equals(result_rl)){
					isLast_si = true;
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result_rl)){
					// Appended to list_si; since pageIndex_si is above 0 here, initListView_si
					// keeps the existing adapter and only notifies it.
					List<SendInfoBean> list_lin = gson_si.fromJson(send_rl_str,new TypeToken<List<SendInfoBean>>(){}.getType());
					if(list_lin.size() < BaseConstant.PAGE_MAX_ITEM){
						isLast_si = true;
					}
					list_si.addAll(list_lin);
					initListView_si();
				}else if("wrong".equals(result_rl)){
					
				}else {
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case SendInfoConstant.SEND_INFO_REFLASH_FAIL: // 加载更多失败
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		};
	};
	
	public void requestSendInfo(int pageIndex,int sucess,int fail){
		pageIndex_si = pageIndex;
		pd_si.show();
		String[] meds = new String[SendInfoConstant.SEND_INFO_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = "";
		meds[3] = "";
		meds[4] = "1";
		meds[5] = pageIndex+"";
		meds[6] = "10";
		RequestNetworkData.requestBusinessData(handler, SendInfoConstant.SEND_INFO_TITLE, 
					SendInfoConstant.SEND_INFO_PARAMTER_NAMES, meds, sucess, fail);
	}
	
	private void initListView_si(){
		// A page-0 load gets a fresh adapter built around the newly parsed list_si; later pages
		// keep the adapter and only notify it.
		if(pageIndex_si == 0){
			adapter_si = null;
		}
		if(adapter_si != null){
			adapter_si.notifyDataSetChanged();
		}else {
			adapter_si = new MySendBaseAdapter(context, list_si);
			lv_si.setAdapter(adapter_si);
		}
		lv_si.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					// send_count_si is the last visible row index. When it equals getCount()-1
					// after scrolling stops, for example 10 with rows 0 to 10, and more pages
					// remain, the next page is requested.
					if(send_count_si == lv_si.getCount()-1){
						if(!isLast_si){
							pd_si.show();
							pageIndex_si++;
							requestSendInfo(pageIndex_si, SendInfoConstant.SEND_INFO_REFLASH_SUCESS, SendInfoConstant.SEND_INFO_REFLASH_FAIL);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				send_count_si = firstVisibleItem+visibleItemCount-1;	
			}
		});
	}

}
