/*
 * Checks how the SDK's PermissionContext answers resource, resource-group and user-group questions
 * from the demo app's rules, which umData builds and UmStandIn serves. It also checks that
 * Spring-advised beans enforce @Resource. start() boots UmStandIn, registers the remote UMQuery
 * proxy globally and installs a request whose headers are all null. Each test then picks the user
 * by putting _UM_USER_ID in the test thread's request context. That id stays on the thread across
 * tests, so every test sets it before its first check.
 */
package com.branevan.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.permission.PermissionContext;
import com.branevan.sdk.permission.method.PermissionException;
import com.branevan.sdk.permission.method.Resource;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.app.AppUserGroup;
import com.branevan.sdk.platform.app.DataResoruce;
import com.branevan.sdk.platform.app.ResourceDefination;
import com.branevan.sdk.platform.app.ResourceGroupDefination;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.um.UMQuery;
import com.branevan.stubs.UmStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The user's resources come from the app definition's rules and the user's groups in UM; a
 * bean method marked @Resource is guarded once an app's Spring context registers the advisor.
 * The user is set on the test thread the way LoginFilter sets it for a request.
 */
public class PermissionTest {
	/**
	 * Started once in start() and stopped in stop(); all tests share it.
	 */
	static UmStandIn um;

	/** Bean of an app (outside the SDK's packages, which the advisor skips). */
	public static class Orders {
		/**
		 * Reached only through group G_VIEW, which only UG_CLERK holds, so u1 passes and u2 is
		 * refused.
		 */
		@Resource(resourceNumber = "R_VIEW")
		public String view() {
			return "viewed";
		}

		/**
		 * Listed in the resource set but placed in no group, so every user is refused here.
		 */
		@Resource(resourceNumber = "R_EDIT")
		public String edit() {
			return "edited";
		}
	}

	/**
	 * Rules of app demo: group G_VIEW holds R_VIEW; user group UG_CLERK holds G_VIEW and the data
	 * resource R_DATA for OU1; R_EDIT is held by nobody. User u1 is a clerk, u2 in no group.
	 */
	public static Map<String, Object> umData() throws Exception {
		// The rules below are set on the app and user entries of the map that TestServers.umData
		// returns; TagsTest reuses this same method.
		Map<String, Object> data = TestServers.umData();
		AppDefinationImpl app = (AppDefinationImpl) data.get("app.demo");
		// Listing a number in the resource set is what guards it: a number missing from the set,
		// such as R_UNDEFINED, is treated as open by the tests below.
		app.setResourceSet(new ArrayList<ResourceDefination>(Arrays.asList(resource("R_VIEW"), resource("R_EDIT"), resource("R_DATA"))));
		ResourceGroupDefination group = new ResourceGroupDefination();
		group.setResourceGroupNumber("G_VIEW");
		group.setResourceNumbers(new ArrayList<String>(Arrays.asList("R_VIEW")));
		app.setResourceGroupSet(new ArrayList<ResourceGroupDefination>(Arrays.asList(group)));
		// The clerk holds R_DATA through this data rule rather than through a group, and the rule
		// carries OU1, which getDataResourcePermisionItems returns.
		DataResoruce data1 = new DataResoruce();
		data1.setResourceNumber("R_DATA");
		data1.setOuNum("OU1");
		AppUserGroup clerk = new AppUserGroup();
		clerk.setNumber("UG_CLERK");
		clerk.setResoruceGroupNumbers(new ArrayList<String>(Arrays.asList("G_VIEW")));
		clerk.setDataResource(new ArrayList<DataResoruce>(Arrays.asList(data1)));
		app.setAppUserGroup(new ArrayList<AppUserGroup>(Arrays.asList(clerk)));
		((Map<String, Object>) data.get("user.u1")).put("userGroupNumbers", new HashSet<String>(Arrays.asList("UG_CLERK")));
		return data;
	}

	private static ResourceDefination resource(String number) {
		ResourceDefination r = new ResourceDefination();
		r.setResourceNumber(number);
		r.setResourceName(number);
		return r;
	}

	@BeforeClass
	public static void start() throws Exception {
		um = TestServers.startUm(umData());
		// The umintf endpoint is initialised before getRemoteService is asked for the UMQuery
		// proxy, which is then stored as the global UMQuery.
		PlatformContext.getRpcContext().getAppEndPointRegistry().initAppEndPoint("umintf");
		PlatformContextInternal.putGoalbel(UMQuery.class, PlatformContext.getRpcContext().getRemoteService(UMQuery.class));
		// Every method of this proxy returns null, so X_RPC and every other header read as absent
		// and the @Resource check always runs.
		PlatformContext.putHttpRequestContext(HttpServletRequest.class,
				Proxy.newProxyInstance(PermissionTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> null));
	}

	@AfterClass
	public static void stop() {
		um.stop();
	}

	@Test
	public void userHoldsResourcesThroughGroupsAndDataRules() {
		PermissionContext permission = PlatformContext.getPermissionContext();
		PlatformContext.putHttpRequestContext("_UM_USER_ID", "u1");
		assertTrue(permission.hasResourcePermission("R_VIEW"));
		assertTrue(permission.hasResourcePermission("R_DATA"));
		assertFalse(permission.hasResourcePermission("R_EDIT"));
		// An undefined number passes for any user, including u2 with no groups, as the check after
		// the switch to u2 shows again.
		assertTrue("a resource without rules is open", permission.hasResourcePermission("R_UNDEFINED"));
		assertTrue(permission.hasResourceGroupPermission("G_VIEW"));
		assertTrue(permission.isMemberOfUserGroup("UG_CLERK"));
		assertEquals("OU1", permission.getDataResourcePermisionItems("R_DATA").iterator().next().getOuNum());

		// Switching the id on the same thread is enough for the next call to answer for u2.
		PlatformContext.putHttpRequestContext("_UM_USER_ID", "u2");
		assertFalse(permission.hasResourcePermission("R_VIEW"));
		assertFalse(permission.hasResourceGroupPermission("G_VIEW"));
		assertTrue(permission.hasResourcePermission("R_UNDEFINED"));
	}

	@Test
	public void resourceMethodRefusesCallerWithoutTheResource() {
		// permission-app.xml registers the advisor. Try-with-resources closes the context after
		// each test, so its advised beans do not outlive the test.
		try (GenericXmlApplicationContext spring = new GenericXmlApplicationContext("classpath:com/branevan/demo/permission-app.xml")) {
			Orders orders = spring.getBean(Orders.class);
			PlatformContext.putHttpRequestContext("_UM_USER_ID", "u1");
			assertEquals("viewed", orders.view());
			try {
				orders.edit();
				fail("R_EDIT is held by nobody");
			} catch (PermissionException e) {
				// The refusal message names the resource number that was missing.
				assertTrue(e.getMessage(), e.getMessage().contains("R_EDIT"));
			}
			PlatformContext.putHttpRequestContext("_UM_USER_ID", "u2");
			try {
				orders.view();
				fail("u2 holds no R_VIEW");
			} catch (PermissionException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("R_VIEW"));
			}
		}
	}

	@Test
	public void javaRpcHeaderSkipsTheCheckOnlyForSkeletonCalls() {
		try (GenericXmlApplicationContext spring = new GenericXmlApplicationContext("classpath:com/branevan/demo/permission-app.xml")) {
			Orders orders = spring.getBean(Orders.class);
			PlatformContext.putHttpRequestContext("_UM_USER_ID", "u2");
			// RpcFilter hands X_RPC JAVA to JavaRpcSkeleton, whose own app checks apply
			request("JAVA", null);
			// u2 holds no R_VIEW, yet the call passes because X_RPC is JAVA and no InvokeUrlDirect
			// header is set.
			assertEquals("viewed", orders.view());
			// with InvokeUrlDirect the request reaches the app's servlets: the user's resources decide
			request("JAVA", "Y");
			try {
				orders.view();
				fail("u2 holds no R_VIEW");
			} catch (PermissionException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("R_VIEW"));
			}
		} finally {
			// Puts back a request with no headers, so later tests on this thread do not see X_RPC
			// JAVA left behind.
			request(null, null);
		}
	}

	/**
	 * getHeader returns xrpc for the name X_RPC and invokeUrlDirect for any other name, and every
	 * other method returns null. For example, request("JAVA", "Y") gives X_RPC=JAVA and
	 * InvokeUrlDirect=Y.
	 */
	private static void request(String xrpc, String invokeUrlDirect) {
		PlatformContext.putHttpRequestContext(HttpServletRequest.class, Proxy.newProxyInstance(PermissionTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getHeader".equals(m.getName()) ? ("X_RPC".equals(a[0]) ? xrpc : invokeUrlDirect) : null));
	}
}
