/*
 * Registry of per-bean-method counters for one collection period: the first lookup of a bean and
 * method creates the element exactly once, and later lookups return the same instance for
 * recording.
 */
package com.branevan.sdk.monitor.controller;

import com.branevan.sdk.monitor.comm.BeanMethodReqRspMonitorElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerMonitorData {

	/**
	 * Static map shared by every instance, holding one canonical String per key so that all
	 * threads lock the same object for that key.
	 */
	private static ConcurrentHashMap<String,String> lock = new ConcurrentHashMap<String,String>();
	private ConcurrentHashMap<String,BeanMethodReqRspMonitorElement> controllerMonitorData = new ConcurrentHashMap<String,BeanMethodReqRspMonitorElement>();
	
	public BeanMethodReqRspMonitorElement getBeanMethodReqRspMonitorElement(String beanName,String methodId){
		// The key is the bean name followed directly by the method id; String.valueOf turns a null
		// bean name into "null".
		String key = new StringBuilder(String.valueOf(beanName)).append(methodId).toString();
		BeanMethodReqRspMonitorElement emt = controllerMonitorData.get(key);
		// Fast path: an existing element is returned without any locking.
		if(emt == null){
			String locKey = lock.get(key);
			if(locKey == null){
				// A global lock makes sure only one String is stored per key, so every thread gets
				// the same monitor object.
				synchronized (lock) {
					locKey = lock.get(key);
					if(locKey == null){
						lock.put(key, key);
						locKey = key;
					}
				}
			}
			// Locking per key means only threads creating the same element wait for each other;
			// the second get stops a duplicate from replacing an element another thread just
			// added.
			synchronized (locKey) {
				emt = controllerMonitorData.get(key);
				if(emt == null){
					emt = new BeanMethodReqRspMonitorElement();
					emt.setMethodId(methodId);
					emt.setBeanName(beanName);
					controllerMonitorData.put(key, emt);
				}
			}
		}
		return emt;
	}
	
	public List<BeanMethodReqRspMonitorElement> getMonitorDatas(){
		// Copies the current values so that callers get a list that later insertions do not
		// change.
		List<BeanMethodReqRspMonitorElement> l = new ArrayList<BeanMethodReqRspMonitorElement>();
		l.addAll(controllerMonitorData.values());
		return l;
	}
}
