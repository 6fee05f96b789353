/*
 * Declares a store of entries found by sid or package name: existence and emptiness checks, table
 * inserts and updates, deletes, package and receiver lookups, and time-based queries.
 */
package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public interface IPushDAO {

	public boolean isEmpty();

	public Cursor getCursor();

	public boolean isExist(String sid);

	public void insert(String tableName, ContentValues values);

	public void update(String tableName, ContentValues values);

	public void deleteBySID(String sid);

	public void deleteByPackageName(String name);

	public ArrayList<String> getOutdatedApps(long time);

	public String getPackageBySID(String sid);

	public String getReceiverBySID(String sid);

	public long getMinExpiration();
}
