/*
 * Contract for login commands: execute handles one servlet request and answers through the given
 * response.
 */
package com.branevan.sdk.login.cmd;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Command {

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
}
