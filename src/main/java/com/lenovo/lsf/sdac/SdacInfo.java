/*
 * Carries the registration fields. method has no constructor argument and stays null until
 * setMethod is called, and then prints as method=null.
 */
package com.lenovo.lsf.sdac;

import com.lenovo.lsf.push.stat.PullBuildXMLService;

/**
 * The registration record of the device. toString gives the query of the sale server,
 * method=..&imsi=..&imei=..&model=..&version=..; toSecretString the same text encrypted for the
 * push registration.
 */
public class SdacInfo {
	private String method;
	private String imsi;
	private String imei;
	private String model;
	private String version;

	public SdacInfo(String imsi, String imei, String model, String version) {
		this.imsi = imsi;
		this.imei = imei;
		this.model = model;
		this.version = version;
	}

	public String getImsi() {
		return imsi;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String toString() {
		// Values are joined as they are, without URL encoding, and a null field prints as null.
		return "method=" + method + "&imsi=" + imsi + "&imei=" + imei + "&model=" + model
				+ "&version=" + version;
	}

	public String toSecretString() throws Exception {
		// Encrypts this same query text through RSAUtil with PullBuildXMLService's public key.
		return RSAUtil.encodeSecret(PullBuildXMLService.ENC_PUB_KEY, toString());
	}
}
