/*
 * Registry of named TokenKeys, seeded at construction with a key named default, which
 * TokenSerializer uses when no name is given.
 */
package com.branevan.sdk.comm.token;

import com.branevan.sdk.platform.PlatformContext;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenKeyStore {

	protected static Logger logger = LoggerFactory
			.getLogger(TokenKeyStore.class);

	protected ConcurrentHashMap tokenKeys = new ConcurrentHashMap();

	public TokenKeyStore() {
		try {
			TokenKey dk = new TokenKey();
			dk.setKeyName("default");
			// each deployment sets its own key: the config item platform.token.defaultKey
			dk.setKeyValue(PlatformContext.getConfigItem("platform.token.defaultKey"));
			this.addTokenKey(dk);
		} catch (Throwable e) {
			// A failure is only logged, leaving the store without a default key, so later default
			// lookups return null.
			logger.error(e.getMessage(), e);
		}
	}

	public void addTokenKey(TokenKey key) {
		// A key with the same name replaces the earlier one.
		this.tokenKeys.put(key.getKeyName(), key);
	}

	public TokenKey getTokenKey(String keyName) {
		return (TokenKey) this.tokenKeys.get(keyName);
	}

}
