/*
 * Creates the push database schema: one registry table with an autoincrement _id, a UNIQUE sid,
 * and TEXT columns for package, receiver, pt and expired. The UNIQUE sid is what lets
 * PushDAOImpl's CONFLICT_REPLACE writes behave as upserts, and it is why expired sorts as text.
 */
package com.lenovo.lsf.push.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PushDBHelper extends SQLiteOpenHelper {
	
	private static final String ID = "_id";

	private static final String METHOD = "method";

	private static final String MESSAGE = "message";

	private static final String DATETIME = "date_time";

	private String CREATE_REGISTRY_TABLE = "CREATE TABLE IF NOT EXISTS registry(_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT UNIQUE,package TEXT,receiver TEXT,pt TEXT,expired TEXT)";

	public PushDBHelper(Context context, String dbname,
			SQLiteDatabase.CursorFactory cursorfactory, int version) {
		super(context, dbname, cursorfactory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_REGISTRY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
