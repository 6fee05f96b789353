/*
 * Two-page message screen: page 0 holds lv_accept, filled by PushInfoUtil, and page 1 holds
 * lv_send, filled by SendInfoUtil. onCreate inflates both pages and asks JurisdictionUtil for
 * rights. The pager is only built when callJurisdiction is called back, and the send page and its
 * tab exist only when that right is granted. Tab taps and swipes keep the two tab backgrounds and
 * text colours in step, and selecting a page reloads its list. onStart reads a one-shot "fabu_bl"
 * flag and, when it is set, clears it and jumps to the send page with a fresh request.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lenovomain.adapter.MyPagerAdapter;
import com.lenovo.lenovomain.constant.PushInfoConstant;
import com.lenovo.lenovomain.constant.SendInfoConstant;
import com.lenovo.lenovomain.util.network.JurisdictionUtil;
import com.lenovo.lenovomain.util.network.PushInfoUtil;
import com.lenovo.lenovomain.util.network.SendInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAllInfoActivity extends Activity implements View.OnClickListener{

	private ListView lv_accept, lv_send;
	private TextView tv_accept_message, tv_send_message;
	private ViewPager viewPager;
	private List<View> list;
	private MyPagerAdapter adapter;
	private View accept_view, send_view;
	
	private LinearLayout ll_send, ll_push;
	private ImageView iv_fabu;
	/**
	 * Set only by callJurisdiction; decides whether the send page, its tab and the iv_fabu button
	 * appear.
	 */
	private boolean Business_SendMessage_bl;
	
	private JurisdictionUtil jc_util;
	private PushInfoUtil piUtil;
	private SendInfoUtil siUtil;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_all_info);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Both pages are inflated up front so their ListViews exist before any helper is built,
		// even if send_view is never shown.
		accept_view = View.inflate(this, R.layout.viewpager_item_1, null);
		send_view = View.inflate(this, R.layout.viewpager_item_2, null);
		
		lv_accept = (ListView) accept_view.findViewById(R.id.lv_accept);
		lv_send = (ListView) send_view.findViewById(R.id.lv_send);
		
		init();
		// viewPager has no adapter until callJurisdiction runs, so it shows no pages until then.
		initJurisdiction();
	}
	private void init() {
		tv_accept_message = (TextView) findViewById(R.id.tv_accept_message);
		tv_send_message = (TextView) findViewById(R.id.tv_send_message);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		ll_push = (LinearLayout) findViewById(R.id.ll_push);
		iv_fabu = (ImageView) findViewById(R.id.iv_fabu);
		
		iv_fabu.setOnClickListener(this);
		ll_send.setOnClickListener(this);
		ll_push.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Read and cleared in one pass, so the jump to the send page happens once per setting of
		// the flag; commit stores false before the request is made.
		boolean fabu_bl = sp.getBoolean("fabu_bl", false);
		if(fabu_bl){
			sp.edit().putBoolean("fabu_bl", false).commit();
			ll_push.setBackgroundResource(R.drawable.accept_send_bg);
			ll_send.setBackgroundResource(R.drawable.send_accept_bg);						
			tv_accept_message.setTextColor(getResources().getColor(R.color.hui));
			tv_send_message.setTextColor(getResources().getColor(R.color.white));
			viewPager.setCurrentItem(1);
			
			if(siUtil == null){
				siUtil = new SendInfoUtil(this, lv_send);
			}
			siUtil.requestSendInfo(0, SendInfoConstant.SEND_INFO_SUCESS, SendInfoConstant.SEND_INFO_FAIL);
		}
	}
	private void initJurisdiction() {
		if(jc_util == null){
			jc_util = new JurisdictionUtil(this);
		}
		jc_util.requestJurisdiction();
		
	}
	/**
	 * Public callback for JurisdictionUtil; each call rebuilds the page list, the adapter and the
	 * listener from scratch.
	 */
	public void callJurisdiction(boolean Business_bl) {
		Business_SendMessage_bl = Business_bl;
		initData();
		if(Business_SendMessage_bl){
			iv_fabu.setVisibility(View.VISIBLE);
		} else {
			iv_fabu.setVisibility(View.GONE);
		}
	}
	private void initData() {
		// Page order fixes the indices used below: 0 is accept_view and 1 is send_view when
		// allowed. Without the right there is one page, so index 1 is never selected.
		list = new ArrayList<View>();
		list.add(accept_view);
		if(Business_SendMessage_bl){
			list.add(send_view);
		} else {
			ll_send.setVisibility(View.GONE);
		}
		
		adapter = new MyPagerAdapter(this, list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the newly selected index; for example, swiping from 0 to 1 restyles the
				// tabs and requests the sent list again on the cached SendInfoUtil.
				if(arg0 == 1){
					ll_push.setBackgroundResource(R.drawable.accept_send_bg);
					ll_send.setBackgroundResource(R.drawable.send_accept_bg);						
					tv_accept_message.setTextColor(getResources().getColor(R.color.hui));
					tv_send_message.setTextColor(getResources().getColor(R.color.white));
					
					if(siUtil == null){
						siUtil = new SendInfoUtil(MyAllInfoActivity.this, lv_send);
					}
					siUtil.requestSendInfo(0, SendInfoConstant.SEND_INFO_SUCESS, SendInfoConstant.SEND_INFO_FAIL);
					
				} else if(arg0 == 0){
					ll_push.setBackgroundResource(R.drawable.send_accept_bg);
					ll_send.setBackgroundResource(R.drawable.accept_send_bg);						
					tv_accept_message.setTextColor(getResources().getColor(R.color.white));
					tv_send_message.setTextColor(getResources().getColor(R.color.hui));
					
					if(piUtil == null){
						piUtil = new PushInfoUtil(MyAllInfoActivity.this, lv_accept);
					}
					piUtil.requestPushInfo(0, PushInfoConstant.PUSH_INFO_SUCESS, PushInfoConstant.PUSH_INFO_FAIL);
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The accept list is requested once at setup, because onPageSelected does not fire for the
		// initial page 0.
		initListView();
	}
	
	private void initListView() {
		initPushInfos();
	}
	
	private void initPushInfos() {
		// Shares piUtil with onPageSelected, so both paths reuse one helper bound to lv_accept.
		if(piUtil == null){
			piUtil = new PushInfoUtil(MyAllInfoActivity.this, lv_accept);
		}
		piUtil.requestPushInfo(0, PushInfoConstant.PUSH_INFO_SUCESS, PushInfoConstant.PUSH_INFO_FAIL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fabu:
			Intent intent = new Intent(this, MySendMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_push:
			// Tab taps only restyle and move the pager; when the page really changes,
			// onPageSelected then reloads its list. Tapping the tab already shown restyles without
			// a reload.
			ll_push.setBackgroundResource(R.drawable.send_accept_bg);
			ll_send.setBackgroundResource(R.drawable.accept_send_bg);						
			tv_accept_message.setTextColor(getResources().getColor(R.color.white));
			tv_send_message.setTextColor(getResources().getColor(R.color.hui));
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_send:
			ll_push.setBackgroundResource(R.drawable.accept_send_bg);
			ll_send.setBackgroundResource(R.drawable.send_accept_bg);						
			tv_accept_message.setTextColor(getResources().getColor(R.color.hui));
			tv_send_message.setTextColor(getResources().getColor(R.color.white));
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}

}
