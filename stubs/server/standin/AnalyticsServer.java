/*
 * Stand-in for the analytics server of the bundled analytics package (com.lenovo.lps.reaper.sdk),
 * host ars.appserver.example: gives each app its config, stores device info, event batches and
 * custom info per device, and hands each device the app's messages it has not had yet.
 * State in memory, seeded from stubs/data/analytics.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsServer implements StandInServer.Part {
	/** The one StandInServer.start() made last, for tests to look at. */
	public static volatile AnalyticsServer current;

	private final JSONObject apps;
	private final JSONArray messages;
	/** Device id to the device infos it sent. */
	public final Map<String, List<JSONObject>> devices = new HashMap<String, List<JSONObject>>();
	/** Every event accepted, with its appkey, device and level added. */
	public final List<JSONObject> events = new ArrayList<JSONObject>();
	public final Map<String, String> customInfo = new HashMap<String, String>();
	private final Map<String, Set<Long>> delivered = new HashMap<String, Set<Long>>();

	public AnalyticsServer() {
		try {
			JSONObject seed = new JSONObject(StandInServer.seed("analytics.json"));
			apps = seed.getJSONObject("apps");
			messages = seed.getJSONArray("messages");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		current = this;
	}

	@Override
	public synchronized void handle(HttpExchange exchange, String host, String path) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		try {
			if (path.equals("/reaper/config")) {
				JSONObject config = apps.optJSONObject(String.valueOf(query.get("appkey")));
				if (config == null) {
					StandInServer.send(exchange, 404, "text/plain", "unknown app " + query.get("appkey"));
				} else {
					sendJson(exchange, config);
				}
			} else if (path.equals("/reaper/device")) {
				JSONObject info = new JSONObject(StandInServer.body(exchange));
				String device = info.getString("device");
				if (!devices.containsKey(device)) {
					devices.put(device, new ArrayList<JSONObject>());
				}
				devices.get(device).add(info);
				sendJson(exchange, new JSONObject().put("result", 0));
			} else if (path.equals("/reaper/events")) {
				JSONObject batch = new JSONObject(StandInServer.body(exchange));
				JSONArray list = batch.getJSONArray("events");
				for (int i = 0; i < list.length(); i++) {
					events.add(list.getJSONObject(i).put("appkey", batch.getString("appkey"))
							.put("device", batch.getString("device")).put("level", batch.getString("level")));
				}
				sendJson(exchange, new JSONObject().put("accepted", list.length()));
			} else if (path.equals("/reaper/custom")) {
				JSONObject info = new JSONObject(StandInServer.body(exchange));
				customInfo.put(info.getString("device") + "/" + info.getString("key"), info.optString("value"));
				sendJson(exchange, new JSONObject().put("result", 0));
			} else if (path.equals("/reaper/messages")) {
				String device = query.get("device");
				if (!delivered.containsKey(device)) {
					delivered.put(device, new HashSet<Long>());
				}
				JSONArray out = new JSONArray();
				for (int i = 0; i < messages.length(); i++) {
					JSONObject msg = messages.getJSONObject(i);
					if (msg.getString("appkey").equals(query.get("appkey")) && delivered.get(device).add(msg.getLong("id"))) {
						out.put(msg);
					}
				}
				sendJson(exchange, new JSONObject().put("messages", out));
			} else {
				StandInServer.send(exchange, 404, "text/plain", "no such path " + path);
			}
		} catch (JSONException e) {
			StandInServer.send(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		StandInServer.send(exchange, 200, "application/json;charset=UTF-8", json.toString());
	}
}
