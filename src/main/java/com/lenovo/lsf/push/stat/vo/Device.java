/*
 * Data object of the device record. Model, MAC, serial and IDs are public fields written directly;
 * the versions and the app and channel infos go through setters; osName is fixed to Android and
 * has no setter.
 */
package com.lenovo.lsf.push.stat.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed device details, sent until the server has them.
 */
public class Device {
	public String deviceModel;
	public String mac;
	public String sn;
	/**
	 * Starts empty and never null; getDeviceIDs returns this same list, so callers add entries
	 * through it.
	 */
	public List<DeviceID> deviceIDs = new ArrayList<DeviceID>();
	private String deviceOSVer;
	private String deviceCustVer;
	private String osName = "Android";
	private AppInfo appInfo;
	private AppInfo channelInfo;

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceOSVer() {
		return deviceOSVer;
	}

	public void setDeviceOSVer(String deviceOSVer) {
		this.deviceOSVer = deviceOSVer;
	}

	public String getDeviceCustVer() {
		return deviceCustVer;
	}

	public void setDeviceCustVer(String deviceCustVer) {
		this.deviceCustVer = deviceCustVer;
	}

	public String getMac() {
		return mac;
	}

	public String getOsName() {
		return osName;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public AppInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(AppInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public String getSn() {
		return sn;
	}

	public List<DeviceID> getDeviceIDs() {
		return deviceIDs;
	}
}
