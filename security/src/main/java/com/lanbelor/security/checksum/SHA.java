package com.lanbelor.security.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 check sums, e.g. the hash of a document a signature refers to.
 */
public class SHA {

	/**
	 * @param salt bytes hashed after the data, null for none
	 * @return the SHA-1 digest of the data
	 */
	public byte[] encode(byte[] data, byte[] salt) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data);
		if (salt != null) {
			md.update(salt);
		}
		return md.digest();
	}
}
