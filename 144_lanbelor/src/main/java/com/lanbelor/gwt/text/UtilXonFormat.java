package com.lanbelor.gwt.text;

public class UtilXonFormat {

	/**
	 * Gets the xON format following the pattern <Organisation name>^^^^^^^^^&<Organisation oid portion>&ISO,
	 * where the oid portion is the part of the oid after the first '='.
	 * @param organisationOid the oid
	 * @param organisationName Organisation short name
	 * @return <Organisation name>^^^^^^^^^&<Organisation oid portion>&ISO
	 */
	public static String getXONFormat(final String organisationOid, final String organisationName) {
		final StringBuffer xon = new StringBuffer();
		// A null name is appended as the text "null", so the result is then never null.
		xon.append(organisationName);
		xon.append(XON_DEFAULT_SEPARATOR);
		if (organisationOid != null && organisationOid.length() != 0) {
			xon.append("&");
			// do not include everything - wo want only the assigning
			// authority universal id part after '='
			xon.append(organisationOid.substring(organisationOid.indexOf("=") + 1, organisationOid.length()));
		}
		// Appended even without an oid, so the result always ends in "&ISO".
		xon.append("&ISO");
		// if oid is null and nothing else was appended - indicate no value
		// available
		if (xon.length() == XON_DEFAULT_SEPARATOR_COUNT + "&ISO".length()) {
			return null;
		}
		return xon.toString();
	}

	/**
	 * Test main.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		final String organisationName = "harbor";
		final String oid = "1.3.6.1.4.1.21367.13.50.300282";
		final String xon = UtilXonFormat.getXONFormat(oid, organisationName);
		System.out.println(xon);
	}

	/** Xon separator. */
	protected static final String XON_DEFAULT_SEPARATOR = "^^^^^^^^^";
	/** Xon separator count. */
	protected static final int XON_DEFAULT_SEPARATOR_COUNT = 9;

}
