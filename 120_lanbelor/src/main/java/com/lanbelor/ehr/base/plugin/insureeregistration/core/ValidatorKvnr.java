package com.lanbelor.ehr.base.plugin.insureeregistration.core;

import com.google.gwt.regexp.shared.RegExp;

/**
 * <p/>
 * Validate a KV number
 */
public class ValidatorKvnr {


    /**
     * Returns false for null, empty, or any text other than one uppercase letter followed by nine
     * digits. Otherwise the last digit must equal the check digit computed over the letter's
     * two-digit value plus the next eight digits.
     */
    public static boolean isValidKvnr(String kvnrToCheck) {

        boolean isValidKvnr = false;

        // kvnr muss gefuellt sein
        if (kvnrToCheck != null && !kvnrToCheck.isEmpty()) {

            // mit Anfangsbuchstabe, gefolgt von 9 Zahlen
            final RegExp regex = RegExp.compile("^[A-Z]{1}[0-9]{9}$");
            if (regex.test(kvnrToCheck)) {

                String letter = kvnrToCheck.substring(0, 1); //Buchstabe erhalten
                String letterValue = getAlphabeticalValue(letter); //Buchstabe -> Zahl
                String kvnrPruefziffer = kvnrToCheck.substring(kvnrToCheck.length() - 1); //Die Pruefziffer der Versichertennummer
                String kvnr = kvnrToCheck.substring(0, kvnrToCheck.length() - 1); //Versichertennummer, ohne Pruefziffer
                // The letter is a single A-Z, so as a regex it matches itself, and its first match
                // is the leading one. For example, "A12345678" becomes "0112345678", giving ten
                // digits to the checksum.
                kvnr = kvnr.replaceFirst(letter, letterValue); // Ersten Buchstaben mit Zeichenwert zus Versichertennummer hinzufuegen
                // createPruefziffer yields 0 to 9, so its text is always one character and can be
                // compared to the last digit.
                isValidKvnr = kvnrPruefziffer.equals(String.valueOf(createPruefziffer(kvnr))); //Vergleichen der Pruefziffer
            }
        }

        return isValidKvnr;
    }

    /**
     * Erzeugt aus einem String mit Buchstaben -> Alphabet geordnete Zahlen
     *
     * @param letter Englischer Buchstabe im Alphabet
     * @return Der Buchstabe des Alphabets als Zahl, mit fuehrender 0, bei < 10 (bsp D -> 04), null: Der Buchstabe wurde nicht aufgefunden
     */
    protected static String getAlphabeticalValue(String letter) {

        // Stays null for a null input, for a length other than one, or for a character outside A-Z
        // after upper-casing.
        String alphabeticValue = null;
        if (letter != null && letter.length() == 1) {
            int temp = letter.toUpperCase().charAt(0);
            // 64 is one below the code of 'A' (65), so 'A' maps to 1 and 'Z' to 26.
            int temp_integer = 64;
            if ((temp <= 90) & (temp >= 65)) {
                int alphabeticValueInt = temp - temp_integer;
                // Values 1 to 9 are padded to two digits, so every letter adds exactly two digits,
                // as in "D" -> "04".
                if (alphabeticValueInt < 10) {
                    alphabeticValue = "0" + alphabeticValueInt;
                } else {
                    alphabeticValue = "" + alphabeticValueInt;
                }
            }
        }
        return alphabeticValue;
    }

    /**
     * Modulo 10 (Luhn) Pruefziffernsystem
     */
    public static int createPruefziffer(int[] digits) {
        int sum = 0;
        int length = digits.length;
        for (int i = 0; i < length; i++) {
            int digit = digits[i];
            if (i % 2 == 0) {
                digit = digit * 1;
            } else {
                digit = digit * 2;
            }
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10;
    }

    /**
     * <pre>
     * Modulo 10 (Luhn) Pruefziffernsystem
     * </pre>
     */
    public static int createPruefziffer(String digits) {
        // Each character is parsed on its own. A non-digit throws NumberFormatException, and null
        // digits throws NullPointerException.
        int[] digitsInt = new int[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            digitsInt[i] = Integer.valueOf(digits.substring(i, i + 1)).intValue();
        }
        return createPruefziffer(digitsInt);
    }

}
