/*
 * Sends a push broadcast for action 10101 and follows it through the posted notification, whose
 * content intent must resolve to MsgActivity. It then opens that activity, whose list must show
 * the message body as its only row.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushDemoReceiverJobTest extends BusinessTestBase {

	@Test
	public void pushMessageIsNotifiedAndListedInMsgActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// The item list is static and outlives a test, so it is emptied first; otherwise the
		// expected count of one would include rows from earlier tests.
		MsgActivity.getListItems().clear();
		app.sendBroadcast(new Intent("10101").putExtra("body", "新品到店，请及时上架"));
		// Runs the main looper so the receiver, and any work it posts, finishes before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the id R.string.app_name, so the receiver has to
		// post it with that id.
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals("联想渠道综合管理", n.tickerText);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MsgActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		// Building the activity from the notification's own intent checks what tapping the
		// notification would show.
		MsgActivity list = Robolectric.buildActivity(MsgActivity.class, open).setup().visible().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, lv.getCount());
		TextView text = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.ItemText);
		assertEquals("新品到店，请及时上架", text.getText().toString());
	}
}
