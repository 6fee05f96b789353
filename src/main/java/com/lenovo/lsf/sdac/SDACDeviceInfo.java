/*
 * Builds the SdacInfo record from the SIM slot that DynamicDataImpl reports as ready: that slot's
 * IMSI and IMEI, plus the model and custom version. The IMEI read is guarded, so a refusal does
 * not stop the record from being built.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.push.stat.DeviceDataImpl;
import com.lenovo.lsf.push.stat.DynamicDataImpl;
import com.lenovo.lsf.push.stat.IDeviceData;
import com.lenovo.lsf.push.stat.IDynamicData;

/**
 * Gathers the registration record from the SIM that is ready.
 */
public class SDACDeviceInfo {
	private static SDACDeviceInfo instance = null;

	private SDACDeviceInfo() {
	}

	public static synchronized SDACDeviceInfo getInstance() {
		if (instance == null) {
			instance = new SDACDeviceInfo();
		}
		return instance;
	}

	public SdacInfo getSdacInfo(Context context) {
		IDynamicData dynamicData = DynamicDataImpl.getInstance(context);
		IDeviceData deviceData = DeviceDataImpl.getInstance();
		int sim = dynamicData.getReadySim(context);
		// Only a thrown exception keeps this empty default; a null returned by getIMEI stays null.
		String imei = "";
		try {
			imei = deviceData.getIMEI(context, sim);
		} catch (Exception e) {
			// the IMEI may be refused to this app
		}
		return new SdacInfo(dynamicData.getIMSI(context, sim), imei,
				deviceData.getDeviceModel(context), deviceData.getCustomVersion());
	}
}
