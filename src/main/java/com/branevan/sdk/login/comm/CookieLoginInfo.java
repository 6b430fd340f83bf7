/*
 * Keeps one user's login state in a single cookie named _LIC, serialized by Util as a string map
 * and signed with the _LOGIN_KEY private key over client IP, user id, login time, last active time
 * and security domain id. getCookieLoginInfo rebuilds an instance from the request, isValidate
 * checks that signature with the matching public key and the caller's remote address, and
 * getSessionEndTime and isOverTime derive expiry from the two timestamps. A new login starts from
 * createCookieLoginInfo; callers set fields, optionally call updateActiveTime, and then call
 * store, which re-signs before writing. remove expires the cookie on the same path and domain.
 */
package com.branevan.sdk.login.comm;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.domain.AppSecurityDomain;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CookieLoginInfo {
	private static Logger logger = LoggerFactory
			.getLogger(CookieLoginInfo.class);
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String clientIp;
	private String umUserId;
	private String nickName;
	private String nickIcon;

	private String loginTime;
	private String loginActiveTime;
	private String loginInfoSig;// 由clientIp、umUserId、loginTime、loginActiveTime、loginSecurityDomainId签名，服务端check签名，来判断是否篡改过数据

	private String loginSecurityDomainId;

	/**
	 * Defaults in milliseconds: 240 minutes of total session life and 60 minutes of idle life. The
	 * static block replaces them when the app attributes exist.
	 */
	public static long defaultSessionLifeTime = 240 * 60 * 1000;
	public static long defaultSessionActiveTime = 60 * 60 * 1000;
	static {
		// Runs once at class load. Attribute values are minutes, so "30" becomes 30 * 60 * 1000 =
		// 1,800,000 ms; a value that does not parse is logged and the default is kept.
		AppAttribute att = PlatformContext.getAppDefination().getAttribute(
				"SSO_SESSION_LIFE");
		if (att != null) {
			try {
				defaultSessionLifeTime = Long.parseLong(att.getValue()) * 60
						* 1000;
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
		AppAttribute att1 = PlatformContext.getAppDefination().getAttribute(
				"SSO_SESSION_ACTIVE_LIFE");
		if (att1 != null) {
			try {
				defaultSessionActiveTime = Long.parseLong(att1.getValue()) * 60
						* 1000;
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public String getNickIcon() {
		return nickIcon;
	}

	public void setNickIcon(String nickIcon) {
		this.nickIcon = nickIcon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getUmUserId() {
		return umUserId;
	}

	public void setUmUserId(String umUserId) {
		this.umUserId = umUserId;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLoginActiveTime() {
		return loginActiveTime;
	}

	public void setLoginActiveTime(String loginActiveTime) {
		this.loginActiveTime = loginActiveTime;
	}

	public String getLoginInfoSig() {
		return loginInfoSig;
	}

	public void setLoginInfoSig(String loginInfoSig) {
		this.loginInfoSig = loginInfoSig;
	}

	/**
	 * Restores fields from the cookie value. If decoding yields null every field stays null, and
	 * the time methods need both timestamps to be decimal strings.
	 */
	private CookieLoginInfo(HttpServletRequest request, HttpServletResponse response, String cookie) {
		this.request = request;
		this.response = response;
		HashMap<String, String> map = Util.decodeMapFromString(cookie);
		if (map != null) {
			this.nickName = map.get("nickName");
			this.nickIcon = map.get("nickIcon");
			this.clientIp = map.get("clientIp");
			this.umUserId = map.get("umUserId");

			this.loginTime = map.get("loginTime");
			this.loginActiveTime = map.get("loginActiveTime");
			this.loginInfoSig = map.get("loginInfoSig");
			this.loginSecurityDomainId = map.get("loginSecurityDomainId");
		}
	}

	/**
	 * Starts a fresh login. The IP comes from the request's remote address and both timestamps are
	 * the current epoch milliseconds as decimal strings; the user id, names and security domain
	 * stay null until set.
	 */
	private CookieLoginInfo(HttpServletRequest request,
			HttpServletResponse response) {
		this.request = request;
		this.response = response;
		this.clientIp = request.getRemoteAddr();
		this.loginTime = System.currentTimeMillis() + "";
		this.loginActiveTime = System.currentTimeMillis() + "";
	}

	public static CookieLoginInfo createCookieLoginInfo(
			HttpServletRequest request, HttpServletResponse response) {
		return new CookieLoginInfo(request, response);
	}

	/**
	 * Returns an instance for the first cookie named _LIC, or null when there are no cookies or
	 * none by that name. The signature is not checked here; that is isValidate's job.
	 */
	public static CookieLoginInfo getCookieLoginInfo(
			HttpServletRequest request, HttpServletResponse response) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if ("_LIC".equals(c.getName())) {
					return new CookieLoginInfo(request, response, c.getValue());
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Only changes the field. The cookie keeps the old time until store re-signs and writes it.
	 */
	public void updateActiveTime() {
		this.loginActiveTime = System.currentTimeMillis() + "";
	}

	/**
	 * Expires the cookie by sending the same name with max age 0. Path and domain must match those
	 * used by store, or the browser keeps the original.
	 */
	public void remove() {
		Cookie loginCookie = new Cookie("_LIC", "DELETE");
		loginCookie.setPath(getCookiePath(request));
		String d = LoginDomainUtil.getLoginCookieDomain();
		if (d != null) {
			loginCookie.setDomain(d);
		}
		loginCookie.setMaxAge(0);
		response.addCookie(loginCookie);
	}

	public void store() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickIcon", nickIcon);
		map.put("nickName", nickName);
		map.put("clientIp", clientIp);
		map.put("umUserId", umUserId);

		map.put("loginTime", loginTime);
		map.put("loginActiveTime", loginActiveTime);
		map.put("loginSecurityDomainId", loginSecurityDomainId);

		// The signature is computed from the field values at this moment. nickName and nickIcon
		// are stored but are not part of the signed string, so they are not checked by isValidate.
		this.loginInfoSig = sigString();
		map.put("loginInfoSig", this.loginInfoSig);
		Cookie loginCookie = new Cookie("_LIC",
				Util.encodeMapToString(map));
		String d = LoginDomainUtil.getLoginCookieDomain();
		if (d != null) {
			loginCookie.setDomain(d);
		}
		loginCookie.setPath(getCookiePath(request));
		// Cookie life is in minutes, default 1440, and LOGIN_COOKIE_LIFE overrides it. setMaxAge
		// takes seconds, so 1440 becomes 86,400.
		int LOGIN_COOKIE_LIFE = 24 * 60;
		AppAttribute att = PlatformContext.getAppDefination().getAttribute(
				"LOGIN_COOKIE_LIFE");
		if (att != null) {
			try {
				LOGIN_COOKIE_LIFE = Integer.parseInt(att.getValue());
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
		loginCookie.setMaxAge(LOGIN_COOKIE_LIFE * 60);
		response.addCookie(loginCookie);
	}

	/**
	 * Returns true only when the signature verifies with the _LOGIN_KEY public key and the
	 * request's remote address equals the stored clientIp. A cookie presented from another address
	 * therefore fails.
	 */
	public boolean isValidate() {

		// Same separator-free concatenation as sigString; null fields become "null" through string
		// concatenation. Both sides must build it identically.
		boolean v = Util.verify(
				(this.clientIp + umUserId + loginTime + loginActiveTime + loginSecurityDomainId)
						.getBytes(),
				PlatformKeyStore
						.getPublicKey("_LOGIN_KEY"),
				this.loginInfoSig);
		if (!v) {
			return false;
		} else {
			String _clientIp = request.getRemoteAddr();
			if (!_clientIp.equals(this.clientIp))
				return false;
		}
		return true;
	}

	/**
	 * The end is the later of login time plus session life and last activity plus active life,
	 * minus one minute. With the defaults, login at 0 and activity at 3,600,000 give
	 * max(14,400,000, 7,200,000) - 60,000 = 14,340,000.
	 */
	public long getSessionEndTime() {
		Long sessionLife = new Long(defaultSessionLifeTime);
		Long activeLife = new Long(defaultSessionActiveTime);

		Long loginAtTime = new Long(loginTime);
		Long loginActiveAtTime = new Long(loginActiveTime);
		// A security domain found by id replaces both lifetimes. A null id or an unknown domain
		// keeps the defaults.
		if (loginSecurityDomainId != null) {
			AppSecurityDomain dm = PlatformContextInternal
					.getAppSecurityDomainMgr()
					.getAppSecurityDomainByDomainId(loginSecurityDomainId);
			if (dm != null) {
				sessionLife = dm.getSessionLife();
				activeLife = dm.getActiveLife();
			}
		}

		long l1 = loginAtTime + sessionLife;
		long l2 = loginActiveAtTime + activeLife;
		return Math.max(l1, l2) - 60000;
	}

	/**
	 * Returns false while either window is still open, and true only when both have passed. With
	 * the defaults, login 0, activity 13,000,000 and now 15,000,000: the first window ended at
	 * 14,400,000, but the second runs to 16,600,000, so the result is false.
	 */
	public boolean isOverTime() {
		Long sessionLife = new Long(defaultSessionLifeTime);
		Long activeLife = new Long(defaultSessionActiveTime);
		
		Long loginAtTime = new Long(loginTime);
		Long loginActiveAtTime = new Long(loginActiveTime);
		if (loginSecurityDomainId != null) {
			AppSecurityDomain dm = PlatformContextInternal
					.getAppSecurityDomainMgr()
					.getAppSecurityDomainByDomainId(loginSecurityDomainId);
			if (dm != null) {
				sessionLife = dm.getSessionLife();
				activeLife = dm.getActiveLife();
			}
		}
		
		if (loginAtTime + sessionLife > System.currentTimeMillis()) {
			return false;
		}
		if (loginActiveAtTime + activeLife > System.currentTimeMillis()) {
			return false;
		}
		return true;
	}

	private String sigString() {
		return Util.sign(
				(this.clientIp + umUserId + loginTime + loginActiveTime + loginSecurityDomainId)
						.getBytes(),
				PlatformKeyStore
						.getPrivateKey("_LOGIN_KEY"));
	}

	/**
	 * Path shared by every login cookie: the context path with a trailing slash plus "SSO/". An
	 * empty path gives "/SSO/", and "/app" gives "/app/SSO/".
	 */
	public static String getCookiePath(HttpServletRequest req) {
		String cp = req.getContextPath();
		if (cp == null || cp.equals("")) {
			cp = "/";
		}
		if (!cp.endsWith("/")) {
			cp = cp + "/";
		}
		return cp + "SSO" + "/";
	}
}
