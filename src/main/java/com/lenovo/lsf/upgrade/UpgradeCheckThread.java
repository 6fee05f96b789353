/*
 * Runs one upgrade check on a background thread. It builds a JSON body from the version,
 * signing-key hash and language of up to four known packages plus device details, posts it to the
 * update server, and passes the raw reply to a Handler. The Handler parses the reply, may reset
 * the check interval through UpgradeAPKManager, and starts an UpgradeDownloadThread for the listed
 * URLs. An empty or failed reply ends the check with no further action.
 */
package com.lenovo.lsf.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.upgrade.UpgradeManager.Constants;
import com.lenovo.lsf.upgrade.vo.Apk;
import com.lenovo.lsf.upgrade.vo.Apks;
import com.lenovo.lsf.upgrade.vo.Update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeCheckThread extends Thread {
	private static final String UPDATE_SERVER = "http://updates.example/upgrade/1.0/update";
	private static final String TAG = "UpgradeCheckThread";

	private final Context mContext;
	/**
	 * Counts retries of getUpgradeBody for this instance. It is never reset, so one thread makes
	 * at most three retries.
	 */
	private int retryTimes = 0;

	public UpgradeCheckThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		try {
			Log.d(TAG, "upgrade run");
			// getPkgInfo runs on this worker thread, since it queries the package manager and the
			// display.
			String result = getUpgradeBody(UPDATE_SERVER, getPkgInfo(mContext));
			// Null or empty means there is no usable reply: the status or content type did not
			// match, or the retries ran out. Nothing is posted in that case.
			if (result == null || result.length() == 0) {
				return;
			}
			sendMsg(result);
		} catch (Exception ex) {
			Log.e(TAG, "UpgradeCheckThread Handler error " + ex);
		}
	}
	
	private void sendMsg(String result) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// The String travels in the bundle as a Serializable and is read back with getString.
		b.putSerializable("value", result);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs this
	 * object. handleMessage runs there, and that thread must have a Looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("value");
			// pkgToVO returns null for a malformed reply or an empty update array. As a side
			// effect it may reset the interval and the next check date.
			List<Update> updates = pkgToVO(result, mContext);
			if (updates != null && updates.size()!=0) {
				// The callback does nothing, because the download thread installs each file itself
				// after downloading.
				UpgradeDownloadThread down = new UpgradeDownloadThread(mContext, updates, new UpgradeDownloadThread.CallBack() {
					@Override
					public void onFinish() {
					}
				});
				down.start();
			}
		};
	};

	/**
	 * Posts body to rest and returns the response with line breaks removed. It returns an empty
	 * string unless the status is 200 and the content type matches exactly. On an exception it
	 * calls itself again, with retries shared through retryTimes. Each nested attempt opens its
	 * own connection, and the outer finally still closes the outer one.
	 */
	public String getUpgradeBody(String rest, String body) {
		String upgradeResult = "";
		StringBuilder sb = new StringBuilder();
		HttpURLConnection con = null;
		InputStreamReader inReader = null;
		InputStream is = null;
		try {
			URL url = new URL(rest);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(30000);
			con.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					con.getOutputStream());
			out.write(body);
			out.close();
			Log.v(TAG, rest + "|" + body);
			int responseCode = con.getResponseCode();
			String contentType = con.getContentType();
			// The content type must match this exact string, including case and spacing. A null
			// content type throws here and takes the retry path.
			if (responseCode == 200
					&& contentType.equals("application/json;charset=UTF-8")) {
				is = con.getInputStream();
				inReader = new InputStreamReader(is, "UTF8");
				BufferedReader br = new BufferedReader(inReader);
				String out_tmp = "";
				// readLine drops line terminators, so a reply on several lines is joined into one
				// string before JSON parsing.
				while ((out_tmp = br.readLine()) != null) {
					sb.append(out_tmp);
				}
				is.close();
				inReader.close();
				upgradeResult = sb.toString();
			}
		}
		catch (Exception ex) {
			Log.d("Upgrade", ex.getMessage());
			// The first attempt plus three retries gives four attempts in all. After the last
			// failure, that attempt's builder is returned, which is empty unless reading failed
			// partway.
			if (retryTimes < 3) {
				retryTimes++;
				upgradeResult = getUpgradeBody(rest, body);
			} else {
				upgradeResult = sb.toString();
			}
		}
		finally {
			if (inReader != null) {
				try {
					inReader.close();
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
		return upgradeResult;
	}

	/**
	 * Each apks entry carries p (package), v (version code), s (key hash) and l (language). A
	 * single entry with version 0 for the device package is sent when getApks yields no list.
	 * Resolution stays null if the display lookup throws, and device id fields keep their default
	 * when lookups throw.
	 */
	private String getPkgInfo(Context context) {
		Apks apks = getApks(context);
		JSONObject updaterObj = null;
		try {
			updaterObj = new JSONObject();
			JSONArray apksArray = new JSONArray();
			if (apks == null || apks.getApks() == null) {
				JSONObject apksObject = new JSONObject();
				apksObject.put("p", "com.lenovo.lsf.device");
				apksObject.put("v", 0);
				apksArray.put(apksObject);
			} else {
				List<Apk> apk = apks.getApks();
				for (Apk app : apk) {
					JSONObject apksObject = new JSONObject();
					apksObject.put("p", app.getP());
					apksObject.put("v", app.getV());
					apksObject.put("s", app.getS());
					apksObject.put("l", app.getL());
					apksArray.put(apksObject);
				}
			}

			updaterObj.put("apks", apksArray);
			updaterObj.put("dv", Build.MANUFACTURER.toLowerCase());
			updaterObj.put("db", Build.BRAND);
			updaterObj.put("dm", Build.MODEL);
			updaterObj.put("os", "android");
			updaterObj.put("ov", Build.VERSION.RELEASE);
			updaterObj.put("ol", Build.VERSION.SDK);
			updaterObj.put("so", UpgradeTools.getSimOperator(context));

			String re = null;
			try {
				WindowManager wm = (WindowManager) context.getSystemService("window");
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				re = dm.widthPixels + "x" + dm.heightPixels;
			} catch (Exception e) {

			}
			updaterObj.put("r", re);
			
			String dit = "unknow";
			try {
				dit = Device.getDeviceidType(context);
			} catch (Exception e) {

			}
			updaterObj.put("dit", dit);
			String di = "unknow";
			try {
				di = Device.getDeviceId(context);
			} catch (Exception e) {

			}
			updaterObj.put("di", di);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}

		// Fields added before an exception are still sent, and later ones are left out.
		return updaterObj.toString();
	}

	/**
	 * Scans all installed packages with their signatures and keeps only the LENOVO_USER, PAYMENT,
	 * PUSH_ENGINE and LSF names. For each one it records the version code, the MD5 of the public
	 * key from the first signature, and the current language, in the package manager's order.
	 */
	private Apks getApks(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = packs.iterator();
		Apks apksList = new Apks();
		while (iter.hasNext()) {
			PackageInfo tmp = iter.next();
			String pack = tmp.packageName;
			if (pack.equals(Constants.LENOVO_USER)) {
				Apk apks = new Apk();
				apks.setP(Constants.LENOVO_USER);
				apks.setV(tmp.versionCode);
				apks.setS(UpgradeTools.MD5(UpgradeTools.getPublicKey(tmp.signatures[0]
						.toByteArray())));
				apks.setL(UpgradeTools.getLanguage(context));
				apksList.addApk(apks);
			} else if (pack.equals(Constants.PAYMENT)) {
				Apk apks = new Apk();
				apks.setP(Constants.PAYMENT);
				apks.setV(tmp.versionCode);
				apks.setS(UpgradeTools.MD5(UpgradeTools.getPublicKey(tmp.signatures[0]
						.toByteArray())));
				apks.setL(UpgradeTools.getLanguage(context));
				apksList.addApk(apks);
			} else if (pack.equals(Constants.PUSH_ENGINE)) {
				Apk apks = new Apk();
				apks.setP(Constants.PUSH_ENGINE);
				apks.setV(tmp.versionCode);
				apks.setS(UpgradeTools.MD5(UpgradeTools.getPublicKey(tmp.signatures[0]
						.toByteArray())));
				apks.setL(UpgradeTools.getLanguage(context));
				apksList.addApk(apks);
			} else if (pack.equals(Constants.LSF)) {
				Apk apks = new Apk();
				apks.setP(Constants.LSF);
				apks.setV(tmp.versionCode);
				apks.setS(UpgradeTools.MD5(UpgradeTools.getPublicKey(tmp.signatures[0]
						.toByteArray())));
				apks.setL(UpgradeTools.getLanguage(context));
				apksList.addApk(apks);
			}
		}

		return apksList;
	}

	/**
	 * A positive "it" value sets a new interval in days and restarts the schedule from today, but
	 * only when the context is not an Activity; a missing or invalid "it" is ignored. Every
	 * "update" element needs both "url" and "desc", and one missing field makes the whole result
	 * null.
	 */
	private List<Update> pkgToVO(String result, Context context) {
		List<Update> updates = null;
		try {
			JSONObject ob = new JSONObject(result);
			try {
				int intervalTime = ob.getInt("it");
				if (intervalTime > 0 && !(context instanceof Activity)) {
					UpgradeAPKManager.setIntervalDate(context, intervalTime);
					UpgradeAPKManager.setNextUpgradeDate(context);
				}
			} catch (Exception e) {

			}
			JSONArray array = ob.getJSONArray("update");
			// An empty array returns null, so the handler starts no download.
			if (array.length() == 0) {
				return null;
			}
			updates = new ArrayList<Update>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject member = array.getJSONObject(i);
				Update update = new Update();

				String url = member.getString("url");
				update.setUrl(url);
				String desc = member.getString("desc");
				update.setDesc(desc);
				updates.add(update);
			}
		} catch (JSONException ex) {
			Log.d(TAG, "json error");
			updates = null;
		}

		return updates;
	}
}
