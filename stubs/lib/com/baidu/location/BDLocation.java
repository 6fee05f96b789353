/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (no registry here serves
 * the SDK of this API): a fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

	/** A successful fix. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be had. */
	public static final int TypeCriteriaException = 62;

	private int locType;
	private double latitude;
	private double longitude;
	private String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
