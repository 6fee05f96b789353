/*
 * Checks the password-change screen in two ways. Five bad inputs must each show their own toast. A
 * valid change must close the screen, finish and empty the activities listed in
 * ActivityExample.ac_list, open login, and let the new password log in.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lenovo.lenovomain.location.ActivityExample;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends BusinessTestBase {

	/**
	 * All three fields are filled before a single click, so each case overwrites the previous
	 * case's text.
	 */
	private static void change(ChangePasswordActivity a, String old, String pw, String repeat) {
		type(a, R.id.et_password, old);
		type(a, R.id.et_new_password, pw);
		type(a, R.id.et_repeat_new_password, repeat);
		click(a, R.id.bt_change_password);
	}

	@Test
	public void emptyOrMismatchingFieldsAreRefused() {
		loggedIn("zhangsan", "zs123456", "5f2d7390c13edec9");
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Each row holds the old password, the new one, the repeat and the expected toast. The
		// toast is read right after the click with no waiting, so each of these refusals must
		// appear at once.
		String[][] cases = { { "", "a", "a", "密码不能为空" }, { "zs000000", "a", "a", "密码不正确" },
				{ "zs123456", "", "a", "新密码不能为空" }, { "zs123456", "a", "", "重复密码不能为空" },
				{ "zs123456", "a", "b", "新密码和重复密码不同" } };
		for (String[] c : cases) {
			change(a, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
	}

	@Test
	public void rightChangeReturnsToLoginAndNewPasswordLogsIn() throws Exception {
		loggedIn("zhangsan", "zs123456", "5f2d7390c13edec9");
		Activity setting = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain activity placed in the list to check that a successful change finishes it and
		// empties the list.
		ActivityExample.ac_list.add(setting);
		final ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		change(a, "zs123456", "zs654321", "zs654321");
		waitFor(() -> a.isFinishing());
		assertEquals("修改成功", toast());
		assertTrue(setting.isFinishing() && ActivityExample.ac_list.isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Logs in with the new password; success means the login screen finishes and starts
		// MainActivity.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "zhangsan");
		type(login, R.id.password, "zs654321");
		click(login, R.id.login);
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
