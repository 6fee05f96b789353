/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (no registry
 * here serves the SDK of this API): the settings CrashApplication makes. LocationClient uses GPS
 * only when asked (setOpenGps) and looks up the address only for address type "all"; the
 * coordinates are reported as the device gives them, whatever the coordinate type.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType = "";
	String coorType;
	int scanSpan;
	boolean disableCache;
	int poiNumber;
	float poiDistance;
	boolean poiExtraInfo;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
