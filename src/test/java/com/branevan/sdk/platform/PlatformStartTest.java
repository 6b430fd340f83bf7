/*
 * Starts UmStandIn and a Tomcat web app at /sdk once for the class. The test checks that
 * PlatformContext holds the app name of the data's app.demo and that the inited flag reads true.
 * It also checks that a console page under _PUB_RES is served with status 200 and a P3P header.
 */
package com.branevan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.stubs.UmStandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PlatformFilter starts in Tomcat against the UM stand-in and holds the definition it served.
 */
public class PlatformStartTest {
	static UmStandIn um;
	static Tomcat tomcat;
	static Map<String, Object> data;

	@BeforeClass
	public static void start() throws Exception {
		// Kept in a field so the test compares against the very definition object that was given
		// to startUm.
		data = TestServers.umData();
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The servers are stopped in the reverse order of their start.
		tomcat.stop();
		um.stop();
	}

	@Test
	public void definationComesFromTheStandIn() throws Exception {
		AppDefinationImpl served = (AppDefinationImpl) data.get("app.demo");
		assertEquals(served.getAppName(), PlatformContext.getAppDefination().getAppName());
		assertTrue(PlatformContextInternal.getAppDefinationInited().get());

		HttpURLConnection c = (HttpURLConnection) new URL(TestServers.baseUrl(tomcat, "/sdk") + "_PUB_RES/com/branevan/sdk/resource/console/console.html").openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("CP=CAO PSA OUR", c.getHeaderField("P3P"));
	}
}
