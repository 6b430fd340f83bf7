/*
 * Holds the ordered listener list. The constructor always registers PlatformLoginEventListener
 * first, so it runs before listeners added later.
 */
package com.branevan.sdk.login.listener;

import java.util.ArrayList;
import java.util.List;

public class LoginEventMgr {
	
	protected List<LoginEventListener>  listeners = new ArrayList<LoginEventListener>();
	public LoginEventMgr(){
		addListenrer(new PlatformLoginEventListener());
	}
	public void addListenrer(LoginEventListener listener){
		listeners.add(listener);
	}	
}
