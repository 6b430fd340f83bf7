/*
 * Issues and checks short-lived user tokens of the form endTime|encryptedUserId|appId|signature.
 * toSecurity DES-encrypts the user id with the _UTK_DES_KEY key and hex-encodes it, and
 * fromSecurity reverses this. PlatformContext.sign signs the first three fields including the
 * trailing bar. parseUmUserIdSecurityToken recomputes the signature, requires this application's
 * id and an end time in the future, then returns the decrypted id. storeUmUserIdSecurity and
 * removeUmUserIdSecurity write or expire the _USTK cookie on path "/".
 */
package com.branevan.sdk.login.comm;

import com.branevan.sdk.comm.des.DESCode;
import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import javax.servlet.http.Cookie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UmUserIdSecurityToken {
	private static Logger logger = LoggerFactory
			.getLogger(UmUserIdSecurityToken.class);

	
	
	/**
	 * Decrypts a bare encrypted id with no signature, app or expiry check. Bad hex or a failed
	 * decryption surfaces as a RuntimeException.
	 */
	public static String parseUmWXUserIdSecurityToken(String umUserIdSecurityToken) {
		return fromSecurity(umUserIdSecurityToken);
	}	
	
	public static String parseUmUserIdSecurityToken(String umUserIdSecurityToken) {
	   // Splits on a literal bar. Fewer than four parts returns null, and parts beyond the fourth
	   // are ignored.
	   String[] tokens = umUserIdSecurityToken.split("[|]");
	   if(tokens.length < 4) return null;
		
	   // Rebuilds the signed prefix exactly as the generators do, trailing bar included, because
	   // the signature covers that string.
	   String s1= (tokens[0] + "|" + tokens[1] + "|" + tokens[2] + "|");
	
       String sign = com.branevan.sdk.platform.PlatformContext.sign(s1);
	   if(!sign.equals(tokens[3])) return null;
	   if(!com.branevan.sdk.platform.PlatformContext.getAppDefination().getAppId().equals(tokens[2])) return null;
	   // An end time that is not a number throws NumberFormatException instead of returning null.
	   long endTime = Long.parseLong(tokens[0]);
	   if(System.currentTimeMillis() > endTime) return null;
	   return fromSecurity(tokens[1]);
	
	}

	/**
	 * Checked exceptions from encoding or DES are rethrown unchecked, so callers see one failure
	 * type.
	 */
	public static String toSecurity(String s) {

		try {
			byte[] data = DESCode.encrypt(s.getBytes("utf-8"),
					PlatformKeyStore
							.getDesKey("_UTK_DES_KEY"));
			return Hex.byte2hex(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String fromSecurity(String s) {

		try {
			byte[] data = Hex.hex2byte(s);
			byte[] painData = DESCode
					.decrypt(
							data,
							PlatformKeyStore
									.getDesKey("_UTK_DES_KEY"));
			return new String(painData, "utf-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String generateUmUserIdSecurity() {
		// Token life is in minutes, default 15, so the end time is now plus 900,000 ms. The 1000L
		// keeps the product in long arithmetic.
		int UTK_LIFE = 15;
		AppAttribute att = PlatformContext.getAppDefination().getAttribute(
				"UTK_LIFE");
		if (att != null) {
			try {
				UTK_LIFE = Integer.parseInt(att.getValue());
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
		long endTime = System.currentTimeMillis() + UTK_LIFE * 60 * 1000L;
		String str = new StringBuilder().append(endTime).append("|")
				.append(toSecurity(PlatformContext.getUmUserId())).append("|")
				.append(PlatformContext.getAppDefination().getAppId())
				.append("|").toString();
		str += (PlatformContext.sign(str));
		return str;
	}
	

    public static String generateUmUserIdSecurity(String appId) {
            // Fixed 15-minute life, with the app id supplied by the caller. A parser in another
            // app accepts the token only when that app's id equals this value.
            long endTime = System.currentTimeMillis() + 15*60*1000;
            String str= new StringBuilder().append(endTime).append("|")
                    .append(toSecurity(PlatformContext.getUmUserId())).append("|")
                    .append(appId)
                    .append("|").toString();
            str += (PlatformContext.sign(str));
            return str;
    }
    

    /**
     * Here life is given directly in milliseconds.
     */
    public static String generateUmUserIdSecurity(String appId, long life) {
            long endTime = System.currentTimeMillis() + life;
            String str = new StringBuilder().append(endTime).append("|")
                    .append(toSecurity(PlatformContext.getUmUserId())).append("|")
                    .append(appId)
                    .append("|").toString();
            str += (PlatformContext.sign(str));
            return str;
    }
	

	public static void storeUmUserIdSecurity() {
		Cookie cookie = new Cookie("_USTK",
				generateUmUserIdSecurity());
		cookie.setPath("/");
		// Cookie life is in minutes, default 1440, which becomes 86,400 seconds. It is independent
		// of the end time inside the token, so the cookie can outlive the token, after which
		// parsing returns null.
		int UTK_COOKIE_LIFE = 24 * 60;
		AppAttribute att = PlatformContext.getAppDefination().getAttribute(
				"UTK_COOKIE_LIFE");
		if (att != null) {
			try {
				UTK_COOKIE_LIFE = Integer.parseInt(att.getValue());
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
		AppAttribute att2 = PlatformContext.getAppDefination().getAttribute(
				"UTK_COOKIE_DOMAIN");
		if (att2 != null) {
			cookie.setDomain(att2.getValue());
		}
		cookie.setMaxAge(UTK_COOKIE_LIFE * 60);
		PlatformContext.getHttpServletResponse().addCookie(cookie);
	}

	/**
	 * Uses the same name, path and domain as storeUmUserIdSecurity with max age 0, so the browser
	 * replaces and drops the cookie.
	 */
	public static void removeUmUserIdSecurity() {
		Cookie cookie = new Cookie("_USTK", "DELETE");
		cookie.setPath("/");
		cookie.setMaxAge(0);
		AppAttribute att2 = PlatformContext.getAppDefination().getAttribute(
				"UTK_COOKIE_DOMAIN");
		if (att2 != null) {
			cookie.setDomain(att2.getValue());
		}
		PlatformContext.getHttpServletResponse().addCookie(cookie);
	}

}
