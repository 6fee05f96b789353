/*
 * Checks that the personal-info screen fills its six text views from the server's user record once
 * loggedIn from BusinessTestBase has set up the session.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalInfoTest extends BusinessTestBase {

	/**
	 * Reads a view's current text; the cast throws if the id belongs to a view that is not a
	 * TextView.
	 */
	private static String text(PersonalInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUserFieldsFromServer() throws Exception {
		loggedIn("lisi", "ls123456", "8b313527c1f229a9");
		final PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// Only the user name is polled, because the data arrives after setup returns. The other
		// fields are then read once, on the expectation that they are filled together.
		waitFor(() -> "李四".equals(text(a, R.id.tv_user_name)));
		assertEquals("lisi", text(a, R.id.tv_number_account));
		assertEquals("门店店员", text(a, R.id.tv_type));
		assertEquals("lisi@mail.example", text(a, R.id.tv_email));
		assertEquals("010-58860002", text(a, R.id.tv_office_phone));
		assertEquals("13800000002", text(a, R.id.tv_phone));
	}
}
