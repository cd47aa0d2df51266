package com.lanbelor.security.checksum;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 check sums, e.g. to compare a secret with its stored hash.
 */
public class MD5 {

	/**
	 * @return the MD5 digest of the text's UTF-8 bytes
	 */
	public byte[] encode(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return md.digest(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the bytes as lower case hex digits, two per byte
	 */
	public String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
