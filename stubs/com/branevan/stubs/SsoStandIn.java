package com.branevan.stubs;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.comm.PlatformKeyStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SSO login server the app definition's loginSrvURL names: the /SSO/* actions the
 * login commands redirect or call to. A plain form checks a user and password ("user.&lt;id&gt;" in
 * the UM stand-in's data file, its "password" entry); its own session lives in the SSO_SESSION
 * cookie. Returns to the app carry enc{_UM_USER_ID, token, _LOGIN_SIG}, encoded and signed with
 * _LOGIN_KEY through the SDK's own Util and PlatformKeyStore.
 */
public class SsoStandIn {
	private final Map<String, Object> data;
	private final HttpServer server;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public SsoStandIn(Map<String, Object> data, int port) throws IOException {
		this.data = data;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SSO/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The loginSrvURL to give the app: no trailing slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String action = ex.getRequestURI().getPath();
		String user = sessionUser(ex);
		if (action.equals("/SSO/LinkAction")) {
			Map<String, String> req = Util.decodeMapFromString(p.get("_LINK_REQ_PARAM"));
			if (req == null) {
				send(ex, 400, "text/plain", "bad _LINK_REQ_PARAM");
				return;
			}
			if (user == null && "POST".equals(ex.getRequestMethod())) {
				user = login(ex, p);
			}
			if (user == null) {
				String msg = "POST".equals(ex.getRequestMethod()) ? "<p>Wrong user or password</p>" : "";
				send(ex, 200, "text/html", "<html><body>" + msg + "<form method=\"post\" action=\"LinkAction\">"
						+ "<input type=\"hidden\" name=\"_LINK_REQ_PARAM\" value=\"" + p.get("_LINK_REQ_PARAM") + "\"/>"
						+ "User <input name=\"_AUTH_USER_NAME\"/> Password <input type=\"password\" name=\"_PASSWORD\"/>"
						+ "<input type=\"submit\"/></form></body></html>");
				return;
			}
			ex.getResponseHeaders().add("Location", req.get("_BIZ_SRV_URL") + "/LOGIN.CMD?_CMD=_LINK_LOGIN_RETURN&_LINK_RETURN_PARAM="
					+ signedReturn(user, "_LINK_TOKEN", req.get("_LINK_TOKEN")));
			send(ex, 302, "text/plain", "");
		} else if (action.equals("/SSO/AuthAction")) {
			user = login(ex, p);
			jsonp(ex, p, user, user == null ? null : signedReturn(user, "_AUTH_TOKEN", p.get("_AUTH_TOKEN")));
		} else if (action.equals("/SSO/AjaxLinkAction")) {
			Map<String, String> req = Util.decodeMapFromString(p.get("_AJAX_LINK_REQ_PARAM"));
			jsonp(ex, p, user, user == null || req == null ? null : signedReturn(user, "_AJAX_LINK_TOKEN", req.get("_AJAX_LINK_TOKEN")));
		} else if (action.equals("/SSO/LogoutPageAction")) {
			logout(ex);
			Map<String, String> req = Util.decodeMapFromString(p.get("_LOGOUT_REQ_PARAM"));
			String back = req == null ? "" : "<a href=\"" + req.get("_BIZ_SRV_URL") + "/\">" + req.get("APP_ID") + "</a>";
			send(ex, 200, "text/html", "<html><body><p>Logged out</p>" + back + "</body></html>");
		} else if (action.equals("/SSO/LogoutSrvAction")) {
			logout(ex);
			jsonp(ex, p, "", null);
		} else {
			send(ex, 404, "text/plain", "no such action");
		}
	}

	/** Checks _AUTH_USER_NAME and _PASSWORD; on success opens an SSO session and gives the user id. */
	@SuppressWarnings("unchecked")
	private String login(HttpExchange ex, Map<String, String> p) {
		String user = p.get("_AUTH_USER_NAME");
		Map<String, Object> u = (Map<String, Object>) data.get("user." + user);
		if (u == null || !u.get("password").equals(p.get("_PASSWORD"))) {
			return null;
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, user);
		ex.getResponseHeaders().add("Set-Cookie", "SSO_SESSION=" + sid + "; Path=/SSO; HttpOnly");
		return user;
	}

	private void logout(HttpExchange ex) {
		String sid = cookie(ex);
		if (sid != null) {
			sessions.remove(sid);
		}
		ex.getResponseHeaders().add("Set-Cookie", "SSO_SESSION=; Path=/SSO; Max-Age=0");
	}

	private String sessionUser(HttpExchange ex) {
		String sid = cookie(ex);
		return sid == null ? null : sessions.get(sid);
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv[0].equals("SSO_SESSION") && kv.length == 2) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static String signedReturn(String user, String tokenName, String token) {
		HashMap<String, String> r = new HashMap<String, String>();
		r.put("_UM_USER_ID", user);
		r.put(tokenName, token);
		r.put("_LOGIN_SIG", Util.sign((user + token).getBytes(), PlatformKeyStore.getPrivateKey("_LOGIN_KEY")));
		return Util.encodeMapToString(r);
	}

	/** JSONP AjaxResponse: status true with the encoded return, or false when there is no user. */
	private static void jsonp(HttpExchange ex, Map<String, String> p, String user, String returnObject) throws IOException {
		AjaxResponse rsp = new AjaxResponse();
		rsp.setStatus(user != null);
		rsp.setReturnObject(returnObject);
		if (user == null) {
			rsp.setMessage("Not logged in: wrong user or password, or no SSO session");
		}
		send(ex, 200, "text/javascript", p.get("callback") + "(" + JsonUtil.toJson(rsp, true) + ");");
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] kv = s.split("=", 2);
			if (kv[0].length() > 0) {
				p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
