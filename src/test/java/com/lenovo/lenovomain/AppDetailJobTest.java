/*
 * Drives the two app-detail screens, DownLoadApkActivity2 and DownLoadApkActivity, against the
 * business server registered by the base class. Each test opens a screen for an apkID as a
 * logged-in user and waits for its texts and pictures, which arrive off the main thread. It then
 * taps download and checks the progress bar, the install intent and the size of the saved file.
 * The failure test first points one screen at a missing file, then makes the server unreachable so
 * both screens fail, and checks that each stays ready for a retry.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.lenovomain.bean.ApkInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class AppDetailJobTest extends BusinessTestBase {

	private static <T extends Activity> T open(Class<T> type, String apkId) {
		// The session fields are set before the activity is built, since its setup may already
		// send requests that use them.
		loggedIn("lisi", "ls123456", "8b313527c1f229a9");
		Intent intent = new Intent().putExtra("apkID", apkId);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Height of the picture the view shows (0 while none). */
	private static int shown(View v) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) v).getDrawable();
		// A screen with no picture yet reads as 0, so the wait condition can poll before anything
		// loads.
		return d == null ? 0 : d.getBitmap().getHeight();
	}

	/** Waits for the icon and the two screenshots (shown at most 120 high). */
	private static void waitForPictures(final View icon, final LinearLayout pics) throws Exception {
		// All four conditions must hold in the same poll. 48 and 120 are the heights expected once
		// loading is done, so a missing or unscaled picture keeps the test waiting until the
		// 10-second limit fails it.
		waitFor(() -> shown(icon) == 48 && pics.getChildCount() == 2 && shown(pics.getChildAt(0)) == 120
				&& shown(pics.getChildAt(1)) == 120);
	}

	/** Taps download and waits for the install intent of the downloaded APK. */
	private static File download(final Activity a, int button, int size) throws Exception {
		a.findViewById(button).performClick();
		// Right after the tap the download area must be hidden. The checks below expect it visible
		// again once the install intent has been sent.
		assertEquals(View.GONE, a.findViewById(R.id.ll_download_apk).getVisibility());
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.pb_download_apk);
		// size is the apk's byte count; both max and progress must equal it, for example 556 on
		// the child detail screen.
		assertEquals(size, pb.getMax());
		assertEquals(size, pb.getProgress());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_download_apk).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl).getVisibility());
		// The intent's data is a file path, and the file's length on disk must match what the
		// progress bar reported.
		File apk = new File(install.getData().getPath());
		assertEquals(size, apk.length());
		return apk;
	}

	@Test
	public void childDetailShowsAppAndDownloadsIt() throws Exception {
		DownLoadApkActivity2 a = open(DownLoadApkActivity2.class, "102");
		waitFor(() -> "渠道订单".equals(text(a, R.id.tv_title)));
		assertEquals("门店订货与订单跟踪，适用于渠道一线人员。\r\n下载次数:1110  版本号:2.1", text(a, R.id.tv_content));
		waitForPictures(a.findViewById(R.id.iv_icon), (LinearLayout) a.findViewById(R.id.ll_pics));
		assertEquals("order.apk", download(a, R.id.bt_download, 556).getName());
	}

	@Test
	public void detailShowsAppDownloadsItAndCloses() throws Exception {
		DownLoadApkActivity a = open(DownLoadApkActivity.class, "103");
		waitFor(() -> "库存查询".equals(text(a, R.id.tv_name_download_apk)));
		assertEquals("1.3", text(a, R.id.tv_detail_download_apk));
		waitForPictures(a.findViewById(R.id.iv_icon_download_apk), (LinearLayout) a.findViewById(R.id.hsv));
		assertEquals("stock.apk", download(a, R.id.bt_down_download_apk, 561).getName());
		click(a, R.id.bt_close_download_apk);
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedDownloadSaysSoAndGivesTheButtonsBack() throws Exception {
		// Both screen kinds are opened for the same apkID, so one loop can check that each handles
		// a failed download the same way.
		Activity[] screens = { open(DownLoadApkActivity2.class, "104"), open(DownLoadApkActivity.class, "104") };
		int[] buttons = { R.id.bt_download, R.id.bt_down_download_apk };
		waitFor(() -> text(screens[0], R.id.tv_title).length() > 0
				&& text(screens[1], R.id.tv_name_download_apk).length() > 0);
		// The bean's download path is replaced through reflection, so the first failure comes from
		// a missing file while the server is still reachable.
		ReflectionHelpers.<ApkInfoBean>getField(screens[0], "bean")
				.setPath("http://mobile.portal.example/ConAppService/Files/gone.apk"); // a file the server lacks
		click(screens[0], buttons[0]);
		waitForToast("下载文件失败...");
		System.setProperty("http.proxyPort", "1"); // the server can't be reached any more
		for (int i = 0; i < 2; i++) {
			// Cleared every round because the expected toast text is the same each time; without
			// the reset, waitForToast would match the previous one at once.
			ShadowToast.reset();
			click(screens[i], buttons[i]);
			waitForToast("下载文件失败...");
			assertEquals(View.VISIBLE, screens[i].findViewById(R.id.ll_download_apk).getVisibility());
			assertEquals(View.GONE, screens[i].findViewById(R.id.rl).getVisibility());
			assertEquals(View.VISIBLE, screens[i].findViewById(R.id.pb_download_apk).getVisibility()); // for a retry
			// A failed download must leave no install intent queued.
			assertEquals(null, shadowOf(screens[i]).getNextStartedActivity());
		}
	}
}
