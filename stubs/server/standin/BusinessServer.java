/*
 * Stand-in for the business server of the app (com.lenovo.lenovomain): the SOAP 1.1 web service
 * at http://mobile.portal.example/ConAppService/Portal/APPWSPortal.asmx (namespace
 * http://tempuri.org/, .NET style), with its users, apps, messages, roles and regions, and the
 * files its app data points to (APKs, icons, screenshots under /ConAppService/Files/). Each method
 * answers its result text: JSON for data, or "@@statecode@@" plus a code (001 done, 002 no such
 * account, 003 wrong password, 004 account disabled, 005 unauthorised, 006 no data, 007 failed
 * check, 008 nothing to change, 009 empty field, 012 no mail address, 013 bound to another
 * device). State is kept in memory, seeded from business.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

public class BusinessServer implements StandInServer.Part {

	static final String NS = "http://tempuri.org/";
	static final String SERVICE = "/ConAppService/Portal/APPWSPortal.asmx";
	static final String FILES = "/ConAppService/Files/";
	static final String STATE = "@@statecode@@";
	static final List<String> METHODS = Arrays.asList("Login", "GetPassword", "SaveUserEquipmentNo",
			"SaveIsReceive", "SaveUserInfo", "GetUserInfo", "SaveUserPTInfo", "SaveLoginPosition",
			"GetAPKInfoByKey", "GetAppList", "GetAPKInfo", "GetUserPermerssionList", "GetMessageList",
			"SaveReadMessageState", "GetRegionList", "GetRoleList", "SaveSendMessage");

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final String appCode;
	private final String findCode;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final JsonArray roles;
	private final JsonArray regions;
	private final JsonArray apps;
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final Map<String, String> verifyCodes = new LinkedHashMap<String, String>();
	private final List<String> mails = new ArrayList<String>();
	private Map<String, String> lastPosition;
	private int nextMessageId;

	public BusinessServer() {
		JsonObject seed = gson.fromJson(StandInServer.seed("business.json"), JsonObject.class);
		appCode = seed.get("appCode").getAsString();
		findCode = seed.get("findCode").getAsString();
		for (JsonElement u : seed.getAsJsonArray("users")) {
			users.put(u.getAsJsonObject().get("ITCode").getAsString(), u.getAsJsonObject());
		}
		roles = seed.getAsJsonArray("roles");
		regions = seed.getAsJsonArray("regions");
		apps = seed.getAsJsonArray("apps");
		for (JsonElement m : seed.getAsJsonArray("messages")) {
			JsonObject msg = m.getAsJsonObject();
			msg.add("recipients", recipients(s(msg, "rolecode"), s(msg, "regioncode")));
			for (JsonElement r : msg.getAsJsonArray("readby")) {
				msg.getAsJsonObject("recipients").addProperty(r.getAsString(), "1");
			}
			messages.add(msg);
			nextMessageId = Math.max(nextMessageId, Integer.parseInt(s(msg, "id")));
		}
	}

	// ---- read-back for tests ----

	/** The verification code last sent to user for an unbind, or null. */
	public synchronized String verifyCode(String user) {
		return verifyCodes.get(user);
	}

	/** The device the user's account is bound to ("" when none). */
	public synchronized String equipment(String user) {
		return s(users.get(user), "equipmentno");
	}

	/** The user's push receive flag, "1" or "0". */
	public synchronized String isReceive(String user) {
		return s(users.get(user), "isReceivePush");
	}

	/** The push ticket last saved for the user, or "". */
	public synchronized String pt(String user) {
		return s(users.get(user), "ptno");
	}

	/** The parameters of the last SaveLoginPosition call, or null. */
	public synchronized Map<String, String> lastPosition() {
		return lastPosition;
	}

	/** The accounts a password mail was sent for. */
	public synchronized List<String> mails() {
		return new ArrayList<String>(mails);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange exchange, String host, String path) throws IOException {
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES)) {
			InputStream in = BusinessServer.class.getResourceAsStream("files/" + path.substring(FILES.length()));
			if (in == null || path.contains("..")) {
				StandInServer.send(exchange, 404, "text/plain", "no file " + path);
			} else {
				StandInServer.send(exchange, 200, path.endsWith(".png") ? "image/png"
						: "application/vnd.android.package-archive", StandInServer.bytes(in));
			}
			return;
		}
		if (!SERVICE.equalsIgnoreCase(path) || !"POST".equals(exchange.getRequestMethod())) {
			StandInServer.send(exchange, 404, "text/plain", "not found " + path);
			return;
		}
		String method;
		Map<String, String> p = new LinkedHashMap<String, String>();
		try {
			Element call = soapCall(StandInServer.bytes(exchange.getRequestBody()));
			method = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			fault(exchange, "soap:Client", "bad request: " + e);
			return;
		}
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action == null || !action.replace("\"", "").equals(NS + method)) {
			fault(exchange, "soap:Client", "SOAPAction " + action + " does not match " + method);
			return;
		}
		String result = answer(method, p);
		if (result == null) {
			fault(exchange, "soap:Client", "no method " + method);
			return;
		}
		StandInServer.send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NS
				+ "\"><" + method + "Result>" + xml(result) + "</" + method + "Result></" + method + "Response>"));
	}

	private static Element soapCall(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Node b = doc.getDocumentElement().getFirstChild();
		while (b != null && !(b instanceof Element && "Body".equals(b.getLocalName()))) {
			b = b.getNextSibling();
		}
		for (Node n = b.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (!NS.equals(n.getNamespaceURI())) {
					throw new IllegalArgumentException("namespace " + n.getNamespaceURI());
				}
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("empty body");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void fault(HttpExchange exchange, String code, String text) throws IOException {
		StandInServer.send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
				+ "</faultcode><faultstring>" + xml(text) + "</faultstring></soap:Fault>"));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- the service ----

	synchronized String answer(String method, Map<String, String> p) {
		if (!METHODS.contains(method)) {
			return null;
		}
		String userid = v(p, "userid");
		JsonObject user = users.get(userid);
		if ("Login".equals(method)) {
			return login(p, user);
		}
		if ("GetPassword".equals(method)) {
			if (!findCode.equals(v(p, "dcode"))) {
				return STATE + "005";
			}
			if (user == null) {
				return STATE + "002";
			}
			if ("".equals(s(user, "Email"))) {
				return STATE + "012";
			}
			mails.add(userid);
			return STATE + "001";
		}
		if ("SaveUserEquipmentNo".equals(method) && "".equals(v(p, "dcode"))) {
			return unbindByCode(p, user);
		}
		if ("GetAPKInfo".equals(method)) {
			if (!knownCode(v(p, "dcode"))) {
				return STATE + "005";
			}
			return apkInfo("apkid", v(p, "apkid"));
		}
		// every other method is called with the code the login gave to this user
		if (user == null) {
			return STATE + "002";
		}
		if (!s(user, "dcode").equals(v(p, "dcode"))) {
			return STATE + "005";
		}
		if ("SaveUserEquipmentNo".equals(method)) {
			String type = v(p, "type");
			String device = v(p, "equipmentno");
			if ("1".equals(type)) {
				if ("".equals(device)) {
					return STATE + "009";
				}
				if (!"".equals(s(user, "equipmentno")) && !device.equals(s(user, "equipmentno"))) {
					return STATE + "013";
				}
				user.addProperty("equipmentno", device);
				if (!"".equals(v(p, "cellphone"))) {
					user.addProperty("CellPhone", v(p, "cellphone"));
				}
			} else if ("0".equals(type)) {
				user.addProperty("equipmentno", "");
			} else {
				return STATE + "007";
			}
			return STATE + "001";
		}
		if ("SaveIsReceive".equals(method) || "SaveUserInfo".equals(method)) {
			String receive = v(p, "isreceive");
			String newPwd = v(p, "newpwd");
			if (!"".equals(receive) && !"0".equals(receive) && !"1".equals(receive)) {
				return STATE + "007";
			}
			if ("".equals(receive) && "".equals(newPwd)) {
				return STATE + "009";
			}
			if (!"".equals(newPwd)) {
				if (!s(user, "Password").equals(v(p, "oldpwd"))) {
					return STATE + "003";
				}
				user.addProperty("Password", newPwd);
			}
			if (!"".equals(receive)) {
				user.addProperty("isReceivePush", receive);
			}
			return STATE + "001";
		}
		if ("GetUserInfo".equals(method)) {
			JsonObject info = new JsonObject();
			for (String k : new String[] { "ITCode", "Password", "ChineseName", "Email", "WorkPhone", "CellPhone",
					"UserType", "isReceivePush" }) {
				info.addProperty(k, s(user, k));
			}
			JsonArray list = new JsonArray();
			list.add(info);
			return list.toString();
		}
		if ("SaveUserPTInfo".equals(method)) {
			if ("".equals(v(p, "ptno"))) {
				return STATE + "009";
			}
			user.addProperty("ptno", v(p, "ptno"));
			return STATE + "001";
		}
		if ("SaveLoginPosition".equals(method)) {
			lastPosition = new LinkedHashMap<String, String>(p);
			return STATE + "001";
		}
		if ("GetAPKInfoByKey".equals(method)) {
			return apkInfo("appkey", v(p, "apkname"));
		}
		if ("GetAppList".equals(method)) {
			JsonArray page = new JsonArray();
			for (JsonElement e : page(apps, v(p, "pageid"), v(p, "pagesize"))) {
				JsonObject a = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("apkID", s(a, "apkid"));
				row.addProperty("AppName", s(a, "appname"));
				row.addProperty("AppKey", s(a, "appkey"));
				row.addProperty("ICO", s(a, "ico"));
				row.addProperty("Path", s(a, "path"));
				row.addProperty("Remark", s(a, "remark"));
				row.addProperty("DownloadCount", s(a, "downloadcount"));
				row.addProperty("UpdateType", s(a, "updatetype"));
				row.addProperty("Verb", s(a, "verb"));
				row.addProperty("CreateTime", s(a, "updatetime"));
				row.addProperty("CreateBy", s(a, "createby"));
				page.add(row);
			}
			return data(page);
		}
		if ("GetUserPermerssionList".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : user.getAsJsonArray("permissions")) {
				JsonObject row = new JsonObject();
				row.add("translationcode", e);
				list.add(row);
			}
			return data(list);
		}
		if ("GetRegionList".equals(method)) {
			return data(regions);
		}
		if ("GetRoleList".equals(method)) {
			return data(roles);
		}
		if ("GetMessageList".equals(method)) {
			return messageList(userid, p);
		}
		if ("SaveReadMessageState".equals(method)) {
			for (JsonObject m : messages) {
				if (s(m, "id").equals(v(p, "messageid")) && m.getAsJsonObject("recipients").has(userid)) {
					m.getAsJsonObject("recipients").addProperty(userid, "1");
					return STATE + "001";
				}
			}
			return STATE + "006";
		}
		if ("SaveSendMessage".equals(method)) {
			if (!hasPermission(user, "Business_SendMessage")) {
				return STATE + "005";
			}
			if ("".equals(v(p, "title")) || "".equals(v(p, "context"))) {
				return STATE + "009";
			}
			if (find(roles, "rolecode", v(p, "rolecode")) == null
					|| find(regions, "regioncode", v(p, "regioncode")) == null) {
				return STATE + "007";
			}
			JsonObject m = new JsonObject();
			m.addProperty("id", String.valueOf(++nextMessageId));
			m.addProperty("from", userid);
			m.addProperty("rolecode", v(p, "rolecode"));
			m.addProperty("regioncode", v(p, "regioncode"));
			m.addProperty("messagetitle", v(p, "title"));
			m.addProperty("messagecontext", v(p, "context"));
			m.addProperty("readfrom", "手机");
			m.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.add("recipients", recipients(v(p, "rolecode"), v(p, "regioncode")));
			messages.add(m);
			return STATE + "001";
		}
		return null;
	}

	private String login(Map<String, String> p, JsonObject user) {
		if (!appCode.equals(v(p, "dcode"))) {
			return STATE + "005";
		}
		if (user == null) {
			return STATE + "002";
		}
		if ("0".equals(s(user, "enabled"))) {
			return STATE + "004";
		}
		if (!s(user, "Password").equals(v(p, "pwd"))) {
			return STATE + "003";
		}
		String bound = s(user, "equipmentno");
		if (!"".equals(bound) && !bound.equals(v(p, "androidid"))) {
			return STATE + "013";
		}
		JsonObject r = new JsonObject();
		r.addProperty("dcode", s(user, "dcode"));
		r.addProperty("IMEIMAC", v(p, "meid") + v(p, "mac"));
		return r.toString();
	}

	/** Type 2 sends a verification code to the user's mail; type 0 with that code unbinds. */
	private String unbindByCode(Map<String, String> p, JsonObject user) {
		if (user == null) {
			return STATE + "002";
		}
		String userid = s(user, "ITCode");
		if ("2".equals(v(p, "type"))) {
			String mail = s(user, "Email");
			if ("".equals(s(user, "equipmentno"))) {
				return STATE + "008";
			}
			if ("".equals(mail)) {
				return STATE + "012";
			}
			verifyCodes.put(userid, String.valueOf(100000 + random.nextInt(900000)));
			mails.add(userid);
			JsonObject r = new JsonObject();
			r.addProperty("message", "验证码已发送到您的邮箱" + mail.replaceAll("^(.).*@", "$1***@") + "，请查收");
			return r.toString();
		}
		if ("0".equals(v(p, "type")) && !"".equals(v(p, "modifycode"))) {
			if (!v(p, "modifycode").equals(verifyCodes.get(userid))) {
				return STATE + "007";
			}
			verifyCodes.remove(userid);
			user.addProperty("equipmentno", "");
			return STATE + "001";
		}
		return STATE + "005";
	}

	private String apkInfo(String key, String value) {
		JsonObject a = find(apps, key, value);
		if (a == null) {
			return STATE + "006";
		}
		JsonObject r = a.deepCopy();
		r.remove("createby");
		JsonArray pics = new JsonArray();
		for (JsonElement e : a.getAsJsonArray("pic")) {
			JsonObject pic = new JsonObject();
			pic.add("PIC", e);
			pics.add(pic);
		}
		r.add("pic", pics);
		return r.toString();
	}

	/** Type 2: the messages the user received; type 1: the messages the user sent. */
	private String messageList(String userid, Map<String, String> p) {
		boolean sent = "1".equals(v(p, "type"));
		if (!sent && !"2".equals(v(p, "type"))) {
			return STATE + "007";
		}
		JsonArray list = new JsonArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject m = messages.get(i);
			if (!(sent ? userid.equals(s(m, "from")) : m.getAsJsonObject("recipients").has(userid))
					|| !v(p, "rolecode").equals("") && !v(p, "rolecode").equals(s(m, "rolecode"))
					|| !s(m, "messagetitle").contains(v(p, "title"))) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", s(m, "id"));
			row.addProperty("messagetitle", s(m, "messagetitle"));
			row.addProperty("messagecontext", s(m, "messagecontext"));
			row.addProperty("createtime", s(m, "createtime"));
			if (sent) {
				JsonObject region = find(regions, "regioncode", s(m, "regioncode"));
				row.addProperty("regionname", region == null ? "" : s(region, "regionname"));
				JsonObject role = find(roles, "rolecode", s(m, "rolecode"));
				row.addProperty("rname", role == null ? "" : s(role, "rolename"));
				row.addProperty("state", "已发送");
				row.addProperty("usercount", String.valueOf(m.getAsJsonObject("recipients").size()));
			} else {
				String read = m.getAsJsonObject("recipients").get(userid).getAsString();
				row.addProperty("itcode", s(m, "from"));
				row.addProperty("isread", read);
				row.addProperty("readstate", "1".equals(read) ? "已读" : "未读");
				row.addProperty("readfrom", s(m, "readfrom"));
			}
			list.add(row);
		}
		return data(page(list, v(p, "pageindex"), v(p, "pagesize")));
	}

	/** The users of the role in the region, each with read flag "0". */
	private JsonObject recipients(String rolecode, String regioncode) {
		JsonObject r = new JsonObject();
		for (JsonObject u : users.values()) {
			if (rolecode.equals(s(u, "rolecode")) && regioncode.equals(s(u, "regioncode"))) {
				r.addProperty(s(u, "ITCode"), "0");
			}
		}
		return r;
	}

	private boolean knownCode(String dcode) {
		for (JsonObject u : users.values()) {
			if (s(u, "dcode").equals(dcode)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasPermission(JsonObject user, String code) {
		for (JsonElement e : user.getAsJsonArray("permissions")) {
			if (code.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** Page pageIndex (from 0) of pageSize rows. */
	private static JsonArray page(JsonArray all, String pageIndex, String pageSize) {
		JsonArray page = new JsonArray();
		try {
			int size = Integer.parseInt(pageSize);
			for (int i = Integer.parseInt(pageIndex) * size; i < all.size() && page.size() < size; i++) {
				page.add(all.get(i));
			}
		} catch (NumberFormatException e) {
			// a page that can't be read has no rows
		}
		return page;
	}

	private static String data(JsonArray rows) {
		return rows.size() == 0 ? STATE + "006" : rows.toString();
	}

	private static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (value.equals(s(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static String v(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key).trim();
	}
}
