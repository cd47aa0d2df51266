package com.lanbelor.generalpurpose.utils.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Symmetric encryption of texts with a key text (UTF-8 bytes) and a JCE algorithm name
 * (e.g. "blowfish"); the cipher text is handled as hex.
 */
public class SimpleCryptUtil {

	public static String encryptToHex(String key, String value, String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
		return Hex.encodeHexString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decryptHex(String key, String hexValue, String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
		return new String(cipher.doFinal(Hex.decodeHex(hexValue)), StandardCharsets.UTF_8);
	}
}
