/*
 * Decides whether the device has had a real call since boot, or since the stored call-log id, by
 * reading the system call log, and hands control to the next handler once it has. handleRequest
 * checks the newest 100 matching rows at once. If none pass, it registers a call-log observer that
 * re-checks the newest row on every change until one passes. The stored id lives in
 * Settings.System under KEY_LAST_CALL_LOG_MAX_ID; initLastCallLogMaxID writes it and the
 * constructor reads it back.
 */
package com.lenovo.lsf.sdac;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog.Calls;

import com.lenovo.lsf.push.log.PushLog;

/**
 * 检查通话记录中是否有有效通话，通过后交给下一个处理者
 */
public class SDACPhoneCheckHandler implements Handler {
	Context context;
	Handler successor;
	private static final String KEY_LAST_CALL_LOG_MAX_ID = "SDACPLUS_LastCallLogMaxID";
	/**
	 * Integer.MAX_VALUE marks that no id is stored. It is also the default passed to getInt, so it
	 * stays when the setting is absent, and checkNumber then filters by date instead.
	 */
	private int lastCallLogMaxID = Integer.MAX_VALUE;

	public SDACPhoneCheckHandler(Context ct) {
		this.context = ct;
		this.lastCallLogMaxID = getLastCallLogMaxID(context);
	}

	public static void initLastCallLogMaxID(Context context) {
		int nCallLogMaxID = getCallLogMaxID(context);
		android.provider.Settings.System.putInt(context.getContentResolver(),
				KEY_LAST_CALL_LOG_MAX_ID, nCallLogMaxID);
	}

	/**
	 * 获取记录信息表中之前的最大id,若为新插入的id,此为boot完成时的id；
	 */
	public int getLastCallLogMaxID(Context context) {
		return android.provider.Settings.System.getInt(context.getContentResolver(),KEY_LAST_CALL_LOG_MAX_ID, lastCallLogMaxID);
	}

	/**
	 * 获取当前记录信息表中最大id
	 */
	static int getCallLogMaxID(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// The limit is appended to the sort order so only the highest _id is fetched. An empty
			// log or any query error yields 0.
			cursor = cr.query(Calls.CONTENT_URI, new String[] { Calls._ID }, null,
					null, " _id desc limit 1 ");
			if (cursor != null && cursor.moveToNext())
				return cursor.getInt(0);
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	boolean checkNumber(int limit) {
		PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "time is ready,sdac checkNumber");
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "lastCallLogMaxID:"+lastCallLogMaxID);
			StringBuilder conditon = new StringBuilder();
			// Boot time in wall-clock ms is now minus the time elapsed since boot. For example,
			// 1,000,000,000 − 7,200,000 = 992,800,000, so only calls dated after boot count.
			if (lastCallLogMaxID == Integer.MAX_VALUE) {
				long nowtime = System.currentTimeMillis()
						- SystemClock.elapsedRealtime();
				conditon.append(" " + Calls.DATE + " > " + nowtime);
			} else {
				conditon.append(" " + Calls._ID + " > " + lastCallLogMaxID);
			}
			String sort = " _id desc limit " + limit;
			cursor = cr.query(Calls.CONTENT_URI, new String[] {Calls.NUMBER, Calls.DURATION }, conditon.toString(), null, sort);
			while (cursor != null && cursor.moveToNext()) {
				PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "cursor.getString(0):"+cursor.getString(0)+"|cursor.getInt(1):"+cursor.getInt(1));
				// A call passes only with a number of at least 7 characters and a positive
				// duration. A short number such as "12345", or an unanswered call with duration 0,
				// is skipped. A null number throws here and is caught, which returns false.
				if (cursor.getString(0).length() < 7 || cursor.getInt(1) <= 0)
					continue;
				else {
					PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "check ok!");
					return true;
				}
			}
		} catch (Exception se) {
			PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "check failed!");
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "check failed!");
		return false;
	}

	@Override
	public void handleRequest() {
		// 成功了，跳到注册，否则注册监听
		SDACManager.setSdacRegisterState(2);
		// State 2 is recorded before checking. successor must already be set, since both branches
		// invoke it.
		if (checkNumber(100)) {
			successor.handleRequest();
		} else {
			final ContentResolver cr = context.getContentResolver();
			// With a null Handler, onChange runs on the thread that delivers the notification.
			// Each change checks only the newest row (limit 1). The observer removes itself before
			// calling the successor, so the successor runs only once.
			ContentObserver ob = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					PushLog.log(context, PushLog.LEVEL.INFO, "SDACPhoneCheckHandler", "onChange!");
					if (checkNumber(1)) { // 监听到变化，再判断是否为本机，通则成功注册
						cr.unregisterContentObserver(this);
						successor.handleRequest();
					}
				}
			};
			cr.registerContentObserver(Calls.CONTENT_URI, true, ob);
		}
	}

	@Override
	public void setSuccessor(Handler successor) {
		this.successor = successor;
	}

	@Override
	public Handler getSuccessor() {
		return successor;
	}

}
