/*
 * Converts a long to and from 8 bytes by shifting each byte by a multiple of 8, in either byte
 * order.
 */
package com.branevan.sdk.rpc.java.stub.util;

/**
 * 8-byte form of a long, used for the checksum trailers of transferred files. Writers pass
 * true and readers false, so getLong(getBytes(v, true), false) == v.
 */
public class DataUtil {

	/**
	 * @param highFirst true: most significant byte first; false: least significant byte first
	 */
	public static byte[] getBytes(long v, boolean highFirst) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (v >>> (highFirst ? 56 - 8 * i : 8 * i));
		}
		return b;
	}

	/**
	 * @param lowFirst true: least significant byte first; false: most significant byte first
	 */
	public static long getLong(byte[] b, boolean lowFirst) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// The 0xFFL mask keeps a negative byte such as 0x80 from sign-extending ones into the
			// higher bytes. Only b[0..7] is read.
			v |= (b[i] & 0xFFL) << (lowFirst ? 8 * i : 56 - 8 * i);
		}
		return v;
	}
}
