/*
 * Stand-in for the push service's servers: the push host psb (push tickets per sid and the held
 * long poll that delivers queued messages), the user-ticket host uss (device PIDs with their
 * passwords, TGT and ST tickets with a time to live) and the address directory LDS that tells the
 * client where psb and uss are. State lives in memory, seeded from stubs/data/push.json.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer implements StandInServer.Part {

	public static final String PSB = "psb.appserver.example";
	public static final String USS = "uss.appserver.example";
	public static final String LDS = "lds.appserver.example";

	/** A device known by its PID: its password, and the sids it holds push tickets for. */
	private static class Device {
		String pid;
		String password;
		long ack;
		Set<String> sids = new HashSet<String>();
	}

	/** A TGT or ST: whose it is and until when it holds. */
	private static class Grant {
		Device device;
		String realm;
		long expires;
	}

	private static class Message {
		long id;
		String sid;
		String body;
	}

	private final Map<String, String> addresses = new LinkedHashMap<String, String>();
	private final long addressTtl;
	private final long tgtTtl;
	private final long stTtl;
	private final long ptLifetime;
	private final Set<String> sids = new HashSet<String>();

	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, Grant> tgts = new HashMap<String, Grant>();
	private final Map<String, Grant> sts = new HashMap<String, Grant>();
	private final Map<String, String[]> pushTickets = new HashMap<String, String[]>();
	private final List<Message> messages = new ArrayList<Message>();
	private final LinkedList<Integer> pollFailures = new LinkedList<Integer>();
	private final List<String[]> requests = new ArrayList<String[]>();
	private long secondMillis;
	private long serial;

	public PushServer() {
		JsonObject seed = JsonParser.parseString(StandInServer.seed("push.json")).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("addresses").entrySet()) {
			addresses.put(e.getKey(), e.getValue().getAsString());
		}
		for (JsonElement sid : seed.getAsJsonArray("sids")) {
			sids.add(sid.getAsString());
		}
		addressTtl = seed.get("addressTtl").getAsLong();
		tgtTtl = seed.get("tgtTtl").getAsLong();
		stTtl = seed.get("stTtl").getAsLong();
		ptLifetime = seed.get("ptLifetime").getAsLong();
		secondMillis = seed.get("secondMillis").getAsLong();
	}

	/** Answers for the push, user-ticket and address hosts of server. */
	public void registerOn(StandInServer server) {
		server.register(PSB, this).register(USS, this).register(LDS, this);
	}

	@Override
	public void handle(HttpExchange exchange, String host, String path) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = params(query);
		String body = StandInServer.body(exchange);
		if (USS.equals(host)) {
			params.putAll(params(body));
		}
		synchronized (this) {
			requests.add(new String[] {host, path, query, body});
		}
		if (PSB.equals(host) && "/pushservice/2.0/gettickets".equals(path)) {
			reply(exchange, tickets(params));
		} else if (PSB.equals(host) && "/pushservice/2.1/poll".equals(path)) {
			reply(exchange, poll(params));
		} else if (USS.equals(host) && "/accounts/1.2/pid/new".equals(path)) {
			reply(exchange, newPid(params));
		} else if (USS.equals(host) && "/authen/1.2/tgt/pid/get".equals(path)) {
			reply(exchange, tgt(params));
		} else if (USS.equals(host) && "/authen/1.2/st/get".equals(path)) {
			reply(exchange, st(params));
		} else if (LDS.equals(host)) {
			reply(exchange, address(params));
		} else {
			StandInServer.send(exchange, 404, "text/plain", "no " + path + " on " + host);
		}
	}

	// ---- uss: PID, TGT, ST

	private synchronized Object[] newPid(Map<String, String> p) {
		String password = p.get("password");
		if (p.get("deviceid") == null || password == null || password.length() != 48) {
			return error(400, "USS-0135", "invalid parameter");
		}
		Device d = new Device();
		d.pid = "P" + (++serial) + Long.toHexString(System.nanoTime());
		d.password = password;
		devices.put(d.pid, d);
		return new Object[] {200, "text/plain", "pid=" + d.pid + "&password=" + d.password};
	}

	private synchronized Object[] tgt(Map<String, String> p) {
		Device d = devices.get(p.get("pid"));
		if (d == null) {
			return error(400, "USS-0162", "invalid pid");
		}
		if (!d.password.equals(p.get("password"))) {
			return error(400, "USS-0161", "invalid password");
		}
		return ticketInfo(tgts, d, "lpstgt", null, tgtTtl);
	}

	private synchronized Object[] st(Map<String, String> p) {
		Grant tgt = valid(tgts, p.get("lpstgt"));
		if (tgt == null) {
			return error(400, "USS-0120", "invalid tgt");
		}
		if (p.get("realm") == null || p.get("realm").length() == 0) {
			return error(400, "USS-0121", "invalid realm");
		}
		return ticketInfo(sts, tgt.device, "lpsst", p.get("realm"), stTtl);
	}

	private Object[] ticketInfo(Map<String, Grant> store, Device d, String name, String realm, long ttl) {
		Grant g = new Grant();
		g.device = d;
		g.realm = realm;
		g.expires = System.currentTimeMillis() + ttl * 1000;
		String value = name.toUpperCase() + "-" + (++serial) + "-" + Long.toHexString(System.nanoTime());
		store.put(value, g);
		return new Object[] {200, "text/xml", "<TicketInfo><Realm>" + (realm == null ? "" : realm)
				+ "</Realm><Name>" + name + "</Name><Value>" + value + "</Value><TTL>" + ttl
				+ "</TTL></TicketInfo>"};
	}

	private Grant valid(Map<String, Grant> store, String value) {
		Grant g = value == null ? null : store.get(value);
		return g == null || g.expires < System.currentTimeMillis() ? null : g;
	}

	private Object[] error(int status, String code, String message) {
		return new Object[] {status, "text/xml", "<Error><Code>" + code + "</Code><Timestamp>"
				+ System.currentTimeMillis() + "</Timestamp><Message>" + message
				+ "</Message><Detail/><Source>stand-in</Source><URL/></Error>"};
	}

	// ---- psb: push tickets and the long poll

	private synchronized Object[] tickets(Map<String, String> p) {
		Grant st = valid(sts, p.get("lpsst"));
		if (st == null || p.get("sid") == null) {
			return new Object[] {401, "text/plain", ""};
		}
		StringBuilder xml = new StringBuilder("<Tickets>");
		for (String sid : p.get("sid").split(",")) {
			xml.append("<Ticket><SID>").append(sid).append("</SID>");
			if (sids.contains(sid)) {
				String[] pt = {"PT-" + sid + "-" + (++serial) + "-" + Long.toHexString(System.nanoTime()),
						String.valueOf(System.currentTimeMillis() + ptLifetime * 1000)};
				pushTickets.put(sid, pt);
				st.device.sids.add(sid);
				xml.append("<Value>").append(pt[0]).append("</Value><Expired>").append(pt[1]).append("</Expired>");
			} else {
				xml.append("<Error>USS-0135</Error>");
			}
			xml.append("</Ticket>");
		}
		return new Object[] {200, "text/xml", xml.append("</Tickets>").toString()};
	}

	/** Holds the poll until a message is due for the device or its max seconds have passed. */
	private Object[] poll(Map<String, String> p) {
		Device d;
		synchronized (this) {
			if (!pollFailures.isEmpty()) {
				return new Object[] {pollFailures.removeFirst(), "text/plain", ""};
			}
			Grant st = valid(sts, p.get("lpsst"));
			if (st == null) {
				return new Object[] {401, "text/plain", ""};
			}
			d = st.device;
			String ack = p.get("ack");
			if (ack != null) {
				d.ack = Math.max(d.ack, Long.parseLong(ack.substring(ack.lastIndexOf(':') + 1)));
			}
		}
		long max = Long.parseLong(p.get("max")) * secondMillis;
		long start = System.currentTimeMillis();
		synchronized (this) {
			List<Message> due = due(d);
			for (long held = 0; due.isEmpty() && held < max; held = System.currentTimeMillis() - start) {
				try {
					wait(max - held);
				} catch (InterruptedException e) {
					break;
				}
				due = due(d);
			}
			long repId = d.ack;
			StringBuilder xml = new StringBuilder();
			for (Message m : due) {
				repId = Math.max(repId, m.id);
				xml.append("<Message><SID>").append(m.sid).append("</SID><Body>").append(escape(m.body))
						.append("</Body></Message>");
			}
			return new Object[] {200, "text/xml", "<Poll><RepID>R1:" + repId + "</RepID>" + xml + "</Poll>"};
		}
	}

	private List<Message> due(Device d) {
		List<Message> due = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.id > d.ack && d.sids.contains(m.sid)) {
				due.add(m);
			}
		}
		return due;
	}

	// ---- LDS: where the services are

	/** GET ?sid=&lt;sid&gt;: a line with the service's base address, and its lifetime as "ttl=". */
	private synchronized Object[] address(Map<String, String> p) {
		String address = p.get("sid") == null ? null : addresses.get(p.get("sid"));
		if (address == null) {
			return new Object[] {404, "text/plain", ""};
		}
		return new Object[] {200, "text/plain", address + "\nttl=" + addressTtl + "\n"};
	}

	// ---- for a run or a test

	/** Queues body for the devices holding a push ticket of sid; a held poll answers at once. */
	public synchronized void queue(String sid, String body) {
		Message m = new Message();
		m.id = ++serial;
		m.sid = sid;
		m.body = body;
		messages.add(m);
		notifyAll();
	}

	/** The next poll answers status instead (one failure per call). */
	public synchronized void failNextPoll(int status) {
		pollFailures.add(status);
	}

	/** Forgets every ST issued so far: the next use of one gets 401. */
	public synchronized void revokeServiceTickets() {
		sts.clear();
	}

	/** How long one second of the poll's hold lasts here, in ms (1000 unless a test hurries). */
	public synchronized void setSecondMillis(long millis) {
		secondMillis = millis;
	}

	/** The push ticket last issued for sid: {value, expiry epoch ms}, or null. */
	public synchronized String[] pushTicket(String sid) {
		return pushTickets.get(sid);
	}

	/** The requests received for path, oldest first: {host, path, query, body}. */
	public synchronized List<String[]> requests(String path) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] r : requests) {
			if (r[1].equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	// ---- plumbing

	private static void reply(HttpExchange exchange, Object[] answer) throws IOException {
		StandInServer.send(exchange, (Integer) answer[0], answer[1] + ";charset=utf-8", (String) answer[2]);
	}

	private static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && text.indexOf('=') > 0 && text.indexOf('<') < 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
