/*
 * Reads and writes cookies on the current servlet request and response, both taken from
 * PlatformContext, so each call acts on whichever HTTP exchange the calling thread is serving.
 */
package com.branevan.sdk.cookie;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.rpc.json.JsBean;

import javax.servlet.http.Cookie;

import org.springframework.stereotype.Controller;

@Controller
@JsBean(value = "_CookieBean")
public class CookieBean {
    public String addCookie(CookieObject obj) {
        Cookie cookie = new Cookie(obj.getName(), obj.getValue());
        cookie.setMaxAge(obj.getAge());
        PlatformContext.getHttpServletResponse().addCookie(cookie);
        return "OK";
    }

    public String removeCookie(String key) {
        Cookie cookie = new Cookie(key, "DELETE");
        // A max age of zero makes the client discard the cookie, so the value sent with it does
        // not matter.
        cookie.setMaxAge(0);
        PlatformContext.getHttpServletResponse().addCookie(cookie);
        return "OK";
    }

    public String getCookie(String name) {
        final Cookie[] cookies = PlatformContext.getHttpServletRequest().getCookies();
        // getCookies returns null, not an empty array, when the request carries no cookies.
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (name.equals(c.getName()))
                    return c.getValue();
            }
        }
        return null;
    }
}
