/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS#5 padding; each call builds a
 * fresh Cipher, so the methods share no state between threads.
 */
package com.branevan.sdk.comm.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * DES/ECB/PKCS5Padding with a key from the key store.
 */
public class DESCode {

	public static byte[] encrypt(byte[] data, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The output is the input rounded up to the next multiple of 8 bytes: 5 bytes give 8, and
		// 8 bytes give 16.
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
