package com.branevan.stubs;

import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.um.domain.UserEntity;
import com.branevan.sdk.um.query.AppDefinationQuery;
import com.branevan.sdk.um.query.AppDefinationQuery2;
import com.branevan.sdk.um.query.AppDefinationQuery3;
import com.branevan.sdk.um.query.AppDefinationQueryResult;
import com.branevan.sdk.um.query.AppInstancesQuery;
import com.branevan.sdk.um.query.AppInstancesQueryResult;
import com.branevan.sdk.um.query.Query;
import com.branevan.sdk.um.query.QueryResult;
import com.branevan.sdk.um.query.UmintfQuery;
import com.branevan.sdk.um.query.UmintfQueryResult;
import com.branevan.sdk.um.query.UserEntityQuery;
import com.branevan.sdk.um.query.UserEntityQueryResult;
import com.branevan.sdk.um.query.UserGroupNumbersQuery;
import com.branevan.sdk.um.query.UserGroupNumbersQueryResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.beans.XMLDecoder;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the user-management server "umintf": a small HTTP server on 127.0.0.1 that speaks
 * the SDK's Java RPC wire format (a Java-serialised HashMap each way, the answer's length in the
 * InvokeBytes header) and serves the query service com.branevan.umintf.query from a data file.
 * The data file is a java.beans.XMLDecoder document holding one map: "app.&lt;id&gt;" an
 * AppDefinationImpl, "password.&lt;id&gt;" its app password, "user.&lt;umUserId&gt;" a user's UserEntity,
 * "groups.&lt;umUserId&gt;" the HashSet of the user's group numbers.
 */
public class UmStandIn {
	public static final String SERVICE_ID = "com.branevan.umintf.query";

	private final Map<String, Object> data;
	private final HttpServer server;

	public UmStandIn(Map<String, Object> data, int port) throws IOException {
		this.data = data;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readData(String file) throws IOException {
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(file))) {
			return (Map<String, Object>) decoder.readObject();
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/umintf/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try (InputStream in = exchange.getRequestBody()) {
			HashMap<?, ?> invoke = (HashMap<?, ?>) new ObjectInputStream(in).readObject();
			if (invoke.get("_TestEndPointFlag_") == null) {
				if (!SERVICE_ID.equals(invoke.get("ServiceId"))) {
					throw new IllegalArgumentException("Unknown service " + invoke.get("ServiceId"));
				}
				result.put("ReturnValue", answer(((Object[]) invoke.get("ArgArray"))[0]));
			}
			result.put("InvokeStat", "InvokeSucess");
		} catch (Exception e) {
			StringWriter msg = new StringWriter();
			e.printStackTrace(new PrintWriter(msg));
			result.put("InvokeStat", "InvokeFail");
			result.put("FialMsg", msg.toString());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(result);
		}
		exchange.getResponseHeaders().add("InvokeBytes", String.valueOf(bytes.size()));
		exchange.getResponseHeaders().add("HasFileReturn", "N");
		exchange.sendResponseHeaders(200, bytes.size());
		try (OutputStream os = exchange.getResponseBody()) {
			bytes.writeTo(os);
		}
	}

	private Object answer(Object arg) {
		if (arg instanceof List) {
			List<QueryResult> results = new ArrayList<QueryResult>();
			for (Object q : (List<?>) arg) {
				results.add(query((Query) q));
			}
			return results;
		}
		return query((Query) arg);
	}

	QueryResult query(Query query) {
		if (query instanceof AppDefinationQuery) {
			AppDefinationQuery q = (AppDefinationQuery) query;
			Object password = data.get("password." + q.getAppId());
			return definationResult(password != null && password.equals(q.getAppPassword()) ? app(q.getAppId()) : null,
					"App " + q.getAppId() + " unknown or its password is wrong");
		}
		if (query instanceof AppDefinationQuery2) {
			AppDefinationQuery2 q = (AppDefinationQuery2) query;
			for (String ip : q.getIpList()) {
				AppDefinationImpl app = appByInstance("http://" + ip + ":" + q.getPort() + q.getContext());
				if (app != null) {
					return definationResult(app, null);
				}
			}
			return definationResult(null, "No app has an instance at " + q.getIpList() + ":" + q.getPort() + q.getContext());
		}
		if (query instanceof AppDefinationQuery3) {
			String context = ((AppDefinationQuery3) query).getContext();
			for (AppDefinationImpl app : apps()) {
				for (String url : instances(app)) {
					if (url.endsWith(context)) {
						return definationResult(app, null);
					}
				}
			}
			return definationResult(null, "No app has an instance at context " + context);
		}
		if (query instanceof AppInstancesQuery) {
			String appId = ((AppInstancesQuery) query).getAppId();
			AppInstancesQueryResult r = new AppInstancesQueryResult();
			r.setAppId(appId);
			AppDefinationImpl app = app(appId);
			if ("umintf".equals(appId)) {
				r.setUrls(new ArrayList<String>(Collections.singletonList(getUrl())));
			} else if (app != null && app.getRpcSupportInstances() != null) {
				r.setUrls(new ArrayList<String>(app.getRpcSupportInstances()));
			}
			return r;
		}
		if (query instanceof UmintfQuery) {
			UmintfQueryResult r = new UmintfQueryResult();
			r.setUmintfHosts(new ArrayList<String>(Collections.singletonList(getUrl())));
			r.setEnv("stand-in");
			return r;
		}
		if (query instanceof UserEntityQuery) {
			UserEntityQueryResult r = new UserEntityQueryResult();
			r.setUserEntity((UserEntity) data.get("user." + ((UserEntityQuery) query).getUmUserId()));
			return r;
		}
		if (query instanceof UserGroupNumbersQuery) {
			UserGroupNumbersQueryResult r = new UserGroupNumbersQueryResult();
			r.setUmUserId(((UserGroupNumbersQuery) query).getUmUserId());
			r.setUserGroupNumbers((HashSet<String>) data.get("groups." + r.getUmUserId()));
			return r;
		}
		throw new IllegalArgumentException("Unsupported query " + query.getClass().getName());
	}

	private AppDefinationQueryResult definationResult(AppDefinationImpl app, String errorMessage) {
		AppDefinationQueryResult r = new AppDefinationQueryResult();
		r.setSucess(app != null);
		r.setAppDefination(app);
		if (app == null) {
			r.setErrorMessage(errorMessage);
		}
		return r;
	}

	private AppDefinationImpl app(String appId) {
		return (AppDefinationImpl) data.get("app." + appId);
	}

	private List<AppDefinationImpl> apps() {
		List<AppDefinationImpl> apps = new ArrayList<AppDefinationImpl>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (e.getKey().startsWith("app.")) {
				apps.add((AppDefinationImpl) e.getValue());
			}
		}
		return apps;
	}

	private AppDefinationImpl appByInstance(String url) {
		for (AppDefinationImpl app : apps()) {
			if (instances(app).contains(url)) {
				return app;
			}
		}
		return null;
	}

	private static List<String> instances(AppDefinationImpl app) {
		List<String> urls = new ArrayList<String>();
		if (app.getRpcSupportInstances() != null) {
			urls.addAll(app.getRpcSupportInstances());
		}
		if (app.getRpcNotSupportInstances() != null) {
			urls.addAll(app.getRpcNotSupportInstances());
		}
		return urls;
	}
}
