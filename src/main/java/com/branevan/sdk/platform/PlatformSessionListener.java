/*
 * Session listener that cleans up after a session holding a _UM_USER_ID ends. In order, it removes
 * the user from the online-user monitor, fires a session-timeout event, and drops the cached user
 * profile. Constructing it marks the listener as installed in PlatformContextInternal.
 */
package com.branevan.sdk.platform;

import com.branevan.sdk.platform.comm.PlatformContextInternal;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformSessionListener implements HttpSessionListener{
	private Logger logger = LoggerFactory.getLogger(PlatformSessionListener.class);
	public PlatformSessionListener() {
		PlatformContextInternal.setPlatformSessionListenerInstalled(true);
	}
	public void sessionCreated(HttpSessionEvent se) {
		
	}

	/**
	 * The user ID is put into the thread's request context before cleanup and released in finally.
	 * A failure in any step is logged and rethrown, which skips the steps after it.
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
		String umUserId=(String)se.getSession().getAttribute("_UM_USER_ID");
		if(umUserId!=null){
			PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);	
			try{
				try{
					PlatformContextInternal.getMonitorContext().getOnlineUserUnit().removeLoginUser(umUserId, se.getSession().getId());	
				}catch(Throwable te){
					logger.error("removeUserProfile error",te);
					throw new RuntimeException(te);
				}
				try{
					PlatformContextInternal.getLoginEventMgrImpl().fireSessionTimeout(se.getSession());
				}catch(Throwable te){
					logger.error("listener error",te);
					throw new RuntimeException(te);
				}
				try{									
					PlatformContext.getPlatformCacheManager().removeUserProfile(umUserId);	
				}catch(Throwable te){
					logger.error("removeUserProfile error",te);
					throw new RuntimeException(te);
				}
			}finally{
				PlatformContextInternal.releaseHttpRequestThreadContextData();
			}
		}
		
	}

}
