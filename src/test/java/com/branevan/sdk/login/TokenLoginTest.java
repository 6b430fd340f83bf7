/*
 * Starts the SsoBrowser servers once for the class with app.demo's attributes plus a UTK_LIFE of
 * 43200, then sends requests from clients that carry nothing but one cookie or one header. A
 * logged-in browser's _USTK cookie and a generated _AUTK header must each bring back a page naming
 * user u1. Three other _USTK values must each get a 302 whose Set-Cookie deletes _USTK. Both tests
 * share the one server and its data, so start must run before them and stop after them.
 */
package com.branevan.sdk.login;

import static com.branevan.sdk.login.SsoBrowser.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDefinationImpl;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the app attributes UTK_COOKIE_SUPPORT and APP_TOKEN_SUPPORT on, a browser without a session
 * is logged in from its _USTK cookie or an _AUTK header.
 */
public class TokenLoginTest {
	@BeforeClass
	public static void start() throws Exception {
		// the data file's app.demo has the attributes on, as the README's run has them
		Map<String, Object> data = TestServers.umData();
		// Keying the attribute list by name lets the UTK_LIFE put below replace an existing entry
		// instead of adding a second one.
		HashMap<String, AppAttribute> attributes = new HashMap<String, AppAttribute>();
		for (AppAttribute a : ((AppDefinationImpl) data.get("app.demo")).getAttributes()) {
			attributes.put(a.getName(), a);
		}
		// _USTK tokens of the app live 30 days (minutes)
		AppAttribute life = new AppAttribute();
		life.setName("UTK_LIFE");
		life.setValue("43200");
		attributes.put("UTK_LIFE", life);
		((AppDefinationImpl) data.get("app.demo")).setAttributes(attributes);
		// The attributes are set on the data before start receives it.
		SsoBrowser.start(data);
	}

	@AfterClass
	public static void stop() throws Exception {
		SsoBrowser.stop();
	}

	/** A request from a fresh browser, not following redirects. */
	private static HttpResponse<String> fresh(String header, String value) throws Exception {
		// A new HttpClient per call keeps out the cookies and sessions of other requests. Its
		// default policy does not follow redirects, so the caller sees a 302 itself.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app)).header(header, value).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void ustkCookieAndAutkHeaderLogIn() throws Exception {
		SsoBrowser browser = new SsoBrowser();
		browser.login(app, "u1-password");
		// The cookie exists only because the login above set it; it is replayed from a client that
		// has no session.
		String ustk = browser.cookie("_USTK");
		assertTrue(fresh("Cookie", "_USTK=" + ustk).body().contains("\"userId\" : \"u1\""));
		assertTrue(fresh("_AUTK", UmUserIdSecurityToken.toSecurity("u1")).body().contains("\"userId\" : \"u1\""));
	}

	@Test
	public void ustkOfAnotherAppExpiredOrForgedIsRefusedAndDeleted() throws Exception {
		PlatformContext.putHttpRequestContext("_UM_USER_ID", "u1");
		// One value is generated for app "other", one for "demo" with -1000 as the second
		// argument, and one is a literal the generator did not produce.
		String[] refused = { UmUserIdSecurityToken.generateUmUserIdSecurity("other"),
				UmUserIdSecurityToken.generateUmUserIdSecurity("demo", -1000), "1|00|demo|00" };
		for (String ustk : refused) {
			HttpResponse<String> r = fresh("Cookie", "_USTK=" + ustk);
			// The token is the assertion message, so a failure names the value that got through.
			assertEquals(ustk, 302, r.statusCode());
			assertTrue(r.headers().allValues("Set-Cookie").toString(), r.headers().allValues("Set-Cookie").toString().contains("_USTK=DELETE"));
		}
	}
}
