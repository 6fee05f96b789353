package com.lenovo.lenovomain.aidl;

interface CallUserInfo {
	String callUserInfo();
}
