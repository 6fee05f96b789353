/*
 * Drives SettingActivity for logged-in users. The push and bind toggles must keep a new state only
 * when the server accepts it, and revert otherwise. The rows must start their screens, and exit
 * must finish every activity in CrashApplication.list and clear UserInfo.code. Server-side effects
 * are read back through biz.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ToggleButton;

import com.lenovo.lenovomain.location.CrashApplication;
import com.lenovo.lenovomain.userinfo.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends BusinessTestBase {

	/**
	 * The code passed to loggedIn in tests that expect the server to accept requests; the failure
	 * test passes a different one.
	 */
	private static final String ZHANGSAN = "5f2c9a7e41d84b0c";

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String next(Activity a) {
		// Takes the next started activity off the shadow's queue, so each call sees only what the
		// preceding click started. It throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void togglesKeepStateOnSuccess() throws Exception {
		loggedIn("zhangsan", "zs123456", ZHANGSAN);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is fixed here so it can be compared with what biz stores after rebinding.
		shadowOf(tm).setDeviceId("358240050000001");
		final SettingActivity a = open();
		final ToggleButton bind = (ToggleButton) a.findViewById(R.id.tb_bind_user);
		final ToggleButton push = (ToggleButton) a.findViewById(R.id.tb_push);
		// For this account both toggles start checked.
		assertTrue(bind.isChecked() && push.isChecked());

		click(a, R.id.tb_push);
		waitForToast("不接收推送修改成功");
		assertFalse(push.isChecked());
		assertEquals("0", biz.isReceive("zhangsan"));

		// Unbinding and then binding again leaves the toggle checked, and the stored device id
		// must be the one sent on the rebind.
		click(a, R.id.tb_bind_user);
		waitForToast("解除绑定成功");
		click(a, R.id.tb_bind_user);
		waitForToast("绑定成功");
		assertTrue(bind.isChecked());
		assertEquals("358240050000001", biz.equipment("zhangsan"));
	}

	@Test
	public void togglesRollBackOnFailure() throws Exception {
		// A code the server turns down, so every toggle request fails.
		loggedIn("zhangsan", "zs123456", "expired");
		final SettingActivity a = open();
		final ToggleButton bind = (ToggleButton) a.findViewById(R.id.tb_bind_user);
		final ToggleButton push = (ToggleButton) a.findViewById(R.id.tb_push);

		click(a, R.id.tb_push);
		// The toggle becoming clickable again marks the end of its request. Only then are the
		// toast and the restored checked state read.
		waitFor(() -> push.isClickable());
		assertEquals("未授权的访问", toast());
		assertTrue(push.isChecked());

		click(a, R.id.tb_bind_user);
		waitFor(() -> bind.isClickable());
		assertTrue(bind.isChecked());
		// Because the push change failed, the server's receive flag is still 1.
		assertEquals("1", biz.isReceive("zhangsan"));
	}

	@Test
	public void rowsOpenScreensAndExitFinishesAll() throws Exception {
		loggedIn("zhangsan", "zs123456", ZHANGSAN);
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered so that exit has another activity to finish besides the settings screen.
		CrashApplication.list.add(main);
		SettingActivity a = open();
		click(a, R.id.ll_person_info);
		assertEquals(PersonalInfoActivity.class.getName(), next(a));
		click(a, R.id.ll_change_password);
		assertEquals(ChangePasswordActivity.class.getName(), next(a));
		click(a, R.id.ll_abort);
		assertEquals(AbortActivity.class.getName(), next(a));

		click(a, R.id.ll_exit);
		assertTrue(main.isFinishing() && a.isFinishing());
		assertTrue(CrashApplication.list.isEmpty());
		assertEquals("", UserInfo.code);
	}

	@Test
	public void appUserHasNoPasswordRow() {
		// For this account the password row and the divider line next to it are hidden.
		loggedIn("demoapp", "app123456", "1a9d5b0ae8a19b6b");
		SettingActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.ll_change_password).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.view_line).getVisibility());
	}
}
