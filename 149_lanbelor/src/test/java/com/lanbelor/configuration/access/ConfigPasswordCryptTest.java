package com.lanbelor.configuration.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Passwords kept in a configuration are stored in the "{spirit}" form and read back in plain.
 */
class ConfigPasswordCryptTest {

	@Test
	void encryptedPasswordDecryptsToThePlainOne() throws Exception {
		ConfigPasswordCrypt crypt = new ConfigPasswordCrypt();
		String encrypted = crypt.encrypt("s3cret-Pass");
		assertTrue(encrypted.startsWith("{spirit}"));
		assertFalse(encrypted.contains("s3cret"));
		assertEquals("s3cret-Pass", crypt.decrypt(encrypted));
		// already encrypted values are kept, plain ones pass decrypt unchanged
		assertEquals(encrypted, crypt.encrypt(encrypted));
		assertEquals("plain", crypt.decrypt("plain"));
		assertNotEquals(encrypted, crypt.encrypt("s3cret-Pass"));
	}
}
