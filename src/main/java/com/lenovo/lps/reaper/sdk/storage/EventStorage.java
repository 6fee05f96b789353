/*
 * Keeps events waiting for upload in one SQLite table, tagged with their level, so they survive
 * restarts until an upload succeeds. Callers save an event body, then read the oldest events of a
 * level in id order. Once the server has taken them, callers delete up to the last id read. Ids
 * rise with each insert, so that delete never touches events saved in between.
 */
package com.lenovo.lps.reaper.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lps.reaper.sdk.core.EventLevel;

import java.util.LinkedHashMap;

/**
 * Events waiting for upload, per level, in SQLite.
 */
public class EventStorage extends SQLiteOpenHelper {
  private static final String TABLE = "events";

  public EventStorage(Context context) {
    super(context, "reaper_events.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT keeps ids from being reused, so the id bound in removeEvents stays valid after
    // deletes.
    db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, level TEXT NOT NULL, body TEXT NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void save(EventLevel level, String body) {
    ContentValues values = new ContentValues();
    // The level is stored by its enum name, so renaming a constant leaves the rows saved under the
    // old name unread.
    values.put("level", level.name());
    values.put("body", body);
    getWritableDatabase().insert(TABLE, null, values);
  }

  public int getEventCount(EventLevel level) {
    return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "level=?", new String[] { level.name() });
  }

  /** The oldest events of the level, at most max, by id. */
  public LinkedHashMap<Long, String> getEvents(EventLevel level, int max) {
    LinkedHashMap<Long, String> events = new LinkedHashMap<Long, String>();
    // Rows are ordered by _id ascending and limited to max. The LinkedHashMap keeps that order, so
    // its last key is the highest id returned.
    Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "_id", "body" }, "level=?",
        new String[] { level.name() }, null, null, "_id", String.valueOf(max));
    try {
      while (cursor.moveToNext()) {
        events.put(Long.valueOf(cursor.getLong(0)), cursor.getString(1));
      }
    } finally {
      cursor.close();
    }
    return events;
  }

  /** Removes the level's events up to and including lastId. */
  public void removeEvents(EventLevel level, long lastId) {
    // Only rows of this level are deleted, and only those with ids up to lastId.
    getWritableDatabase().delete(TABLE, "level=? AND _id<=?", new String[] { level.name(), String.valueOf(lastId) });
  }

  public void clear() {
    getWritableDatabase().delete(TABLE, null, null);
  }
}
