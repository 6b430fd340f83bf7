/*
 * Acts as one browser for the login tests. Each instance keeps its own cookie jar in an HttpClient
 * that follows redirects, so a test can act as one visitor or as two. The static part holds the
 * servers shared by all instances. start() launches the SSO server first because its URL is
 * written into the app definition before the UM and the web app start; stop() shuts all three
 * down. login() follows a person's path: open a page, fill in the SSO form if one appears, then
 * request the recover URL the page names.
 */
package com.branevan.sdk.login;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.stubs.SsoStandIn;
import com.branevan.stubs.UmStandIn;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;

/**
 * A browser for the login tests: keeps its cookies, follows redirects and takes the one step
 * checkRecover.js takes. Also starts the UM and SSO stand-ins and the web app at /sdk.
 */
class SsoBrowser {
	static UmStandIn um;
	static SsoStandIn sso;
	static Tomcat tomcat;
	static String app;

	final CookieManager cookies = new CookieManager();
	/**
	 * NORMAL follows every redirect except from https to http. Cookies from each response are kept
	 * for this instance's later requests.
	 */
	final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();

	static void start(Map<String, Object> data) throws Exception {
		sso = new SsoStandIn(data, 0);
		sso.start();
		((AppDefinationImpl) data.get("app.demo")).setLoginSrvURL(sso.getUrl());
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");
		app = TestServers.baseUrl(tomcat, "/sdk");
	}

	static void stop() throws Exception {
		tomcat.stop();
		um.stop();
		sso.stop();
	}

	HttpResponse<String> get(String url, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url));
		// headers() needs a non-empty, even list of names and values, hence the check before
		// calling it.
		return client.send((headers.length > 0 ? b.headers(headers) : b).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Opens page; on the SSO form signs in as u1, then follows the app's recover URL. */
	HttpResponse<String> login(String page, String password) throws Exception {
		HttpResponse<String> r = get(page);
		// A "<form" in the body means the redirects ended on the SSO login form.
		if (r.body().contains("<form")) {
			// The form page's raw query is sent back along with the credentials, so the SSO server
			// keeps the app's request.
			HttpRequest post = HttpRequest.newBuilder(URI.create(sso.getUrl() + "/SSO/LinkAction"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(r.uri().getRawQuery() + "&_AUTH_USER_NAME=u1&_PASSWORD=" + password)).build();
			r = client.send(post, HttpResponse.BodyHandlers.ofString());
		}
		Matcher m = Pattern.compile("_REVOCER_TOKEN_CMD_URL='([^']+)'").matcher(r.body());
		// With no recover URL in the answer, as after a wrong password, the last response is
		// returned as it is.
		return m.find() ? get(m.group(1)) : r;
	}

	/** The app's session probe: _SESSION_INVALIDATE, or JSON with the user id as "rt". */
	String sessionUser() throws Exception {
		return get(app + "probe?functionName=_CallTestSession.x", "X_RPC", "JSON").body();
	}

	String cookie(String name) {
		// Searches the cookies of every domain and returns the first with that name, or null.
		for (HttpCookie c : cookies.getCookieStore().getCookies()) {
			if (c.getName().equals(name)) {
				return c.getValue();
			}
		}
		return null;
	}

	/** A string field of a JSON(P) answer. */
	static String field(String json, String name) {
		// Matches only the spacing "name" : "value" and only string values. The first match wins,
		// and an absent field gives null.
		Matcher m = Pattern.compile("\"" + name + "\" : \"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
