/*
 * Builds the version 01 token string: the Token's map as JSON, DES-encrypted with a named key from
 * the platform TokenKeyStore and hex-encoded, behind a header that TokenParser reads back.
 */
package com.branevan.sdk.comm.token;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;

import javax.crypto.SecretKey;

public class TokenSerializer {

	public String serialize(Token token) {
		return this.serialize(token, "default");
	}

	public String serialize(Token token, String keyName) {

		try {

			return this.v1(token, keyName);

		} catch (Throwable e) {

			// Every failure, including an unknown key name, surfaces as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}

	}

	public String v1(Token token, String keyName) throws Exception {

		String json = JsonUtil.toJson(token.getKeyValueMap(), false);

		SecretKey key =
				PlatformContext.getTokenKeyStore().getTokenKey(keyName)
						.getSecretKey();

		byte[] desData =
				Util.encryptDES_ECB_PKCS5Padding(key,
						json.getBytes("utf-8"));

		// v 2bit
		String version_2bit = "01";

		// crc 4bit
		String crc_4bit = null;

		String keyNameHex = Hex.byte2hex(keyName.getBytes("utf-8"));
		String desHex = Hex.byte2hex(desData);

		// keyNameLengthVersion 2bit
		String keyNameLengthVersion_2bit = "04";

		// keyNameLength 4bit
		String keyNameLength_4bit = new StringBuilder().append(
				keyNameHex.length()).toString();

		// Padding only lengthens: a 14-character key name hex becomes 0014, and the parser reads
		// this field as a decimal count.
		while (keyNameLength_4bit.length() < 4) {
			keyNameLength_4bit = new StringBuilder().append("0")
					.append(keyNameLength_4bit).toString();
		}

		// The checksum covers every field but itself, in the same order TokenParser sums them, so
		// both sides must change together.
		long crcValue = 0;
		crcValue += Util.calcCharSum(version_2bit);
		crcValue += Util.calcCharSum(keyNameLengthVersion_2bit);
		crcValue += Util.calcCharSum(keyNameLength_4bit);
		crcValue += Util.calcCharSum(keyNameHex);
		crcValue += Util.calcCharSum(desHex);
		crc_4bit = new StringBuilder().append(crcValue % 10000).toString();
		while (crc_4bit.length() < 4) {
			crc_4bit = new StringBuilder().append("0").append(crc_4bit)
					.toString();
		}

		// Layout: a 2-character version, a 4-digit checksum, a 2-character field, a 4-digit name
		// length, the name hex, then the ciphertext hex.
		StringBuilder sb = new StringBuilder();
		sb.append(version_2bit);
		sb.append(crc_4bit);
		sb.append(keyNameLengthVersion_2bit);
		sb.append(keyNameLength_4bit);
		sb.append(keyNameHex);
		sb.append(desHex);

		return sb.toString();

	}

}
