/*
 * Wraps a servlet response so status, headers, cookies, redirects and errors still reach the real
 * response while anything printed through getWriter is dropped. getOutputStream is not wrapped, so
 * bytes written there still go out, and isCommitted is answered locally.
 */
package com.branevan.sdk.permission.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Delegates to the wrapped response, except that the writer discards everything written to it.
 */
public class HttpServletResponseWapper implements HttpServletResponse {

	/**
	 * The real response; every method except getWriter and isCommitted forwards to it.
	 */
	HttpServletResponse target;
	
	public HttpServletResponseWapper(HttpServletResponse target) {
		this.target = target;
	}
	
	public void addCookie(Cookie cookie) {
		target.addCookie(cookie);
	}

	public void addDateHeader(String name, long date) {
		target.addDateHeader(name, date);
	}

	public void addHeader(String name, String value) {
		target.addHeader(name, value);
	}

	public void addIntHeader(String name, int value) {
		target.addIntHeader(name, value);
	}

	public boolean containsHeader(String name) {
		return target.containsHeader(name);
	}

	public String encodeRedirectURL(String url) {
		return target.encodeRedirectURL(url);
	}

	public String encodeRedirectUrl(String url) {
		return target.encodeRedirectUrl(url);
	}

	public String encodeURL(String url) {
		return target.encodeURL(url);
	}

	public String encodeUrl(String url) {
		return target.encodeUrl(url);
	}

	public void sendError(int sc) throws IOException {
		target.sendError(sc);
	}

	public void sendError(int sc, String msg) throws IOException {
		target.sendError(sc,msg);
	}

	/**
	 * Redirects and errors take effect on the real response even though body text written through
	 * getWriter is dropped.
	 */
	public void sendRedirect(String location) throws IOException {
		target.sendRedirect(location);
	}

	public void setDateHeader(String name, long date) {
		target.setDateHeader(name, date);
	}

	public void setHeader(String name, String value) {
		target.setHeader(name, value);
	}

	public void setIntHeader(String name, int value) {
		target.setIntHeader(name, value);
	}

	public void setStatus(int sc) {
		target.setStatus(sc);
	}

	public void setStatus(int sc, String sm) {
		target.setStatus(sc, sm);
	}

	public void flushBuffer() throws IOException {
		target.flushBuffer();
	}

	public int getBufferSize() {
		return target.getBufferSize();
	}

	public String getCharacterEncoding() {
		return target.getCharacterEncoding();
	}

	public String getContentType() {
		return target.getContentType();
	}

	public Locale getLocale() {
		return target.getLocale();
	}

	/**
	 * Passes through unchanged, so only writer output is suppressed, not output stream bytes.
	 */
	public ServletOutputStream getOutputStream() throws IOException {
		return target.getOutputStream();
	}

	/**
	 * Each call builds a new writer over a new discarding stream, so writes never touch the
	 * target's buffer or its character encoding.
	 */
	public PrintWriter getWriter() throws IOException {
		return new PrintWriterWapper(new ServletOutputStreamWapper());
	}

	/**
	 * Always reports false, even when the target response has already been committed.
	 */
	public boolean isCommitted() {
		return false;
	}

	/**
	 * reset and resetBuffer still act on the real response and can clear what other code already
	 * buffered there.
	 */
	public void reset() {
		target.reset();
	}

	public void resetBuffer() {
		target.resetBuffer();
	}

	public void setBufferSize(int size) {
		target.setBufferSize(size);
	}

	/**
	 * Changes the target only; the discarding writer encodes with the platform default charset,
	 * which has no effect since nothing is kept.
	 */
	public void setCharacterEncoding(String charset) {
		target.setCharacterEncoding(charset);
	}

	public void setContentLength(int len) {
		target.setContentLength(len);
	}

	public void setContentType(String type) {
		target.setContentType(type);
	}

	public void setLocale(Locale loc) {
		target.setLocale(loc);
	}

	public void setContentLengthLong(long len) {
		target.setContentLengthLong(len);
	}

	public int getStatus() {
		return target.getStatus();
	}

	public String getHeader(String name) {
		return target.getHeader(name);
	}

	public Collection<String> getHeaders(String name) {
		return target.getHeaders(name);
	}

	public Collection<String> getHeaderNames() {
		return target.getHeaderNames();
	}

}
