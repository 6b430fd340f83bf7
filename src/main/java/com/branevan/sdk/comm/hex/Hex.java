/*
 * Converts bytes to upper-case hex text, two characters per byte, and converts hex text back to
 * bytes, rejecting odd lengths and any character that is not a hex digit.
 */
package com.branevan.sdk.comm.hex;

/**
 * Hex text of bytes: upper case out, either case in.
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String byte2hex(byte[] b) {
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The mask after the shift drops the sign-extended bits: byte -1 (0xFF) >> 4 is -1,
			// and & 0x0F makes it 15, so 'F'.
			c[i * 2] = DIGITS[(b[i] >> 4) & 0x0F];
			c[i * 2 + 1] = DIGITS[b[i] & 0x0F];
		}
		return new String(c);
	}

	public static byte[] hex2byte(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + s.length());
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + s);
			}
			// With hi 10 and lo 15, (10<<4)|15 = 175, which is stored as the byte -81.
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
