package com.branevan.sdk.login;

import static com.branevan.sdk.login.SsoBrowser.app;
import static com.branevan.sdk.login.SsoBrowser.field;
import static com.branevan.sdk.login.SsoBrowser.sso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.user.OnlineUserRecord;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.Context;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSO login through LoginFilter's commands in the running web app, against the SSO stand-in.
 */
public class SsoLoginTest {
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
		assertTrue(browser.login(app + "?x=1", "wrong").body().contains("Wrong user or password"));

		HttpResponse<String> page = browser.login(app + "?x=1", "u1-password");
		assertTrue(page.uri().toString(), page.uri().toString().startsWith(app + "?x=1&_RECOVER_TOKEN="));
		assertTrue(page.body(), page.body().contains("\"userName\" : \"User One\""));
		assertEquals("u1", field(browser.sessionUser(), "rt"));
		assertTrue(browser.get(app + "_PUB_RES/com/branevan/sdk/resource/login100/checkRecover.js").body().contains("_REVOCER_TOKEN_CMD_URL"));
	}

	@Test
	public void logoutEndsTheSessionHereAndAtTheLoginServer() throws Exception {
		browser.login(app, "u1-password");
		assertTrue(browser.get(app + "LOGIN.CMD?_CMD=_TO_LOGOUT_HTML").body().contains("Logged out"));
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));
		assertTrue("SSO session ended", browser.get(app).body().contains("<form"));

		browser.login(app, "u1-password");
		assertTrue(browser.get(app + "LOGIN.CMD?_CMD=_LOGOUT_ACTION&format=json&callback=cb").body().contains("\"status\" : true"));
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));
		assertTrue(browser.get(sso.getUrl() + "/SSO/LogoutSrvAction?callback=cb").body().contains("\"status\" : true"));
		assertTrue("SSO session ended", browser.get(app).body().contains("<form"));
	}

	@Test
	public void ajaxLoginAndAjaxLink() throws Exception {
		String token = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
		String auth = browser.get(sso.getUrl() + "/SSO/AuthAction?callback=cb&_AUTH_USER_NAME=u1&_PASSWORD=u1-password&_AUTH_TOKEN=" + token).body();
		String authReturn = app + "LOGIN.CMD?_CMD=_AUTH_SUCESS_RETURN&callback=cb&_AUTH_SUCESS_RETURN_PARAM=" + field(auth, "returnObject");
		assertEquals("u1", field(browser.get(authReturn).body(), "_UM_USER_ID"));
		assertEquals("u1", field(browser.sessionUser(), "rt"));
		assertTrue("an auth token serves once", browser.get(authReturn).body().contains("无效Token"));

		String linkParam = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AJAX_LINK_PARAM&callback=cb").body(), "returnObject");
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
		String linkToken = Util.decodeMapFromString(browser.get(app).uri().getRawQuery().split("=")[1]).get("_LINK_TOKEN");
		String linkReturn = app + "LOGIN.CMD?_CMD=_LINK_LOGIN_RETURN&_LINK_RETURN_PARAM=";
		assertEquals("", browser.get(linkReturn + signedReturn("u1", "_LINK_TOKEN", linkToken, "u2")).body());
		assertEquals("", browser.get(linkReturn + signedReturn("u1", "_LINK_TOKEN", "no-such-token", "u1")).body());
		assertTrue(browser.sessionUser().contains("_SESSION_INVALIDATE"));

		String authToken = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
		String authReturn = app + "LOGIN.CMD?_CMD=_AUTH_SUCESS_RETURN&callback=cb&_AUTH_SUCESS_RETURN_PARAM=";
		assertTrue(browser.get(authReturn + signedReturn("u1", "_AUTH_TOKEN", authToken, "u2")).body().contains("无效Token"));

		authToken = field(browser.get(app + "LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&callback=cb").body(), "_AUTH_TOKEN");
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
}
