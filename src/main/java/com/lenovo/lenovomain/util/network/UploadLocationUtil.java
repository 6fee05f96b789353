/*
 * Sends the user's location and device details to a SOAP service on a background thread, and
 * prints the reply when the call succeeds. upload fills a value array in fixed order that lines up
 * with the constant parameter names and hands it to RequestNetworkData. The result comes back as a
 * message to the handler field.
 */
package com.lenovo.lenovomain.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lenovomain.constant.UploadLocationConstant;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lenovomain.util.PhoneInfoUtil;
import com.lenovo.lenovomain.util.request_network_data.RequestNetworkData;

/**
 * 上传定位信息
 */
public class UploadLocationUtil {
	/**
	 * This handler is bound to the looper of the thread that creates this object, so that thread
	 * needs a looper. A failure message falls into the default branch and is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 向服务器上传定位信息 (17: 成功)
			case UploadLocationConstant.UPLOAD_LOCATION_SUCESS: {
				String result_str = (String) msg.obj;
				System.out.println(result_str);
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 向服务器上传定位信息
	 * 
	 * @param context
	 *            上下文
	 * @param longitude
	 *            经度
	 * @param lantitude
	 *            纬度
	 * @param gpsposition
	 *            GPS位置
	 */
	public void upload(Context context, String longitude, String lantitude, String gpsposition) {
		// Indexes 0 to 8 are filled by position, so the names constant must hold at least nine
		// entries in this same order.
		String[] meds = new String[UploadLocationConstant.UPLOAD_LOCATION_PARAMTER_NAMES.length];
		meds[0] = UserInfo.code;
		meds[1] = UserInfo.userName;
		meds[2] = longitude;
		meds[3] = lantitude;
		meds[4] = gpsposition;
		meds[5] = PhoneInfoUtil.getDeviceID(context);
		meds[6] = PhoneInfoUtil.getLocalMacAddress(context);
		meds[7] = "";
		meds[8] =  "Android"+PhoneInfoUtil.getAndroidVersion()+","+PhoneInfoUtil.getModel();//版本号
		// 17: 成功, 18: 失败
		RequestNetworkData.requestBusinessData(handler, UploadLocationConstant.UPLOAD_LOCATION_TITLE,
				UploadLocationConstant.UPLOAD_LOCATION_PARAMTER_NAMES, meds,
				UploadLocationConstant.UPLOAD_LOCATION_SUCESS, UploadLocationConstant.UPLOAD_LOCATION_FAIL);
	}
}
