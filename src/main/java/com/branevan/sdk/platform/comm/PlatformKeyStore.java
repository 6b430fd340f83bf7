/*
 * Loads every key from the platform.keys resource once, when the class is first initialized, into
 * a static map keyed by the full property name; the getters append a suffix to the given name and
 * cast the stored key. A missing or unreadable file, bad Base64 or a bad RSA encoding makes class
 * initialization fail, after which the class stays unusable in that class loader.
 */
package com.branevan.sdk.platform.comm;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Platform keys, read once from platform.keys next to this class: "<name>.public" (X.509),
 * "<name>.private" (PKCS#8) RSA keys and "<name>.des" raw DES keys, all Base64.
 */
public class PlatformKeyStore {

	private static final Map<String, Key> keys = new HashMap<String, Key>();

	static {
		Properties p = new Properties();
		try (InputStream in = PlatformKeyStore.class.getResourceAsStream("platform.keys")) {
			p.load(in);
			KeyFactory rsa = KeyFactory.getInstance("RSA");
			for (String name : p.stringPropertyNames()) {
				byte[] data = Base64.getDecoder().decode(p.getProperty(name).trim());
				if (name.endsWith(".public")) {
					keys.put(name, rsa.generatePublic(new X509EncodedKeySpec(data)));
				} else if (name.endsWith(".private")) {
					keys.put(name, rsa.generatePrivate(new PKCS8EncodedKeySpec(data)));
				} else {
					// Any name not ending in .public or .private lands here as a DES key, whatever
					// its suffix; getDesKey finds only those ending in .des.
					keys.put(name, new SecretKeySpec(data, "DES"));
				}
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static PublicKey getPublicKey(String name) {
		return (PublicKey) keys.get(name + ".public");
	}

	/**
	 * getPrivateKey("_LOGIN_KEY") reads the entry "_LOGIN_KEY.private"; an absent entry returns
	 * null.
	 */
	public static PrivateKey getPrivateKey(String name) {
		return (PrivateKey) keys.get(name + ".private");
	}

	public static SecretKey getDesKey(String name) {
		return (SecretKey) keys.get(name + ".des");
	}
}
