/*
 * Signs in through the running web app and the SSO server the way a browser would, using
 * SsoBrowser: form login, logout, the JSONP auth and link steps, refused signed returns, the
 * online user list and session id renewal. The servers start once for the whole class. JUnit
 * creates a new instance for each test, so the browser field gives every test a fresh cookie jar
 * and an anonymous start. The last test calls CookieLoginInfo directly with proxy request and
 * response objects instead of going through the server.
 */
package com.branevan.sdk.login;

import static com.branevan.sdk.login.SsoBrowser.app;
import static com.branevan.sdk.login.SsoBrowser.field;
import static com.branevan.sdk.login.SsoBrowser.sso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.comm.CookieLoginInfo;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.monitor.user.OnlineUserRecord;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSO login through LoginFilter's commands in the running web app, against the SSO stand-in.
 */
public class SsoLoginTest {
	/**
	 * Created anew for each test method, so no login carries over between tests.
	 */
	SsoBrowser browser = new SsoBrowser();

	@BeforeClass
	public static void start() throws Exception {
		Map<String, Object> data = TestServers.umData();
		// token login off: a _USTK cookie would sign the browser in again once its session ends
		((AppDefinationImpl) data.get("app.demo")).setAttributes(new HashMap<String, AppAttribute>());
		SsoBrowser.start(data);
	}

	@AfterClass
	public static void stop() throws Exception {
		SsoBrowser.stop();
	}

	@Test
	public void protectedPageLogsInThroughTheSsoForm() throws Exception {
		// With a wrong password no recover URL follows, and the SSO answer names the error.
		assertTrue(browser.login(app + "?x=1", "wrong").body().contains("Wrong user or password"));

		HttpResponse<String> page = browser.login(app + "?x=1", "u1-password");
		// After the recover step the browser is back at the page it first asked for, with its
		// query kept and a _RECOVER_TOKEN added.
		assertTrue(page.uri().toString(), page.uri().toString().startsWith(app + "?x=1&_RECOVER_TOKEN="));
		assertTrue(page.body(), page.body().contains("\"userName\" : \"User One\""));
		assertEquals("u1", field(browser.sessionUser(), "rt"));
		// The public script names the same variable that login() searches for, which ties the
		// browser's step to checkRecover.js.
		assertTrue(browser.get(app + "_PUB_RES/com/branevan/sdk/resource/login100/checkRecover.js").body().contains("_REVOCER_TOKEN_CMD_URL"));
	}

	@Test
	public void logoutEndsTheSessionHereAndAtTheLoginServer() throws Exception {
		browser.login(app, "u1-password");
		// One way out is the HTML logout page. The other, below, is the JSONP logout followed by a
		// logout at the SSO server.
		assertTrue(browser.get(app + "LOGIN.CMD?_CMD=_TO_LOGOUT_HTML").body().contains("Logged out"));
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));
		// Seeing the form again shows the SSO server did not sign the browser straight back in.
		assertTrue("SSO session ended", browser.get(app).body().contains("<form"));

		browser.login(app, "u1-password");
		assertTrue(browser.get(app + "LOGIN.CMD?_CMD=_LOGOUT_ACTION&format=json&callback=cb").body().contains("\"status\" : true"));
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));
		assertTrue(browser.get(sso.getUrl() + "/SSO/LogoutSrvAction?callback=cb").body().contains("\"status\" : true"));
		assertTrue("SSO session ended", browser.get(app).body().contains("<form"));
	}

	@Test
	public void ajaxLoginAndAjaxLink() throws Exception {
		// JSONP flow: the app issues an auth token, the SSO server checks the password along with
		// that token, and the SSO's returnObject is handed back to the app.
		String token = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
		String auth = browser.get(sso.getUrl() + "/SSO/AuthAction?callback=cb&_AUTH_USER_NAME=u1&_PASSWORD=u1-password&_AUTH_TOKEN=" + token).body();
		String authReturn = app + "LOGIN.CMD?_CMD=_AUTH_SUCESS_RETURN&callback=cb&_AUTH_SUCESS_RETURN_PARAM=" + field(auth, "returnObject");
		assertEquals("u1", field(browser.get(authReturn).body(), "_UM_USER_ID"));
		assertEquals("u1", field(browser.sessionUser(), "rt"));
		// Sending the same return a second time is refused with the error text checked here.
		assertTrue("an auth token serves once", browser.get(authReturn).body().contains("无效Token"));

		String linkParam = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AJAX_LINK_PARAM&callback=cb").body(), "returnObject");
		// The session is already invalid once the link parameter has been fetched. The link step
		// below signs it in again, with the browser's cookies for the SSO server sent along.
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));
		String link = browser.get(sso.getUrl() + "/SSO/AjaxLinkAction?callback=cb&_AJAX_LINK_REQ_PARAM=" + linkParam).body();
		assertEquals("u1", field(browser.get(app + "LOGIN.CMD?_CMD=_AJAX_LINK_SUCESS_RETURN&callback=cb&_AJAX_LINK_SUCESS_RETURN_PARAM="
				+ field(link, "returnObject")).body(), "_UM_USER_ID"));
		assertEquals("u1", field(browser.sessionUser(), "rt"));
	}

	/** A return signed by the login key for signedUser, naming user. */
	private static String signedReturn(String user, String tokenName, String token, String signedUser) {
		HashMap<String, String> r = new HashMap<String, String>();
		r.put("_UM_USER_ID", user);
		r.put(tokenName, token);
		r.put("_LOGIN_SIG", Util.sign((signedUser + token).getBytes(), PlatformKeyStore.getPrivateKey("_LOGIN_KEY")));
		return Util.encodeMapToString(r);
	}

	@Test
	public void returnsAreRefusedOnSignatureTokenOrUser() throws Exception {
		// The redirect to the SSO server carries the app's request as its first query value.
		// Decoding that value yields the link token the app is waiting for.
		String linkToken = Util.decodeMapFromString(browser.get(app).uri().getRawQuery().split("=")[1]).get("_LINK_TOKEN");
		String linkReturn = app + "LOGIN.CMD?_CMD=_LINK_LOGIN_RETURN&_LINK_RETURN_PARAM=";
		// A signature for the wrong user and an unknown token both yield an empty body and no
		// session.
		assertEquals("", browser.get(linkReturn + signedReturn("u1", "_LINK_TOKEN", linkToken, "u2")).body());
		assertEquals("", browser.get(linkReturn + signedReturn("u1", "_LINK_TOKEN", "no-such-token", "u1")).body());
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));

		String authToken = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
		String authReturn = app + "LOGIN.CMD?_CMD=_AUTH_SUCESS_RETURN&callback=cb&_AUTH_SUCESS_RETURN_PARAM=";
		// Refused with the same text as a reused auth token.
		assertTrue(browser.get(authReturn + signedReturn("u1", "_AUTH_TOKEN", authToken, "u2")).body().contains("无效Token"));

		authToken = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
		// The browser is logged in as u1 and then gets a correctly signed return for u2, which is
		// refused with a message naming u2.
		browser.login(app, "u1-password");
		assertTrue(browser.get(authReturn + signedReturn("u2", "_AUTH_TOKEN", authToken, "u2")).body().contains("与浏览器当前用户u2冲突"));
	}

	@Test
	public void onlineUsersListTheSessionUntilItEnds() throws Exception {
		browser.login(app, "u1-password");
		String sessionId = browser.cookie("JSESSIONID");
		assertTrue(online(sessionId));
		((Context) SsoBrowser.tomcat.getHost().findChild("/sdk")).getManager().findSession(sessionId).expire();
		assertFalse(online(sessionId));

		browser.login(app, "u1-password");
		sessionId = browser.cookie("JSESSIONID");
		assertTrue(online(sessionId));
		// Logging out through the HTML page removes the record too.
		browser.get(app + "LOGIN.CMD?_CMD=_TO_LOGOUT_HTML");
		assertFalse(online(sessionId));
	}

	private static boolean online(String sessionId) {
		for (OnlineUserRecord r : PlatformContextInternal.getMonitorContext().getOnlineUserUnit().getOnlineUserRecords()) {
			if (r.getSessionId().equals(sessionId) && r.getUmUserId().equals("u1")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginGivesTheSessionANewId() throws Exception {
		browser.get(app);
		String before = browser.cookie("JSESSIONID");
		browser.login(app, "u1-password");
		// Login must change the session id, and the old id must no longer reach a signed-in
		// session.
		assertNotEquals(before, browser.cookie("JSESSIONID"));
		assertTrue(sessionUser(before).contains("_SESSION_INVALIDATE"));

		// a _USTK parameter on a protected page (token login off: LoginFilter's own check)
		SsoBrowser other = new SsoBrowser();
		other.get(app);
		before = other.cookie("JSESSIONID");
		// The token is generated with _UM_USER_ID set to u1 in the request context, and that entry
		// is reset to null right after.
		PlatformContext.putHttpRequestContext("_UM_USER_ID", "u1");
		String ustk = UmUserIdSecurityToken.generateUmUserIdSecurity("demo", 60000);
		PlatformContext.putHttpRequestContext("_UM_USER_ID", null);
		// Encoded because the token travels as a query value.
		other.get(app + "?_USTK=" + URLEncoder.encode(ustk, "UTF-8"));
		assertEquals("u1", field(other.sessionUser(), "rt"));
		// The same renewal holds for a login through a _USTK parameter.
		assertNotEquals(before, other.cookie("JSESSIONID"));
		assertTrue(sessionUser(before).contains("_SESSION_INVALIDATE"));
	}

	/** The session probe for a session id, from a client of its own. */
	private static String sessionUser(String sessionId) throws Exception {
		// A client of its own has no cookie jar, so only the given JSESSIONID is sent.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app + "probe?functionName=_CallTestSession.x"))
				.header("X_RPC", "JSON").header("Cookie", "JSESSIONID=" + sessionId).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void loginCookieHoldsToItsSignedFieldsAndItsMachine() {
		List<Cookie> stored = new ArrayList<Cookie>();
		// The proxy response keeps every cookie added to it and answers every other call with
		// null.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> {
					if ("addCookie".equals(m.getName())) {
						stored.add((Cookie) a[0]);
					}
					return null;
				});
		CookieLoginInfo info = CookieLoginInfo.createCookieLoginInfo(client("10.0.0.1", null, null), response);
		info.setUmUserId("u1");
		info.store();
		String cookie = stored.get(0).getValue();
		// The same address reading back the stored cookie accepts it.
		assertTrue(CookieLoginInfo.getCookieLoginInfo(client("10.0.0.1", null, cookie), response).isValidate());
		// another machine that names the first one in X-Forwarded-For
		assertFalse(CookieLoginInfo.getCookieLoginInfo(client("10.0.0.2", "10.0.0.1", cookie), response).isValidate());
		// the security domain, which decides the session's lifetimes, changed in the cookie
		HashMap<String, String> fields = Util.decodeMapFromString(cookie);
		fields.put("loginSecurityDomainId", "another-domain");
		// Changing this one field and re-encoding leaves every other field intact, yet the cookie
		// no longer validates.
		assertFalse(CookieLoginInfo.getCookieLoginInfo(client("10.0.0.1", null, Util.encodeMapToString(fields)), response).isValidate());
	}

	/** A request from address, with an X-Forwarded-For header and the _LIC login cookie if not null. */
	private static HttpServletRequest client(String address, String forwardedFor, String loginCookie) {
		// Answers four methods. getHeader returns a value only for X-Forwarded-For, getCookies
		// gives the _LIC cookie or null, and every other call returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(SsoLoginTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getRemoteAddr":
				return address;
			case "getHeader":
				return "X-Forwarded-For".equals(a[0]) ? forwardedFor : null;
			case "getCookies":
				return loginCookie == null ? null : new Cookie[] { new Cookie("_LIC", loginCookie) };
			case "getContextPath":
				return "/sdk";
			default:
				return null;
			}
		});
	}
}
