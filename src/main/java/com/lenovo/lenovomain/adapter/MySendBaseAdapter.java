/*
 * Fills list rows with sent-message records: each row shows the title, region name, content, role
 * name, state, user count and creation time from one SendInfoBean. A row is inflated from
 * R.layout.lv_send_info_item only when no recycled view is offered. Otherwise the holder kept in
 * the view's tag supplies the seven TextViews without new lookups.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.SendInfoBean;

import java.util.List;

public class MySendBaseAdapter extends BaseAdapter {

	private Context context;
	private List<SendInfoBean> list;

	public MySendBaseAdapter(Context context, List<SendInfoBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean, as getItemId does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.lv_send_info_item, null);
			holder = new Holder();
			holder.tv_title_send = (TextView) view
					.findViewById(R.id.tv_title_send);
			holder.tv_fenqu_send = (TextView) view
					.findViewById(R.id.tv_fenqu_send);
			holder.tv_content_send = (TextView) view
					.findViewById(R.id.tv_content_send);
			holder.tv_juese_send = (TextView) view
					.findViewById(R.id.tv_juese_send);
			holder.tv_state_send = (TextView) view
					.findViewById(R.id.tv_state_send);
			holder.tv_count_send = (TextView) view
					.findViewById(R.id.tv_count_send);
			holder.tv_createtime_send = (TextView) view
					.findViewById(R.id.tv_createtime_send);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		// Every field is set on each bind, which overwrites all the text a recycled row showed for
		// an earlier item.
		SendInfoBean bean = list.get(position);
		holder.tv_title_send.setText(bean.getMessagetitle());
		holder.tv_fenqu_send.setText(bean.getRegionname());
		holder.tv_content_send.setText(bean.getMessagecontext());
		holder.tv_juese_send.setText(bean.getRname());
		holder.tv_state_send.setText(bean.getState());
		holder.tv_count_send.setText(bean.getUsercount());
		holder.tv_createtime_send.setText(bean.getCreatetime());
		return view;
	}

	/**
	 * The holder's fields are private, but Java lets the enclosing adapter read and assign them.
	 */
	class Holder {
		private TextView tv_title_send;
		private TextView tv_fenqu_send;
		private TextView tv_content_send;
		private TextView tv_juese_send;
		private TextView tv_state_send;
		private TextView tv_count_send;
		private TextView tv_createtime_send;

	}
}
