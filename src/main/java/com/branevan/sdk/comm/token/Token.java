/*
 * Holds string key/value pairs for a token and the name of the key that decrypted it;
 * TokenSerializer encrypts the map and TokenParser rebuilds it.
 */
package com.branevan.sdk.comm.token;

import java.util.HashMap;
import java.util.Set;

public class Token {
	private HashMap<String, String> keyValueMap;
	private String desKeyName;

	public String getDesKeyName() {
		return desKeyName;
	}

	public void setDesKeyName(String desKeyName) {
		this.desKeyName = desKeyName;
	}

	public Token() {
		this.keyValueMap = new HashMap<String, String>();
	}

	/**
	 * Keeps the given map itself, so later changes through either reference are shared.
	 */
	public Token(HashMap hashMap) {
		this.keyValueMap = hashMap;
	}

	HashMap<String, String> getKeyValueMap() {
		return keyValueMap;
	}

	public Set<String> getKeySets() {
		return this.keyValueMap.keySet();
	}

	public String getValue(String key) {
		return this.keyValueMap.get(key);
	}

	public void putValue(String key, String value) {
		this.keyValueMap.put(key, value);
	}

}
