/*
 * Binds push messages to expandable list rows: the title bar is always shown, and a content panel
 * opens or closes when the title is tapped. Opening an unread message marks it read in the bean
 * and on screen. It then sends an update request carrying the user code, user name and message id.
 * Row views are looked up once and reused through a holder stored in the view tag.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.PushInfoBean;
import com.lenovo.lenovomain.constant.UpdataPushInfoConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;

import java.util.List;

public class MyPushBaseAdapter extends BaseAdapter {

	private Context context;
	private List<PushInfoBean> list;

	public MyPushBaseAdapter(Context context, List<PushInfoBean> list) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener below can reach this row's views.
		final Holder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.lv_push_info_item, null);
			holder = new Holder();
			holder.ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
			holder.ll_content = (LinearLayout) view
					.findViewById(R.id.ll_content);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_pc = (TextView) view.findViewById(R.id.tv_pc);
			holder.tv_itcode = (TextView) view.findViewById(R.id.tv_itcode);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_createtime = (TextView) view
					.findViewById(R.id.tv_createtime);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		holder.tv_title.setText(list.get(position).getMessagetitle());
		holder.tv_itcode.setText(list.get(position).getItcode());
		holder.tv_content.setText(list.get(position).getMessagecontext());
		holder.tv_state.setText(list.get(position).getReadstate());
		holder.tv_pc.setText(list.get(position).getReadfrom());
		holder.tv_createtime.setText(list.get(position).getCreatetime());
		// A recycled row may have been opened for another message; each message starts closed.
		holder.ll_content.setVisibility(View.GONE);
		// A new listener is set on every bind, so a recycled row's title acts on its current
		// position, not the one it first showed.
		holder.ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.ll_content.getVisibility() == View.VISIBLE) {
					holder.ll_content.setVisibility(View.GONE);
				} else {
					holder.ll_content.setVisibility(View.VISIBLE);
					String isread = list.get(position).getIsread();
					// Only a message whose isread flag is "0" triggers the update, and the flag is
					// set to "1" first, so reopening the same message sends nothing more.
					if ("0".equals(isread)) {
						list.get(position).setIsread("1");
						list.get(position).setReadstate("已读");
						holder.tv_state.setText("已读");
						// The array length comes from the parameter-name list, and only the first
						// three slots are filled, in the order code, user name, message id.
						String[] meds = new String[UpdataPushInfoConstant.UPDATA_PUSH_INFO_PARAMTER_NAMES.length];
						meds[0] = UserInfo.code;
						meds[1] = UserInfo.userName;
						meds[2] = list.get(position).getId();
						RequestNetworkData.requstData(
								UpdataPushInfoConstant.UPDATA_PUSH_INFO_TITLE,
								UpdataPushInfoConstant.UPDATA_PUSH_INFO_PARAMTER_NAMES,
								meds);
					}
				}
			}
		});
		return view;
	}

	class Holder {
		LinearLayout ll_title;
		LinearLayout ll_content;
		TextView tv_title;
		TextView tv_content;
		TextView tv_pc;
		TextView tv_itcode;
		TextView tv_state;
		TextView tv_createtime;
	}
}
