/*
 * Runs the encrypt and decrypt command-line mains in turn and checks the round trip through what
 * they print.
 */
package com.lanbelor.ldap.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PasswordToolTest {

	/**
	 * Swaps System.out for a buffer and restores it in finally, even if main throws; the text is
	 * trimmed so the trailing line separator does not enter the comparison.
	 */
	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	void encryptedPasswordDecryptsToThePlainOne() {
		String encrypted = run(() -> {
			try {
				// A password containing a space, passed as a single argument, must come back
				// whole.
				PasswordEncrypt.main(new String[] { "s3cret pw" });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(encrypted.startsWith("{spirit}"));

		String decrypted = run(() -> {
			try {
				PasswordDecrypt.main(new String[] { encrypted });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("s3cret pw", decrypted);
	}
}
