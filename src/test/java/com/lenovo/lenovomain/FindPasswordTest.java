/*
 * Covers both modes of FindPasswordActivity, chosen by the boolean extra findOrBind. In find mode
 * it mails a known user; in unbind mode it first requests a verification code, then removes the
 * user's equipment once the right code is typed.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FindPasswordTest extends BusinessTestBase {

	private FindPasswordActivity open(boolean findOrBind) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class);
		// findOrBind true opens find-password mode; false opens unbind mode.
		return Robolectric.buildActivity(FindPasswordActivity.class, i.putExtra("findOrBind", findOrBind)).setup().get();
	}

	@Test
	public void findPasswordMailsKnownUser() throws Exception {
		final FindPasswordActivity a = open(true);
		// With the username empty the refusal toast is read at once, with no server round trip.
		click(a, R.id.bt_submit);
		assertEquals("用户名不能为空", toast());

		type(a, R.id.et_itcode, "lisi");
		click(a, R.id.bt_submit);
		waitFor(() -> a.isFinishing());
		assertEquals("邮件已经发送，请查看...", toast());
		// The server records everyone it mailed; exactly one entry is expected.
		assertEquals("[lisi]", biz.mails().toString());
	}

	@Test
	public void unbindWithVerificationCode() throws Exception {
		final FindPasswordActivity a = open(false);
		type(a, R.id.et_itcode, "wangwu");
		click(a, R.id.bt_submit);
		waitFor(() -> a.findViewById(R.id.ll_yzm).getVisibility() == View.VISIBLE);
		assertEquals("验证码已发送到您的邮箱w***@mail.example，请查收",
				((TextView) a.findViewById(R.id.tv_yzm)).getText().toString());

		// Prefixing 1 yields a code that cannot equal the real one, so the screen must show an
		// error and stay open.
		type(a, R.id.et_yzm, "1" + biz.verifyCode("wangwu"));
		click(a, R.id.bt_submit);
		waitForToast("出现异常，请核实...");
		assertFalse(a.isFinishing());

		type(a, R.id.et_yzm, biz.verifyCode("wangwu"));
		click(a, R.id.bt_submit);
		waitFor(() -> a.isFinishing());
		assertEquals("解除绑定成功", toast());
		// Unbinding must leave the user with no equipment on the server.
		assertTrue(biz.equipment("wangwu").isEmpty());
	}
}
