/*
 * Offers RPC calls, connection tests, downloads and uploads over HTTP, passing each call unchanged
 * to the instance's own HttpComponent. The instance built when the class loads is the one
 * getInstance returns. The public constructor creates further independent instances, each with its
 * own HttpComponent.
 */
package com.branevan.sdk.rpc.java.stub.http;

import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.rpc.java.stub.http.policy.RpcPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class HttpCommunicationService {
	private static final Logger logger = Logger.getLogger(HttpCommunicationService.class.getName());
	private HttpComponent httpComponent = null;

	/**
	 * Because this is created eagerly when the class loads, getInstance needs no locking.
	 */
	static HttpCommunicationService httpCommunicationService = new HttpCommunicationService();

	public static HttpCommunicationService getInstance() {
		return httpCommunicationService;
	}

	public HttpCommunicationService() {
		this.httpComponent = new HttpComponent();
	}

	public void communication(HashMap invoke, HashMap rpcInvocationResult, RpcPolicy policy) {
		this.httpComponent.communication(invoke, rpcInvocationResult, policy);
	}

	public void testConnection(HashMap invoke, HashMap rpcInvocationResult, String url) {
		this.httpComponent.testConnection(invoke, rpcInvocationResult, url);
	}

	public XFile download(String url, Map<String, String> securityHeaders) throws IOException {
		return this.httpComponent.download(url, securityHeaders);
	}

	/**
	 * This overload writes into the caller's OutputStream instead of returning an XFile; it does
	 * not close the stream itself.
	 */
	public void download(String url, OutputStream os, Map<String, String> securityHeaders) throws IOException {
		this.httpComponent.download(url, os, securityHeaders);
	}

	public String upload(String url, InputStream in, Map<String, String> securityHeaders) throws IOException {
		return this.httpComponent.upload(url, in, securityHeaders);
	}
}
