/*
 * Shows messages in a list backed by static storage. setListItem appends each title and text both
 * as a map to listItem and as a MsgBean to list, and onCreate wraps list in a MsgAdapter. Both
 * stores are emptied when the activity is destroyed.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lenovo.lenovomain.adapter.MsgAdapter;
import com.lenovo.lenovomain.bean.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgActivity extends Activity {

	private MsgAdapter adapter;
	/**
	 * Static, so messages added while no MsgActivity exists still appear on the next create; the
	 * two lists grow in step.
	 */
	private static List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private static List<MsgBean> list = new ArrayList<MsgBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_layout);
		ListView lv = (ListView) findViewById(R.id.listView1);
		if (adapter == null) {
			adapter = new MsgAdapter(this, list);
		}
		// 添加并且显示
		lv.setAdapter(adapter);
	}

	public static List<HashMap<String, Object>> getListItem() {
		return listItem;
	}

	public static List<MsgBean> getListItems() {
		return list;
	}

	@Override
	protected void onDestroy() {
		// Clearing happens before super.onDestroy, so a new instance created afterwards starts
		// from empty lists.
		listItem.clear();
		list.clear();
		super.onDestroy();
	}

	/**
	 * Synchronized on MsgActivity.class, so concurrent callers each append to both lists as one
	 * step, which keeps their sizes equal.
	 */
	public synchronized static void setListItem(String title, String msg) {
		HashMap<String, Object> map = new HashMap<String, Object>(3);
		map.put("ItemImage", R.drawable.chat);// 加载图片
		map.put("ItemTitle", title);
		map.put("ItemText", msg);
		listItem.add(map);

		MsgBean bean = new MsgBean();
		bean.setItemText(msg);
		bean.setItemTitle(title);
		list.add(bean);

	}

}
