/*
 * Adapter for a list of AppInfoBean rows: each row gets a background picked in turn from the given
 * resource array, an icon handed to LoadPicUtil with the bean's ICO value, and the app name.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.AppInfoBean;
import com.lenovo.lenovomain.util.LoadPicUtil;

import java.util.List;

/**
 * 主页应用列表：图标、应用名，每行轮流使用pic中的背景
 */
public class MyMainBaseAdapter extends ArrayAdapter<AppInfoBean> {

	private int[] pic;
	private LoadPicUtil loadPicUtil = new LoadPicUtil();

	public MyMainBaseAdapter(Context context, List<AppInfoBean> list, int[] pic) {
		super(context, R.layout.main_lv_item, list);
		this.pic = pic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.main_lv_item, null);
		AppInfoBean bean = getItem(position);
		// Cycles the backgrounds by position: with three resources, rows 0, 1, 2, 3 use entries 0,
		// 1, 2, 0; pic must not be empty, as position % 0 throws ArithmeticException.
		view.findViewById(R.id.ll).setBackgroundResource(pic[position % pic.length]);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		// Clears the icon of a reused row first, so it doesn't keep the previous item's picture
		// before DownloadAndSetPic sets the new one.
		iv.setImageDrawable(null);
		loadPicUtil.DownloadAndSetPic(getContext(), iv, bean.getICO());
		((TextView) view.findViewById(R.id.tv)).setText(bean.getAppName());
		return view;
	}
}
