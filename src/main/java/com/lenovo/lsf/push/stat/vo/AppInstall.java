/*
 * The package and the two versions have only getters, while result and errorCode can be set after
 * the install. messageFBID is a public field that ties the outcome to its message.
 */
package com.lenovo.lsf.push.stat.vo;

/**
 * The outcome of an install asked for by a push message.
 */
public class AppInstall {
	public String messageFBID;
	private String packageName;
	private String currentVersion;
	private String targetVersion;
	private String result;
	private String errorCode;

	public String getMessageFBID() {
		return messageFBID;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public String getTargetVersion() {
		return targetVersion;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
