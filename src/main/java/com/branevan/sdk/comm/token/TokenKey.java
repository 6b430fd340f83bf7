/*
 * Turns a text key value into a DES SecretKey, held under a name for TokenKeyStore lookups.
 */
package com.branevan.sdk.comm.token;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class TokenKey {
	
	String keyName;
	SecretKey desKey = null;

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setKeyValue(String keyValue) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeySpecException {

		// Cleared first, so a failed key creation leaves null rather than the previous key.
		this.desKey = null;

		// DESKeySpec needs at least 8 bytes and uses only the first 8.
		DESKeySpec dks = new DESKeySpec(keyValue.getBytes("utf-8"));
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		this.desKey = skf.generateSecret(dks);
	}

	public SecretKey getSecretKey() {
		return this.desKey;
	}

}
