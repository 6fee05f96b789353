/*
 * Shows the settings screen: reads the bind and push switch states from the private "config"
 * preferences, works out a device id and phone number, and wires each row and switch. The rows
 * open the personal-info, change-password and AbortActivity screens. The two switches pass their
 * new state to helper objects that are created on first click. The activity adds itself to
 * CrashApplication.list on create and removes itself on destroy, and the exit row finishes every
 * activity in that list and clears the stored user code and name.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lenovo.lenovomain.location.ActivityExample;
import com.lenovo.lenovomain.location.CrashApplication;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.PhoneInfoUtil;
import com.lenovo.lenovomain.util.network.SettingBindUtil;
import com.lenovo.lenovomain.util.network.SettingPushUtil;

public class SettingActivity extends Activity implements OnClickListener {
	private LinearLayout ll_person_info;
	private LinearLayout ll_change_password;
	private ToggleButton tb_bind_user;
	private ToggleButton tb_push;
	private LinearLayout ll_abort;
	private LinearLayout ll_exit;
	private View view_line;
	private SettingPushUtil spUtil;
	private SettingBindUtil sbUtil;
	private SharedPreferences sp;
	/**
	 * These mirror the two switches; the checked-change listeners in init() keep them in step with
	 * the buttons.
	 */
	private boolean isBind = true;
	private boolean isPush = true;
	private String phone;
	private String androidID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		CrashApplication.list.add(this);
		// Both keys default to true when absent; this activity only reads them and never writes
		// them back.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		isBind = sp.getBoolean("isBind", true);
		isPush = sp.getBoolean("isPush", true);
		
		TelephonyManager tm = PhoneInfoUtil.getManager(this);
		
		// Without a TelephonyManager the id falls back to the saved "saveUUID" value, or an empty
		// string if none was saved, and the phone number is left empty.
		if (null == tm) {
			androidID = sp.getString("saveUUID", "");
			phone = "";
		} else {
			androidID = PhoneInfoUtil.getImei(this);
			phone = PhoneInfoUtil.getPhoneNumber(this);
		}
		
		init();
	}

	private void init() {
		ll_person_info = (LinearLayout) findViewById(R.id.ll_person_info);
		ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
		tb_bind_user = (ToggleButton) findViewById(R.id.tb_bind_user);
		tb_push = (ToggleButton) findViewById(R.id.tb_push);
		ll_abort = (LinearLayout) findViewById(R.id.ll_abort);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		view_line = findViewById(R.id.view_line);
		// Takes the last three characters of the user name; a name ending in "app" in any case,
		// e.g. "demoApp", hides the change-password row and its divider line.
		String substring = UserInfo.userName.substring(UserInfo.userName.length()-3, UserInfo.userName.length());
		if (substring.toUpperCase().equals("APP")) {
			view_line.setVisibility(View.GONE);
			ll_change_password.setVisibility(View.GONE);
		}
		ll_person_info.setOnClickListener(this);
		ll_change_password.setOnClickListener(this);
		ll_abort.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		
		tb_bind_user.setChecked(isBind);
		tb_bind_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The helper is built on the first click and reused on later clicks.
				if (null == sbUtil) {
					sbUtil = new SettingBindUtil(SettingActivity.this, tb_bind_user);
				}
				
				// A ToggleButton flips its checked state before its click listener runs, so the
				// checked-change listener below has already set isBind to the new value passed
				// here.
				sbUtil.isBind(isBind, androidID, phone);
			}
		});
		tb_bind_user.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isBind = isChecked;
			}
		});
		
		tb_push.setChecked(isPush);
		tb_push.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same lazy creation and ordering as the bind switch: isPush already holds the
				// post-toggle state when it is passed on.
				if (null == spUtil) {
					spUtil = new SettingPushUtil(SettingActivity.this, tb_push);
				}
				
				spUtil.isPush(isPush);
			}
		});
		tb_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isPush = isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_password:
			Intent change_intent = new Intent(this,ChangePasswordActivity.class);
			// Only this route adds the activity to ActivityExample.ac_list before starting the
			// next screen.
			ActivityExample.ac_list.add(this);
			startActivity(change_intent);
			break;
		case R.id.ll_person_info:
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_abort:
			Intent abort_intent = new Intent(this,AbortActivity.class);
			startActivity(abort_intent);
			break;
		case R.id.ll_exit:
			int i=0;
			// i is never advanced: each pass finishes and removes the first entry, so the loop
			// runs until the list is empty.
			while(i<CrashApplication.list.size()){
				Activity activity = CrashApplication.list.get(i);
				activity.finish();
				CrashApplication.list.remove(activity);
			}
			
			// The user fields are cleared only after every listed activity has been finished.
			UserInfo.code = "";
			UserInfo.userName = "";
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the list from holding a destroyed activity; after the exit loop the entry is
		// already gone, so this removal does nothing.
		CrashApplication.list.remove(this);
	}

}
