/*
 * Downloads each update's file to the directory from UpgradeTools if one exists, otherwise to
 * app-private files. Downloads resume from the size of any existing file through an HTTP Range
 * request, and the files are then installed through UpgradeInstall. The single-URL constructor can
 * show a toast and installs through the system installer screen, while the list constructor
 * installs through PackageInstaller. A wake lock is held for the whole run. Each Update's desc is
 * overwritten with the download directory, which UpgradeInstall joins with the file name.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.util.PushWakeLock;
import com.lenovo.lsf.upgrade.vo.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpgradeDownloadThread extends Thread {
	private final List<Update> mUpdates;
	private static final String TAG = "UpgradeDownloadThread";
	private final CallBack mCallBack;
	private final Context mContext;
	AppInstall appInstall;
	/**
	 * Selects the install path in run. Only the single-URL constructor can set it.
	 */
	private boolean isVisable = false;
	
	public static final String APP_INSTALL_INTENT_SERVICE_WAKE_LOCK = "APP_INSTALL_INTENT_SERVICE_WAKE_LOCK";

	public UpgradeDownloadThread(Context context, String url,
			boolean isVisable,AppInstall appInstall) {
		mContext = context;
		this.isVisable = isVisable;
		this.appInstall=appInstall;
		mUpdates = new ArrayList<Update>();
		Update u = new Update();
		u.setUrl(url);
		mUpdates.add(u);
		mCallBack = new CallBack() {

			@Override
			public void onFinish() {

			}
		};
		if (isVisable) {
			Toast.makeText(mContext, "下载中，请稍后...", Toast.LENGTH_SHORT).show();
		}
	}

	public UpgradeDownloadThread(Context context, List<Update> updates,
			CallBack callBack) {
		mContext = context;
		mUpdates = updates;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		// 180 is passed as the lock's duration. The finally releases the lock even if the download
		// or install throws.
		PushWakeLock.acquire(mContext, APP_INSTALL_INTENT_SERVICE_WAKE_LOCK,
				180);
		try {
			Log.i(TAG, "upgrade downloadApk");
			downloadApk(mContext, mUpdates);
			if (isVisable) {
				UpgradeInstall.getInstance(mContext, appInstall).install(mUpdates);
			} else {
				UpgradeInstall.getInstance(mContext, appInstall).installApk(mUpdates);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		finally {
			PushWakeLock.release(mContext, APP_INSTALL_INTENT_SERVICE_WAKE_LOCK);
		}
	}
	
	/**
	 * Opens in append mode, so new bytes land after a partial file. Returns null for a null file
	 * or when creating or opening the file throws.
	 */
	public static FileOutputStream getFileOutputStream(File apkFile) {
		try {
			if (null != apkFile) {
				if (!apkFile.exists())
					apkFile.createNewFile();
				return new FileOutputStream(apkFile, true);// true appends
															// to existing
															// content
			}
		} catch (Exception e) {
			Log.e("UpgradeDown", "init stream failed", e);
		}

		return null;
	}

	void downloadApk(Context context, List<Update> updates) {
		for (Update update : updates) {
			String url = update.getUrl();

			boolean sdcardExist = false;
			// The name is everything after the last slash, so ".../a/b.apk" gives "b.apk".
			String name = url.substring(url.lastIndexOf('/') + 1);

			File storageDirectory = UpgradeTools.getStorageDirectory();
			String filePath;
			if (storageDirectory != null) {
				filePath = storageDirectory.getAbsolutePath();
				sdcardExist = true;
			} else {
				filePath = context.getFilesDir().getAbsolutePath();
			}
			// Replaces the server's description with the directory, so the installer can rebuild
			// the full path.
			update.setDesc(filePath);

			File apk = new File(filePath + "/" + name);
			int downloadsize = 0;
			// Bytes already on disk count as downloaded: a 4096-byte leftover sends "bytes=4096-".
			if (apk.exists()) {
				downloadsize = (int) apk.length();
			}

			Log.v(TAG, "upgrade begin dowload...");
			int result;
			HttpURLConnection con = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL upurl = new URL(url);
				con = (HttpURLConnection) upurl.openConnection();
				con.setConnectTimeout(30 * 1000);
				if (downloadsize != 0) {
					String sProperty = "bytes=" + downloadsize + "-";
					con.setRequestProperty("RANGE", sProperty);
				}
				result = con.getResponseCode();
				// Both 200 and 206 responses are appended. Any other code leaves the file
				// unchanged, and installation is still attempted afterwards.
				if (result == HttpURLConnection.HTTP_OK
						|| result == HttpURLConnection.HTTP_PARTIAL) {
					is = con.getInputStream();
					if (sdcardExist) {
						File file = new File(storageDirectory, name);
						fos = getFileOutputStream(file);
					} else {
						// Opens the file under getFilesDir, the same directory recorded in desc,
						// in world-readable append mode.
						fos = context.openFileOutput(name,
								Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
					}

					int length = -1;
					byte[] buffer = new byte[1024];
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
				} else {
					Log.v(TAG, "response code is:" + result);
				}
			} catch (Exception ex) {
				Log.v(TAG, ex.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {

					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
		}

		// Called once after every update has been tried, whether or not each download succeeded.
		if (mCallBack != null) {
			mCallBack.onFinish();
		}
	}

	public interface CallBack {
		void onFinish();
	}

}
