package com.lenovo.channelapp.aidl;

interface CallUserInfo {
	String callUserInfo();
}
