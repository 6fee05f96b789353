/*
 * Supplies region names from a list of FenQuBean to a spinner-style list. New rows are inflated
 * from R.layout.spinner_item, and recycled rows are reused through a holder kept in the view tag.
 */
package com.lenovo.lenovomain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.lenovomain.R;
import com.lenovo.lenovomain.bean.FenQuBean;

import java.util.List;

public class FenQuAdapter extends BaseAdapter {

	private List<FenQuBean> list_fenqu;
	private Context context;

	public FenQuAdapter(Context context, List<FenQuBean> list_fenqu){
		this.context = context;
		this.list_fenqu = list_fenqu;
	}

	@Override
	public int getCount() {
		return list_fenqu.size();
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
		// Each row shows getRegionname() of the bean at that position; getCount() equals the list
		// size, so position stays in range.
		holder.tv.setText(list_fenqu.get(position).getRegionname());
		return view;
	}
	static class Myholder {
		static TextView tv;
	}
}
