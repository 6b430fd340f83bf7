/*
 * Starts UmStandIn and the /sdk web app once, then points app demo's RPC instances at that web
 * app, so every remote call here goes out over HTTP and comes back into the same JVM. The tests
 * cover Java RPC calls and file transfer, what the skeleton refuses, endpoint retry and refresh,
 * the call counts the monitor keeps, the SOAP and JSON entries, and the HttpService helpers. Tests
 * add apps to the shared data map under "app." plus the app's id.
 */
package com.branevan.sdk.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.comm.store.FileTransferCheck;
import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.console.PlatformConsoleService;
import com.branevan.sdk.monitor.MonitorContext;
import com.branevan.sdk.monitor.MonitorData;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.HttpService;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndPointRegistry;
import com.branevan.stubs.DemoService;
import com.branevan.stubs.DemoServices;
import com.branevan.stubs.UmStandIn;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Marker;
import org.slf4j.helpers.BasicMarkerFactory;

/**
 * The remoting jobs in the web app started by TestServers, whose web.xml has DemoServices export
 * demo.service (Java RPC) and demo.caller (web service). The UM stand-in tells the SDK where app
 * "demo" answers: the web app itself.
 */
public class RpcTest {
	static UmStandIn um;
	static Tomcat tomcat;
	static String url;
	/**
	 * This is the map given to startUm; the tests put further app definitions into it after start.
	 */
	static Map<String, Object> data;

	@BeforeClass
	public static void start() throws Exception {
		data = TestServers.umData();
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");
		url = TestServers.baseUrl(tomcat, "/sdk");
		((AppDefinationImpl) data.get("app.demo")).setRpcSupportInstances(Arrays.asList(url));
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	@Test
	public void remoteServiceAnswers() {
		assertEquals("echo:hi", PlatformContext.getRpcContext().getRemoteService(DemoService.class).echo("hi"));
	}

	@Test
	public void fileCrossesBothWays() throws Exception {
		XFile file = new XFile();
		Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		XFile copy = PlatformContext.getRpcContext().getRemoteService(DemoService.class).copy(file);
		// A different path shows the file was copied on the far side rather than handed back.
		assertNotEquals(file.getAbsolutePath(), copy.getAbsolutePath());
		assertEquals("file content", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void emptyUncheckedReturnFileArrives() throws Exception {
		Method empty = EmptyFiles.class.getMethod("empty");
		// The id is "demo.service." plus the method signature, which is what invoke resolves to
		// for service demo.service and method empty.
		PlatformContext.getRpcContext().exportRemoteServiceMethod("demo.service." + RpcContextImpl.generateMethodSignature(empty), empty, new EmptyFiles());
		XFile file = PlatformContext.getRpcContext().invoke("demo", "demo.service", "empty", new Class[0], XFile.class, new Object[0]);
		assertTrue(file.exists());
		// The file still arrives, with zero length, rather than missing.
		assertEquals(0, file.length());
	}

	public static class EmptyFiles {
		public XFile empty() throws IOException {
			XFile file = new XFile();
			Files.createFile(file.toPath());
			file.getRpcAttach().setFileTransferCheck(FileTransferCheck.NULL);
			return file;
		}
	}

	@Test
	public void skeletonRefusesUnknownAndUndefinedServices() {
		// Exported locally but absent from UM's definition of demo, unlike demo.nothing, which is
		// neither exported nor defined.
		PlatformContext.getRpcContext().exportRemoteService("demo.unlisted", new DemoServices.Echo());
		// The expected text keeps its two spaces as the message has them.
		assertInvokeFails("demo.nothing", "target method  not exist");
		assertInvokeFails("demo.unlisted", "Target App Not Defination This Service In UM");
	}

	private static void assertInvokeFails(String serviceId, String message) {
		try {
			// Every call targets app demo and method echo with one String argument; only the
			// service id varies.
			PlatformContext.getRpcContext().invoke("demo", serviceId, "echo", new Class[] { String.class }, String.class, new Object[] { "x" });
			fail(serviceId + " answered");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void skeletonReadsOnlyClassesCallsCarry() throws Exception {
		// a class outside the JDK and the SDK that a published method declares is read (here a
		// library's, since this test's own classes sit in the SDK's package) ...
		Method name = Markers.class.getMethod("name", Marker.class);
		// The method is exported under demo.service so that the invoke below reaches it.
		PlatformContext.getRpcContext().exportRemoteServiceMethod("demo.service." + RpcContextImpl.generateMethodSignature(name), name, new Markers());
		Marker marker = new BasicMarkerFactory().getDetachedMarker("a");
		// A nested marker makes the argument graph carry more than one Marker object.
		marker.add(new BasicMarkerFactory().getDetachedMarker("b"));
		assertEquals("a", PlatformContext.getRpcContext().invoke("demo", "demo.service", "name", new Class[] { Marker.class }, String.class, new Object[] { marker }));
		// ... and a library class that none declares is refused by the filter, before an object of it is made
		HttpURLConnection c = open("", "JAVA");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
			// No exported method declares ComboPooledDataSource, so the filter refuses it.
			out.writeObject(new ComboPooledDataSource());
		}
		// Even a refused call answers with a serialized Map, not an HTTP error.
		Map<?, ?> answer = (Map<?, ?>) new ObjectInputStream(c.getInputStream()).readObject();
		assertEquals("InvokeFail", answer.get("InvokeStat"));
		// FialMsg is the key as the skeleton spells it.
		assertTrue(String.valueOf(answer.get("FialMsg")), String.valueOf(answer.get("FialMsg")).contains("InvalidClassException: filter status: REJECTED"));
	}

	public static class Markers {
		public String name(Marker marker) {
			return marker.getName();
		}
	}

	@Test
	public void deadEndpointIsRetriedOnLiveOne() throws Exception {
		// Port 0 takes a free port; closing the socket leaves an address where nothing listens, so
		// calls there fail to connect.
		ServerSocket free = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + free.getLocalPort() + "/sdk/";
		free.close();
		AppDefinationImpl demo2 = new AppDefinationImpl();
		demo2.setAppId("demo2");
		// round robin starts at the second endpoint
		demo2.setRpcSupportInstances(Arrays.asList(url, dead));
		data.put("app.demo2", demo2);
		// Passes only if the failed attempt on the dead address is retried on url.
		assertEquals("echo:x", PlatformContext.getRpcContext().getRemoteService("demo2", "demo.service", DemoService.class).echo("x"));
	}

	@Test
	public void instanceRefreshGoesOnPastAppWithoutUrls() throws Exception {
		AppEndPointRegistry registry = PlatformContext.getRpcContext().getAppEndPointRegistry();
		AppDefinationImpl bare = new AppDefinationImpl();
		bare.setAppId("bare");
		bare.setRpcSupportInstances(Arrays.asList(url));
		data.put("app.bare", bare);
		AppDefinationImpl moved = new AppDefinationImpl();
		moved.setAppId("moved");
		moved.setRpcSupportInstances(Arrays.asList(url));
		data.put("app.moved", moved);
		registry.initAppEndPoint("bare");
		// Both apps are registered while each still lists url.
		registry.initAppEndPoint("moved");
		// UM now lists no instances of "bare" and another (live) address of "moved"
		bare.setRpcSupportInstances(null);
		// This is the same server under another host name, so the changed string shows up in the
		// endpoint.
		String movedUrl = url.replace("127.0.0.1", "localhost");
		moved.setRpcSupportInstances(Arrays.asList(movedUrl));
		// one round of the registry's scheduled refresh
		Method round = AppEndPointRegistry.class.getDeclaredMethod("upadteAppInstanceTask");
		round.setAccessible(true);
		round.invoke(registry);
		assertEquals(movedUrl, registry.getAppEndPoint("moved").getActiveEndPoints().get(0).getUrl());
		// bare keeps its last endpoint because the null list did not replace it, and moved was
		// still updated in the same round.
		assertEquals(url, registry.getAppEndPoint("bare").getActiveEndPoints().get(0).getUrl());
	}

	@Test
	public void callsMadeCountOnceAsAnsweredOrFailed() throws Exception {
		AppDefinationImpl gone = new AppDefinationImpl();
		gone.setAppId("gone");
		// no web app answers there: Tomcat's 404
		gone.setRpcSupportInstances(Arrays.asList(url.replace("/sdk/", "/gone/")));
		data.put("app.gone", gone);
		MonitorContext monitor = PlatformContextInternal.getMonitorContext();
		MonitorData window;
		do { // again if the monitor clock closed the window during the calls
			// A tick first, so both calls land in a fresh window.
			monitor.onClock();
			// The window is taken after the tick; if another tick replaces it during the calls,
			// the identity check sends the loop round again.
			window = monitor.getMonitorData();
			PlatformContext.getRpcContext().getRemoteService(DemoService.class).echo("a");
			try {
				PlatformContext.getRpcContext().invoke("gone", "demo.service", "echo", new Class[] { String.class }, String.class, new Object[] { "b" });
				fail("gone answered");
			} catch (RuntimeException expected) {
			}
		} while (window != monitor.getMonitorData());
		monitor.onClock();
		Map<?, ?> answered = null, failed = null;
		// Only stubs whose target is demo or gone are picked out; all others are passed over.
		for (Map<?, ?> stub : (List<Map<?, ?>>) new PlatformConsoleService().getTaskData().get("rpcStubList")) {
			if ("demo".equals(stub.get("targetAppId"))) {
				answered = stub;
			} else if ("gone".equals(stub.get("targetAppId"))) {
				failed = stub;
			}
		}
		// For demo: one request, one success, no failure.
		assertEquals(String.valueOf(answered), Arrays.asList(1L, 1L, 0L), figures(answered, "requestCount", "responseSucessCount", "responseFailCount"));
		// For gone: one request, no success, one failure, and the 404 counted under otherNetError.
		assertEquals(String.valueOf(failed), Arrays.asList(1L, 0L, 1L, 1L),
				figures(failed, "requestCount", "responseSucessCount", "responseFailCount", "otherNetError"));
	}

	/**
	 * Returns the values in the order of names, with null for a name the stub lacks.
	 */
	private static List<Object> figures(Map<?, ?> stub, String... names) {
		return Arrays.stream(names).map(stub::get).collect(Collectors.toList());
	}

	@Test
	public void webServiceCallsJavaRpc() throws Exception {
		// The envelope calls echo with arg0 "soap"; demo.caller answers through Java RPC, so the
		// reply holds echo:soap.
		String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:echo xmlns:ns=\"http://stubs.branevan.com/\"><ns:arg0>soap</ns:arg0></ns:echo></soap:Body></soap:Envelope>";
		assertTrue(post("WebService/demo.caller", null, soap).contains(">echo:soap<"));
	}

	@Test
	public void jsonStubsAndCalls() throws Exception {
		PlatformContext.getRpcContext().exportJsonFunction("echoFunction", DemoServices.Echo.class.getMethod("echo", String.class), new DemoServices.Echo());
		// X_RPC set to JSON_STUB returns script text for a function or for a bean.
		assertTrue(read(open("JsonFunctionStub/echoFunction", "JSON_STUB").getInputStream()).contains("call(\"echoFunction\", arguments)"));
		assertTrue(read(open("JsonBeanStub/platformConsoleService", "JSON_STUB").getInputStream()).contains("getAppInfo: function"));

		// args is a JSON array of the call's arguments, URL-encoded into the form.
		String answer = post("", "JSON", "functionName=_CookieBean.addCookie&args=" + URLEncoder.encode("[{\"name\":\"k\",\"value\":\"v\",\"age\":60}]", "UTF-8"));
		assertTrue(answer, answer.contains("\"code\":0") && answer.contains("\"rt\":\"OK\""));
		// post stores the Set-Cookie header, so the cookie the call set is checked from it.
		assertTrue(lastCookie, lastCookie.startsWith("k=v;"));
		answer = post("", "JSON", "functionName=platformConsoleService.getAppInfo&args=[]");
		assertTrue(answer, answer.contains("\"code\":0") && answer.contains("\"rt\":{"));
	}

	@Test
	public void httpServiceDownloadsAndUploads() throws Exception {
		HttpService http = PlatformContext.getRpcContext().getHttpService();
		XFile file = http.download(url + "_PUB_RES/com/branevan/sdk/resource/login100/checkRecover.js");
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(content, content.contains("_REVOCER_TOKEN_CMD_URL"));
		// Port 0 picks a free port, and the handler sends back the request body unchanged, so
		// upload's result can be compared with the file's content.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", x -> {
			byte[] body = x.getRequestBody().readAllBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		echo.start();
		try {
			assertEquals(content, http.upload("http://127.0.0.1:" + echo.getAddress().getPort() + "/", file));
		} finally {
			echo.stop(0);
		}
	}

	@Test
	public void failedDownloadToFileThrows() throws Exception {
		XFile file = new XFile();
		try {
			// no web app answers there: Tomcat's 404
			PlatformContext.getRpcContext().getHttpService().download(url.replace("/sdk/", "/gone/") + "f", file);
			fail("a 404 download returned");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("HttpStatus=404"));
		}
		// A failed download leaves no file behind.
		assertFalse(file.exists());
	}

	static HttpURLConnection open(String path, String xrpc) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		// With xrpc null, no X_RPC header is sent, as for SOAP posts.
		if (xrpc != null) {
			c.setRequestProperty("X_RPC", xrpc);
		}
		return c;
	}

	/**
	 * Every post writes it, and the caller reads it right after.
	 */
	static String lastCookie;

	/** A POST with a JSON RPC form (xrpc "JSON") or a SOAP envelope (xrpc null); the answer, which must be 200. */
	static String post(String path, String xrpc, String body) throws Exception {
		HttpURLConnection c = open(path, xrpc);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", xrpc == null ? "text/xml; charset=UTF-8" : "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// A non-200 status fails here, before any body is read.
		assertEquals(200, c.getResponseCode());
		lastCookie = c.getHeaderField("Set-Cookie");
		return read(c.getInputStream());
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to the end of the stream before the stream is closed.
		in.transferTo(out);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
