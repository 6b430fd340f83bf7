/*
 * Holds two shared, process-wide maps from bean names and from method ids to shorter names;
 * lookups fall back to the key itself, so an unmapped key "x" returns "x".
 */
package com.branevan.sdk.monitor.util;

import java.util.concurrent.ConcurrentHashMap;

public class ShortNameCache {

	/**
	 * Public and mutable; callers fill these directly or through the getters, and
	 * ConcurrentHashMap lets that happen alongside lookups.
	 */
	public static ConcurrentHashMap<String, String> beanNameShortName = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> methodIdShortName = new ConcurrentHashMap<String, String>();
	
	public static ConcurrentHashMap<String, String> getBeanNameShortName() {
		return beanNameShortName;
	}
	
	public static ConcurrentHashMap<String, String> getMethodIdShortName() {
		return methodIdShortName;
	}
	
	public static String getBeanNameShortName(String key) {
		String shortName = beanNameShortName.get(key);
		if(shortName == null) {
			return key;
		}
		
		return shortName;
	}
	
	public static String getMethodIdShortName(String key) {
		String shortName = methodIdShortName.get(key);
		if(shortName == null) {
			return key;
		}
		
		return shortName;
	}
	
}
