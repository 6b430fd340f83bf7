/*
 * Serves the web services held on the default CXF bus. init(ServletContext) gives the servlet's
 * own init a ServletConfig built here, named WebServiceProxy and with no init parameters.
 */
package com.branevan.sdk.rpc.ws;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.BusFactory;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * CXF servlet on the default bus, where RpcContext.exportWebService publishes. It initialises
 * itself on the first request unless init(ServletContext) was called before.
 */
public class WebServiceProxy extends CXFNonSpringServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * volatile lets service read the flag without locking. The synchronized init checks it again,
	 * so two first requests initialise only once.
	 */
	private volatile boolean inited = false;

	public WebServiceProxy() {
		setBus(BusFactory.getDefaultBus());
	}

	public synchronized void init(final ServletContext servletContext) throws ServletException {
		if (inited) {
			return;
		}
		init(new ServletConfig() {
			public String getServletName() {
				return "WebServiceProxy";
			}
			public ServletContext getServletContext() {
				return servletContext;
			}
			public String getInitParameter(String name) {
				return null;
			}
			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		});
		// Set only after init returns, so a failed init leaves the flag false and the next request
		// tries again.
		inited = true;
	}

	@Override
	public void service(javax.servlet.http.HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (!inited) {
			init(request.getServletContext());
		}
		// The cast selects the ServletRequest overload of the superclass service instead of
		// re-entering this override.
		super.service((ServletRequest) request, (ServletResponse) response);
	}
}
