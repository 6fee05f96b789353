/*
 * Supplies role names from a list of JueSeBean to a spinner-style list. New rows are inflated from
 * R.layout.spinner_item, and recycled rows are reused through a holder kept in the view tag.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.JueSeBean;

import java.util.List;

public class JueSeAdapter extends BaseAdapter {

	private List<JueSeBean> list_juese;
	private Context context;

	public JueSeAdapter(Context context, List<JueSeBean> list_juese){
		this.context = context;
		this.list_juese = list_juese;
	}

	@Override
	public int getCount() {
		return list_juese.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Myholder holder;
		if (convertView != null) {
			view = convertView;
			holder = (Myholder) view.getTag();
			holder.tv = (TextView) view.findViewById(R.id.tv);
		} else {
			view = View.inflate(context, R.layout.spinner_item, null);
			holder = new Myholder();
			holder.tv = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		}
		// Each row shows getRolename() of the bean at that position; getCount() equals the list
		// size, so position stays in range.
		holder.tv.setText(list_juese.get(position).getRolename());
		return view;
	}
	static class Myholder {
		static TextView tv;
	}
}
