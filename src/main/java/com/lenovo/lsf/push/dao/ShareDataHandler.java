/*
 * Mirrors the registry table to and from a single Settings.System string holding JSON of the form
 * {"PushEngine":[{sid,package,receiver,pt,expired},...]}. saveShareDataToSetting serializes every
 * row with dataToJson and stores the result under KEY_SHARE_DATA. saveShareDataToDb reads that
 * value back, and jsonToData rewrites each listed sid's row. One shared instance keeps the
 * database given when it was first created, while the static context is replaced on every
 * getInstance call and is used for all settings access.
 */
package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备份或者恢复Push信息
 * 数据以json形式保存在系统设置(Settings.System)中.
 */
public class ShareDataHandler {
	private static final String TAG = "ShareDataHandler";
	/**
	 * KEY_SHARE_DATA names the settings entry; KEY_SHARE_DATA_JSON names the array inside the
	 * stored JSON.
	 */
	private static final String KEY_SHARE_DATA = "lsf_PushEngine";
	private static final String KEY_SHARE_DATA_JSON = "PushEngine";
	/**
	 * Static and overwritten by each getInstance call, so settings access uses the most recent
	 * caller's context.
	 */
	private static Context mContext;
	private static ShareDataHandler instance = null;
	private SQLiteDatabase mDatabase;
	
	private ShareDataHandler(SQLiteDatabase database){		
		mDatabase = database;
	}
	
	/**
	 * Get the shared handler instance.
	 * 
	 * @param context
	 * @param database
	 * @return instance of the handler
	 */
	public static ShareDataHandler getInstance(Context context, SQLiteDatabase database){
		// The database argument matters only on the first call; later calls keep the first
		// database.
		if(instance == null){
			instance = new ShareDataHandler(database);
		}
		mContext = context;

		return instance;
	}
	
	/**
	 * 保存SettingTable的值到Db
	 */
	public void saveShareDataToDb(){
		// If the setting was never written, parsing fails inside jsonToData, which only logs, so
		// the table is left unchanged.
		jsonToData(getShareData(KEY_SHARE_DATA));
	}
	
    public void saveShareDataToSetting() {
		setShareData(KEY_SHARE_DATA, dataToJson());
    }
	
	/**
	 * 创建json实体, db数据保存到json实体中
	 * 
	 * @return json字符串
	 */
	public String dataToJson() {
		// If a row or the final put throws, the result may lack the array, e.g. "{}". jsonToData
		// later rejects that at getJSONArray and restores nothing.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
        Cursor c = null;
		try {
	        c = query(PushDAOImpl.REGISTRY_TABLE, null, null, null, null);
	        
	        if (c != null) {
	            // The cursor starts before the first row, so moveToNext visits every row.
	            while (c.moveToNext()) {
	            	JSONObject jsonObj = new JSONObject();
	            	jsonObj.put(PushDAOImpl.SID, c.getString(c.getColumnIndex(PushDAOImpl.SID)));
	            	jsonObj.put(PushDAOImpl.PACKAGE, c.getString(c.getColumnIndex(PushDAOImpl.PACKAGE)));
	            	jsonObj.put(PushDAOImpl.RECEIVER, c.getString(c.getColumnIndex(PushDAOImpl.RECEIVER)));
	            	jsonObj.put(PushDAOImpl.PT, c.getString(c.getColumnIndex(PushDAOImpl.PT)));
	            	jsonObj.put(PushDAOImpl.EXPIRED, c.getString(c.getColumnIndex(PushDAOImpl.EXPIRED)));

	            	jsonArray.put(jsonObj);
	            }
	        }
			
            jsonObject.put(KEY_SHARE_DATA_JSON, jsonArray);
		} catch (Exception e) {
			Log.e(TAG, "ShareDataHandler db to json error:" + e.getMessage());
		} finally {
		    if (c != null) {
		        c.close();
		    }
		}
		return jsonObject.toString();
	}
	
	/**
	 * json保存到db
	 * 
	 * @param jsonData
	 */
	public void jsonToData(String jsonData) {
        try {
    		// A malformed outer document aborts the whole restore. Each entry has its own try, so
    		// one bad entry, e.g. one missing "pt", is skipped while the others are restored.
    		JSONObject jsonObject = new JSONObject(jsonData);
    		JSONArray jsonArray = jsonObject.getJSONArray(KEY_SHARE_DATA_JSON);
    		for (int i = 0; i < jsonArray.length(); i++) {
    			try{
    				JSONObject  object = jsonArray.getJSONObject(i);
    				ContentValues values = new ContentValues();
    				values.put(PushDAOImpl.SID, object.getString(PushDAOImpl.SID));
    				values.put(PushDAOImpl.PACKAGE, object.getString(PushDAOImpl.PACKAGE));
    				values.put(PushDAOImpl.RECEIVER, object.getString(PushDAOImpl.RECEIVER));
    				values.put(PushDAOImpl.PT, object.getString(PushDAOImpl.PT));
    				values.put(PushDAOImpl.EXPIRED, object.getString(PushDAOImpl.EXPIRED));
    				// insert之前remove,需要覆盖values
    	            delete(PushDAOImpl.REGISTRY_TABLE, values.getAsString(PushDAOImpl.SID));
    	            insert(PushDAOImpl.REGISTRY_TABLE, values);
    			}catch(Exception e){
    				// insert一条记录失败，仅记录error不影响整体数据
    				Log.e(TAG, "ShareDataHandler insert record error!!!");
    			}
    		}
		} catch (Exception e) {
			Log.e(TAG, "ShareDataHandler json save db error:" + e.getMessage());
		}
	}
	
	/**
	 * set KV
	 * 
	 * @param key
	 * @param vaule
	 */
	public void setShareData(String key, String vaule){
		// Stores a full snapshot each time, overwriting the previous value.
		Settings.System.putString(mContext.getContentResolver(), key, vaule);
	}
	
	/**
	 * get KV
	 * 
	 * @param key
	 * @return value
	 */
	public String getShareData(String key){
		// Null when the key was never set; the value, or null, is also logged through PushLog.
		String value = Settings.System.getString(mContext.getContentResolver(), key);
		PushLog.log(mContext, LEVEL.INFO, "ShareDataHandler.getShareData()", "data:" + value);
		
		return value;
	}

	/**
	 * query for db
	 * 
	 * 
	 * @param table The name of the table to query
	 * @param projectionIn The name of the column
	 * @param selection The row to query
	 * @param selectionArgs Value
	 * @param sort Row arrangement for query
	 */
	public Cursor query(String table, String[] projectionIn,
			String selection, String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(table);
        Cursor c=null;

        try {
	        	if(mDatabase == null){
	        	}
	            // Returns null if the query throws SQLException. Otherwise the caller must close
	            // the cursor.
	            c = qBuilder.query(
	            		mDatabase,            // The database to query
	                    projectionIn,    // The columns to return from the query
	                    selection,                // The columns for the where clause
	                    selectionArgs,            // The values for the where clause
	                    null,      // don't group the rows
	                    null,
	                    sort,
	                    null
	            );
        } catch (SQLException e) {
        }
		return c;
	}
	
	/**
	 * delete the registry row with the given sid
	 * 
	 * @param table The name of the table (the registry table is always used)
	 * @param where The sid of the row to delete
	 */
	public void delete(String table, String where) {
		// A null sid deletes nothing. Delete errors are swallowed, so the following insert may
		// then meet an existing sid.
		if(where == null){
			return;
		}
		
        try {
            mDatabase.delete(PushDAOImpl.REGISTRY_TABLE, PushDAOImpl.SID + " = ?",
                    new String[] { where });
        } catch (Exception e) {
        }
	}
	
	/**
	 * insert for db
	 * 
	 * @param table The name of the table to insert into
	 * @param initialValues A map from column names to new column values
	 */
	public void insert(String table, ContentValues initialValues) {
		if(initialValues == null){
			return;
		}
		
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as
            // a duplicate sid, and that result is discarded here.
            mDatabase.insert(table, null, initialValues);
        } catch (Exception e) {
        }
	}
}
