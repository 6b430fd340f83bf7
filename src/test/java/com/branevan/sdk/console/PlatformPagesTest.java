/*
 * Drives what the web app serves on its own: the console page and its JSON calls, the home page
 * with the user's menus, SDK classpath resources and JsCssLib bundles. start() extends the demo
 * app with a data source password, a menu tree, the guarded R_SECRET and a user demo-user. It then
 * starts the app with the test pages layered on top and an app servlet for the cache manifest. A
 * token for demo-user is made on the test thread and that thread's request data is released before
 * the first GET sends it as _USTK. The session cookie from that reply goes out with every later
 * open, and the page returned at login is kept to compare with the home page.
 */
package com.branevan.sdk.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.app.AppMenu;
import com.branevan.sdk.platform.app.AppMenuItem;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.branevan.sdk.platform.app.MenuItemFactory;
import com.branevan.sdk.platform.app.ResourceDefination;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.resource.jscss.JsCssLibPlugin;
import com.branevan.sdk.um.domain.UserEntity;
import com.branevan.stubs.UmStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the running web app serves by itself: the console page and its JSON calls, the home page
 * with the logged-in user's menus, the SDK's classpath resources and JsCssLib bundles. The user
 * logs in through LoginFilter's own _USTK parameter.
 */
public class PlatformPagesTest {
	static UmStandIn um;
	static Tomcat tomcat;
	static String base;
	static String cookie;
	static String loginPage;

	/**
	 * Reports itself as SINGLE, returns one item for /gen.html, and returns null for the list
	 * form; the home-page test expects gen.html among the links.
	 */
	public static class GeneratedMenu implements MenuItemFactory {
		public int getFactoryType() {
			return SINGLE;
		}

		public AppMenuItem createAppMenuItem() {
			return item("Generated", "/gen.html", null);
		}

		public List<AppMenuItem> createAppMenuItems() {
			return null;
		}
	}

	/**
	 * With no children, the item gets null rather than an empty list.
	 */
	static AppMenuItem item(String name, String url, String resourceNumber, AppMenuItem... childs) {
		AppMenuItem m = new AppMenuItem();
		m.setName(name);
		m.setUrl(url);
		m.setResourceNumber(resourceNumber);
		m.setChilds(childs.length == 0 ? null : new ArrayList<AppMenuItem>(Arrays.asList(childs)));
		return m;
	}

	@BeforeClass
	public static void start() throws Exception {
		Map<String, Object> data = TestServers.umData();
		AppDefinationImpl app = (AppDefinationImpl) data.get("app.demo");
		C3P0DataSource ds = new C3P0DataSource();
		// The console's getAppInfo must mask this value and never return it.
		ds.setPassword("db-secret");
		app.getAppDataSource().put("demoDs", ds);
		// An item with no name or link, only a factory class, whose entries come from
		// GeneratedMenu.
		AppMenuItem factory = item(null, null, null);
		factory.setFactoryClass(GeneratedMenu.class.getName());
		AppMenu menu = new AppMenu();
		// demo-user does not hold R_SECRET. So Hidden is dropped from Reports, and Empty, whose
		// only child is guarded, is dropped entirely. Help and Docs check that absolute http and
		// https links are kept.
		menu.setItems(new ArrayList<AppMenuItem>(Arrays.asList(
				item("Reports", null, null, item("Daily", "/daily.html", null), item("Hidden", "/hidden.html", "R_SECRET")),
				item("Empty", null, null, item("Secret", "/secret.html", "R_SECRET")),
				factory, item("Help", "http://127.0.0.1/help", null), item("Docs", "https://127.0.0.1/docs", null))));
		app.setAppMenu(menu);
		ResourceDefination secret = new ResourceDefination();
		secret.setResourceNumber("R_SECRET");
		// Listing R_SECRET in the resource set is what guards it.
		app.setResourceSet(new ArrayList<ResourceDefination>(Collections.singletonList(secret)));
		UserEntity entity = new UserEntity();
		entity.setName("Demo User");
		// The user entry holds only a display name and no userGroupNumbers, so demo-user holds no
		// resource.
		data.put("user.demo-user", new HashMap<String, Object>(Collections.singletonMap("userEntity", entity)));
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");
		base = TestServers.baseUrl(tomcat, "/sdk");
		Context ctx = (Context) tomcat.getHost().findChild("/sdk");
		ctx.getResources().createWebResourceSet(WebResourceRoot.ResourceSetType.PRE, "/",
				new File("src/test/webapp").getAbsolutePath(), null, "/");
		// an app's servlet writing its cache manifest, leaving the type to PlatformFilter
		Tomcat.addServlet(ctx, "manifest", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getOutputStream().write("CACHE MANIFEST\n".getBytes("UTF-8"));
			}
		});
		ctx.addServletMappingDecoded("/offline.appcache", "manifest");

		PlatformContext.putHttpRequestContext("_UM_USER_ID", "demo-user");
		String token = UmUserIdSecurityToken.generateUmUserIdSecurity();
		// The token already holds the user, and the thread's request data is cleared, so the login
		// depends only on the _USTK parameter.
		PlatformContextInternal.releaseHttpRequestThreadContextData();
		HttpURLConnection c = open("?_USTK=" + URLEncoder.encode(token, "UTF-8"), null);
		loginPage = body(c);
		// Only the name=value part of the cookie is kept for reuse.
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	/**
	 * X_RPC selects the RPC mode, such as JSON or JSON_STUB. Once start() has saved the session
	 * cookie, every request carries it.
	 */
	static HttpURLConnection open(String path, String header) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (header != null) {
			c.setRequestProperty("X_RPC", header);
		}
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		// Asserts 200 before reading the body, so the tests that expect 404 read getResponseCode
		// directly instead of calling body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			Util.copyStream(in, b);
			return b.toString("UTF-8");
		}
	}

	static String call(String method) throws Exception {
		HttpURLConnection c = open("", "JSON");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			// args=[] calls each console method with no arguments.
			os.write(("functionName=platformConsoleService." + method + "&args=[]").getBytes("UTF-8"));
		}
		return body(c);
	}

	@Test
	public void consolePageAndItsCallsAnswer() throws Exception {
		HttpURLConnection page = open("PlatformConsole", null);
		assertTrue(body(page).contains("JsonBeanStub/platformConsoleService"));
		assertEquals("text/html;charset=utf-8", page.getContentType());
		assertTrue(body(open("JsonBeanStub/platformConsoleService", "JSON_STUB")).contains("platformConsoleService.getTaskData"));

		String appInfo = call("getAppInfo");
		assertTrue(appInfo, appInfo.contains("\"password\":\"******\"") && !appInfo.contains("db-secret"));
		assertTrue(appInfo.contains("\"appSecuritySignature\":null"));
		String users = call("getOnelineUserList");
		assertTrue(users, users.contains("\"umUserId\":\"demo-user\"") && users.contains("\"clientIp\":\"127.0.0.1\""));
		assertTrue(call("getJvmStackDump").contains("\"stack\":\""));

		// The monitor clock's first tick comes 15 s after the filter starts.
		String figures = call("getTaskData");
		// Polls once a second, up to 30 times, until the task data holds timeText.
		for (int i = 0; i < 30 && !figures.contains("timeText"); i++) {
			Thread.sleep(1000);
			figures = call("getTaskData");
		}
		assertTrue(figures, figures.contains("\"taskName\":\"MonitorContextClockTask\""));
		// The heap figure is digits followed by k.
		assertTrue(figures, figures.matches(".*\"heapUsed\":\"[0-9]+k\".*"));
	}

	@Test
	public void homePageShowsTheUsersMenus() throws Exception {
		String home = body(open("", null));
		// The login reply is the home page itself, rendered the same way as a later visit.
		assertEquals(loginPage, home);
		assertTrue(home, home.contains("<title>SDK demo(SDK demo)</title>"));
		assertTrue(home, home.contains("Demo User") && home.contains("var _menuMode=2;"));
		assertTrue(home, home.contains(base + "daily.html") && home.contains(base + "gen.html") && home.contains("\"http://127.0.0.1/help\""));
		assertFalse(home, home.contains("Hidden") || home.contains("Empty") || home.contains("_SYSTEM_NAME"));
	}

	@Test
	public void pubResourcesAndBundlesAreServed() throws Exception {
		String path = "com/branevan/sdk/resource/console/console.html";
		ByteArrayOutputStream resource = new ByteArrayOutputStream();
		Util.copyStream(getClass().getClassLoader().getResourceAsStream(path), resource);
		// A file under the SDK's resource package is served exactly as it is on the classpath.
		assertEquals(resource.toString("UTF-8"), body(open("_PUB_RES/" + path, null)));

		// The bundle's name is the MD5 id of its relative path. Relative url() values come back
		// rewritten under /sdk/lib, while the absolute one stays as written.
		HttpURLConnection css = open("_PUB_RES/LIB/" + JsCssLibPlugin.getJsCssLibMD5Id("lib/a.css") + ".css", null);
		assertEquals("a{background:url('/sdk/lib/img/x.png') no-repeat} b{background:url('/sdk/lib/y.png')} c{background:url(/abs.png)}\r\n", body(css));
		assertEquals("text/css;charset=utf-8", css.getContentType());
	}

	@Test
	public void pubResourcesAreOnlyTheSdksResourceFiles() throws Exception {
		// Configuration, key files and classes are not served, even though they sit on the same
		// classpath as the served resources.
		assertEquals(404, open("_PUB_RES/cfg.properties", null).getResponseCode());
		assertEquals(404, open("_PUB_RES/com/branevan/sdk/platform/comm/platform.keys", null).getResponseCode());
		assertEquals(404, open("_PUB_RES/com/branevan/sdk/resource/PubResource.class", null).getResponseCode());
		assertTrue(body(open("_PUB_RES/com/branevan/sdk/resource/console/console.html", null)).contains("JsonBeanStub/platformConsoleService"));
		assertTrue(body(open("_PUB_RES/com/branevan/sdk/resource/login100/checkRecover.js", null)).contains("_REVOCER_TOKEN_CMD_URL"));
	}

	@Test
	public void missingPubResourceIsNotFound() throws Exception {
		assertEquals(404, open("_PUB_RES/com/branevan/sdk/resource/console/missing.js", null).getResponseCode());
	}

	@Test
	public void httpsMenuLinksStayAsConfigured() throws Exception {
		String home = body(open("", null));
		assertTrue(home, home.contains("\"https://127.0.0.1/docs\""));
	}

	@Test
	public void definitionWithoutMenuGivesMenuModeZero() throws Exception {
		String home;
		AppMenu menu;
		// The loop retries only when the app definition was replaced during the request. If the
		// held object still has its menu, the loop exits and the assertion decides.
		do {
			// the definition reloads every 10 s; a reload during the request gives the menu back
			AppDefinationImpl app = (AppDefinationImpl) PlatformContext.getAppDefination();
			menu = app.getAppMenu();
			// The menu is taken off the live definition, and the finally block puts it back so
			// other tests still see menus.
			app.setAppMenu(null);
			try {
				home = body(open("", null));
			} finally {
				app.setAppMenu(menu);
			}
		} while (!home.contains("var _menuMode=0;") && PlatformContext.getAppDefination().getAppMenu() != menu);
		assertTrue(home, home.contains("var _menuMode=0;"));
	}

	@Test
	public void cacheManifestGetsItsContentType() throws Exception {
		HttpURLConnection c = open("offline.appcache", null);
		assertEquals("CACHE MANIFEST\n", body(c));
		// The servlet sets no content type, so text/cache-manifest comes from the filter around
		// it.
		assertEquals("text/cache-manifest", c.getContentType());
	}

	@Test
	public void absoluteCssUrlsStayAsWritten() throws Exception {
		HttpURLConnection css = open("_PUB_RES/LIB/" + JsCssLibPlugin.getJsCssLibMD5Id("lib/abs.css") + ".css", null);
		// An absolute https URL and a data: URL are left exactly as written in the bundle.
		assertEquals("d{background:url(https://127.0.0.1/d.png)} e{background:url(\"data:image/gif;base64,R0lGODlhAQABAAAAACw=\")}\r\n", body(css));
	}
}
