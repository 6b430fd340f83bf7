/*
 * Static entry point that hands a servlet request to the platform's web-service proxy, wrapping
 * the request so the proxy sees a /WebService servlet path.
 */
package com.branevan.sdk.rpc.ws;

import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class WebServiceSkeleton {
	
	public static void invoke(javax.servlet.http.HttpServletRequest request, HttpServletResponse response) throws IOException {
		WebServiceProxy proxy = (WebServiceProxy) PlatformContextInternal.getWebServiceProxy();
		// A missing proxy means web services are not available, so the call fails with a runtime
		// exception.
		if(proxy==null) {
			throw new RuntimeException("Not Support WebService");
		}
		try {
			proxy.service(new com.branevan.sdk.rpc.ws.HttpServletRequest(request), response);
		} catch (ServletException e) {
			throw new RuntimeException(e);
		}
	}
}
