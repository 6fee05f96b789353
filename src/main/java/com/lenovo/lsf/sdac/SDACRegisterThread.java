/*
 * Performs one registration pass on a background thread while holding a partial wake lock. The
 * pass sends a confirmation request, then a registration request to the sale server, then a
 * separate push registration POST. Each step runs only while its SDACManager flag says it is not
 * yet done, and without an IMSI no request is sent. The static check result carries a successful
 * confirmation into later passes in the same process. When the pass ends, it tells
 * SDACRegisterHandler to allow the next launch.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;
import android.os.PowerManager;

import com.lenovo.lsf.push.log.PushLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SDACRegisterThread implements Runnable {
	/**
	 * Can be overridden with the system property sdac.sale.server.
	 */
	private final String SDAC_LENOVO_MOBILE_SERVER = System.getProperty("sdac.sale.server", "http://203.0.113.10:108/salereg/C");
	private static final String SDAC_SERVER = "http://push-register.example/sdac/1.0/C";
	/**
	 * Used as both connect and socket timeout for the GET requests, but only as connect timeout
	 * for the POST.
	 */
	private static final int NETWORK_TIMEOUT = 90 * 1000;
	/**
	 * The retry delay doubles on each attempt: 10 s, 20 s, 40 s, 80 s, 160 s, 320 s.
	 */
	private static final int REGISTER_RETRY_BASE_TIME = 10000;
	private Context context;
	/**
	 * Static so that a "0" confirmation survives into later threads; null until the first
	 * response.
	 */
	private static String check = null;
	/**
	 * Holds the value parsed from the push server's reply; 30 is used when no reply has supplied a
	 * readable value.
	 */
	private int it = 30;

	public SDACRegisterThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// 注册过程中持有 WakeLock
		PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "sdac run");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"SDACRegisterThread");
		wl.acquire();
		SdacInfo info = SDACDeviceInfo.getInstance().getSdacInfo(context);
		// Without an IMSI, neither registration is attempted, but the handler is still released
		// below.
		if (info.getImsi() != null && info.getImsi().length() != 0) {
			if (SDACManager.getRegistered(context) == 0) {
				// Confirmation is skipped once an earlier pass already got "0"; registration
				// proceeds only on "0".
				if (check == null || !check.equals("0"))
					sdacHttpCheck(info);
				if (check != null && check.equals("0"))
					sdacHttpRegister(info);
			}
			if (SDACManager.getRegisteredPush() == 0) {
				sdacPushRegister(info);
			}
		}
		if (SDACManager.getRegistered(context) == 1) {
			SDACRegisterHandler.getInstance(context).onSuccessed();
		}
		// This must run so that execRegister can launch another thread; the wake lock is released
		// last.
		SDACRegisterHandler.getInstance(context).resetRegistering();
		wl.release();
	}

	/**
	 * SDAC访问合作伙伴服务器进行确认
	 */
	void sdacHttpCheck(SdacInfo info) {
		// Up to six attempts; only the exact body "0" ends the loop early. A failed attempt sleeps
		// even after the last try, so a run that fails every time waits about 630 s.
		for (int i = 0; i < 6; i++) {
			String url_confirm = SDAC_LENOVO_MOBILE_SERVER + "?";
			info.setMethod("04");
			// Only spaces are escaped. The method code is set on info before the query is built
			// from it.
			url_confirm += info.toString().replace(" ", "%20");
			check = httpConfirm(url_confirm);
			PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "URL:"+SDAC_LENOVO_MOBILE_SERVER + "?"+info.toString()+" confirm:"+check);
			if (check != null && check.equals("0"))
				break;
			try {
				Thread.sleep(REGISTER_RETRY_BASE_TIME << i);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * SDAC向合作伙伴服务器注册
	 */
	void sdacHttpRegister(SdacInfo info) {
		for (int j = 0; j < 6; j++) {
			info.setMethod("02");
			String url_register = SDAC_LENOVO_MOBILE_SERVER + "?"+ info.toString().replace(" ", "%20");
			Integer resCode = httpRegister(url_register);
			PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "URL:"+SDAC_LENOVO_MOBILE_SERVER + "?"+info.toString()+" resCode:"+resCode);
			// Only HTTP 200 counts, and the body is ignored. A null code means the request itself
			// failed.
			if (resCode != null && resCode == 200) {
				SDACManager.setRegistered(context);
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "register sdac success!");
				break;
			}else{
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "register sdac failed!");
			}
			try {
				Thread.sleep(REGISTER_RETRY_BASE_TIME << j);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SDAC推送注册
	 */
	void sdacPushRegister(SdacInfo info) {
		try {
			info.setMethod("02");
			// A single attempt with no retry; getBytes uses the platform default charset.
			Integer resCode = httpRegisterSDAC(SDAC_SERVER, info.toSecretString().getBytes());
			if (resCode != null && resCode == 200) {
				// Stores the push flag in Settings.System as well as in SDACManager.
				android.provider.Settings.System.putInt(context.getContentResolver(),"sdacpush", 1);
				SDACManager.setRegisteredPush(1);
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "register sdac push success!URL:"+SDAC_SERVER+" resCode:"+resCode);
			}
		} catch (Exception e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "sdac", e.toString());
		}
	}
	
	/**
	 * 此方法访问合作伙伴服务器，返回响应数据
	 */
	public String httpConfirm(String url_confirm) {
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, NETWORK_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParameters, NETWORK_TIMEOUT);
			HttpGet httpget = new HttpGet(url_confirm);
			httpClient = new DefaultHttpClient(httpParameters);
			httpClient.getConnectionManager();

			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			// Reads the whole body one byte at a time into a growing buffer, then decodes it as
			// UTF-8.
			while ((current = bis.read()) != -1)
				baf.append((byte) current);
			return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
		} catch (IOException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
		} finally {
			// Each call builds its own client and shuts its connection manager down here, on
			// success or failure.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		// null covers any I/O failure, which sdacHttpCheck treats as not confirmed.
		return null;
	}

	/**
	 * 此方法访问合作伙伴服务器，返回状态码
	 */
	public Integer httpRegister(String url_register) {
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, NETWORK_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParameters, NETWORK_TIMEOUT);
			HttpGet httpget = new HttpGet(url_register);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpget);
			return httpResponse.getStatusLine().getStatusCode();
		} catch (MalformedURLException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
		} catch (IOException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/*
	 * httpRegisterSDAC此方法访问SDAC服务器记录,返回状态码并保存LSF启动时间
	 */
	public Integer httpRegisterSDAC(String url_sdac, byte[] data) {
		StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		InputStreamReader reader = null;
		try {
			URL url = new URL(url_sdac);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(NETWORK_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();
			int resCode = conn.getResponseCode();
			String contentType = conn.getContentType();
			// The content type must match this string exactly, including case. A 200 with any
			// other type returns null, so the push step counts as failed.
			if (resCode == HttpURLConnection.HTTP_OK && "text/json;charset=utf-8".equals(contentType)) {
				reader = new InputStreamReader(conn.getInputStream(), "UTF8");
				BufferedReader br = new BufferedReader(reader);
				String resData;
				while ((resData = br.readLine()) != null)
					sb.append(resData);
				reader.close();
				try {
					// If the "it" field is missing or malformed, the previous value of it is kept
					// and still saved below.
					JSONObject json = new JSONObject(sb.toString());
					this.it = json.getInt("it");
				} catch (JSONException e) {
				}
				SDACManager.setLsfStartTime(context, it);
				PushLog.log(context, PushLog.LEVEL.INFO, "SDACRegisterThread.httpRegisterSDAC","SDAC Server Response it:" + this.it);
				return resCode;
			}
			return null;
		} catch (IOException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
			return null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			if (conn != null)
				conn.disconnect();
		}
	}
}
