/*
 * Returns the LoginCookieDomain app attribute as the login cookie domain, or null when unset so
 * cookies keep their default domain.
 */
package com.branevan.sdk.login.comm;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;

public class LoginDomainUtil {
	public static String getLoginCookieDomain(){
		AppAttribute attr = PlatformContext.getAppDefination().getAttribute("LoginCookieDomain");
		if(attr != null){
			return attr.getValue();
		}
		return null;
	}

}
