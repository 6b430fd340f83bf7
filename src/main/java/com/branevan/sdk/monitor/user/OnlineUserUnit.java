/*
 * Keeps an in-memory index of logged-in sessions per user id and builds display records from it.
 * addLoginUser and removeLoginUser keep the map in step with login and logout, and both do nothing
 * while the platform session listener is not installed. getOnlineUserRecords copies the keys,
 * reads each session and drops entries whose session can no longer be read. Every method that
 * touches the map is synchronized on the instance, which also guards the ArrayList values stored
 * in it.
 */
package com.branevan.sdk.monitor.user;

import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineUserUnit {
	private Logger logger = LoggerFactory.getLogger(OnlineUserUnit.class);
	
	// user id -> a single OnlineUser, or a List of OnlineUser when the user has several sessions
	private ConcurrentHashMap userMap = new ConcurrentHashMap();
	
	public OnlineUserUnit() {
		
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void addLoginUser(OnlineUser user) {
		if(!PlatformContextInternal.isPlatformSessionListenerInstalled())
			return;
		
		Object obj = userMap.get(user.getUmUserId());
		
		// Example: adding sessions A then B for user u1 turns u1->A into u1->[A,B], and a third
		// session is appended to that same list.
		if(obj==null) {
			userMap.put(user.getUmUserId(), user);
		} else {
			if(obj instanceof List) {
				List list = (List)obj;
				list.add(user);
			} else {
				List list = new ArrayList();
				list.add(obj);
				list.add(user);
				
				userMap.put(user.getUmUserId(), list);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public synchronized OnlineUser removeLoginUser(String umUserId, String sessionId) {
		if(!PlatformContextInternal.isPlatformSessionListenerInstalled())
			return null;
		
		OnlineUser u;
		
		Object obj = userMap.get(umUserId);
		
		if(obj==null)
			return null;
		
		// An emptied list is left in the map here; getOnlineUserRecords removes it on its next
		// pass.
		if(obj instanceof List) {
			List<OnlineUser> list = (List)obj;
			
			Iterator i = list.iterator();
			
			while(i.hasNext()) {
				u = (OnlineUser)i.next();
				
				if(u.getSession().getId().equals(sessionId)) {
					// Returning right after the removal means the iterator is never advanced over
					// the modified list.
					list.remove(u);
					return u;
				}
			}
			
			return null;
		} else {
			u = (OnlineUser)obj;
			
			if(u.getSession().getId().equals(sessionId)) {
				userMap.remove(umUserId);
				return u;
			} else
				return null;
		}
	}
	
	/**
	 * The first pass logs any failure; the second runs unguarded, so a failure there reaches the
	 * caller.
	 */
	public synchronized void testOnlineUserInvalidateSession() {
		try {
			getOnlineUserRecords();
		} catch(Throwable ex) {
			logger.error("",ex);
		}
		getOnlineUserRecords();
	}
	
	@SuppressWarnings("unchecked")
	public synchronized List<OnlineUserRecord> getOnlineUserRecords() {
		// SimpleDateFormat is not thread-safe, so one is created per call and handed to to().
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		List<OnlineUserRecord> list = new ArrayList<OnlineUserRecord>();
		
		// Keys are copied first because entries may be removed from the map during the loop.
		List<String> userIds = new ArrayList<String>();
		userIds.addAll(userMap.keySet());
		
		for(String uid:userIds) {
			Object v = userMap.get(uid);
			
			if(v==null)
				continue;
			
			if(v instanceof List) {
				List toDelete = new ArrayList();
				List<OnlineUser> vl = (List<OnlineUser>)v;
				
				// sessions whose attributes can no longer be read are dropped
				for(OnlineUser ou:vl) {
					try {
						list.add(to(ou,fmt));
					} catch(Throwable ex) {
						toDelete.add(ou);
					}
				}
				
				if(toDelete.size()>0) {
					for(Object o:toDelete)
						vl.remove(o);
				}
				
				if(vl.size()==0)
					userMap.remove(uid);
			} else {
				try {
					OnlineUser ou = (OnlineUser)v;
					list.add(to(ou,fmt));
				} catch(Throwable ex) {
					userMap.remove(uid);
				}
			}
		}
		
		return list;
	}
	
	private OnlineUserRecord to(OnlineUser u,SimpleDateFormat fmt) {
		OnlineUserRecord r = new OnlineUserRecord();
		r.setClientIp(u.getClientIp());
		r.setUmUserId(u.getUmUserId());
		r.setSessionId(u.getSession().getId());
		r.setLoginTime(fmt.format(u.getLoginTime()));
		
		return r;
	}
	
}
