/*
 * Keeps one request/response counter element per bean and method. Each element is created on the
 * first lookup and shared by later callers. A lookup first reads the map without locking. On a
 * miss it takes a per-key lock object from a static map shared by every instance, then re-reads
 * before creating and storing the element.
 */
package com.branevan.sdk.monitor.repository;

import com.branevan.sdk.monitor.comm.BeanMethodReqRspMonitorElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RepositoryMonitorData {
	
	/**
	 * Lock objects keyed by bean name plus method id; the first string stored for a key is the one
	 * every thread synchronizes on, and entries are never removed.
	 */
	private static ConcurrentHashMap<String,String> lock = new ConcurrentHashMap<String,String>();
	
	private ConcurrentHashMap<String,BeanMethodReqRspMonitorElement> repositoryMonitorData =
			new ConcurrentHashMap<String,BeanMethodReqRspMonitorElement>();
	
	public BeanMethodReqRspMonitorElement getBeanMethodReqRspMonitorElement(String beanName,String methodId){
		
		// Plain concatenation with no separator between bean name and method id.
		String key = beanName + methodId;
		BeanMethodReqRspMonitorElement emt = repositoryMonitorData.get(key);
		if(emt == null){
			String locKey = lock.get(key);
			// Without braces only the synchronized block is guarded; when a lock string already
			// exists it is used directly.
			if(locKey == null)
			synchronized(lock){
				locKey = lock.get(key);
				if(locKey == null) {
					lock.put(key, key);
					locKey = key;
				}
			}
			synchronized(locKey){
				// Re-read under the per-key lock so two threads racing on a new key end up with
				// the same element.
				emt = repositoryMonitorData.get(key);
				if(emt == null){
					emt = new BeanMethodReqRspMonitorElement();
					emt.setMethodId(methodId);
					emt.setBeanName(beanName);
					repositoryMonitorData.put(key, emt);
				}
			}
		}
		return emt;
	}
	/**
	 * Returns a new list; elements added to the map afterwards do not appear in it.
	 */
	public List<BeanMethodReqRspMonitorElement> getMonitorDatas() {
		List<BeanMethodReqRspMonitorElement> l = new ArrayList<BeanMethodReqRspMonitorElement>();
		l.addAll(repositoryMonitorData.values());
		return l;
	}
}
