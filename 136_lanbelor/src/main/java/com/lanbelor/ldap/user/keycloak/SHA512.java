package com.lanbelor.ldap.user.keycloak;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Salted SHA-512 as stored in "{SSHA512}" password values.
 */
public class SHA512 {

	/**
	 * Returns the SHA-512 digest of the password followed by the salt, with the salt appended:
	 * 64 digest bytes, then the salt bytes.
	 */
	public byte[] doSha512(byte[] password, byte[] salt) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		digest.update(password);
		digest.update(salt);
		byte[] hash = digest.digest();

		byte[] result = new byte[hash.length + salt.length];
		System.arraycopy(hash, 0, result, 0, hash.length);
		System.arraycopy(salt, 0, result, hash.length, salt.length);
		return result;
	}
}
