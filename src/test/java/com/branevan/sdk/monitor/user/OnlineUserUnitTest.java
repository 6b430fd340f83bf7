/*
 * Wraps HttpSession proxies in OnlineUser objects, adds them to an OnlineUserUnit and checks which
 * records getOnlineUserRecords still returns after removeLoginUser and after sessions are marked
 * invalid. Every proxy reads the static invalid map, so once a session id is put there, that
 * session acts invalidated from then on.
 */
package com.branevan.sdk.monitor.user;

import static org.junit.Assert.assertEquals;

import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Who leaves the online-user list: a removed session of a user with several, and any session that
 * has been invalidated, at the next read.
 */
public class OnlineUserUnitTest {
	/**
	 * It is never cleared, so marks carry over into later tests; the two tests use distinct
	 * session ids, so no mark reaches the other.
	 */
	static final Map<String, Boolean> invalid = new HashMap<String, Boolean>();

	static OnlineUser user(String umUserId, String sessionId) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("_UM_USER_ID", umUserId);
		attributes.put("_LOGIN_IP", "127.0.0.1");
		attributes.put("_LOGIN_TIME", 0L);
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> {
					// getId is answered before the invalid check, so even an invalidated session
					// keeps its id.
					if (method.getName().equals("getId")) {
						return sessionId;
					}
					if (invalid.containsKey(sessionId)) {
						throw new IllegalStateException("invalidated");
					}
					// Any other call is served as an attribute lookup keyed by its first argument.
					return attributes.get(args[0]);
				});
		return new OnlineUser(session);
	}

	@Test
	public void removedAndInvalidatedSessionsLeaveTheList() {
		PlatformContextInternal.setPlatformSessionListenerInstalled(true);
		OnlineUserUnit unit = new OnlineUserUnit();
		unit.addLoginUser(user("u1", "s1"));
		unit.addLoginUser(user("u1", "s2"));
		unit.addLoginUser(user("u2", "s3"));
		assertEquals(3, unit.getOnlineUserRecords().size());

		assertEquals("s1", unit.removeLoginUser("u1", "s1").getSession().getId());
		invalid.put("s3", true);
		// Of three records, s1 was removed and s3 reads as invalidated, which leaves one: s2 of
		// u1.
		List<OnlineUserRecord> left = unit.getOnlineUserRecords();
		assertEquals(1, left.size());
		assertEquals("s2", left.get(0).getSessionId());
		assertEquals("u1", left.get(0).getUmUserId());

		invalid.put("s2", true);
		// The sweep runs by hand after s2 is marked, and the next read finds no record.
		unit.testOnlineUserInvalidateSession();
		assertEquals(0, unit.getOnlineUserRecords().size());
	}

	@Test
	public void onlySessionOfAUserLeavesTheListOnLogout() {
		PlatformContextInternal.setPlatformSessionListenerInstalled(true);
		OnlineUserUnit unit = new OnlineUserUnit();
		unit.addLoginUser(user("u4", "s4"));
		assertEquals("s4", unit.removeLoginUser("u4", "s4").getSession().getId());
		assertEquals(0, unit.getOnlineUserRecords().size());
	}
}
