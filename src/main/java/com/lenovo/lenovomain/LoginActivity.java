/*
 * Login screen: onCreate reads the "config" preferences, picks a device identifier, binds the
 * views and restores the remember checkbox and the last user name. The identifier is the IMEI when
 * PhoneInfoUtil returns a telephony manager. Otherwise it is the stored "saveUUID" string, or a
 * name-based UUID built from the current time in milliseconds when that string is empty. A tap on
 * the remember row flips isRemeber, redraws the box and stores the flag at once. A tap on login
 * checks the fields and the network, then hands off to a cached LoginUtil.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovomain.util.MyProgress;
import com.lenovo.lenovomain.util.PhoneInfoUtil;
import com.lenovo.lenovomain.util.network.LoginUtil;
import com.lenovo.lenovomain.util.network.NetWorkStatus;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.util.UUID;

public class LoginActivity extends Activity implements View.OnClickListener{

	// 点击布局的LinearLayout,登录和忘记密码的Button,绑定的TextView.
	private LinearLayout ll_rember_id;
	private Button login, retrievePassword;
	private TextView tv_bind;

	private EditText et_userName, et_userPassword;

	private ImageButton ib_remeber_pass;

	/**
	 * Mirrors the "isRemeber" preference; it is read in initImageButton, flipped in onClick, and
	 * reaches LoginUtil only when that object is constructed.
	 */
	private boolean isRemeber = false;
	private boolean network_bl;

	private ProgressDialog pd;
	/**
	 * Built on the first login with the remember flag current at that moment, and set back to null
	 * whenever the flag changes.
	 */
	private LoginUtil loginUtil;

	private SharedPreferences sp;

	private TelephonyManager manager;
	private String userName, userPassword;

	private String saveUUID, androidID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		saveUUID = sp.getString("saveUUID", "");
		pd = MyProgress.getDownloadProgress(this, "正在登录，请稍候....");
		manager = PhoneInfoUtil.getManager(this);
		// Without a telephony manager the IMEI route is skipped: a stored UUID wins, and a new one
		// is made only when the stored string is empty.
		if(manager == null){
			if("".equals(saveUUID)){
				// nameUUIDFromBytes maps equal input bytes to equal UUIDs, so the result depends
				// only on the millisecond digits, e.g. "1700000000000" always yields the same ID.
				long currentTime = System.currentTimeMillis();
				String currentString = String.valueOf(currentTime);
				// 由当前时间生成设备标识
				androidID = UUID.nameUUIDFromBytes(currentString.getBytes()).toString(); 
			} else {
				androidID = saveUUID;
			}
		} else {
			androidID = PhoneInfoUtil.getImei(this);
		}
		// init must run first, because initImageButton writes into the ImageButton and EditText
		// that init looks up.
		init();
		initImageButton();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Rechecked on every start, so coming back to this screen repeats the check;
		// setNetWorkStatus is called only when no network is reported.
		network_bl = NetWorkStatus.getNetWorkStatus(this);
		NetWorkStatus.cancelBuilder();
		if (!network_bl) {
			NetWorkStatus.setNetWorkStatus(this);
		}
	}
	private void init() {
		et_userName = (EditText) findViewById(R.id.username);
		et_userPassword = (EditText) findViewById(R.id.password);
		ll_rember_id = (LinearLayout) findViewById(R.id.ll_rember_id);
		ib_remeber_pass = (ImageButton) findViewById(R.id.remeber_pass);
		login = (Button) findViewById(R.id.login);
		retrievePassword = (Button) findViewById(R.id.retrievepass);
		tv_bind = (TextView) findViewById(R.id.tv_bind);

		ll_rember_id.setOnClickListener(this);
		login.setOnClickListener(this);
		retrievePassword.setOnClickListener(this);
		tv_bind.setOnClickListener(this);
	}

	private void initImageButton() {
		// Defaults to false when never stored; box_1 is drawn for remembered and box_2 for not
		// remembered, here and in onClick.
		isRemeber = sp.getBoolean("isRemeber", false);
		if (isRemeber) {
			ib_remeber_pass.setBackgroundResource(R.drawable.box_1);
		} else {
			ib_remeber_pass.setBackgroundResource(R.drawable.box_2);
		}
		// Only the user name is restored; the password field is left as the layout has it.
		userName = sp.getString("userName", "");
		et_userName.setText(userName);
	}

	private void saveIsRemeber() {
		// commit writes synchronously and returns only after the flag is stored.
		sp.edit().putBoolean("isRemeber", isRemeber).commit();
	}

	private void login() {
		// Both fields are trimmed, so input of only spaces counts as empty and gets the toast
		// instead of a request.
		userName = et_userName.getText().toString().trim();
		userPassword = et_userPassword.getText().toString().trim();
		if (!"".equals(userName) && !"".equals(userPassword)) {
			network_bl = NetWorkStatus.getNetWorkStatus(this);
			if (network_bl) {
				// The dialog is shown before the request and is the same object given to LoginUtil
				// at construction.
				pd.show();
				if (loginUtil == null) {
					loginUtil = new LoginUtil(this, isRemeber, sp, pd, androidID);
				}
				// A reused LoginUtil keeps the flag, preferences, dialog and identifier it was
				// built with; only the user name and password change per call.
				loginUtil.login(userName, userPassword);
			} else {
				NetWorkStatus.setNetWorkStatus(this);
			}
		} else {
			ShowToast.showToast(this, "用户名或密码不能为空");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rember_id:
			if (isRemeber) {
				isRemeber = false;
				ib_remeber_pass.setBackgroundResource(R.drawable.box_2);
			} else {
				isRemeber = true;
				ib_remeber_pass.setBackgroundResource(R.drawable.box_1);
			}
			saveIsRemeber();
			loginUtil = null; // the next login takes the new choice
			break;
		case R.id.login:
			login();
			break;
		case R.id.retrievepass:
			Intent find_intent = new Intent(this, FindPasswordActivity.class);
			// Both entries open FindPasswordActivity; the boolean extra is true here and false for
			// the bind entry below.
			find_intent.putExtra("findOrBind", true);
			startActivity(find_intent);
			break;
		case R.id.tv_bind:
			Intent bind_intent = new Intent(this, FindPasswordActivity.class);
			bind_intent.putExtra("findOrBind", false);
			startActivity(bind_intent);
			break;
		default:
			break;
		}

	}

}
