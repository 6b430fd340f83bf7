/*
 * Hashes a byte array with the JDK's MD5 MessageDigest and returns the 16-byte digest as 32
 * upper-case hex characters through Hex.
 */
package com.branevan.sdk.comm;

import com.branevan.sdk.comm.hex.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as hex text.
 */
public class MD5 {

	public static String getMD5(byte[] data) {
		try {
			return Hex.byte2hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
