/*
 * Reverses TokenSerializer. It checks the version prefix, splits the fixed-width header and
 * recomputes the checksum. It then looks up the named key in the platform TokenKeyStore,
 * DES-decrypts the payload and turns its JSON into a Token. Any failure yields null.
 */
package com.branevan.sdk.comm.token;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.json.JsonUtil;
import com.sdicons.json.model.JSONValue;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenParser {

	protected static Logger logger = LoggerFactory.getLogger(TokenParser.class);

	public Token parse(String token) {

		try {

			// Only version 01 tokens are read; a null token throws here and, like every other
			// exception, ends as a logged null.
			if (!token.startsWith("01")) {
				return null;
			}

			return this.parseV1(token);

		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}

		return null;

	}

	Token parseV1(String token) throws Exception {

		// v 2bit
		String version_2bit = token.substring(0, 2);

		// crc 4bit
		String crc_4bit = token.substring(2, 6);

		// keyNameLengthVersion 2bit
		String keyNameLengthVersion_2bit = token.substring(6, 8);

		// keyNameLength 4bit
		String keyNameLength_4bit = token.substring(8, 12);

		// keyNameHex
		int keyNameLength = Integer.parseInt(keyNameLength_4bit);
		// The length field is read as decimal and counts hex characters, so 0014 takes the next 14
		// characters.
		String keyNameHex = token.substring(12, 12 + keyNameLength);

		// desHex
		String desHex = token.substring(12 + keyNameLength);

		// 校验crc
		long crcValue = 0;
		crcValue += Util.calcCharSum(version_2bit);
		crcValue += Util.calcCharSum(keyNameLengthVersion_2bit);
		crcValue += Util.calcCharSum(keyNameLength_4bit);
		crcValue += Util.calcCharSum(keyNameHex);
		crcValue += Util.calcCharSum(desHex);

		// The checksum is the sum of the field sums modulo 10000, left-padded to four digits: a
		// total of 123456 gives 3456, and 45 gives 0045.
		String _crc_4bit = new StringBuilder().append(crcValue % 10000).toString();
		while (_crc_4bit.length() < 4) {
			_crc_4bit = new StringBuilder().append("0").append(_crc_4bit).toString();
		}

		if (_crc_4bit.equals(crc_4bit)) {

			String keyName = new String(Hex.hex2byte(keyNameHex), "utf-8");
			// An unknown key name makes getTokenKey return null and the chained call throw, so
			// parse returns null.
			SecretKey key =
					PlatformContext.getTokenKeyStore().getTokenKey(keyName)
							.getSecretKey();

			byte[] desData = Hex.hex2byte(desHex);

			byte[] planData = Util.decryptDES_ECB_PKCS5Padding(key, desData);

			String json = new String(planData, "utf-8");
			
			
			
			JSONValue jv = JsonUtil.parser(json);

			HashMap map = (HashMap)JsonUtil.toJava(jv, HashMap.class);
			
			Token tk = new Token(map);
			tk.setDesKeyName(keyName);

			return tk;

		}

		return null;
	}

}
