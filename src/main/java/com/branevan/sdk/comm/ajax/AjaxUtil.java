/*
 * Sends objects back as JSONP: each overload serializes the object with JsonUtil and wraps it as
 * callback(json); in the reply. The callback name comes from the "callback" request parameter or
 * one the caller names. The reply uses content type text/javascript and the app's configured
 * encoding, or a given one. On any Throwable the error is logged and an AjaxResponse with status
 * false and "Error:" plus the exception message is sent instead. If that fallback fails too, it is
 * only logged.
 */
package com.branevan.sdk.comm.ajax;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AjaxUtil {
	
	private final static Logger logger = LoggerFactory.getLogger(AjaxUtil.class);

	public static String toJson(final Object object) {
		//return json from object
		return JsonUtil.toJson(object, true);
	}

	// keep only characters valid in a JavaScript callback name
	private static String safeCallback(final String name) {
		// A missing parameter yields null, which the callers' string concatenation turns into the
		// literal text "null(...);".
		if (name == null) {
			return null;
		}
		// Drops every character outside letters, digits, '_', '$' and '.'; for example
		// "cb();alert" becomes "cbalert", so the name cannot end the call early.
		return name.replaceAll("[^A-Za-z0-9_$.]", "");
	}
	
	public static void returnAjax(final HttpServletRequest request,
			final HttpServletResponse response, final AjaxResponse object) throws IOException {
		// Same as the four-argument form, with the encoding taken from the platform's app
		// definition.
		returnAjax(request, response, object, PlatformContext.getAppDefination().getAppEncode());
	}

	public static void returnAjax(final HttpServletRequest request,
			final HttpServletResponse response, final AjaxResponse object, final String encode) throws IOException {
		try {
			final String json = toJson(object);
			final String output = safeCallback(request.getParameter("callback")) + "(" + json
					+ ");";
			// The encoding must be set before getWriter() is called, or the writer ignores it.
			response.setCharacterEncoding(encode);//GBK、UTF-8 etc;
			response.setContentType("text/javascript");
			response.getWriter().write(output);
		} catch (final Throwable e) {
			//完全未出结果则输出错误异常
			logger.error("returnAjax Error " + request.getRequestURL().toString(), e);
			// The fallback reply always uses the app encoding, not the encode argument passed in.
			final AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("Error:" + e.getMessage());
			// If building or writing the error reply also fails, it is only logged and the client
			// gets no further output.
			try {
				final String json = toJson(rsp);
				response.setCharacterEncoding(PlatformContext
						.getAppDefination().getAppEncode());
				response.setContentType("text/javascript");
				final String output = safeCallback(request.getParameter("callback")) + "("
						+ json + ");";
				response.getWriter().write(output);
			} catch (final Throwable e1) {
				logger.error("returnAjax Fotal Error " + request.getRequestURL().toString(), e1);
			}
		}
	}
	
	
	/**
	 * 
	 * @param callBackFunctionParamter  "callBack"
	 * @param request
	 * @param response
	 * @param object
	 * @throws IOException 
	 */
	public static void returnAjax(final String callBackFunctionParamter, final HttpServletRequest request,
			final HttpServletResponse response, final AjaxResponse object) throws IOException {
		// Identical flow to the "callback" version, except that the callback name is read from the
		// parameter the caller names and the encoding always comes from the app definition.
		try {
			final String json = toJson(object);
			final String output = safeCallback(request.getParameter(callBackFunctionParamter)) + "(" + json
					+ ");";
			response.setCharacterEncoding(PlatformContext
					.getAppDefination().getAppEncode());//GBK、UTF-8 etc;
			response.setContentType("text/javascript");
			response.getWriter().write(output);
		} catch (final Throwable e) {
			//完全未出结果则输出错误异常
			logger.error("returnAjax Error " + request.getRequestURL().toString(), e);
			final AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("Error:" + e.getMessage());
			try {
				final String json = toJson(rsp);
				response.setCharacterEncoding(PlatformContext
						.getAppDefination().getAppEncode());
				response.setContentType("text/javascript");
				final String output = safeCallback(request.getParameter(callBackFunctionParamter)) 
						+ "(" + json + ");";
				response.getWriter().write(output);
			} catch (final Throwable e1) {
				logger.error("returnAjax Fotal Error " + request.getRequestURL().toString(), e1);
			}
		}
	}
	
	/**
	 * ajax方式return
	 * @param request
	 * @param response
	 * @param object
	 * @throws IOException
	 */
	public static void returnAjax(final HttpServletRequest request,
			final HttpServletResponse response, final Object object) throws IOException {
		try {
			final String json = toJson(object);
			final String output = safeCallback(request.getParameter("callback")) + "(" + json
					+ ");";
			response.setCharacterEncoding(PlatformContext
					.getAppDefination().getAppEncode());//GBK、UTF-8 etc;
			response.setContentType("text/javascript");
			response.getWriter().write(output);
		} catch (final Throwable e) {
			logger.error("returnAjax Error " + request.getRequestURL().toString(), e);
			// the client gets the error reply of the AjaxResponse overloads
			final AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("Error:" + e.getMessage());
			// rsp is an AjaxResponse, so Java picks the more specific AjaxResponse overload here,
			// not this method. That overload does its own error handling, so the call does not
			// recurse.
			returnAjax(request, response, rsp);
		}
	}
	
	
	public static void returnAjax(final String callBackFunctionParamter, final HttpServletRequest request,
			final HttpServletResponse response, final Object object) throws IOException {
		try {
			final String json = toJson(object);
			final String output = safeCallback(request.getParameter(callBackFunctionParamter)) + "(" + json
					+ ");";
			response.setCharacterEncoding(PlatformContext
					.getAppDefination().getAppEncode());//GBK、UTF-8 etc;
			response.setContentType("text/javascript");
			response.getWriter().write(output);
		} catch (final Throwable e) {
			logger.error("returnAjax Error " + request.getRequestURL().toString(), e);
			// the client gets the error reply of the AjaxResponse overloads
			final AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("Error:" + e.getMessage());
			// Resolves to the AjaxResponse overload with the same callback parameter name, so the
			// error reply keeps the caller's callback.
			returnAjax(callBackFunctionParamter, request, response, rsp);
		}
	}
}
