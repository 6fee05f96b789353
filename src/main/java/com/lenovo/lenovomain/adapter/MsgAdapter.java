/*
 * List adapter that turns each MsgBean into a row of the msg_lv_item layout, showing a fixed chat
 * icon next to the bean's title and text; the base ArrayAdapter holds the list and supplies
 * getItem.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.MsgBean;

import java.util.List;

/**
 * 推送通知列表，每条显示通知图标、标题和内容
 */
public class MsgAdapter extends ArrayAdapter<MsgBean> {

	public MsgAdapter(Context context, List<MsgBean> list) {
		super(context, R.layout.msg_lv_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one, so scrolling doesn't inflate a view
		// per item; all three fields are set below, so values from the row's earlier item never
		// remain.
		View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.msg_lv_item, null);
		MsgBean bean = getItem(position);
		((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(R.drawable.chat);
		((TextView) view.findViewById(R.id.ItemTitle)).setText(bean.getItemTitle());
		((TextView) view.findViewById(R.id.ItemText)).setText(bean.getItemText());
		return view;
	}
}
