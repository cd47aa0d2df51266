package com.lanbelor.ldap.user.keycloak;

/**
 * The password rules of the Keycloak user directory: a minimum length and minimum numbers of upper case
 * letters, lower case letters, digits and special characters (any character that is neither a letter nor a
 * digit). A rule that is null or negative (-1, the configured default) is not checked.
 */
public class PasswordQuality {

	private final Integer minimumLength;
	private final Integer minimumUpperCase;
	private final Integer minimumLowerCase;
	private final Integer minimumDigits;
	private final Integer minimumSpecialCharacter;

	public PasswordQuality(Integer minimumLength, Integer minimumUpperCase, Integer minimumLowerCase,
			Integer minimumDigits, Integer minimumSpecialCharacter) {
		this.minimumLength = minimumLength;
		this.minimumUpperCase = minimumUpperCase;
		this.minimumLowerCase = minimumLowerCase;
		this.minimumDigits = minimumDigits;
		this.minimumSpecialCharacter = minimumSpecialCharacter;
	}

	/**
	 * Throws IllegalArgumentException naming the first rule the password breaks; a null password counts as
	 * empty.
	 */
	public void validatePassword(String password) {
		String pwd = password == null ? "" : password;
		int upper = 0, lower = 0, digits = 0, special = 0;
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			if (Character.isUpperCase(c))
				upper++;
			else if (Character.isLowerCase(c))
				lower++;
			else if (Character.isDigit(c))
				digits++;
			else if (!Character.isLetter(c))
				special++;
		}
		check(pwd.length(), minimumLength, "characters");
		check(upper, minimumUpperCase, "upper case letters");
		check(lower, minimumLowerCase, "lower case letters");
		check(digits, minimumDigits, "digits");
		check(special, minimumSpecialCharacter, "special characters");
	}

	private static void check(int count, Integer minimum, String what) {
		if (minimum != null && minimum >= 0 && count < minimum)
			throw new IllegalArgumentException("Password must have at least " + minimum + " " + what + "!");
	}
}
