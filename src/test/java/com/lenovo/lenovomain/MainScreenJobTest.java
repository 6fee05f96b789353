/*
 * Exercises MainActivity after a simulated login: the paged app list, the push switch-on service,
 * the empty-list toast, the upgrade dialog and its download, row taps that open an installed app
 * or its detail screen, and the location upload. Device state the app reads (installed packages,
 * the app's own version, the last known location, the device id) is set through Robolectric
 * shadows before main() builds the activity. Results of background requests are awaited with
 * waitFor.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lenovo.lenovomain.bean.AppInfoBean;
import com.lenovo.lenovomain.location.CrashApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

public class MainScreenJobTest extends BusinessTestBase {

	private static MainActivity main() {
		loggedIn("lisi", "ls123456", "8b313527c1f229a9");
		// visible() attaches the activity's window, so its views can be measured and laid out.
		return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
	}

	/** The user scrolls to the last row and lets go. */
	static void scrollToEnd(ListView lv) {
		// Selecting the last row and laying the list out at 480x800 puts the end of the list in
		// view before the idle scroll state is reported.
		lv.setSelection(lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// Calls the registered scroll listener directly, as lifting a finger would.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Installs a package at a version, with one activity. */
	private static void install(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		ActivityInfo home = new ActivityInfo();
		home.packageName = pkg;
		home.name = pkg + ".HomeActivity";
		info.activities = new ActivityInfo[] { home };
		// After this, the package manager knows the package and its single activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static ListView appList(final MainActivity a) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.lv_main);
		// The list arrives asynchronously, so this waits until an adapter is set and has at least
		// one row.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		return lv;
	}

	@Test
	public void sameVersionLoadsAppListPageByPage() throws Exception {
		final ListView lv = appList(main());
		// The first page holds 10 rows.
		assertEquals(10, lv.getCount());
		waitFor(() -> { // every row shown gets its icon
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (((ImageView) lv.getChildAt(i).findViewById(R.id.iv)).getDrawable() == null) {
					return false;
				}
			}
			return lv.getChildCount() > 0;
		});
		scrollToEnd(lv);
		// The second page adds 2 rows for 12 in all; row 11 is the last app.
		waitFor(() -> lv.getCount() == 12);
		assertEquals("售后服务", ((AppInfoBean) lv.getItemAtPosition(11)).getAppName());
		scrollToEnd(lv); // a short page was the last one
		assertEquals(12, lv.getCount());
	}

	@Test
	public void mainScreenSwitchesPushOn() throws Exception {
		main();
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> {
			// Any started service with this action counts; services with other actions are
			// ignored.
			for (Intent i : shadowOf(app).getAllStartedServices()) {
				if ("com.lenovo.lsf.intent.SWITCH_ON_SERVICE".equals(i.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void emptyAppListSaysSo() throws Exception {
		// Empties the server's list in place before the activity asks for it.
		while (biz.apps().size() > 0) {
			biz.apps().remove(0);
		}
		MainActivity a = main();
		waitForToast("数据为空");
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_main)).getCount());
	}

	/** Waits for an upgrade dialog other than the one given. */
	private static AlertDialog upgradeDialog(final AlertDialog old) throws Exception {
		// Compares against the earlier dialog because the latest dialog stays recorded across
		// activities; the first wait passes null.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "检测到新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newVersionDownloadsAndInstallsOrCancelGoesToLogin() throws Exception {
		// Lowering the app's installed version to 0.9 makes the check find a newer version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lenovo.lenovomain").versionName = "0.9";
		final MainActivity a = main();
		AlertDialog first = upgradeDialog(null);
		// The positive button starts the download. The install intent must point at a 563-byte
		// file named lenovomain.apk, and the progress bar's max must be that size.
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("lenovomain.apk", apk.getName());
		assertEquals(563, apk.length());
		assertEquals(563, ((ProgressBar) a.findViewById(R.id.pb_update_progress)).getMax());
		assertEquals(View.GONE, a.findViewById(R.id.rl).getVisibility());

		final MainActivity b = main();
		// A second main screen shows its own dialog; its negative button must close that screen
		// and open login.
		upgradeDialog(first).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the click's posted work run before the finish check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapOpensInstalledAppOrItsDetailScreen() throws Exception {
		install("com.example.channel.order", "2.1"); // listed at 2.1
		install("com.example.channel.stock", "1.0"); // listed at 1.3
		MainActivity a = main();
		ListView lv = appList(a);
		// Row 1 is installed at its listed version, so it opens its own HomeActivity. Row 2 is
		// installed at an older version and row 3's package was not installed here, so both open
		// the detail screen.
		String[] expected = { "com.example.channel.order.HomeActivity", DownLoadApkActivity2.class.getName(),
				DownLoadApkActivity2.class.getName() };
		for (int row = 1; row <= 3; row++) {
			// Position and id are both the row number.
			lv.performItemClick(null, row, row);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(expected[row - 1], started.getComponent().getClassName());
			if (row > 1) {
				// apkID is 101 plus the row: 103 for row 2 and 104 for row 3.
				assertEquals(String.valueOf(101 + row), started.getStringExtra("apkID"));
			}
		}
	}

	@Test
	public void locationFromDeviceIsUploadedWithUserAndDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		// Cleared so the uploaded coordinates cannot come from values a previous test left behind.
		CrashApplication.Longitude = CrashApplication.Latitude = null;
		shadowOf(Looper.getMainLooper()).idle(); // the fix arrives while the user logs in
		main();
		waitFor(() -> biz.lastPosition() != null);
		Map<String, String> p = biz.lastPosition();
		assertEquals("lisi", p.get("userid"));
		assertEquals("116.31", p.get("longitude"));
		assertEquals("39.98", p.get("lantitude"));
		assertEquals("358240051111110", p.get("meid"));
		// The MAC only has to be non-empty, since the test never sets one.
		assertTrue(p.get("mac").length() > 0);
		// Built as Android, then the release, a comma and the model.
		assertEquals("Android" + Build.VERSION.RELEASE + "," + Build.MODEL, p.get("equipmentmodel"));
	}
}
