package com.lanbelor.videoident.util;

import com.lanbelor.generalpurpose.utils.crypt.SimpleCryptUtil;

import org.apache.commons.lang3.RandomStringUtils;

public class UtilVideoIdentValueEncryption {

	private static String DEFAULT_ENCRYPTION_ALGORITHM = "blowfish";
	private static String DEFAULT_ENCRYPTION_KEY = "CHANGE_ME_DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";
	private static int DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS = 1;
	private static int DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS = 4;

	private static int UNENCRYPTED_VALUE_LENGTH_KVNR = 10;
	
	/**
	 * Encrypt the given value to hex decimal string.
	 * 
	 * @param valueToEncrypt
	 *            the given value
	 * @return the encrypted value
	 * @throws Exception
	 */
	public static String encryptValue(String valueToEncrypt) throws Exception {
		return encryptValue(valueToEncrypt, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_KEY);
	}
	
	/**
	 * Encrypt the given value to hex decimal string.
	 * 
	 * @param valueToEncrypt
	 *            the given value
	 * @param key
	 *            the encryption key
	 * @return the encrypted value
	 * @throws Exception
	 */
	public static String encryptValue(String valueToEncrypt, String key) throws Exception {
		return encryptValue(valueToEncrypt, DEFAULT_ENCRYPTION_ALGORITHM, key);
	}
	
	/**
	 * Encrypt the given value to hex decimal string.
	 * 
	 * @param valueToEncrypt
	 *            the given value
	 * @param algorithm
	 *            the encryption algorithm to be used
	 * @param key
	 *            the encryption key to be used
	 * @return the encrypted value 
	 * @throws Exception
	 */
	public static String encryptValue(String valueToEncrypt, String algorithm, String key) throws Exception {
		return SimpleCryptUtil.encryptToHex(key, valueToEncrypt, algorithm);
	}
	
	/**
	 * Encrypt the given value to hex decimal string by replacing the end of the default key with the given key
	 * replacement. The key replacement, its length and a random appendix are appended to the encrypted value.
	 * 
	 * @param valueToEncrypt
	 *            the given value
	 * @param keyReplacement
	 *            the key replacement to be used
	 * @return the encrypted value 
	 * @throws Exception
	 */
	public static String encryptValueWithKeyReplacement(String valueToEncrypt, String keyReplacement) throws Exception {
		int numberOfReplacementDigits = keyReplacement.length();
		if (String.valueOf(numberOfReplacementDigits).length() != DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS) {
			throw new IllegalArgumentException("Key replacement length must fit into " + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS + " digit(s)");
		}
		String keyReplacementFinal = keyReplacement+numberOfReplacementDigits+generateRandomKeyReplacement(DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS);
		return encryptValue(valueToEncrypt, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_KEY.substring(0, DEFAULT_ENCRYPTION_KEY.length() - keyReplacement.length()) + keyReplacement) + keyReplacementFinal;
	}
	
	/**
	 * Decrypt the given value.
	 * 
	 * @param valueToDecrypt
	 *            the given value
	 * @return the decrypted value
	 * @throws Exception
	 */
	public static String decryptValue(String valueToDecrypt) throws Exception {
		return decryptValue(valueToDecrypt, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_KEY);
	}
	
	/**
	 * 
	 * Decrypt the given value.
	 * 
	 * @param valueToDecrypt
	 *            the given value
	 * @param key
	 *            the encryption key to be used
	 * @return the decrypted value
	 * @throws Exception
	 */
	public static String decryptValue(String valueToDecrypt, String key) throws Exception {
		return decryptValue(valueToDecrypt, DEFAULT_ENCRYPTION_ALGORITHM, key);
	}
	
	/**
	 * Decrypt the given value.
	 * 
	 * @param valueToDecrypt
	 *            the given value
	 * @param algorithm
	 *            the encryption algorithm to be used
	 * @param key
	 *            the encryption key to be used
	 * @return the decrypted value
	 * @throws Exception
	 */
	public static String decryptValue(String valueToDecrypt, String algorithm, String key) throws Exception {		
		return SimpleCryptUtil.decryptHex(key, valueToDecrypt, algorithm);		
	}
	
	/**
	 * Decrypt the given value by performing the key replacement appended to it.
	 * 
	 * @param valueToDecrypt
	 *            the given value, including the appended key replacement
	 * @return the decrypted value
	 * @throws Exception
	 */
	public static String decryptValueWithKeyReplacement(String valueToDecrypt) throws Exception {
		int numberOfReplacementDigits = getNumberOfKeyReplacementDigitsFromValue(valueToDecrypt);
		String value = getRealValueFromValue(valueToDecrypt, numberOfReplacementDigits);
		String keyReplacement = getKeyReplacementFromValue(valueToDecrypt, numberOfReplacementDigits);
		String keyReplaced = getReplacedKey(keyReplacement);
		return decryptValue(value, DEFAULT_ENCRYPTION_ALGORITHM, keyReplaced);		
	}
	
	protected static String getReplacedKey(String keyReplacement) {
		return DEFAULT_ENCRYPTION_KEY.substring(0, DEFAULT_ENCRYPTION_KEY.length() - keyReplacement.length()) + keyReplacement;
	}

	protected static int getNumberOfKeyReplacementDigitsFromValue(String value) {
		int valueLength = value.length();
		String digitValue = value.substring(valueLength - (DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS), valueLength - DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS);
		int numberOfReplacementDigits = Integer.valueOf(digitValue);
		return numberOfReplacementDigits;
	}

	protected static String getKeyReplacementFromValue(String value, int numberOfReplacementDigits) {
		int valueLength = value.length();
		String keyReplacement = value.substring(valueLength - (numberOfReplacementDigits + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS), valueLength - (DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS));
		return keyReplacement;
	}
	
	protected static String getRealValueFromValue(String value, int numberOfReplacementDigits) {
			int valueLength = value.length();
			String valueReal = value.substring(0, valueLength - (numberOfReplacementDigits + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_DIGITS + DEFAULT_ENCRYPTION_KEY_REPLACEMENT_APPENDIX_DIGITS));
			return valueReal;
	}
	
	/**
	 * Generate a random key replacement to be added to a key.
	 * 
	 * @param digits the number of digits of the key replacement value
	 * @return the key replacement value
	 */
	public static String generateRandomKeyReplacement(int digits) {
		return RandomStringUtils.random(digits, "0123456789abcdef");		
	}

	/**
	 * Checks the given value against the length of an unencrypted value
	 * 
	 * @param value the value to be checked
	 * @param unencryptedLength the length of the unencrypted value
	 * @return <code>true</code>, if value is not <code>null</code> and has the length unencryptedLength
	 * 		   <code>false</code>, otherwise
	 */
	public static boolean isEncryptedValue(String value, int unencryptedLength) {
		boolean isEncrypted = false;
		if ((value != null) && (value.length() == unencryptedLength)) {
			isEncrypted = true;
		}
		return isEncrypted;
	}
	
	/**
	 * Checks the given kvnr against the length of an unencrypted KVNR
	 * 
	 * @param value the value to be checked
	 * @return <code>true</code>, if value is not <code>null</code> and has the length of a KVNR 
	 * 		   <code>false</code>, otherwise
	 */
	public static boolean isEncryptedKvnr(String value) {
		return isEncryptedValue(value, UNENCRYPTED_VALUE_LENGTH_KVNR);	
	}
	
	/*
	 * **********************************************************************************************************
	 * Test method only
	 * **********************************************************************************************************
	 */
	public static void main(String[] args) throws Exception {

		for (int i = 0; i < 3; i++) {

			String textOrg = "A12345678"+RandomStringUtils.randomNumeric(1);
			System.out.println("textOrg: " + textOrg);

			long stop = System.currentTimeMillis();

			String randomKeyReplacement = generateRandomKeyReplacement(3);
			System.out.println("randomKeyReplacement: " + randomKeyReplacement);
			
			String textEncrypted = encryptValue(textOrg, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_KEY);
			System.out.println("textEncrypted: " + textEncrypted);
			System.out.println("textEncrypted-length: " + textEncrypted.length());

			String textDecrypted = decryptValue(textEncrypted, DEFAULT_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_KEY);
			System.out.println("textDecrypted: " + textDecrypted);

			System.out.println("in :" + (System.currentTimeMillis() - stop));

			System.out.println("---------------------------------------------------------------");
		}
	}
}
