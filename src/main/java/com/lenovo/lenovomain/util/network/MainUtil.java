/*
 * Loads the paged list of apps for the main screen into a ListView and reacts to taps on its rows.
 * requestMainData shows the dialog and asks for one page of ten entries. The caller passes either
 * the first-load codes (MAIN_*) or the load-more codes (RL_MAIN_*), and the handler branches on
 * them. A first load replaces list, a load-more appends to it, and both go through initListView,
 * which builds the adapter once and afterwards only notifies it. Scrolling to the last row while
 * idle requests the next page until a short or empty page sets isLast.
 */
package com.lenovo.lenovomain.util.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.lenovomain.DownLoadApkActivity2;
import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.adapter.MyMainBaseAdapter;
import com.lenovo.lenovomain.bean.AppInfoBean;
import com.lenovo.lenovomain.constant.BaseConstant;
import com.lenovo.lenovomain.constant.MainConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.GetPhoneAllAppInfoUtil;
import com.lenovo.lenovomain.util.GsonUtil;
import com.lenovo.lenovomain.util.JudgeUtil;
import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.OpenAppUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类主要是根据请求回来的数据，判断我的主页中的list数据的处理
 */
public class MainUtil {
	private Context context;
	private ListView lv;
	private Gson gson;

	private List<AppInfoBean> list;
	private ProgressDialog pd;
	/**
	 * Starts at 0 and is advanced only by the scroll listener, independently of the page number
	 * the caller passes to requestMainData.
	 */
	private int pageIndex;

	private MyMainBaseAdapter adapter;
	/**
	 * Once true it stays true for this object, and scrolling requests no more pages.
	 */
	private boolean isLast = false;// 是否是最后一页listview的item

	public MainUtil(Context context, ListView lv) {
		this.context = context;
		this.lv = lv;
		pd = MyProgress.getDownloadProgress(context, "正在加载数据，请稍候...");
		gson = GsonUtil.getInstance();
	}

	/**
	 * 请求主页应用列表数据，每页10条
	 */
	public void requestMainData(int pageIndex, int sucess, int fail) {
		pd.show();

		String[] meds = new String[MainConstant.MAIN_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = pageIndex + "";
		// The page size is sent as the literal "10", while the handler compares page length with
		// BaseConstant.PAGE_MAX_ITEM to detect the last page.
		meds[3] = "10";
		RequestNetworkData.requestBusinessData(handler,
				MainConstant.MAIN_TITLE, MainConstant.MAIN_PARAMTER_NAMES,
				meds, sucess, fail);
	}

	/**
	 * 展示listview数据
	 */
	private void initListView() {
		// After the first call only notifyDataSetChanged runs, so rows added to list by addAll
		// appear without a new adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MyMainBaseAdapter(context, list, pic);
			lv.setAdapter(adapter);
		}
		// Listeners are installed on every call, and each replaces the one set before it.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Example: with 10 rows, count becomes 9 once the last row is visible, which
				// equals getCount() - 1, so stopping the scroll there requests the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& count == lv.getCount() - 1 && isLast == false) {
					pageIndex++;
					requestMainData(pageIndex, MainConstant.RL_MAIN_SUCESS,
							MainConstant.RL_MAIN_FAIL);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, e.g. first 5 with 5 visible gives 9; stored in
				// the count field for onScrollStateChanged.
				count = firstVisibleItem + visibleItemCount - 1;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and is used directly as the index into list.
				AppInfoBean info = list.get(arg2);

				// 判断应用是否在手机中
				boolean isApp = GetPhoneAllAppInfoUtil.checkApp(context,
						info.getAppKey());
				if (isApp) {
					// 判断应用是否需要更新
					boolean isUpdata = GetPhoneAllAppInfoUtil.isVersionName(
							context, info.getVerb(), info.getAppKey());
					if (isUpdata) {
						// 打开手机中的应用
						OpenAppUtil.OpenApk(context, info.getAppKey());
					} else {
						openDownLoadApkActivity(info);
					}
				} else {
					openDownLoadApkActivity(info);
				}

			}

		});
	}

	/**
	 * 打开下载apk页面
	 */
	private void openDownLoadApkActivity(AppInfoBean info) {
		Intent intent = new Intent(context, DownLoadApkActivity2.class);
		// The download screen receives the apk id and package name under these keys.
		intent.putExtra("apkID", info.getApkID());
		intent.putExtra("packagename", info.getAppKey());
		context.startActivity(intent);
	}

	/**
	 * 请求网络返回的数据处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyProgress.cancelPD(pd);

			switch (msg.what) {
			case MainConstant.MAIN_SUCESS:// 请求成功
				String app_str = (String) msg.obj;

				// 判断请求是否成功，以及返回的数据是否为空
				String result_str = JudgeUtil.judge(context, app_str);
				if ("emptry".equals(result_str)) {
					ShowToast.showToast(context, "数据为空");

					// An empty reply still sets an empty list and calls initListView, so the view
					// shows no rows but still gets its listeners.
					list = new ArrayList<AppInfoBean>();
					initListView();

				} else if ("correct".equals(result_str)) {
					list = gson.fromJson(app_str,
							new TypeToken<List<AppInfoBean>>() {
							}.getType());

					// A page shorter than the page size means there are no more pages; e.g. 7 rows
					// against a size of 10 sets isLast.
					if (list.size() < BaseConstant.PAGE_MAX_ITEM) {
						isLast = true;
					}

					initListView();

				} else if ("wrong".equals(result_str)) {

				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}

				break;
			case MainConstant.MAIN_FAIL:
				ShowToast.showToast(context, "网络请求数据失败，请检查网络...");
				break;
			case MainConstant.RL_MAIN_SUCESS:// 成功
				String rl_app_str = (String) msg.obj;

				// 判断请求是否成功，以及返回的数据是否为空
				String rl_result_str = JudgeUtil.judge(context, rl_app_str);
				if ("emptry".equals(rl_result_str)) {
					ShowToast.showToast(context, "数据为空");
					// An empty load-more page also ends paging, so scrolling stops asking for
					// pages.
					isLast = true;
				} else if ("correct".equals(rl_result_str)) {
					List<AppInfoBean> list_lin = gson.fromJson(rl_app_str,
							new TypeToken<List<AppInfoBean>>() {
							}.getType());
					if (list_lin.size() < BaseConstant.PAGE_MAX_ITEM) {
						isLast = true;
					}
					// Appends to the list the adapter already shows, which requires that a first
					// load has set list.
					list.addAll(list_lin);
					initListView();

				} else if ("wrong".equals(rl_result_str)) {

				} else {
					ShowToast.showToast(context, "服务器忙，请稍候重试...");
				}
				break;
			case MainConstant.RL_MAIN_FAIL:// 失败
				ShowToast.showToast(context, "网络请求数据失败，请检查网络...");
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Background drawables handed to the adapter together with the list.
	 */
	private static int[] pic = { R.drawable.bg_2, R.drawable.lszy_bg,
			R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6 };

	/**
	 * Rewritten on every scroll callback with the position of the last visible row.
	 */
	private int count = 0;
}
