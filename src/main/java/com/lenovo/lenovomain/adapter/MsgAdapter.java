package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.MsgBean;

import java.util.List;

/**
 * 推送通知列表，每条显示通知图标、标题和内容
 */
public class MsgAdapter extends BaseAdapter {

	private Context context;
	private List<MsgBean> list;

	public MsgAdapter(Context context, List<MsgBean> list) {
		this.context = context;
		this.list = list;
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
			view = View.inflate(context, R.layout.msg_lv_item, null);
			holder = new Holder();
			holder.iv = (ImageView) view.findViewById(R.id.ItemImage);
			holder.tv_title = (TextView) view.findViewById(R.id.ItemTitle);
			holder.tv_text = (TextView) view.findViewById(R.id.ItemText);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		MsgBean bean = list.get(position);
		holder.iv.setImageResource(R.drawable.chat);
		holder.tv_title.setText(bean.getItemTitle());
		holder.tv_text.setText(bean.getItemText());
		return view;
	}

	class Holder {
		private ImageView iv;
		private TextView tv_title;
		private TextView tv_text;
	}
}
