/*
 * Shows the signed-in user's profile. onCreate binds six TextViews and then asks PersonInfoUtil
 * for the data. The result comes back through callbackUserAllInfos, with this activity as the
 * callback target. init must run before the request so that the views exist when the result
 * arrives.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lenovomain.bean.UserAllInfoBean;
import com.lenovo.lenovomain.interfaces.CallbackUserAllInfoInterface;
import com.lenovo.lenovomain.util.network.PersonInfoUtil;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends Activity implements
		CallbackUserAllInfoInterface {

	private TextView tv_number_account, tv_user_name, tv_type, tv_email,
			tv_office_phone, tv_phone;

	private PersonInfoUtil piUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		init();
		// piUtil is always null on a fresh instance, so a new util is made here.
		if (piUtil == null) {
			piUtil = new PersonInfoUtil(this);
		}
		piUtil.requestUserAllInfo();
	}

	private void init() {
		tv_number_account = (TextView) findViewById(R.id.tv_number_account);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_office_phone = (TextView) findViewById(R.id.tv_office_phone);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}

	@Override
	public void callbackUserAllInfos(UserAllInfoBean bean) {
		// Each bean field goes straight to one view, with no null or empty handling here.
		tv_number_account.setText(bean.getITCode());
		tv_user_name.setText(bean.getChineseName());
		tv_type.setText(bean.getUserType());
		tv_email.setText(bean.getEmail());
		tv_office_phone.setText(bean.getWorkPhone());
		tv_phone.setText(bean.getCellPhone());
	}

}
