/*
 * Shows an app's details, then downloads and installs its APK. onCreate reads the "apkID" extra
 * and asks a DownLoadApkUtil, built with this activity, for the APK info; the activity implements
 * CallbackApkInfoInterface, and callbackApkInfo stores the bean and fills the icon, name, version
 * and screenshots. The download button runs DownLoadUtil on a worker thread, which reports back
 * through the handler. The handler moves the progress bar and, once the bar is full, launches the
 * package installer on the saved file. Both the download and install steps read the path from the
 * shared bean field.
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

public class DownLoadApkActivity extends Activity implements View.OnClickListener, CallbackApkInfoInterface{
	
	private DownLoadApkUtil apkUtil;
	private ImageView iv_pic;
	private ImageView iv_icon;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_detail;
	private LinearLayout hsv;
	private Button bt_down;
	private Button bt_close;
	private ProgressBar pb;
	private DownLoadUtil downUtil;
	private ApkInfoBean bean;
	private RelativeLayout rl;
	private LinearLayout ll_download_apk;
	
	/**
	 * The handler is created during field initialisation on the UI thread, so handleMessage runs
	 * there and may touch views even though the messages come from the download thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure the progress panel rl is hidden and the normal panel is restored, so the
			// user can press download again.
			case MainUpgradeVersionConstant.DOWN_LOAD_FAIL :
				ShowToast.showToast(DownLoadApkActivity.this, "下载文件失败...");
				rl.setVisibility(View.GONE);
				ll_download_apk.setVisibility(View.VISIBLE);
				break;
			case MainUpgradeVersionConstant.DOWN_LOAD_SUCESS :
				int num_total = (Integer) msg.obj;
				pb.setProgress(num_total);
				// The install is triggered by the bar being full, and ProgressBar clamps to its
				// max; with a max of 100, a reported 100 or 120 both start the installer, while 99
				// only moves the bar.
				if(pb.getMax()==pb.getProgress()){
					rl.setVisibility(View.GONE);
					ll_download_apk.setVisibility(View.VISIBLE);
					// The file path is rebuilt from external storage plus the name that
					// ObtainFileNameUtil.subString derives from the download path, so the install
					// relies on that name matching where the download was written.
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
		setContentView(R.layout.activity_download_apk);
		String apkId = getIntent().getStringExtra("apkID");
		init();
		if(apkUtil == null)
			apkUtil = new DownLoadApkUtil(this);
		apkUtil.getApkInfo(apkId);
	}

	private void init() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic_download_apk);
		iv_icon = (ImageView) findViewById(R.id.iv_icon_download_apk);
		tv_name = (TextView) findViewById(R.id.tv_name_download_apk);
		tv_title = (TextView) findViewById(R.id.tv_title_download_apk);
		tv_detail = (TextView) findViewById(R.id.tv_detail_download_apk);
		hsv = (LinearLayout) findViewById(R.id.hsv);
		bt_down = (Button) findViewById(R.id.bt_down_download_apk);
		bt_close = (Button) findViewById(R.id.bt_close_download_apk);
		pb = (ProgressBar) findViewById(R.id.pb_download_apk);
		
		rl = (RelativeLayout) findViewById(R.id.rl);
		ll_download_apk = (LinearLayout) findViewById(R.id.ll_download_apk);
		
		bt_down.setOnClickListener(this);
		bt_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_down_download_apk:
			// Clicks that arrive before the info callback has set bean are ignored.
			if(bean != null){
				if(downUtil == null)
					downUtil = new DownLoadUtil();
				rl.setVisibility(View.VISIBLE);
				ll_download_apk.setVisibility(View.GONE);
				// The download runs off the UI thread, and the progress bar is passed along with
				// the handler.
				new Thread(){
					public void run() {
						downUtil.download(bean.getPath(), handler, pb);
					};
				}.start();
			}
			break;
		case R.id.bt_close_download_apk:
			finish();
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
		tv_name.setText(bean.getAppname());
		tv_detail.setText(bean.getVerb());
		List<PicUrlBean> paths = bean.getPic();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = 10;
		param.rightMargin = 10;
		// Each screenshot URL gets a new ImageView appended to hsv, using the 10-pixel side
		// margins from param; nothing clears hsv, so a second callback would add a second set.
		for (int i = 0; i < paths.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);	
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			hsv.addView(iv, param);
			util.DownloadAndSetPic(this, iv, paths.get(i).getPIC());
		}
	}
}
