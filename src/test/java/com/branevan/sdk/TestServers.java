/*
 * Starts the servers that the tests' @BeforeClass methods share and their @AfterClass methods
 * stop. Every startUm call binds the same fixed UM_PORT, so a test class must stop its UmStandIn
 * before the next class starts one. startWebApp gives a Tomcat on a free port, and baseUrl turns
 * that port into the URL prefix the tests use.
 */
package com.branevan.sdk;

import com.branevan.stubs.UmStandIn;

import java.io.File;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts what the tests run against: the UM stand-in on the port test cfg.properties names, and
 * the web app (src/main/webapp, its web.xml) in embedded Tomcat on a free loopback port.
 */
public class TestServers {
	public static final int UM_PORT = 18091;

	public static UmStandIn startUm(Map<String, Object> data) throws Exception {
		UmStandIn um = new UmStandIn(data, UM_PORT);
		um.start();
		return um;
	}

	public static Map<String, Object> umData() throws Exception {
		return UmStandIn.readData("stubs/um-data.xml");
	}

	public static Tomcat startWebApp(String contextPath) throws Exception {
		return startWebApp(contextPath, new File("src/main/webapp"));
	}

	public static Tomcat startWebApp(String contextPath, File docBase) throws Exception {
		Tomcat tomcat = new Tomcat();
		// Tomcat's work files go under target rather than the source tree.
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setHostname("127.0.0.1");
		// Port 0 asks the system for a free port; baseUrl reads the bound one.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addWebapp(contextPath, docBase.getAbsolutePath());
		ctx.setParentClassLoader(TestServers.class.getClassLoader());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.start();
		return tomcat;
	}

	public static String baseUrl(Tomcat tomcat, String contextPath) {
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + contextPath + "/";
	}
}
