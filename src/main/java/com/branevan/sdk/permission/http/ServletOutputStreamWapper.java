/*
 * Backing stream for the discarding writer in HttpServletResponseWapper.
 */
package com.branevan.sdk.permission.http;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Output stream that discards all bytes.
 */
public class ServletOutputStreamWapper extends ServletOutputStream{

	@Override
	public void write(int b) throws IOException {
		
	}

	/**
	 * Always ready, so non-blocking callers never wait; the write listener is never stored or
	 * called.
	 */
	public boolean isReady() {
		return true;
	}

	public void setWriteListener(WriteListener writeListener) {
	}

}
