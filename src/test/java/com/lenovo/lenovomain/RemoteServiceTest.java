/*
 * Checks that both CallUserInfo binder services, found through the manifest by their actions under
 * two packages, return the logged-in user as name, password and code joined by commas. Each test
 * writes UserInfo's static fields directly, and logOut clears them afterwards so they don't carry
 * into other tests in the same process.
 */
package com.lenovo.lenovomain;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.lenovomain.userinfo.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	@After
	public void logOut() {
		// The chained assignment sets all three static fields to the empty string, not null.
		UserInfo.userName = UserInfo.userPassword = UserInfo.code = "";
	}

	@Test
	public void boundServicesGiveTheLoggedInUser() throws Exception {
		// what LoginUtil keeps of a successful login
		UserInfo.userName = "zhangsan";
		UserInfo.userPassword = "pw1";
		UserInfo.code = "D42";

		IBinder old = bind("com.lenovo.channelapp.aidl.CallUserInfo");
		// The expected string is the three fields in the order name, password, code, with no
		// spaces. The channelapp interface must answer exactly as the app's own one does.
		assertEquals("zhangsan,pw1,D42", com.lenovo.channelapp.aidl.CallUserInfo.Stub.asInterface(old).callUserInfo());
		IBinder own = bind("com.lenovo.lenovomain.aidl.CallUserInfo");
		assertEquals("zhangsan,pw1,D42", com.lenovo.lenovomain.aidl.CallUserInfo.Stub.asInterface(own).callUserInfo());
	}

	/** Binds the service the manifest declares for action, as another app would. */
	private static IBinder bind(String action) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		// resolveService gives null when no manifest entry matches, so an undeclared action throws
		// here and fails the test.
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// The service is only created, not started, because onBind is all a bound client reaches.
		Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
		return service.onBind(intent);
	}
}
