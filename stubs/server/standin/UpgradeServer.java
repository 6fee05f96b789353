/*
 * Stand-in for the system package upgrade server updates.example (com.lenovo.lsf.upgrade:
 * UpgradeCheckThread, UpgradeDownloadThread): POST /upgrade/1.0/update with the installed
 * packages answers the newer versions it holds and its check interval ("it", days); GET
 * /files/<name> serves their files, from a byte on when a Range asks so. It keeps each check
 * request and each download.
 * State seeded from stubs/data/upgrade.json (packages) and the package files beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeServer implements StandInServer.Part {
	/** The one StandInServer.start() made last, for a run to read back. */
	public static volatile UpgradeServer current;
	public static final String HOST = "updates.example";

	private final JSONObject state;
	/** The check requests as received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The files served. */
	public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());

	public UpgradeServer() {
		current = this;
		try {
			state = new JSONObject(StandInServer.seed("upgrade.json"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange, String host, String path) throws IOException {
		try {
			if ("/upgrade/1.0/update".equals(path) && "POST".equals(exchange.getRequestMethod())) {
				String body = StandInServer.body(exchange);
				requests.add(body);
				StandInServer.send(exchange, 200, "application/json;charset=UTF-8", check(new JSONObject(body)).toString());
			} else if (path.startsWith("/files/") && file(path.substring(7)) != null) {
				byte[] data = StandInServer.bytes(getClass().getResourceAsStream(path.substring(7)));
				downloads.add(path.substring(7));
				// "Range: bytes=<from>-" asks for the rest of a file from a byte on
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
				StandInServer.send(exchange, range == null ? 200 : from < data.length ? 206 : 416,
						"application/vnd.android.package-archive", Arrays.copyOfRange(data, Math.min(from, data.length), data.length));
			} else {
				StandInServer.send(exchange, 404, "text/plain", "");
			}
		} catch (JSONException e) {
			StandInServer.send(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	/** The updates for the installed packages: each held package newer than the one sent. */
	private JSONObject check(JSONObject request) throws JSONException {
		JSONArray update = new JSONArray();
		JSONArray apks = request.getJSONArray("apks");
		JSONArray held = state.getJSONArray("packages");
		for (int i = 0; i < apks.length(); i++) {
			JSONObject apk = apks.getJSONObject(i);
			for (int j = 0; j < held.length(); j++) {
				JSONObject p = held.getJSONObject(j);
				if (p.getString("p").equals(apk.getString("p")) && p.getInt("v") > apk.optInt("v")) {
					update.put(new JSONObject().put("url", "http://" + HOST + "/files/" + p.getString("file")).put("desc", p.getString("desc")));
				}
			}
		}
		return new JSONObject().put("it", state.getInt("it")).put("update", update);
	}

	private JSONObject file(String name) throws JSONException {
		JSONArray held = state.getJSONArray("packages");
		for (int j = 0; j < held.length(); j++) {
			if (held.getJSONObject(j).getString("file").equals(name)) {
				return held.getJSONObject(j);
			}
		}
		return null;
	}
}
