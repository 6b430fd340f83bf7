/*
 * Plain PrintWriter over a given stream, adding no behavior.
 */
package com.branevan.sdk.permission.http;

import java.io.OutputStream;
import java.io.PrintWriter;

public class PrintWriterWapper extends PrintWriter {

	public PrintWriterWapper(OutputStream out) {
		super(out);
	}

}
