/*
 * Lets a logged-in user change their password. The button click reads three trimmed fields and
 * checks them in order against each other and against the cached UserInfo.userPassword. Only when
 * every check passes does it hand the old and new password to a lazily created ChangePasswordUtil.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.network.ChangePasswordUtil;
import com.lenovo.lenovomain.util.toast.ShowToast;

public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	
	private EditText et_password;
	private EditText et_new_password;
	private EditText et_repeat_new_password;
	private Button bt_change_password;
	
	private ChangePasswordUtil cp_util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		init();
	}

	private void init() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_repeat_new_password = (EditText) findViewById(R.id.et_repeat_new_password);
		
		bt_change_password = (Button) findViewById(R.id.bt_change_password);
		
		bt_change_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_change_password:
			String password = et_password.getText().toString().trim();
			String new_password = et_new_password.getText().toString().trim();
			String repeat_new_password = et_repeat_new_password.getText().toString().trim();
			// Each failed check shows one toast and breaks out of the switch, so only the first
			// problem is reported; for example, an empty old password together with mismatched new
			// passwords gives just the empty-password toast.
			if("".equals(password)){
				ShowToast.showToast(this, "密码不能为空");
				break;
			}else if(!password.equals(UserInfo.userPassword)){
				ShowToast.showToast(this, "密码不正确");
				break;
			}
			if("".equals(new_password)){
				ShowToast.showToast(this, "新密码不能为空");
				break;
			}
			if("".equals(repeat_new_password)){
				ShowToast.showToast(this, "重复密码不能为空");
				break;
			}
			
			if(!new_password.equals(repeat_new_password)){
				ShowToast.showToast(this, "新密码和重复密码不同");
				break;
			}
			// The util is built on the first valid submit and reused for later ones.
			if(cp_util == null)
				cp_util = new ChangePasswordUtil(this);
			cp_util.changePW(password, new_password);
			break;

		default:
			break;
		}
	}
}
