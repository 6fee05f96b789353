package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.AppInfoBean;
import com.lenovo.lenovomain.util.LoadPicUtil;

import java.util.List;

/**
 * 主页应用列表：图标、应用名，每行轮流使用pic中的背景
 */
public class MyMainBaseAdapter extends BaseAdapter {

	private Context context;
	private List<AppInfoBean> list;
	private int[] pic;
	private LoadPicUtil loadPicUtil = new LoadPicUtil();

	public MyMainBaseAdapter(Context context, List<AppInfoBean> list, int[] pic) {
		this.context = context;
		this.list = list;
		this.pic = pic;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.main_lv_item, null);
			holder = new Holder();
			holder.ll = (LinearLayout) view.findViewById(R.id.ll);
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.tv = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		AppInfoBean bean = list.get(position);
		holder.ll.setBackgroundResource(pic[position % pic.length]);
		holder.iv.setImageDrawable(null);
		loadPicUtil.DownloadAndSetPic(context, holder.iv, bean.getICO());
		holder.tv.setText(bean.getAppName());
		return view;
	}

	class Holder {
		private LinearLayout ll;
		private ImageView iv;
		private TextView tv;
	}
}
