/*
 * Runs SOAP calls through ksoap2 on new threads. getData builds and sends one request and returns
 * the response text, or "error" on any exception, or null when there is no response. requstData
 * only prints that result. requestBusinessData turns it into a success or failure message for the
 * caller's Handler, which handles it on that handler's own thread.
 */
package com.lenovo.lenovomain.util.request_network_data;

import android.os.Handler;
import android.os.Message;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 获取网络数据
 */
public class RequestNetworkData {

	/**
	 * 
	 * 获取网络数据并打印
	 * 
	 * @param type
	 * @param title
	 * @param med
	 */
	public static void requstData(final String[] type, final String[] title, final String[] med) {
		new Thread() {
			@Override
			public void run() {
				String str = getData(type, title, med);
				System.out.println(str);
			}

		}.start();
	}

	/**
	 * 
	 * 获取网络数据并将成功和失败返回给主线程
	 */
	public static void requestBusinessData(final Handler handler, final String[] type, final String[] title,
			final String[] med, final int sucess, final int fail) {
		new Thread() {
			@Override
			public void run() {
				String str = getData(type, title, med);
				// Only replies longer than five characters count as success. "error" and null go
				// to fail, and so does a short reply such as "true" (four characters), with no obj
				// attached.
				if ("error".equals(str)) {
					Message msg = Message.obtain();
					msg.what = fail;
					handler.sendMessage(msg);
				} else if (str != null && str.length() > "error".length()) {
					Message msg = Message.obtain();
					msg.what = sucess;
					msg.obj = str;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = fail;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 
	 * 获取网络数据
	 * 
	 * @param request_title
	 *            命名空间、方法名、地址和SOAP动作
	 * @param title
	 *            请求参数名
	 * @param mode
	 *            请求的参数值
	 * @return 响应内容, 出错时为"error"
	 */
	private static String getData(final String[] request_title, final String[] title, final String[] mode) {
		try {
			SoapObject request = new SoapObject(request_title[0],request_title[1] );
			// title and mode are parallel arrays: value i is sent under name i, so mode must be at
			// least as long as title.
			for (int i = 0; i < title.length; i++) {
				request.addProperty(title[i], mode[i]);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			// request_title[2] is used as the endpoint URL and request_title[3] as the SOAP
			// action, in the order the javadoc gives.
			HttpTransportSE ht = new HttpTransportSE(request_title[2]);
			ht.call(request_title[3], envelope);
			if (envelope.getResponse() != null) {
				return envelope.getResponse().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
		return null;
	}
}
