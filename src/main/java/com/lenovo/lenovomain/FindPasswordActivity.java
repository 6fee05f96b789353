/*
 * Serves two flows, chosen by the "findOrBind" extra (default true): password recovery, or
 * removing a binding in two steps. Every submit first checks the network, and in recovery mode it
 * sends the trimmed user name to FindPasswordUtil. In unbind mode the first submit calls
 * ClearBindUtil with "2" and an empty code. The public unBind then shows the code row and flips
 * isClearBind, so the next submit sends "0" with the entered code. Both utilities are created
 * lazily and reused.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovomain.bean.MessageInfo;
import com.lenovo.lenovomain.constant.ClearBindConstant;
import com.lenovo.lenovomain.constant.SettingBindConstant;
import com.lenovo.lenovomain.util.network.ClearBindUtil;
import com.lenovo.lenovomain.util.network.FindPasswordUtil;
import com.lenovo.lenovomain.util.network.NetWorkStatus;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class FindPasswordActivity extends Activity implements View.OnClickListener{
	
	private EditText et_itcode;
	private LinearLayout ll_yzm;
	private EditText et_yzm;
	private TextView tv_yzm;
	private Button bt_submit;
	private Button bt_back;
	private FindPasswordUtil find_util; 
	private ClearBindUtil cb_util; 
	
	/**
	 * True selects password recovery and false selects unbinding; init also uses it to pick the
	 * button text and background.
	 */
	private boolean findOrBind;
	private String itcode;
	private LinearLayout ll_bg;
	
	private boolean network_bl;
	/**
	 * Starts true for the first unbind step; only unBind sets it to false, and nothing sets it
	 * back.
	 */
	private boolean isClearBind = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		findOrBind = this.getIntent().getBooleanExtra("findOrBind", true);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The network state is rechecked every time the screen becomes visible, and when offline
		// NetWorkStatus.setNetWorkStatus is called with this activity.
		network_bl = NetWorkStatus.getNetWorkStatus(this);
		NetWorkStatus.cancelBuilder();
		if(!network_bl)
			NetWorkStatus.setNetWorkStatus(this);
	}
	
	private void init() {
		et_itcode = (EditText) findViewById(R.id.et_itcode);
		ll_yzm = (LinearLayout) findViewById(R.id.ll_yzm);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		
		bt_submit = (Button) findViewById(R.id.bt_submit);
		if(findOrBind){
			bt_submit.setText("找回密码");
			ll_bg.setBackgroundResource(R.drawable.gbpasswordbox_bg);
		}else{
			bt_submit.setText("解除绑定");
			ll_bg.setBackgroundResource(R.drawable.clear_bind_bg);
		}
		bt_back = (Button) findViewById(R.id.bt_back);
		
		bt_submit.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	}
	
	private void findPassword(){
		itcode = et_itcode.getText().toString().trim();
		if("".equals(itcode)){
			ShowToast.showToast(this, "用户名不能为空");
		}else{
			if(find_util == null)
				find_util = new FindPasswordUtil(this);
			find_util.findPassword(itcode);
		}
	}
	
	private void clearBind(){
		itcode = et_itcode.getText().toString().trim();
		if("".equals(itcode)){
			ShowToast.showToast(this, "用户名不能为空");
		}else{
			if(cb_util == null)
				cb_util = new ClearBindUtil(this);
			// The first step passes the SettingBindConstant success and fail codes, whereas
			// clearBindSubmit passes the ClearBindConstant ones.
			cb_util.clearBind(itcode, "2", "", SettingBindConstant.SETTING_BIND_SUCESS, SettingBindConstant.SETTING_BIND_FAIL);
		}
	}
	
	private void clearBindSubmit(){
		itcode = et_itcode.getText().toString().trim();
		if("".equals(itcode)){
			ShowToast.showToast(this, "用户名不能为空");
		}else{
			// Unlike the user name, the code is not trimmed, so a code made only of spaces passes
			// the empty check.
			String yzm = et_yzm.getText().toString();
			if("".equals(yzm)){
				ShowToast.showToast(this, "验证码不能为空");
			}else{
				if(cb_util == null)
					cb_util = new ClearBindUtil(this);
				cb_util.clearBind(itcode, "0", yzm, ClearBindConstant.CLEAR_BIND_SUCESS, ClearBindConstant.CLEAR_BIND_FAIL);
			}
		}
	}
	
	public void unBind(MessageInfo info){
		ll_yzm.setVisibility(View.VISIBLE);
		bt_submit.setText("提交");
		tv_yzm.setText(info.getMessage());
		isClearBind = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// The network is checked again at click time because it may have changed since
			// onStart, and an offline click sends nothing.
			network_bl = NetWorkStatus.getNetWorkStatus(this);
			if(findOrBind){
				if(network_bl)
					findPassword();
				else
					NetWorkStatus.setNetWorkStatus(this);
			}else{
				if(network_bl){
					if(isClearBind)
						clearBind();
					else
						clearBindSubmit();
				}
				else
					NetWorkStatus.setNetWorkStatus(this);
			}
			break;
			
		case R.id.bt_back:
			finish();
			break;

		default:
			break;
		}
	}
}
