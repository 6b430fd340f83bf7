/*
 * Dispatches each login event to all registered listeners in list order. All four fire methods
 * share one pattern. A listener that throws is logged and recorded, and the loop continues so the
 * remaining listeners still run. After the loop, the recorded listener names and stack traces are
 * thrown together as one RuntimeException. The caller therefore learns of every failure, but only
 * after all listeners have run.
 */
package com.branevan.sdk.login.listener;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginEventMgrImpl extends LoginEventMgr{
	
	
	
	private Logger logger = LoggerFactory.getLogger(LoginEventMgrImpl.class);
	public LoginEventMgrImpl(){
		
	}
	public void fireAfterLogout(HttpServletRequest request,HttpServletResponse response){
		
		// This in-memory buffer gathers a header line and a stack trace for each failing listener.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		boolean hasError = false;
		// Catching Throwable means Errors from a listener are also collected instead of ending the
		// loop.
		for(LoginEventListener listener:this.listeners){
			try {
				listener.onAfterLogout(request, response);
			}catch (Throwable e) {
				logger.error("login listener error", e);
				pw.println("\r\nError Of Listener:"+listener.getClass().getName()+"-------------------------");
				hasError = true;
				e.printStackTrace(pw);
			}
		}
		if(hasError){
			// PrintWriter buffers its output through an encoder, so flushing is needed before
			// reading the bytes, or text may be missing.
			pw.flush();
			// Decoding with the default charset matches the default encoding the PrintWriter wrote
			// with.
			throw new RuntimeException(new String(os.toByteArray()));
		}
	}
	public void fireLogin(HttpServletRequest request,HttpServletResponse response){
		

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		boolean hasError = false;		
		for(LoginEventListener listener:this.listeners){
			try {
				// PlatformLoginEventListener is first in the list, so it has recorded the login
				// before other listeners run.
				listener.onLogin(request, response);
			}catch (Throwable e) {
				logger.error("login listener error", e);
				pw.println("\r\nError Of Listener:"+listener.getClass().getName()+"-------------------------");
				hasError = true;
				e.printStackTrace(pw);
			}
		}
		if(hasError){
			pw.flush();
			throw new RuntimeException(new String(os.toByteArray()));
		}		
	}
	public void fireSessionTimeout(HttpSession session){		

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		boolean hasError = false;		
		for(LoginEventListener listener:this.listeners){
			try {
				listener.onSessionTimeout(session);
			}catch (Throwable e) {
				logger.error("login listener error", e);
				pw.println("\r\nError Of Listener:"+listener.getClass().getName()+"-------------------------");
				hasError = true;
				e.printStackTrace(pw);
			}
		}
		if(hasError){
			pw.flush();
			throw new RuntimeException(new String(os.toByteArray()));
		}
	}	
	public void fireBeforeLogout(HttpServletRequest request,HttpServletResponse response){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(os);
		boolean hasError = false;		
		for(LoginEventListener listener:this.listeners){
			try {
				listener.onBeforeLogout(request, response);
			}catch (Throwable e) {
				logger.error("login listener error", e);
				pw.println("\r\nError Of Listener:"+listener.getClass().getName()+"-------------------------");
				hasError = true;
				e.printStackTrace(pw);
			}
		}
		if(hasError){
			pw.flush();
			throw new RuntimeException(new String(os.toByteArray()));
		}
	}
}
