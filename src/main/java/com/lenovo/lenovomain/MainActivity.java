/*
 * Home screen. onCreate registers with the push service, uploads the location currently held in
 * CrashApplication, binds the views and starts a version check. UpgradeVersionUtil answers through
 * callbackInfo: an equal version string loads the main list through MainUtil, and any other shows
 * an upgrade dialog whose buttons call next or cancel. next downloads the package on a worker
 * thread. The handler then moves the progress bar and, once it reaches its maximum, opens the
 * system installer on the file in external storage. The activity stays in CrashApplication.list
 * from create until destroy.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lenovo.lenovomain.bean.ApkInfoBean;
import com.lenovo.lenovomain.constant.MainConstant;
import com.lenovo.lenovomain.constant.MainUpgradeVersionConstant;
import com.lenovo.lenovomain.interfaces.AlertDialogInterface;
import com.lenovo.lenovomain.interfaces.CallbackPackageInfo;
import com.lenovo.lenovomain.location.ActivityExample;
import com.lenovo.lenovomain.location.CrashApplication;
import com.lenovo.lenovomain.util.AlertDialogUtil;
import com.lenovo.lenovomain.util.DownLoadUtil;
import com.lenovo.lenovomain.util.ObtainFileNameUtil;
import com.lenovo.lenovomain.util.PackageInfoUtil;
import com.lenovo.lenovomain.util.PhoneInfoUtil;
import com.lenovo.lenovomain.util.network.MainUtil;
import com.lenovo.lenovomain.util.network.UpgradeVersionUtil;
import com.lenovo.lenovomain.util.network.UploadLocationUtil;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener,
		CallbackPackageInfo, AlertDialogInterface {

	private ImageView iv_personal_info, iv_xiaoxi;
	private ListView lv_main;
	private RelativeLayout rl;
	private ProgressBar progressBar;

	/**
	 * Latest package info from callbackInfo; next and the handler read its path, so both depend on
	 * callbackInfo having run first.
	 */
	private ApkInfoBean bean;
	private MainUtil mainUtil;

	/**
	 * version is what PackageInfoUtil reports for this install and is later compared with the
	 * server's value.
	 */
	private String version, packageName;
	private UpgradeVersionUtil version_util;

	private SharedPreferences sp;

	private UploadLocationUtil ulUtil;
	private DownLoadUtil downUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CrashApplication.list.add(this);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		registLenovoInfo();
		if (ulUtil == null) {
			ulUtil = new UploadLocationUtil();
		}
		// Sends whatever longitude, latitude and position CrashApplication holds at this moment;
		// no new fix is requested here.
		ulUtil.upload(this, CrashApplication.Longitude, CrashApplication.Latitude,
				CrashApplication.gpsposition);
		init();
		// Runs after init because callbackInfo builds MainUtil on lv_main, which init looks up.
		checkVersion();
	}

	private void init() {
		iv_personal_info = (ImageView) findViewById(R.id.iv_personal_info);
		iv_xiaoxi = (ImageView) findViewById(R.id.iv_xiaoxi);
		lv_main = (ListView) findViewById(R.id.lv_main);
		rl = (RelativeLayout) findViewById(R.id.rl);
		progressBar = (ProgressBar) findViewById(R.id.pb_update_progress);

		iv_personal_info.setOnClickListener(this);
		iv_xiaoxi.setOnClickListener(this);
	}

	private void checkVersion() {
		try {
			version = PackageInfoUtil.getVersion(this);
			packageName = PackageInfoUtil.getPackageName(this);
			if (version_util == null) {
				version_util = new UpgradeVersionUtil(this);
			}
			version_util.upgradeVersion(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_personal_info:
			Intent setting_intent = new Intent(this, SettingActivity.class);
			// Only the settings entry adds this activity to ActivityExample.ac_list before
			// starting the next screen.
			ActivityExample.ac_list.add(this);
			startActivity(setting_intent);
			break;
		case R.id.iv_xiaoxi:
			Intent myinfo_intent = new Intent(this, MyAllInfoActivity.class);
			startActivity(myinfo_intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void callbackInfo(ApkInfoBean bean) {
		this.bean = bean;
		// Exact string match: "1.0" against "1.0.0" counts as different and brings up the upgrade
		// dialog.
		if (checkVersion(bean.getVerb())) {
			if (mainUtil == null) {
				mainUtil = new MainUtil(this, lv_main);
			}
			// Every callback with a matching version issues a new request; the MainUtil and its
			// ListView are reused.
			mainUtil.requestMainData(0, MainConstant.MAIN_SUCESS, MainConstant.MAIN_FAIL);
		} else {
			AlertDialogUtil.showDialog(this, "检测到新版本", "是否需要升级？");
		}

	}

	private boolean checkVersion(String networkVersion) {
		// Case-sensitive whole-string comparison; a null networkVersion gives false and so leads
		// to the upgrade dialog.
		return version.equals(networkVersion);
	}

	/**
	 * 弹出升级框后确定按钮的逻辑
	 */
	@Override
	public void next() {
		// The panel is made visible on the UI thread; the download itself runs on a new thread so
		// the network read does not block the screen.
		rl.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				if(downUtil == null){
					downUtil = new DownLoadUtil();
				}
				// downUtil is created lazily on the worker thread; confirming again starts another
				// thread that reuses it.
				downUtil.download(bean.getPath(), handler, progressBar);
			}
		}.start();
	}
	/**
	 * 取消升级后返回登录界面
	 */
	@Override
	public void cancel(DialogInterface dialog) {
		dialog.cancel();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// startActivity comes before finish, so the login screen is already queued when this one
		// closes.
		finish();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainUpgradeVersionConstant.DOWN_LOAD_SUCESS:
				// msg.obj must be an Integer on the bar's scale; setProgress clamps to the
				// maximum. For example, with a maximum of 100, a value of 60 only moves the bar,
				// while 100 or more ends the download and opens the installer.
				int num_total = (Integer) msg.obj;
				progressBar.setProgress(num_total);
				if (progressBar.getMax() == progressBar.getProgress()) {
					rl.setVisibility(View.GONE);
					// The installer looks in the external storage root under the name
					// ObtainFileNameUtil takes from bean's path, so the download must be saved
					// there under that same name.
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							ObtainFileNameUtil.subString(bean.getPath()));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// ACTION_VIEW with the package-archive MIME type routes the file to the system
					// package installer.
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
				break;
			case MainUpgradeVersionConstant.DOWN_LOAD_FAIL:
				ShowToast.showToast(MainActivity.this, "下载文件失败...");
				rl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 注册并开启联想推送
	 */
	private void registLenovoInfo() {
		long currentTime = System.currentTimeMillis();
		System.out.println("现在时间 currentTime = " + currentTime);
		String pt_oldTime = sp.getString("pt_Time", "" + currentTime);
		System.out.println("过期时间 pt_oldTime = " + pt_oldTime);
		// The stored "pt_Time" defaults to the current time when absent; a stored value that is
		// not a number makes the Long constructor throw NumberFormatException.
		long pt_oldLongTime = new Long(pt_oldTime).longValue();
		String imeimac = sp.getString("imeimac", "");
		PhoneInfoUtil.getDeviceID(MainActivity.this);
		PhoneInfoUtil.getLocalMacAddress(MainActivity.this);
		// Registration is broadcast before the switch-on broadcast, and both carry the same sid.
		regeistLenovoPush();
		OpenLenovoPush();

	}

	private void OpenLenovoPush() {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.lsf.intent.SWITCH_ON_SERVICE");
		intent.putExtra("sid", "10101");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
		// stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}

	/**
	 * 注册联想推送
	 */
	private void regeistLenovoPush() {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.lsf.intent.REGISTER");
		intent.putExtra("sid", "10101");
		intent.putExtra("package_name", "com.lenovo.lenovomain");
		// Names the receiver class in this package that the push service is asked to deliver to.
		intent.putExtra("receiver_name",
				"com.lenovo.lenovomain.PushDemoReceiver");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is replaced by a confirm dialog: only the positive button finishes the activity,
		// and the negative one just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定要退出吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();

						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			builder.create().show();
			// super.onKeyDown is skipped for the back key, so the default back handling does not
			// run for this press.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CrashApplication.list.remove(this);
	}
}
