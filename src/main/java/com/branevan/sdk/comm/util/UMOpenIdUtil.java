/*
 * Maps third-party open IDs to internal user IDs by appending a fixed provider suffix, and
 * recognises such IDs by the same four suffixes.
 */
package com.branevan.sdk.comm.util;

public class UMOpenIdUtil {

	/**
	 * A null ID yields the text null plus the suffix, since StringBuilder appends null that way.
	 */
	public static String formatWeiXinOpenId2UmUserId(String weixinOpenId) {

		return new StringBuilder().append(weixinOpenId).append("@wchat")
				.toString();
	}

	public static String formatQQOpenId2UmUserId(String qqOpenId) {

		return new StringBuilder().append(qqOpenId).append("@qq").toString();

	}

	public static String formatSinaWeiBoOpenId2UmUserId(String openId) {

		return new StringBuilder().append(openId).append("@sina").toString();

	}

	public static String formatAliOpenId2UmUserId(String openId) {

		return new StringBuilder().append(openId).append("@ali").toString();

	}

	/**
	 * 判断这个UM内部用户ID是否是OPEN_ID
	 */
	public static boolean isUmUserIdIsOpenId(String umId) {

		// A null umId throws NullPointerException.
		if (umId.endsWith("@sina")) {

			return true;

		} else if (umId.endsWith("@qq")) {

			return true;

		} else if (umId.endsWith("@wchat")) {

			return true;

		} else if (umId.endsWith("@ali")) {

			return true;

		}

		return false;

	}

}
