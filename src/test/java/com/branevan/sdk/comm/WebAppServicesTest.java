/*
 * Exercises servlet-side services of the web app that TestServers starts, plus an upload servlet
 * added after startup. Sessions are created directly in the context's manager and sent as a
 * JSESSIONID cookie, so a test can act as a signed-in user without logging in. open never follows
 * redirects, so any redirect shows up as its own status code. cookieCall drives _CookieBean
 * through the JSON RPC entry at the context root.
 */
package com.branevan.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.stubs.UmStandIn;
import com.google.code.kaptcha.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.StreamUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * The SDK's servlet-side services in the running web app: captcha, uploads, JSONP replies and the
 * _CookieBean JSON bean.
 */
public class WebAppServicesTest {
	static UmStandIn um;
	static Tomcat tomcat;
	static Context ctx;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		um = TestServers.startUm(TestServers.umData());
		tomcat = TestServers.startWebApp("/sdk");
		base = TestServers.baseUrl(tomcat, "/sdk");
		// The context is looked up by its path so that a servlet can be added to it and its
		// session manager used.
		ctx = (Context) tomcat.getHost().findChild("/sdk");
		// An app's upload handler, the way a Spring MVC app hands a request to its multipartResolver.
		Tomcat.addServlet(ctx, "upload", new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// This CommonsMultipartResolver belongs to this package, since it is not imported.
				// Casting to DiskFileItem exposes where the uploaded part was stored, and the
				// reply is that path and the size joined by "|".
				MultipartHttpServletRequest m = new CommonsMultipartResolver().resolveMultipart(req);
				DiskFileItem item = (DiskFileItem) ((CommonsMultipartFile) m.getFile("f")).getFileItem();
				resp.getWriter().write(item.getStoreLocation().getAbsolutePath() + "|" + item.getSize());
			}
		});
		// The mapping is added while the context is already running, and it decides the "upload"
		// path that the test posts to.
		ctx.addServletMappingDecoded("/upload", "upload");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	/** A session whose user has signed in. */
	private static Session signedIn() {
		// Passing null lets the manager generate the session id, and the _UM_USER_ID attribute is
		// what marks the user as signed in.
		Session s = ctx.getManager().createSession(null);
		s.getSession().setAttribute("_UM_USER_ID", "u1");
		return s;
	}

	private static HttpURLConnection open(String path, Session s) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (s != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + s.getId());
		}
		return c;
	}

	private static String body(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void captchaImageAndItsTextInTheSession() throws Exception {
		Session s = signedIn();
		HttpURLConnection c = open("kaptcha.jpg", s);
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			assertNotNull(ImageIO.read(in));
		}
		String text = (String) s.getSession().getAttribute(Constants.KAPTCHA_SESSION_KEY);
		// The captcha text is stored in the same session under kaptcha's session key and must be
		// five characters long.
		assertTrue(text, text != null && text.length() == 5);
	}

	@Test
	public void uploadSpillsUnderTheTempBase() throws Exception {
		HttpURLConnection c = open("upload", signedIn());
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// Twenty thousand zero bytes make up the file part, and the reply must report exactly this
		// size.
		byte[] data = new byte[20000];
		try (OutputStream out = c.getOutputStream()) {
			// One part named f with a file name, framed by boundary XyZ and closed by --XyZ--. The
			// line endings are CRLF, as multipart requires.
			out.write("--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.bin\"\r\n\r\n".getBytes());
			out.write(data);
			out.write("\r\n--XyZ--\r\n".getBytes());
		}
		String[] answer = body(c).split("\\|");
		// The stored file's directory must be UploadTemp under the temp base that cfg.properties
		// sets for the tests.
		assertEquals(new File("target/temp-base/UploadTemp").getAbsolutePath(), new File(answer[0]).getParent());
		assertEquals("20000", answer[1]);
	}

	@Test
	public void jsonpAnswersWithTheNamedCallback() throws Exception {
		HttpURLConnection c = open("LOGIN.CMD?_CMD=_GET_SRV_INFO&callback=cb_1", null);
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/javascript"));
		String js = body(c);
		// The JSON reply is wrapped as callback(...); and served as JavaScript.
		assertTrue(js, js.startsWith("cb_1(") && js.endsWith(");") && js.contains("\"code\" : 1"));
		// characters a callback name cannot hold are dropped
		js = body(open("LOGIN.CMD?_CMD=_GET_SRV_INFO&callback=" + URLEncoder.encode("alert(1);x", "UTF-8"), null));
		// "alert(1);x" loses its parentheses and semicolon and becomes alert1x.
		assertTrue(js, js.startsWith("alert1x({"));
	}

	/**
	 * Posts the form fields functionName and args, where args is a URL-encoded JSON array, with
	 * X_RPC JSON. The optional cookie is the only Cookie header sent, and a status of 200 is
	 * asserted before the connection is returned.
	 */
	private static HttpURLConnection cookieCall(String method, String args, String cookie) throws IOException {
		HttpURLConnection c = open("", null);
		c.setRequestProperty("X_RPC", "JSON");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("functionName=_CookieBean." + method + "&args=" + URLEncoder.encode(args, "UTF-8")).getBytes());
		}
		assertEquals(200, c.getResponseCode());
		return c;
	}

	@Test
	public void cookieBeanAddsReadsAndRemovesCookies() throws Exception {
		HttpURLConnection c = cookieCall("addCookie", "[{\"name\":\"k\",\"value\":\"v1\",\"age\":60}]", null);
		String set = c.getHeaderField("Set-Cookie");
		assertTrue(set, set.startsWith("k=v1;") && set.contains("Max-Age=60"));
		assertTrue(body(cookieCall("getCookie", "[\"k\"]", "k=v1")).contains("\"rt\":\"v1\""));
		// Without the cookie in the request, getCookie answers null.
		assertTrue(body(cookieCall("getCookie", "[\"k\"]", null)).contains("\"rt\":null"));
		set = cookieCall("removeCookie", "[\"k\"]", "k=v1").getHeaderField("Set-Cookie");
		// Removing a cookie sends the value DELETE with Max-Age 0.
		assertTrue(set, set.startsWith("k=DELETE;") && set.contains("Max-Age=0"));
	}
}
