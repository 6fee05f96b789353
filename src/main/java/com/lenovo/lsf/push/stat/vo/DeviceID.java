/*
 * One SIM slot's identity; sim can be set but has no getter here.
 */
package com.lenovo.lsf.push.stat.vo;

/**
 * The IMEI of one SIM slot and its standard: GSM, CDMA or NONE.
 */
public class DeviceID {
	public String devStand;
	public String imei;
	private int sim;

	public void setSim(int sim) {
		this.sim = sim;
	}

	public String getDevStand() {
		return devStand;
	}

	public String getImei() {
		return imei;
	}
}
