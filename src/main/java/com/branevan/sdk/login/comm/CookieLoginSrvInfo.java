/*
 * Keeps a string map, srvMap, split across cookies named _LSC_0, _LSC_1 and so on, at most
 * SRVS_PRE_COOKIE entries each. getCookieLoginSrvInfo gathers every request cookie whose name
 * starts with _LSC and merges their decoded maps into srvMap. Callers edit the map through
 * getSrvMap and call store, which regroups the entries, writes the cookies and expires any
 * previously read name that is no longer written. srvscookies remembers the last read or written
 * cookie names so store and remove know what to expire. All cookies use CookieLoginInfo's path and
 * the configured login domain.
 */
package com.branevan.sdk.login.comm;

import com.branevan.sdk.comm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieLoginSrvInfo {
	/**
	 * Merging uses putAll, so a key found in two cookies keeps the value from whichever cookie is
	 * iterated last. HashMap order is unspecified.
	 */
	HashMap<String, String> srvMap = new HashMap<String, String>();
	HttpServletResponse response;
	HttpServletRequest request;
	/**
	 * Maps cookie name to raw value, first for cookies read from the request and, after store, for
	 * the cookies just written. It is null for instances made by createCookieLoginSrvInfo.
	 */
	Map<String, String> srvscookies;

	static int SRVS_PRE_COOKIE = 3;
	
	
	
	public void store() {
		// An empty map means nothing to keep, so existing cookies are expired instead of writing
		// an empty set.
		if(srvMap == null || srvMap.size() == 0){
			remove();
			return;
		}

		
		List<HashMap<String,String>> groups = new ArrayList<HashMap<String,String>>();
		
		HashMap<String,String> m = null;
		// A new group starts after every three entries, so 7 entries give groups of 3, 3 and 1,
		// written as _LSC_0, _LSC_1 and _LSC_2. Which entry lands in which cookie follows HashMap
		// order.
		for (String s : this.srvMap.keySet()) {
			if(m == null){
				m = new HashMap<String,String>();
				groups.add(m);
			}
			m.put(s, this.srvMap.get(s));
			
			if(m.size() >= SRVS_PRE_COOKIE){
				m = null;
			}
		}
		
		Map<String,String> cks = new HashMap<String,String>();
		for(int i=0;i<groups.size();i++){
			cks.put("_LSC_" + i, Util.encodeMapToString(groups.get(i)));
		}
		// No max age is set, so these stay at the servlet default of -1 and last only for the
		// browser session.
		for(String c : cks.keySet()){
			Cookie srvCookie = new Cookie(c,
					cks.get(c));
			srvCookie.setPath(CookieLoginInfo.getCookiePath(request));
			String d = LoginDomainUtil.getLoginCookieDomain();
			if(d != null){
				srvCookie.setDomain(d);
			}
			response.addCookie(srvCookie);
			// Removing each rewritten name leaves only stale names to expire below. For example,
			// going from 10 entries (_LSC_0 to _LSC_3) down to 7 leaves _LSC_3 to be deleted.
			if (srvscookies != null) {
				srvscookies.remove(c);
			}
		}
		
		if (srvscookies != null) {
			for (String c : srvscookies.keySet()) {
				Cookie srvCookie = new Cookie(c, "DELETE");
				String d = LoginDomainUtil.getLoginCookieDomain();
				if(d != null){
					srvCookie.setDomain(d);
				}
				srvCookie.setPath(CookieLoginInfo.getCookiePath(request));
				srvCookie.setMaxAge(0);
				response.addCookie(srvCookie);
			}
			srvscookies.clear();
		}
		srvscookies = cks;
		
	}
	
    
	/**
	 * Also clears srvMap, so a later store finds it empty and simply calls remove again.
	 */
	public void remove() {
		if (srvscookies != null) {
			for (String c : srvscookies.keySet()) {
				Cookie srvCookie = new Cookie(c, "DELETE");
				String d = LoginDomainUtil.getLoginCookieDomain();
				if(d != null){
					srvCookie.setDomain(d);
				}
				srvCookie.setPath(CookieLoginInfo.getCookiePath(request));
				srvCookie.setMaxAge(0);
				response.addCookie(srvCookie);
			}
			srvscookies.clear();
		}
		if(srvMap != null){
			srvMap.clear();
		}
	}
    
	private CookieLoginSrvInfo(HttpServletRequest request,
			HttpServletResponse response) {
		this.response = response;
		this.request = request;

	}

	public static CookieLoginSrvInfo createCookieLoginSrvInfo(
			HttpServletRequest request, HttpServletResponse response) {

		return new CookieLoginSrvInfo(request, response);
	}

	private CookieLoginSrvInfo(Map<String, String> srvsc,
			HttpServletRequest request, HttpServletResponse response) {
		this.srvscookies = srvsc;
		this.response = response;
		this.request = request;
		
		
		this.srvMap = new HashMap<String, String>();
		for (String s : srvsc.keySet()) {
			String v = srvsc.get(s);
			HashMap<String,String> temp = Util.decodeMapFromString(v);
			if(temp != null && temp.size() > 0){
				this.srvMap.putAll(temp);
			}
		}
	}

	public static CookieLoginSrvInfo getCookieLoginSrvInfo(
			HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, String> srvsc = new HashMap<String, String>();
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				// The prefix test matches the _LSC_n names written by store. The method returns
				// null when none are present, in which case callers use createCookieLoginSrvInfo.
				if (c.getName().startsWith("_LSC")) {
					srvsc.put(c.getName(),c.getValue());
				}
			}
		}
		if (srvsc.keySet().size() > 0) {
			return new CookieLoginSrvInfo(srvsc, request, response);
		} else {
			return null;
		}
	}

	public HashMap<String, String> getSrvMap() {
		return srvMap;
	}

}
