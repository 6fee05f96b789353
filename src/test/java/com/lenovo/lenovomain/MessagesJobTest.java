/*
 * Tests MyAllInfoActivity's message pages and MySendMessageActivity. A user without the right to
 * send sees only the received page. A user with it gets two pages, tabs that switch colours and
 * backgrounds, and paging on both lists, and each tab switch reloads the first page and restarts
 * paging. Opening a received message marks it read both on screen and on the server. A new message
 * that passes the field checks appears first in the sent list and, for the sender's own role, in
 * the received list.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessagesJobTest extends BusinessTestBase {

	private static ActivityController<MyAllInfoActivity> open(String user, String password, String code)
			throws Exception {
		loggedIn(user, password, code);
		// visible() lets the pages lay out; the wait below covers the pager's adapter being set
		// after setup returns.
		final ActivityController<MyAllInfoActivity> c = Robolectric.buildActivity(MyAllInfoActivity.class).setup()
				.visible();
		final ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		return c;
	}

	private static ListView loaded(final View page, int id) throws Exception {
		// The id is looked up from the root view, so it is found wherever the page inflated it.
		final ListView lv = (ListView) page.getRootView().findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		return lv;
	}

	/** A text of a row, as the list's adapter binds it. */
	private static String row(ListView lv, int position, int id) {
		// Binds a new row with no recycled view, so the text reflects the adapter's current data
		// rather than a row already on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private static int color(MyAllInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	private static int background(MyAllInfoActivity a, int id) {
		// Compares the resource id the background was created from, not its pixels.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void withoutSendRightOnlyTheReceivedPage() throws Exception {
		MyAllInfoActivity a = open("lisi", "ls123456", "8b313527c1f229a9").get();
		// Only the received page exists, and both sending controls are hidden.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.iv_fabu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_send).getVisibility());
	}

	@Test
	public void withSendRightTabsSwitchAndTheSentListLoads() throws Exception {
		MyAllInfoActivity a = open("zhangsan", "zs123456", "5f2d7390c13edec9").get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_fabu).getVisibility());
		// The selected tab's text is expected in white and the other tab's in hui.
		int white = a.getResources().getColor(R.color.white), hui = a.getResources().getColor(R.color.hui);
		// The received list pages from 10 rows to 11.
		ListView received = pageToEnd(loaded(pager, R.id.lv_accept), 11);
		click(a, R.id.ll_send);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.send_accept_bg, background(a, R.id.ll_send));
		assertEquals(R.drawable.accept_send_bg, background(a, R.id.ll_push));
		assertEquals(white, color(a, R.id.tv_send_message));
		assertEquals(hui, color(a, R.id.tv_accept_message));
		ListView sent = loaded(pager, R.id.lv_send);
		assertEquals(10, sent.getCount());
		// The newest sent message comes first.
		assertEquals("门店通知第12期", row(sent, 0, R.id.tv_title_send));
		assertEquals("门店店员", row(sent, 0, R.id.tv_juese_send));
		pageToEnd(sent, 12);
		click(a, R.id.ll_push);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.send_accept_bg, background(a, R.id.ll_push));
		assertEquals(white, color(a, R.id.tv_accept_message));
		assertEquals(hui, color(a, R.id.tv_send_message));
		// each tab reloads its first page, and paging starts over
		waitFor(() -> received.getCount() == 10);
		// Paging reaches 11 again, which shows the page counter was reset.
		pageToEnd(received, 11);
		click(a, R.id.ll_send);
		waitFor(() -> sent.getCount() == 10);
		pageToEnd(sent, 12);
	}

	private static ListView pageToEnd(final ListView lv, final int count) throws Exception {
		// Reuses the main screen's scroll helper so both lists are driven the same way.
		MainScreenJobTest.scrollToEnd(lv);
		waitFor(() -> lv.getCount() == count);
		return lv;
	}

	/** A text of the first message lisi receives, in a newly opened screen. */
	private static String firstReceived(int id) throws Exception {
		MyAllInfoActivity a = open("lisi", "ls123456", "8b313527c1f229a9").get();
		return row(loaded(a.findViewById(R.id.viewpager), R.id.lv_accept), 0, id);
	}

	@Test
	public void tappingAReceivedMessageMarksItRead() throws Exception {
		MyAllInfoActivity a = open("lisi", "ls123456", "8b313527c1f229a9").get();
		final ListView lv = loaded(a.findViewById(R.id.viewpager), R.id.lv_accept);
		assertEquals(10, lv.getCount());
		assertEquals("未读", row(lv, 0, R.id.tv_state));
		// Uses the row view actually on screen, so the click and the later reuse act on the same
		// view object.
		View first = lv.getChildAt(0);
		first.findViewById(R.id.ll_title).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_content).getVisibility());
		assertEquals("已读", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
		assertEquals("已读", row(lv, 0, R.id.tv_state)); // bound again
		lv.getAdapter().getView(1, first, lv); // the opened row's view, reused for the next message
		// A reused view must close its content area, so an opened message does not carry over into
		// another row.
		assertEquals(View.GONE, first.findViewById(R.id.ll_content).getVisibility());
		// Every poll opens a fresh screen that loads from the server, so the read state must have
		// reached the server.
		waitFor(() -> "已读".equals(firstReceived(R.id.tv_state)));
	}

	private static void select(Spinner sp, int position) {
		// Laying the spinner out after setSelection lets the choice take effect before the send
		// button is pressed.
		sp.setSelection(position);
		sp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		sp.layout(0, 0, 480, 60);
	}

	@Test
	public void sendChecksFieldsThenSendsAndTheSentListShowsIt() throws Exception {
		ActivityController<MyAllInfoActivity> c = open("zhangsan", "zs123456", "5f2d7390c13edec9");
		click(c.get(), R.id.iv_fabu);
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// Pausing and stopping the list screen mimics leaving it for the send screen; restart()
		// below resumes the same instance.
		c.pause().stop();
		final MySendMessageActivity s = Robolectric.buildActivity(MySendMessageActivity.class, intent).setup()
				.visible().get();
		final Spinner roles = (Spinner) s.findViewById(R.id.sp_juese), regions = (Spinner) s.findViewById(R.id.sp_fenqu);
		// Both spinners are filled asynchronously with 4 entries each, and the first entry is 全部.
		waitFor(() -> roles.getCount() == 4 && regions.getCount() == 4);
		assertEquals("全部", ((TextView) roles.getAdapter().getView(0, null, roles)).getText().toString());
		assertEquals("全部", ((TextView) regions.getAdapter().getView(0, null, regions)).getText().toString());
		// Empty title and content are refused first. Once text is filled in, a 全部 choice in either
		// spinner is refused next.
		click(s, R.id.bt_fabu);
		assertEquals("标题和内容不能为空", toast());
		type(s, R.id.et_title, "五一促销");
		type(s, R.id.et_content, "请各门店五一前布置促销物料。");
		click(s, R.id.bt_fabu);
		assertEquals("分区或角色列表不能选全部", toast());
		select(roles, 1); // 渠道经理: the sender's own role, so he receives it too
		select(regions, 1); // 华北区
		click(s, R.id.bt_fabu);
		waitFor(() -> s.isFinishing());
		assertEquals("发送成功", toast());

		c.restart().resume();
		// When the screen comes back, the pager must still be on the sent page.
		assertEquals(1, ((ViewPager) c.get().findViewById(R.id.viewpager)).getCurrentItem());
		final ListView sent = (ListView) c.get().findViewById(R.id.viewpager).getRootView().findViewById(R.id.lv_send);
		waitFor(() -> sent.getAdapter() != null && "五一促销".equals(row(sent, 0, R.id.tv_title_send)));
		assertEquals("华北区", row(sent, 0, R.id.tv_fenqu_send));
		click(c.get(), R.id.ll_push); // the received page reloads
		final ListView received = (ListView) sent.getRootView().findViewById(R.id.lv_accept);
		waitFor(() -> "五一促销".equals(row(received, 0, R.id.tv_title)));
		// The new message takes the first row, and the first page still holds 10.
		assertEquals(10, received.getCount());
	}
}
