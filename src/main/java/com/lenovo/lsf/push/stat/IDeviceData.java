/*
 * Reads the device and app details for the Device record; IMEI and phone type are asked per SIM
 * slot, the rest once for the device. There are two sets of package and version reads, one plain
 * and one with the App prefix.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.stat.vo.Device;

/**
 * Reads the fixed device details. simid is a SIM slot index, 0 or 1.
 */
public interface IDeviceData {
	public String getDeviceModel(Context context);

	public String getCustomVersion();

	public String getOSVersion();

	public String getIMEI(Context context, int simid);

	public String getMAC(Context context);

	public Device getDevice(Context context);

	public String getPhoneType(Context context, int simid);

	public String getSN();

	public String getPackageName(Context context);

	public String getVerName(Context context);

	public String getVerCode(Context context);

	public String getAppPackageName(Context context);

	public String getAppVerName(Context context);

	public String getAppVerCode(Context context);
}
