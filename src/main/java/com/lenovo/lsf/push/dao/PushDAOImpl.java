/*
 * Stores push registrations, one row per sid, in a process-wide SQLite database, and keeps a JSON
 * copy of that table in system settings through ShareDataHandler. The first instance opens the
 * database, restores rows from the settings copy and starts the push service; later instances
 * reuse the static db. Every write method re-exports the whole table to settings afterwards, so
 * the copy follows each change. Reads open a cursor, take what they need and close it, except
 * getCursor, whose cursor the caller must close.
 */
package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import java.util.ArrayList;
import java.util.Date;

public class PushDAOImpl implements IPushDAO {
	
	/**
	 * DB_NAME and db are static, so all instances share one connection. Only the first constructor
	 * call sets them.
	 */
	public static String DB_NAME;

	public static SQLiteDatabase db;

	public static final String REGISTRY_TABLE = "registry";

	public static final String LOG_TABLE = "logs";

	public static final String SID = "sid";

	public static final String PACKAGE = "package";

	public static final String RECEIVER = "receiver";

	public static final String PT = "pt";

	public static final String EXPIRED = "expired";

	/**
	 * Per-instance context, used for logging and passed to ShareDataHandler on every write.
	 */
	public Context context;

	public PushDAOImpl(Context context) {
		this.context = context;

		// The restore runs once per process, before any write here could replace the settings copy
		// with a smaller table.
		if (db == null) {
			DB_NAME = context.getDatabasePath("pushsdk.db").getPath();

			PushDBHelper helper = new PushDBHelper(context, DB_NAME, null, 1);
			db = helper.getWritableDatabase();
			
			// 保存信息到Key-Value
			ShareDataHandler shareDataHandle = ShareDataHandler.getInstance(context, db);
			shareDataHandle.saveShareDataToDb();
			
			// Because this sits inside the first-open branch, the start-all intent is sent at most
			// once per process.
			Intent intent = PushService.newIntent(context, "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
			intent = PushIntentAware.awareIntent(context, intent);
			context.startService(intent);
		}
	}

	@Override
	public boolean isEmpty() {
		// Any row at all makes the result false; a null cursor counts as empty.
		boolean isEmpty = true;
		Cursor c = db.query(REGISTRY_TABLE, null, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				isEmpty = false;
			}
			c.close();
		}
		PushLog.log(context, LEVEL.INFO, "PushDAOImpl.isEmpty", "isEmpty: "
				+ isEmpty);
		return isEmpty;
	}
	
	@Override
	public Cursor getCursor()
	{
		// The caller owns the returned cursor and must close it.
		return db.query(REGISTRY_TABLE, null, null, null, null, null, null);
	}

	@Override
	public boolean isExist(String sid) {
		boolean isExist = false;
		// sid is UNIQUE in the registry table, so this matches at most one row.
		Cursor c = db.query(REGISTRY_TABLE, null, SID + " = ?",
				new String[] { sid }, null, null, null);
		if (c!=null && c.getCount()!=0 && c.getCount() > 0) {
			c.close();
			isExist = true;
		}
		
		if (c!=null) {
			c.close();
		}		
		PushLog.log(context, LEVEL.INFO, "PushDAOImpl.isExist", "isExist: "
				+ isExist);
		return isExist;
	}

	@Override
	public void insert(String tableName, ContentValues values) {
		// CONFLICT_REPLACE swaps out a row with the same UNIQUE sid instead of failing, so insert
		// acts as an upsert.
		db.insertWithOnConflict(tableName, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		
		// 保存信息到Key-Value
		ShareDataHandler shareDataHandle = ShareDataHandler.getInstance(context, db);
		shareDataHandle.saveShareDataToSetting();
	}

	@Override
	public void update(String tableName, ContentValues values) {
		// The row is selected by the sid inside values, so values must carry SID.
		db.updateWithOnConflict(tableName, values, SID + " = ?", new String[] { values.getAsString(SID) },
				SQLiteDatabase.CONFLICT_REPLACE);
		
		// 保存信息到Key-Value
		ShareDataHandler shareDataHandle = ShareDataHandler.getInstance(context, db);
		shareDataHandle.saveShareDataToSetting();
	}

	@Override
	public void deleteBySID(String sid) {
		db.delete(REGISTRY_TABLE, SID + " = ?", new String[] { sid });
		
		// 保存信息到Key-Value		
		ShareDataHandler shareDataHandle = ShareDataHandler.getInstance(context, db);
		shareDataHandle.saveShareDataToSetting();
	}

	@Override
	public void deleteByPackageName(String name) {
		// Removes every registration of that package, which may span several sids.
		db.delete(REGISTRY_TABLE, PACKAGE + " = ?", new String[] { name });
		
		// 保存信息到Key-Value
		ShareDataHandler shareDataHandle = ShareDataHandler.getInstance(context, db);
		shareDataHandle.saveShareDataToSetting();
	}

	@Override
	public ArrayList<String> getOutdatedApps(long time) {
		// Returns the sids that are already expired or expire within `time` ms. Example: expired =
		// currentTime + 5000 and time = 10000 gives 5000 < 10000, so the sid is listed.
		ArrayList<String> outtimedApps = new ArrayList<String>();
		long currentTime = System.currentTimeMillis();
		Cursor c = db.query(REGISTRY_TABLE, null, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				try {
					String sid = c.getString(c.getColumnIndex(SID));
					long expired = Long.parseLong(c.getString(c
							.getColumnIndex(EXPIRED)));
					long now = System.currentTimeMillis();
					if (currentTime>expired || expired - currentTime < time)
						outtimedApps.add(sid);
					PushLog.log(context, LEVEL.INFO, "PushDAOImpl.getOutdatedApps", "sid:"
							+ sid
							+ " expired: "
							+ c.getString(c.getColumnIndex(EXPIRED))
							+ "("
							+ new Date(expired).toLocaleString()
							+ "), currentTime:"
							+ now
							+ "("
							+ new Date(now).toLocaleString());
				} catch (Exception e) {
					// Advancing before continue keeps the cursor in step with i, so a row whose
					// expired value is not numeric is skipped rather than retried.
					c.moveToNext();
					continue;
				}

				c.moveToNext();
			}

			c.close();
		}
		return outtimedApps;
	}

	@Override
	public String getPackageBySID(String sid) {
		// Null when no row has this sid.
		String packageName = null;
		Cursor c = db.query(REGISTRY_TABLE, null, SID + " = ?",
				new String[] { sid }, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				packageName = c.getString(c.getColumnIndex(PACKAGE));
			}

			c.close();
		}

		return packageName;
	}

	@Override
	public String getReceiverBySID(String sid) {
		// Null when no row has this sid.
		String receiver = null;
		Cursor c = db.query(REGISTRY_TABLE, null, SID + " = ?",
				new String[] { sid }, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				receiver = c.getString(c.getColumnIndex(RECEIVER));
			}

			c.close();
		}

		return receiver;
	}

	@Override
	public long getMinExpiration() {
		// expired is a TEXT column, so the sort compares strings. The first row holds the minimum
		// only while all values have the same digit count.
		Cursor cQuerry = db.query(REGISTRY_TABLE, // Table Name
				null, // Columns to return
				null, // Columns for the WHERE clause
				null, // Values for the WHERE clause
				null, // Columns for grouping
				null, // Columns for filtering the row groups ( HAVING clause
				EXPIRED); // sort order

		// Stays 0 when the table is empty or the first value is not a number.
		long minExpired = 0;
		if (cQuerry != null) {
			if (cQuerry.moveToFirst()) {
				String exp = cQuerry.getString(cQuerry.getColumnIndex(EXPIRED));
				try {
					minExpired = Long.parseLong(exp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					cQuerry.close();
					return minExpired;
				}
			}
			cQuerry.close();
		}

		return minExpired;
	}
}
