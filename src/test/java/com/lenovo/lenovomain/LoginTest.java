/*
 * Logs in through LoginActivity against the business server. A right password with remember-name
 * on must open MainActivity, fill UserInfo from the reply and prefill the name on the next login
 * screen. An empty field or a wrong password must keep the screen open and show its toast.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lenovo.lenovomain.userinfo.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends BusinessTestBase {

	@Test
	public void rightPasswordOpensMainAndRemembersName() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Tapping this row turns remember-name on, which the second LoginActivity below relies on.
		click(a, R.id.ll_rember_id);
		type(a, R.id.username, "zhangsan");
		type(a, R.id.password, "zs123456");
		click(a, R.id.login);
		waitFor(() -> a.isFinishing());

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhangsan", UserInfo.userName);
		assertEquals("5f2c9a7e41d84b0c", UserInfo.code);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void emptyFieldOrWrongPasswordStays() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username, "zhangsan");
		// The empty-password refusal is checked without waiting, so it must be shown at once.
		click(a, R.id.login);
		assertEquals("用户名或密码不能为空", toast());

		type(a, R.id.password, "wrong");
		click(a, R.id.login);
		waitForToast("密码错误 ");
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Still the empty string the base class set, which shows the failed login stored no
		// session code.
		assertEquals("", UserInfo.code);
	}
}
