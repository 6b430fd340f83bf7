/*
 * Decides for each request whether LoginFilter requires a logged-in user.
 */
package com.branevan.sdk.login;

import javax.servlet.http.HttpServletRequest;

/**
 * 安全模式决策
 */
public interface ProtectDecisionSpi {

	public boolean isProtect(HttpServletRequest request);
}
