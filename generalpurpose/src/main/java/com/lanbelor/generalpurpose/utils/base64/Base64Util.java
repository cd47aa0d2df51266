package com.lanbelor.generalpurpose.utils.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of texts (UTF-8), e.g. keys handed to a client that it sends back unchanged.
 */
public class Base64Util {

	public static String encodeB64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Base64 of binary data (e.g. a form).
	 */
	public static String encodeB64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static String decodeB64(String b64) {
		return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
	}

	/**
	 * The bytes of Base64 data; line breaks in it are ignored.
	 */
	public static byte[] decodeB64ToByteA(String b64) {
		return Base64.getMimeDecoder().decode(b64);
	}
}
