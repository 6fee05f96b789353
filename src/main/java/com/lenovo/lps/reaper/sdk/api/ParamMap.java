/*
 * Collects an event's custom parameters in two maps, numbered slots each holding a key/value pair
 * and free string extras, and writes both as one JSON object for Event.toJson.
 */
package com.lenovo.lps.reaper.sdk.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Custom parameters of one event: numbered slots, each a key and a value, plus free extras.
 */
public class ParamMap {
  private final HashMap<Integer, String[]> slots = new HashMap<Integer, String[]>();
  private final HashMap<String, String> extras = new HashMap<String, String>();

  public void put(int index, String key, String value) {
    // Putting the same index again replaces the earlier pair.
    slots.put(Integer.valueOf(index), new String[] { key, value });
  }

  public void putExtras(HashMap paramMap) {
    Iterator it = paramMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      // Keys and values are turned into strings with String.valueOf, so a null becomes the text
      // "null".
      extras.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }
  }

  public void clear() {
    slots.clear();
    extras.clear();
  }

  public ParamMap clone() {
    ParamMap map = new ParamMap();
    // Copies the maps, but the slot arrays are shared with the original; nothing here changes them
    // in place.
    map.slots.putAll(slots);
    map.extras.putAll(extras);
    return map;
  }

  /** Slot n as "n": [key, value]; the extras under "extras". */
  JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    for (Map.Entry<Integer, String[]> slot : slots.entrySet()) {
      // For example put(2, "k", "v") gives "2": ["k", "v"].
      json.put(String.valueOf(slot.getKey()), new JSONArray().put(slot.getValue()[0]).put(slot.getValue()[1]));
    }
    // Always written, as an empty object when no extras were added.
    json.put("extras", new JSONObject(extras));
    return json;
  }
}
