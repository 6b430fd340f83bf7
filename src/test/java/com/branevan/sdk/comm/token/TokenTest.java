/*
 * Round-trips a Token through TokenSerializer and TokenParser. The key is named when the token is
 * written and looked up by that name in PlatformContext's TokenKeyStore when it is parsed. A
 * refused token makes parse return null rather than throw. The store is shared by all tests, and
 * adding a key under an existing name replaces it, which the key tests depend on.
 */
package com.branevan.sdk.comm.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branevan.sdk.platform.PlatformContext;

import org.junit.Test;

/**
 * A token written with a key of the platform's TokenKeyStore reads back; altered ones and ones
 * under another key are refused.
 */
public class TokenTest {

	private static String write(String keyName) {
		Token token = new Token();
		token.putValue("user", "u1");
		token.putValue("role", "admin");
		return new TokenSerializer().serialize(token, keyName);
	}

	@Test
	public void tokenReadsBack() {
		// The key name travels inside the token, so the parser finds the key without being told it
		// and reports it through getDesKeyName.
		Token back = new TokenParser().parse(write("default"));
		assertEquals("u1", back.getValue("user"));
		assertEquals("admin", back.getValue("role"));
		assertEquals("default", back.getDesKeyName());
	}

	@Test
	public void alteredTokenIsRefused() {
		String s = write("default");
		char last = s.charAt(s.length() - 1);
		// one character changed: the CRC no longer matches
		assertNull(new TokenParser().parse(s.substring(0, s.length() - 1) + (last == '0' ? '1' : '0')));
		// two characters swapped keep the CRC: the cipher text no longer decrypts
		int i = s.length() - 20;
		String swapped = s.substring(0, i) + s.charAt(i + 1) + s.charAt(i) + s.substring(i + 2);
		if (!swapped.equals(s)) {
			assertNull(new TokenParser().parse(swapped));
		}
		// Replacing the first two characters with "02" must also be refused.
		assertNull(new TokenParser().parse("02" + s.substring(2)));
	}

	@Test
	public void tokenUnderAnotherKeyIsRefused() throws Exception {
		TokenKey other = new TokenKey();
		other.setKeyName("other");
		other.setKeyValue("key-one!");
		PlatformContext.getTokenKeyStore().addTokenKey(other);
		String s = write("other");
		TokenKey changed = new TokenKey();
		changed.setKeyName("other");
		changed.setKeyValue("key-two!");
		// Replaces the key named "other" after the token was written, so parsing uses a key value
		// that differs from the one used to write it.
		PlatformContext.getTokenKeyStore().addTokenKey(changed);
		assertNull(new TokenParser().parse(s));
	}

	@Test
	public void defaultKeyIsTheDeploymentsOwn() throws Exception {
		// a token under the name "default" but made with a key anyone holding the code knows
		TokenKeyStore store = PlatformContext.getTokenKeyStore();
		// The configured key is saved and put back before parsing, so the forged token is checked
		// against the deployment's key, and the tests that follow keep that key.
		TokenKey configured = store.getTokenKey("default");
		TokenKey known = new TokenKey();
		known.setKeyName("default");
		known.setKeyValue("CHANGE_ME_TOKEN_KEY");
		store.addTokenKey(known);
		String forged = write("default");
		store.addTokenKey(configured);
		assertNull(new TokenParser().parse(forged));
	}
}
