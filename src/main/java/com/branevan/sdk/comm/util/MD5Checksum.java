/*
 * Adapts an MD5 MessageDigest to java.util.zip.Checksum, so bytes fed through the update calls are
 * hashed and getMD5Value returns the digest.
 */
package com.branevan.sdk.comm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Checksum;

public class MD5Checksum implements Checksum {

	MessageDigest md;

	public MD5Checksum() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void update(int b) {
		md.update((byte) b);
	}

	@Override
	public void update(byte[] b, int off, int len) {
		md.update(b, off, len);
	}

	@Override
	public long getValue() {
		return 0;
	}

	@Override
	public void reset() {
	}

	/**
	 * digest() finishes and resets the hash, so each call covers only the bytes fed since the last
	 * call.
	 */
	public byte[] getMD5Value() {
		return md.digest();
	}

}
