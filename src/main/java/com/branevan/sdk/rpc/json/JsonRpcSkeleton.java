/*
 * Two static registries, filled by publishJsonFunction and publishJsonBean, serve both halves of
 * the browser call. The stub methods write a JavaScript variable whose functions all go through
 * one generated call helper. invoke resolves the posted name against the same registries and runs
 * the method reflectively. Function names are looked up before "bean.method" names, so a function
 * registered as "orderBean.query" hides that bean method. Stubs and answers are both written as
 * UTF-8 text/javascript.
 */
package com.branevan.sdk.rpc.json;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.rpc.java.skeleton.JsonParamterResolver;
import com.branevan.sdk.rpc.java.skeleton.MethodJsonParamterResolver;
import com.branevan.sdk.rpc.java.skeleton.ServiceMethodSkeleton;
import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON RPC for browsers: published beans and functions, their JavaScript stubs, and the call
 * (POST, header X_RPC: JSON, params functionName and args = JSON array; answer {"code":0,"rt":..}).
 */
public class JsonRpcSkeleton {
	private static final Logger logger = LoggerFactory.getLogger(JsonRpcSkeleton.class);

	private static ConcurrentHashMap<String, Object> jsonBeans = new ConcurrentHashMap<String, Object>();

	private static ConcurrentHashMap<String, ServiceMethodSkeleton> jsonFunctions = new ConcurrentHashMap<String, ServiceMethodSkeleton>();

	public static void publishJsonFunction(String functionName, Method method, Object serviceObject) {
		ServiceMethodSkeleton sm = new ServiceMethodSkeleton();
		sm.setMethod(method);
		sm.setTarget(serviceObject);
		// Publishing under the same name again replaces the earlier entry. Concurrent maps let
		// publishing and serving overlap.
		jsonFunctions.put(functionName, sm);
		logger.info("PublishJsonFunction: functionName:=" + functionName);
	}

	public static void publishJsonBean(String beanName, Object serviceObject) {
		jsonBeans.put(beanName, serviceObject);
		logger.info("PublishJsonBean: beanName:=" + beanName);
	}

	/**
	 * Writes "var beanName = {...}" with one function per public method name of the bean.
	 */
	public static void getBeanJsonStub(String beanName, HttpServletResponse response, HttpServletRequest request) throws IOException {
		Object bean = jsonBeans.get(beanName);
		if (bean == null) {
			response.sendError(404);
			return;
		}
		// The linked set collapses overloads into one JavaScript function per name and keeps the
		// order getMethods returns.
		Set<String> names = new LinkedHashSet<String>();
		for (Method m : bean.getClass().getMethods()) {
			// Object's own methods such as toString and wait are left out, but public methods
			// inherited from any other superclass are stubbed.
			if (m.getDeclaringClass() != Object.class) {
				names.add(m.getName());
			}
		}
		StringBuilder js = new StringBuilder();
		js.append("var ").append(beanName).append(" = (function() {\n");
		appendCall(js, request);
		js.append("\treturn {\n");
		int i = 0;
		for (String name : names) {
			js.append("\t\t").append(name).append(": function() { return call(\"").append(beanName).append('.').append(name).append("\", arguments); }");
			// Counting against the set's size puts a comma after every entry but the last, e.g.
			// "query,\n" then "save\n" for two names.
			js.append(++i < names.size() ? ",\n" : "\n");
		}
		js.append("\t};\n})();\n");
		writeScript(js, response);
	}

	/**
	 * Writes "var functionName = function(...)".
	 */
	public static void getFunctionJsonStub(String functionName, HttpServletResponse response, HttpServletRequest request) throws IOException {
		if (!jsonFunctions.containsKey(functionName)) {
			response.sendError(404);
			return;
		}
		StringBuilder js = new StringBuilder();
		js.append("var ").append(functionName).append(" = (function() {\n");
		appendCall(js, request);
		js.append("\treturn function() { return call(\"").append(functionName).append("\", arguments); };\n})();\n");
		writeScript(js, response);
	}

	/**
	 * Runs the call named by the request parameter functionName ("bean.method" or a function
	 * name) with the JSON array in parameter args, and writes {"code":0,"rt":returnValue}.
	 */
	public static void invoke(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String functionName = request.getParameter("functionName");
		String argsText = request.getParameter("args");
		// A missing args parameter means a call with no arguments. Text that is present must parse
		// as a JSON array, and the cast happens before the try below.
		JSONArray args = argsText == null ? new JSONArray() : (JSONArray) JsonUtil.parser(argsText);
		Method method = null;
		Object target = null;
		ServiceMethodSkeleton sm = functionName == null ? null : jsonFunctions.get(functionName);
		if (sm != null) {
			method = sm.getMethod();
			target = sm.getTarget();
		} else if (functionName != null && functionName.lastIndexOf('.') > 0) {
			int dot = functionName.lastIndexOf('.');
			target = jsonBeans.get(functionName.substring(0, dot));
			if (target != null) {
				// JavaScript has no overloads: the first method of that name wins, unless one
				// takes exactly the number of arguments sent.
				String name = functionName.substring(dot + 1);
				// The first method with that name, in getMethods order, is kept until one appears
				// whose parameter count equals args.size(), and each later such method replaces
				// it. For query(a) and query(a,b) called with two arguments, query(a,b) is chosen.
				for (Method m : target.getClass().getMethods()) {
					if (m.getName().equals(name) && m.getDeclaringClass() != Object.class
							&& (method == null || m.getParameterTypes().length == args.size())) {
						method = m;
					}
				}
			}
		}
		// An unknown function, bean or method name answers 404 without running anything.
		if (method == null) {
			response.sendError(404);
			return;
		}
		Object rt;
		try {
			Object[] argArray = toArguments(method, functionName, args);
			method.setAccessible(true);
			rt = method.invoke(target, argArray);
		} catch (InvocationTargetException e) {
			logger.error("JsonRpc Error: functionName:=" + functionName, e.getCause());
			throw new ServletException(e.getCause());
		} catch (Exception e) {
			logger.error("JsonRpc Error: functionName:=" + functionName, e);
			throw new ServletException(e);
		}
		// code is always 0 here, because failures leave as a ServletException instead of a JSON
		// body.
		HashMap answer = new HashMap();
		answer.put("code", 0);
		answer.put("rt", rt);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/javascript");
		response.getWriter().write(JsonUtil.toJson(answer, false));
	}

	/**
	 * A @JsonParamterResolver on the method gets the request as {"functionName":..,"args":[..]};
	 * otherwise each JSON argument is mapped to its parameter type, missing ones to null.
	 */
	private static Object[] toArguments(Method method, String functionName, JSONArray args) throws Exception {
		JsonParamterResolver jr = method.getAnnotation(JsonParamterResolver.class);
		if (jr != null) {
			JSONObject rpcRequest = new JSONObject();
			rpcRequest.getValue().put("functionName", new JSONString(functionName));
			rpcRequest.getValue().put("args", args);
			// The annotated resolver class is built through its no-argument constructor on every
			// call, and its array is passed to invoke as is.
			return ((MethodJsonParamterResolver) jr.value().getDeclaredConstructor().newInstance()).resolve(rpcRequest);
		}
		Class[] types = method.getParameterTypes();
		Object[] argArray = new Object[types.length];
		// Extra JSON arguments are dropped and missing ones stay null, e.g. args [1] for
		// f(int,String) gives {1, null}. A primitive parameter left null makes Method.invoke throw
		// IllegalArgumentException.
		for (int i = 0; i < types.length && i < args.size(); i++) {
			argArray[i] = JsonUtil.toJava(args.get(i), types[i]);
		}
		return argArray;
	}

	/**
	 * The shared call(functionName, arguments): a synchronous POST to the app that returns the
	 * answer's rt.
	 */
	private static void appendCall(StringBuilder js, HttpServletRequest request) {
		js.append("\tfunction call(functionName, args) {\n");
		js.append("\t\tvar xhr = new XMLHttpRequest();\n");
		// The stub posts to the context root, e.g. "/shop/", so the filter must be mapped there to
		// see the header.
		js.append("\t\txhr.open(\"POST\", \"").append(request.getContextPath()).append("/\", false);\n");
		js.append("\t\txhr.setRequestHeader(\"X_RPC\", \"JSON\");\n");
		js.append("\t\txhr.setRequestHeader(\"Content-Type\", \"application/x-www-form-urlencoded; charset=UTF-8\");\n");
		// arguments is copied into a real array so stringify writes a JSON array. Both fields are
		// URL-encoded to match the form content type above.
		js.append("\t\txhr.send(\"functionName=\" + encodeURIComponent(functionName) + \"&args=\" + encodeURIComponent(JSON.stringify(Array.prototype.slice.call(args))));\n");
		js.append("\t\tif (xhr.status != 200) {\n");
		js.append("\t\t\tthrow new Error(functionName + \" failed: HTTP \" + xhr.status);\n");
		js.append("\t\t}\n");
		js.append("\t\treturn JSON.parse(xhr.responseText).rt;\n");
		js.append("\t}\n");
	}

	private static void writeScript(StringBuilder js, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/javascript");
		response.getWriter().write(js.toString());
	}
}
