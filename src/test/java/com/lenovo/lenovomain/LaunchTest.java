/*
 * Finds the app's launcher activity through the package manager instead of naming it, and starts
 * it with the preferences a remembered login leaves behind. It then checks that the login form
 * appears with the username filled in. No business server runs here.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensLoginWithRememberedName() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// what LoginUtil keeps after a login with "记住用户名" on
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isRemeber", true)
				.putString("userName", "zhangsan").commit();

		// Restricting the intent to this app's package makes resolveActivity return this app's own
		// entry point.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		// The class is loaded by name, so the test follows whichever activity the manifest
		// declares as launcher.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(app, name)).setup().get();
		// Idling lets anything posted during start-up run before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("zhangsan", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		assertNotNull(activity.findViewById(R.id.password));
		assertNotNull(activity.findViewById(R.id.login));
	}
}
