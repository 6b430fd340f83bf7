/*
 * Keeps one started Jetty HttpClient per communication component name, built on the first request
 * for that name and reused for every later call with it. getHttpClient checks the shared static
 * map and, under a lock on that map, calls createHttpClient. createHttpClient sets up a daemon
 * QueuedThreadPool and the client from the package-private getters, then starts the client before
 * it is stored. Each getter first looks for a key made of the component name, a dot and the global
 * setting name. Otherwise it falls back to the global setting with a fixed default, and a few
 * component names have built-in values that come before the global setting.
 */
package com.branevan.sdk.rpc.java.stub.http;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import com.branevan.sdk.platform.PlatformContext;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationHttpClient {
	private static final Logger logger = LoggerFactory.getLogger(CommunicationHttpClient.class.getName());
	/**
	 * Shared by all callers and keyed by component name, it only ever receives clients that have
	 * already been started; nothing in this class removes entries.
	 */
	private static ConcurrentHashMap<String, HttpClient> httpClients = new ConcurrentHashMap();

	/**
	 * A config value that does not parse as an integer, or a failure in start, reaches the caller
	 * as the thrown exception, and in that case nothing is put in the map.
	 */
	public static HttpClient getHttpClient(String communicationComponent) throws Exception {
		HttpClient client = httpClients.get(communicationComponent);
		if (client == null) {
			// The second lookup inside the lock stops two threads that both missed the first
			// lookup from each building and starting a client for the same name.
			synchronized (httpClients) {
				client = httpClients.get(communicationComponent);
				if (client == null) {
					httpClients.put(communicationComponent, createHttpClient(communicationComponent));
				}
			}
			// Reading back from the map gives the stored client whether this thread or another one
			// created it.
			client = httpClients.get(communicationComponent);
		}
		return client;
	}

	private static HttpClient createHttpClient(String communicationComponent) throws Exception {
		QueuedThreadPool threadPool = new QueuedThreadPool();
		// The thread name carries the component, so a component named Orders gives threads named
		// HttpRpc[Orders].
		threadPool.setName(new StringBuilder().append("HttpRpc[").append(communicationComponent).append("]").toString());
		threadPool.setMaxIdleTimeMs(getHttpClientMaxIdleTimeMs(communicationComponent));
		threadPool.setMaxQueued(getHttpClientMaxQueued(communicationComponent));
		threadPool.setMaxThreads(getHttpClientMaxThreads(communicationComponent));
		threadPool.setMinThreads(getHttpClientMinThreads(communicationComponent));
		// Daemon threads keep this pool from holding the JVM open at exit.
		threadPool.setDaemon(true);

		HttpClient httpClient = new HttpClient();
		httpClient.setConnectorType(HttpClient.CONNECTOR_SELECT_CHANNEL);
		httpClient.setMaxConnectionsPerAddress(getHttpClientMaxConnectionsPerAddress(communicationComponent));
		httpClient.setThreadPool(threadPool);
		httpClient.setTimeout(getHttpClientTimeout(communicationComponent));
		// With the default of -1, or any value not above zero, setConnectTimeout is skipped and
		// the client keeps its own connect timeout.
		int connectTimeout = getHttpClientConnectTimeout(communicationComponent);
		if (connectTimeout > 0) {
			httpClient.setConnectTimeout(connectTimeout);
		}
		// Starting here means callers of getHttpClient can send requests on the returned client at
		// once.
		httpClient.start();
		return httpClient;
	}

	// A setting prefixed with the component name takes precedence over the global one.
	static int getHttpClientMaxIdleTimeMs(String communicationComponent) {
		// For a component named Orders, the key tried first is
		// Orders.platform.rpc.communication.http.httpClientMaxIdleTimeMs; if it is absent, the
		// global key is read with 60000 as the default.
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientMaxIdleTimeMs").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientMaxIdleTimeMs").toString()));
		}
		return Integer.parseInt(PlatformContext
				.getConfigItem("platform.rpc.communication.http.httpClientMaxIdleTimeMs", "60000"));
	}

	static int getHttpClientMaxQueued(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientMaxQueued").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientMaxQueued").toString()));
		}
		// When neither the prefixed nor the global key is set, the result is -1.
		return Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.communication.http.httpClientMaxQueued", "-1"));
	}

	static int getHttpClientMaxThreads(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientMaxThreads").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientMaxThreads").toString()));
		}
		return Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.communication.http.httpClientMaxThreads", "100"));
	}

	static int getHttpClientMinThreads(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientMinThreads").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientMinThreads").toString()));
		}
		// The component FileDefault gets 2 unless its prefixed key is set, so the global setting
		// never applies to it.
		if (communicationComponent.equals("FileDefault")) {
			return 2;
		}
		return Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.communication.http.httpClientMinThreads", "5"));
	}

	static int getHttpClientMaxConnectionsPerAddress(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientMaxConnectionsPerAddress").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientMaxConnectionsPerAddress").toString()));
		}
		// If neither key is set, the limit is 100 connections per address.
		return Integer.parseInt(PlatformContext
				.getConfigItem("platform.rpc.communication.http.httpClientMaxConnectionsPerAddress", "100"));
	}

	static int getHttpClientTimeout(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientTimeout").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientTimeout").toString()));
		}
		// These built-in timeouts are checked after the prefixed key but before the global key, so
		// the global setting cannot change them. 10MinutesRpc gets 600000, 20MinutesRpc gets
		// 1200000, 30MinutesRpc gets 1800000, and 1HourRpc and FileDefault both get 3600000.
		if (communicationComponent.equals("10MinutesRpc")) {
			return 600000;
		}
		if (communicationComponent.equals("20MinutesRpc")) {
			return 1200000;
		}
		if (communicationComponent.equals("30MinutesRpc")) {
			return 1800000;
		}
		if (communicationComponent.equals("1HourRpc")) {
			return 3600000;
		}
		if (communicationComponent.equals("FileDefault")) {
			return 3600000;
		}
		// Every other component uses the global timeout, which defaults to 300000.
		return Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.communication.http.httpClientTimeout", "300000"));
	}

	static int getHttpClientConnectTimeout(String communicationComponent) {
		if (PlatformContext.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
				.append("platform.rpc.communication.http.httpClientConnectTimeout").toString()) != null) {
			return Integer.parseInt(PlatformContext
					.getConfigItem(new StringBuilder().append(communicationComponent).append(".")
							.append("platform.rpc.communication.http.httpClientConnectTimeout").toString()));
		}
		// The default of -1 makes createHttpClient leave the connect timeout unset.
		return Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.communication.http.httpClientConnectTimeout", "-1"));
	}
}
