/*
 * Mutable bean of three strings with getters and setters; the version code is kept as a string,
 * not an int.
 */
package com.lenovo.lsf.push.stat.vo;

/**
 * Package, version name and version code of an app.
 */
public class AppInfo {
	private String pkgName;
	private String verCode;
	private String verName;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}
}
