/*
 * Tests the upgrade check under Robolectric with a server started per test. A connectivity
 * broadcast makes the client send the installed package's details, download the offered APK to
 * external storage, open a PackageInstaller session and store the next check day in
 * Settings.System. checkDownloadAndInstall installs a package, makes today the check day, sends
 * the broadcast and waits for the download thread to end. The tests then inspect the session, the
 * file and the server's recorded request. Days are epoch milliseconds divided by DAY on the shadow
 * clock, which setUp sets to real time and the date test moves.
 */
package com.lenovo.lsf.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.UpgradeServer;

/**
 * instrumentedPackages has Robolectric instrument the upgrade classes, which is how their
 * System.currentTimeMillis calls come to read the shadow clock the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.lsf.upgrade")
public class UpgradeTest {
	/**
	 * Milliseconds in a day. The "lsf_upgradedate" setting is compared as a day number: epoch
	 * milliseconds divided by this.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** A signing certificate (self-signed, RSA 1024) for the installed package. */
	private static final String CERT = "MIIByTCCATKgAwIBAgIJANySkeOGBYCDMA0GCSqGSIb3DQEBCwUAMBUxEzARBgNVBAMTCnB1c2hlbmdpbmUwHhcNMjYxMjE2MDQ1"
			+ "MjE4WhcNMzYxMjEzMDQ1MjE4WjAVMRMwEQYDVQQDEwpwdXNoZW5naW5lMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC35VoR"
			+ "7kVQ/VgGXtJOZjXENFcRLHfv3jUX1jrOxeL625r/G5w60O8KkQWhIvnjok0crVDLFLjBW72cPY2YMyhJYuok4A6LkqMDe2LO1sjN"
			+ "Uuu8bPRHNqqHDeGNdCjr2nFXKNscZ7si3LM9+d+CpYdCcRBXqSDFGH/A6WOSG5JUvwIDAQABoyEwHzAdBgNVHQ4EFgQUFrIvvyGv"
			+ "RpvrVLc8Ip3JL0D5HkUwDQYJKoZIhvcNAQELBQADgYEADjx+jwd+iYl2DKd5R16q4OYYahxj5pl64Q79zqagk4OSg2gILQ1FD6HH"
			+ "DEi4dLxNB3vRGB9l8w9UBSvKCp+v416JeVmRdKYUIMm3knVM8Y8xUSuNUztxO+UpC83zno+GClSLKuHTnRPT97vvSXOlyhhsH2M2"
			+ "P9e0SGiWFd2kBm0=";
	private StandInServer server;
	private UpgradeServer upgrade;
	private Application app;
	private ContentResolver cr;
	/** The day the upgrade code sees (its clock is the shadow clock, which the tests move). */
	private long today;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		upgrade = UpgradeServer.current;
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		// Clears the stored next date so a value left by an earlier test cannot skip or shift this
		// test's check.
		ReflectionHelpers.setStaticField(UpgradeAPKManager.class, "nextUpgradeDate", 0L);
		ReflectionHelpers.setStaticField(UpgradeInstall.class, "instance", null); // it holds the app of its test
		// Sets the shadow clock to real time, so today is the current calendar day number.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		today = ShadowSystem.currentTimeMillis() / DAY;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void networkUpChecksDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "pushengine.apk");
		assertEquals("com.lenovo.leos.pushengine", checkDownloadAndInstall().getAppPackageName());
		assertTrue(apk.exists());
		// The APK is still there right after the session opens and is gone once the main looper
		// idles, so its deletion runs as a posted main-thread task.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
		// The server's first recorded request is JSON. The first entry of its apks array must echo
		// the PackageInfo that checkDownloadAndInstall installs: package name and version code 1.
		JSONObject sent = new JSONObject(upgrade.requests.get(0)).getJSONArray("apks").getJSONObject(0);
		assertEquals("com.lenovo.leos.pushengine", sent.getString("p"));
		assertEquals(1, sent.getInt("v"));
		assertEquals(16, sent.getString("s").length());
		// With the check day set to today (day N), a finished check must store N + 5.
		assertEquals(today + 5, Settings.System.getLong(cr, "lsf_upgradedate"));
	}

	/** A download cut off before goes on where it stopped. */
	@Test
	public void cutOffDownloadGoesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] whole = StandInServer.bytes(getClass().getResourceAsStream("/standin/pushengine.apk"));
		FileOutputStream part = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "pushengine.apk"));
		// The file starts as the first 300 bytes of the same APK the server offers. The download
		// must continue from it and still produce a valid package for the install session.
		part.write(whole, 0, 300);
		part.close();
		assertEquals("com.lenovo.leos.pushengine", checkDownloadAndInstall().getAppPackageName());
		shadowOf(Looper.getMainLooper()).idle(); // the installed file goes
	}

	/** The installed push engine, a network-up broadcast, and the install session of its download. */
	private PackageInstaller.SessionInfo checkDownloadAndInstall() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.lenovo.leos.pushengine";
		installed.versionCode = 1;
		installed.signatures = new Signature[] { new Signature(Base64.decode(CERT, 0)) };
		// Registers the package with the shadow PackageManager, so the client reads version code 1
		// and this signature from it.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Makes today the stored check day before the broadcast that triggers the check.
		Settings.System.putLong(cr, "lsf_upgradedate", today);

		// The broadcast carries no extras; idling the main looper delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 200 × 50 ms = 10 s, until a download is recorded and no
		// UpgradeDownloadThread is alive. A check that never downloads runs into the limit, and
		// get(0) then throws on an empty session list.
		for (int i = 0; i < 200 && (upgrade.downloads.isEmpty() || downloading()); i++) {
			Thread.sleep(50);
		}
		return app.getPackageManager().getPackageInstaller().getAllSessions().get(0);
	}

	private static boolean downloading() {
		// Returns true while any live thread is an UpgradeDownloadThread, so a download on some
		// other thread would not be waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof UpgradeDownloadThread) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dateChangeShiftsNextDateWhenClockJumps() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// SDACReceiverTest.drain idles the main looper and waits on SDACReceiver's worker,
		// settling the boot broadcast before the dates are set.
		com.lenovo.lsf.sdac.SDACReceiverTest.drain();
		Settings.System.putLong(cr, "lsf_upgradedate", today + 3);
		SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + 10 * DAY);
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		com.lenovo.lsf.sdac.SDACReceiverTest.drain();
		// Next date today + 3, then the clock jumps 10 days, so the date-changed broadcast must
		// move it by the jump: today + 3 + 10 = today + 13.
		assertEquals(today + 13, Settings.System.getLong(cr, "lsf_upgradedate"));
	}
}
