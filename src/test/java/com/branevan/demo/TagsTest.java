/*
 * Renders permission.jsp and page.jsp through an embedded Tomcat and checks the SDK tags' output.
 * The app is served from src/main/webapp with src/test/webapp layered on top. start() builds this
 * Tomcat itself rather than calling TestServers.startWebApp, because it adds the test pages as
 * pre-resources and limits TLD scanning to target/classes. Every get appends the _USTK token that
 * start() generated once for u1, so each request runs as u1 under PermissionTest's rules.
 */
package com.branevan.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.permission.tag.CustomCondition;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.stubs.UmStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.JarScanType;
import org.apache.tomcat.JarScannerCallback;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK's tags in JSP pages (src/test/webapp) of the running web app, found through the TLD in
 * META-INF of the SDK's classes, as in a page of an app holding the SDK jar. The user (u1 of
 * PermissionTest's rules) signs in with a user token.
 */
public class TagsTest {
	static UmStandIn um;
	static Tomcat tomcat;
	static String token;

	/** A condition class as an app writes one. */
	public static class Option implements CustomCondition {
		/**
		 * Only the exact string "yes" passes, and a null option gives false rather than an
		 * exception, because the constant is the receiver.
		 */
		public boolean testCondition(String option) {
			return "yes".equals(option);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		um = TestServers.startUm(PermissionTest.umData());
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setHostname("127.0.0.1");
		// Port 0 lets the system pick a free port; baseUrl later reads the port that was actually
		// bound.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addWebapp("/sdk", new File("src/main/webapp").getAbsolutePath());
		// The web app's class loader delegates to the test class loader, so pages can load test
		// classes such as Option as well as the SDK's classes.
		ctx.setParentClassLoader(TagsTest.class.getClassLoader());
		WebResourceRoot resources = new StandardRoot(ctx);
		// Pre-resources are looked up before the docBase, so the test pages are found at the
		// context root next to the app's own files.
		resources.addPreResources(new DirResourceSet(resources, "/", new File("src/test/webapp").getAbsolutePath(), "/"));
		ctx.setResources(resources);
		// Only the TLD scan does anything, and it looks only in target/classes, so no jar on the
		// test classpath is scanned while the app starts.
		ctx.setJarScanner(new StandardJarScanner() {
			@Override
			public void scan(JarScanType type, ServletContext context, JarScannerCallback callback) {
				if (type == JarScanType.TLD) {
					try {
						// the SDK's classes, standing for its jar in WEB-INF/lib
						callback.scan(new File("target/classes"), null, false);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
		tomcat.start();
		// The token is generated from the user set in the thread's request context, so _UM_USER_ID
		// is put first. It is URL-encoded once because every request carries it in the query
		// string.
		PlatformContext.putHttpRequestContext("_UM_USER_ID", "u1");
		token = URLEncoder.encode(UmUserIdSecurityToken.generateUmUserIdSecurity("demo", 600000), "UTF-8");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	static String get(String path) throws IOException {
		return get(path, false);
	}

	/** A page of the app, with gzip accepted as browsers do. */
	static String get(String path, boolean gzip) throws IOException {
		// A path that already has a query string gets &, otherwise ?. For example,
		// "page.jsp?total=95" becomes "page.jsp?total=95&_USTK=" followed by the token.
		URL url = new URL(TestServers.baseUrl(tomcat, "/sdk") + path + (path.contains("?") ? "&" : "?") + "_USTK=" + token);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (gzip) {
			c.setRequestProperty("Accept-Encoding", "gzip");
		}
		assertEquals(path, 200, c.getResponseCode());
		// Without the Accept-Encoding header the reply must carry no Content-Encoding; with the
		// header it must be gzip.
		assertEquals(gzip ? "gzip" : null, c.getContentEncoding());
		// The body is gunzipped when gzip was requested and then decoded as UTF-8 in both cases.
		try (InputStream in = gzip ? new GZIPInputStream(c.getInputStream()) : c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void permissionTagsShowBodiesToHoldersAndByCondition() throws Exception {
		String page = get("permission.jsp");
		assertTrue(page, page.contains("[view]"));
		assertFalse(page, page.contains("[edit]"));
		assertTrue(page, page.contains("[box1 data]"));
		assertFalse("a box with no shown resource stays hidden", page.contains("box2"));
		assertFalse("a box the user does not hold stays hidden", page.contains("box3"));
		assertTrue(page, page.contains("[box4 expr]"));
		assertFalse(page, page.contains("[expr-false]"));
		assertTrue(page, page.contains("[custom-yes]"));
		assertFalse(page, page.contains("[custom-no]"));
	}

	@Test
	public void pageTagsRenderFromRequestState() throws Exception {
		// The three page-bar tests together imply ten rows per page: 95 rows round up to 10 pages,
		// 250 rows end at page 25, and 10 rows give a single page with no bar.
		String page = get("page.jsp?total=95");
		assertTrue(page, page.contains("[name-error]"));
		assertFalse(page, page.contains("[mail-error]"));
		assertTrue(page, page.contains("[menu-orders]"));
		assertFalse(page, page.contains("[menu-home]"));
		assertTrue(page, page.contains("<li  class=\"active\"><a href=\"javascript:go(3)\">3</a></li>"));
		assertTrue(page, page.contains("javascript:go(10)") && !page.contains("javascript:go(11)"));

		// The capture drops the /sdk/ prefix because get puts the base URL, which already ends in
		// /sdk/, in front of the path.
		Matcher lib = Pattern.compile("src=\"/sdk/(_PUB_RES/LIB/\\w+\\.js)\"").matcher(page);
		assertTrue(page, lib.find());
		String bundle = get(lib.group(1));
		assertTrue(bundle, bundle.contains("var a = 1;") && bundle.contains("var b = 2;"));
		// The gzipped copy of the bundle must decode to the same text as the plain copy.
		assertEquals(bundle, get(lib.group(1), true));
	}

	@Test
	public void pageBarWindowsLongPageCounts() throws Exception {
		String page = get("page.jsp?total=250");
		// With 250 rows the bar offers first and previous links pointing at pages 1 and 2 and a
		// next link to page 4, so the current page is 3. The numbered window stops at 10 while the
		// last link jumps to page 25.
		assertTrue(page, page.contains("go(1)\">首页") && page.contains("go(2)\">前一页"));
		assertTrue(page, page.contains("go(10)\">10") && !page.contains("go(11)\">11"));
		assertTrue(page, page.contains("go(4)\">后一页") && page.contains("go(25)\">末页"));
		assertFalse(get("page.jsp?total=10").contains("pagination"));
	}
}
