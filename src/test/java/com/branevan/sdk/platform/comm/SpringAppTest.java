/*
 * Gives app.demo a single attribute, greeting, and a single C3P0 data source, main, on an
 * in-memory H2 database, then starts UmStandIn and the web app. The test loads spring-app.xml and
 * checks that its beans received those values and that the appDs pool runs a query. It also checks
 * that the platform's registers map appDs to main with a max pool size of 3.
 */
package com.branevan.sdk.platform.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.cookie.CookieObject;
import com.branevan.sdk.monitor.datasoruce.OneDataSourceMonitorData;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDataSource;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.branevan.stubs.UmStandIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * An app's Spring context (src/test/resources/spring-app.xml) in the running web app takes values
 * and a pool from the app definition UM serves.
 */
public class SpringAppTest {
	static UmStandIn um;
	static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, Object> data = TestServers.umData();
		AppDefinationImpl app = (AppDefinationImpl) data.get("app.demo");
		AppAttribute greeting = new AppAttribute();
		greeting.setName("greeting");
		greeting.setValue("hello");
		HashMap<String, AppAttribute> attrs = new HashMap<String, AppAttribute>();
		attrs.put("greeting", greeting);
		// This map replaces app.demo's attributes, so greeting is its only one.
		app.setAttributes(attrs);
		C3P0DataSource ds = new C3P0DataSource();
		ds.setName("main");
		ds.setDriverClass("org.h2.Driver");
		ds.setJdbcUrl("jdbc:h2:mem:main");
		ds.setUser("sa");
		ds.setPassword("");
		ds.setTestOnAppStart(true);
		// Name and value pairs, each value passed as a String to the matching setter.
		String[] numbers = { "MaxPoolSize", "3", "MinPoolSize", "1", "InitialPoolSize", "1", "MaxConnectionAge", "0", "CheckoutTimeout", "5000",
				"MaxIdleTime", "0", "MaxAdministrativeTaskTime", "0", "NumHelperThreads", "2", "AcquireRetryAttempts", "1" };
		// i steps by two: i=0 calls setMaxPoolSize("3") and i=2 calls setMinPoolSize("1"); an odd
		// length would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < numbers.length; i += 2) {
			// getMethod finds only a public setter that takes a String, and throws
			// NoSuchMethodException otherwise.
			C3P0DataSource.class.getMethod("set" + numbers[i], String.class).invoke(ds, numbers[i + 1]);
		}
		HashMap<String, AppDataSource> dss = new HashMap<String, AppDataSource>();
		dss.put("main", ds);
		app.setAppDataSource(dss);
		// The definition is complete before startUm receives the data.
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	@Test
	public void contextTakesValuesAndPoolFromTheDefination() throws Exception {
		try (GenericXmlApplicationContext spring = new GenericXmlApplicationContext("classpath:spring-app.xml")) {
			CookieObject settings = spring.getBean("settings", CookieObject.class);
			assertEquals("hello", settings.getName());
			// This value is not set in this class; it is expected from the data that
			// TestServers.umData returns.
			assertEquals("demo-password", settings.getValue());

			DataSource ds = spring.getBean("appDs", DataSource.class);
			// Runs against the H2 memory database named main.
			try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("select 42")) {
				assertTrue(rs.next());
				assertEquals(42, rs.getInt(1));
			}
			DataSourceRegister register = PlatformContextInternal.getDataSourceRegister();
			assertEquals("main", register.getAppDataSourceNameBySpringBeanName("appDs"));
			OneDataSourceMonitorData monitored = PlatformContextInternal.getMonitorContext().getDataSourceMonitorUnit()
					.getCurrentDataSourceMonitorElement().getMonitorData().getOneDataSourceMonitorData().get("appDs");
			// 3 is the MaxPoolSize set in start.
			assertEquals(3, monitored.getMaxPoolSize());
		}
	}
}
