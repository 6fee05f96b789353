/*
 * Returns the same comma-joined user string as the other service, but through the
 * com.lenovo.lenovomain.aidl interface, and onCreate resumes the AnalyticsTracker singleton.
 */
package com.lenovo.lenovomain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lenovomain.aidl.CallUserInfo;
import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * 通过AIDL向其他应用提供当前用户信息
 */
public class RemoteService1 extends Service {

	private class MyBinder extends CallUserInfo.Stub {

		@Override
		public String callUserInfo() throws RemoteException {
			return calluserinfo();
		}

	}

	public String calluserinfo() {
		// The fields are read at call time, and a null field appears as the text "null".
		return UserInfo.userName + "," + UserInfo.userPassword + "," + UserInfo.code;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 启动Reaper数据统计
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.resume(this);
	}

}
