/*
 * Loads a paged list of PushInfoBean records into a ListView and fetches further pages as the user
 * scrolls to the bottom. requestPushInfo shows the progress dialog and sends the request through
 * RequestNetworkData, passing the handler and two what codes. The handler closes the dialog,
 * grades the reply with JudgeUtil, and then replaces or extends the shared list before
 * initListView attaches or refreshes the adapter. The scroll listener installed there calls
 * requestPushInfo again with the load-more codes, so isLast, pageIndex and push_count carry the
 * paging state from one reply to the next.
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
import com.lenovo.lenovomain.adapter.MyPushBaseAdapter;
import com.lenovo.lenovomain.bean.PushInfoBean;
import com.lenovo.lenovomain.constant.BaseConstant;
import com.lenovo.lenovomain.constant.PushInfoConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.List;

public class PushInfoUtil {
	
	private ProgressDialog pd;
	private ListView lv;
	private List<PushInfoBean> list;
	private MyPushBaseAdapter adapter;
	/**
	 * Set when a reply is empty or shorter than PAGE_MAX_ITEM; while it is true, reaching the
	 * bottom requests nothing more.
	 */
	private boolean isLast = false;
	/**
	 * The page last asked for by scrolling; a first-page reply resets it to 0, and it is raised
	 * before each load-more request.
	 */
	private int pageIndex = 0;
	private Gson gson;
	/**
	 * Index of the last visible row, written by onScroll and compared with the row count when
	 * scrolling stops.
	 */
	private int push_count;
	private Context context;
	
	public PushInfoUtil(Context context,ListView lv){
		this.context = context;
		this.lv = lv;
		gson = GsonUtil.getInstance();
		pd = MyProgress.getDownloadProgress(context, "正在加载数据...");
	}
	
	/**
	 * Every reply arrives here with the what codes given to requestPushInfo, and the progress
	 * dialog is closed first whatever the outcome.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);;
			switch (msg.what) {
			case PushInfoConstant.PUSH_INFO_SUCESS: // 加载成功
				String push_str = (String) msg.obj;
				String result = JudgeUtil.judge(context, push_str);
				if("emptry".equals(result)){
					isLast = true;
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result)){
					list = gson.fromJson(push_str,new TypeToken<List<PushInfoBean>>(){}.getType());
					// A first page replaces the list: the adapter is built again around it, and paging
					// starts over from it.
					adapter = null;
					isLast = false;
					pageIndex = 0;
					if(list.size() < BaseConstant.PAGE_MAX_ITEM){
						isLast = true;
					}
					initListView();
				}else if("wrong".equals(result)){
					
				}else {
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case PushInfoConstant.PUSH_INFO_FAIL: // 加载失败
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;
			case PushInfoConstant.PUSH_INFO_REFLASH_SUCESS: // 加载更多成功
				String push_rl_str = (String) msg.obj;
				String result_rl = JudgeUtil.judge(context, push_rl_str);
				if("emptry".equals(result_rl)){
					isLast = true;
					ShowToast.showToast(context,"数据为空");
				}else if("correct".equals(result_rl)){
					// Load-more replies come only from the scroll listener, which exists only
					// after a first page has set list, so addAll always has a list to extend.
					List<PushInfoBean> list_lin = gson.fromJson(push_rl_str,new TypeToken<List<PushInfoBean>>(){}.getType());
					if(list_lin.size() < BaseConstant.PAGE_MAX_ITEM){
						isLast = true;
					}
					list.addAll(list_lin);
					initListView();
				}else if("wrong".equals(result_rl)){
					
				}else {
					ShowToast.showToast(context,"服务器忙，请稍候重试...");
				}
				break;
			case PushInfoConstant.PUSH_INFO_REFLASH_FAIL: // 加载更多失败
				ShowToast.showToast(context,"服务器忙，请稍候重试...");
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * The caller picks the reply branch through sucess and fail: the first-page codes replace the
	 * list and the REFLASH codes append to it. Only meds[5] changes between calls and carries the
	 * page number; the other entries come from UserInfo or are fixed.
	 */
	public void requestPushInfo(int pageIndex,int sucess,int fail){
		pd.show();
		String[] meds = new String[PushInfoConstant.PUSH_INFO_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = "";
		meds[3] = "";
		meds[4] = "2";
		meds[5] = pageIndex+"";
		meds[6] = "10";
		RequestNetworkData.requestBusinessData(handler, PushInfoConstant.PUSH_INFO_TITLE, 
				PushInfoConstant.PUSH_INFO_PARAMTER_NAMES, meds, sucess, fail);
	}
	
	/**
	 * Builds the adapter when there is none and otherwise only refreshes it. Each call replaces the scroll
	 * listener, since a ListView holds only one.
	 */
	private void initListView(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else {
			adapter = new MyPushBaseAdapter(context, list);
			lv.setAdapter(adapter);
		}
		lv.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					// Compares the last visible index from onScroll with the last row. With 11
					// rows, firstVisibleItem 5 and 6 visible rows give 5+6-1 = 10, which equals
					// 11-1, so the next page is fetched unless isLast is set.
					if(push_count == lv.getCount()-1){
						if(!isLast){
							// The field is raised before the call because requestPushInfo sends
							// its parameter, not the field.
							pageIndex++;
							requestPushInfo(pageIndex, PushInfoConstant.PUSH_INFO_REFLASH_SUCESS, PushInfoConstant.PUSH_INFO_REFLASH_FAIL);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				push_count = firstVisibleItem+visibleItemCount-1;
			}
		});
	}

}
