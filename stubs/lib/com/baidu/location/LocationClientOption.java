/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (no registry
 * here serves the SDK of this API): the settings CrashApplication makes. LocationClient reads the
 * GPS provider only when asked (setOpenGps) and looks the address up only for address type "all".
 * The other settings are taken and not used: coordinates are reported as the device gives them,
 * one report a start (no repeated scans), with no cache and no POI data.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType = "";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
