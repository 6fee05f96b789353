/*
 * A variant of the app-download screen with its own layout and no close button. onCreate reads the
 * "apkID" extra and requests the info through DownLoadApkUtil, and callbackApkInfo stores the bean
 * and fills the icon, title, a combined description and the screenshots. The download button runs
 * DownLoadUtil on a worker thread, whose messages to the handler advance the progress bar. When
 * the bar is full, the handler opens the package installer on the downloaded file.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lenovomain.bean.ApkInfoBean;
import com.lenovo.lenovomain.bean.PicUrlBean;
import com.lenovo.lenovomain.constant.MainUpgradeVersionConstant;
import com.lenovo.lenovomain.interfaces.CallbackApkInfoInterface;
import com.lenovo.lenovomain.util.DownLoadUtil;
import com.lenovo.lenovomain.util.LoadPicUtil;
import com.lenovo.lenovomain.util.ObtainFileNameUtil;
import com.lenovo.lenovomain.util.network.DownLoadApkUtil;
import com.lenovo.lenovomain.util.toast.ShowToast;

import java.io.File;
import java.util.List;

public class DownLoadApkActivity2 extends Activity implements View.OnClickListener, CallbackApkInfoInterface{
	
	private DownLoadApkUtil apkUtil;
	private ImageView iv_icon;
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout ll_pics;
	private Button bt_download;
	private ProgressBar pb_download_apk;
	private DownLoadUtil downUtil;
	private ApkInfoBean bean;
	private RelativeLayout rl;
	private LinearLayout ll_download_apk;
	
	/**
	 * The handler is bound to the UI thread where the field is initialised, which lets it update
	 * views on behalf of the background download.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainUpgradeVersionConstant.DOWN_LOAD_FAIL :
				ShowToast.showToast(DownLoadApkActivity2.this, "下载文件失败...");
				rl.setVisibility(View.GONE);
				ll_download_apk.setVisibility(View.VISIBLE);
				break;
			// msg.obj must be an Integer, and its value replaces the current progress rather than
			// being added to it.
			case MainUpgradeVersionConstant.DOWN_LOAD_SUCESS :
				int num_total = (Integer) msg.obj;
				pb_download_apk.setProgress(num_total);
				// setProgress clamps to the bar's max, so any report at or above max counts as
				// done; the detail panel is restored before the installer is started.
				if(pb_download_apk.getMax() == pb_download_apk.getProgress()){
					rl.setVisibility(View.GONE);
					ll_download_apk.setVisibility(View.VISIBLE);
					// The installer is pointed at external storage plus the name derived from the
					// download path, so that name has to match the file the download wrote.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), 
							ObtainFileNameUtil.subString(bean.getPath()));
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_child_apk);
		String apkId = getIntent().getStringExtra("apkID");
		init();
		if(apkUtil == null)
			apkUtil = new DownLoadApkUtil(this);
		apkUtil.getApkInfo(apkId);
	}

	private void init() {
		rl = (RelativeLayout) findViewById(R.id.rl);
		pb_download_apk = (ProgressBar) findViewById(R.id.pb_download_apk);
		ll_download_apk = (LinearLayout) findViewById(R.id.ll_download_apk);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		
		bt_download = (Button) findViewById(R.id.bt_download);
		
		bt_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_download:
			// Until callbackApkInfo has set bean there is no path to download, so the click does
			// nothing.
			if(bean != null){
				if(downUtil == null)
					downUtil = new DownLoadUtil();
				rl.setVisibility(View.VISIBLE);
				ll_download_apk.setVisibility(View.GONE);
				new Thread(){
					public void run() {
						downUtil.download(bean.getPath(), handler, pb_download_apk);
					};
				}.start();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void callbackApkInfo(ApkInfoBean bean) {
		this.bean = bean;
		
		LoadPicUtil util = new LoadPicUtil();
		util.DownloadAndSetPic(this, iv_icon, bean.getIco());
		tv_title.setText(bean.getAppname());
		// Builds two lines from the bean; for example, description "Game", count 12 and version
		// "1.0" give "Game" followed by "下载次数:12  版本号:1.0".
		tv_content.setText(bean.getAppdisc()+"\r\n"+"下载次数:"+bean.getDownloadcount()+"  版本号:"+bean.getVerb());
		List<PicUrlBean> paths = bean.getPic();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = 10;
		param.rightMargin = 10;
		// One ImageView per screenshot URL is appended to ll_pics with the 10-pixel side margins
		// from param, and earlier images are never removed.
		for (int i = 0; i < paths.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);	
			ll_pics.addView(iv, param);
			util.DownloadAndSetPic(this, iv, paths.get(i).getPIC());
		}
	}
}
