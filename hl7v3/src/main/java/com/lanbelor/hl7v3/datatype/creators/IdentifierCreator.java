package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Creates instance identifiers (II).
 */
public class IdentifierCreator {

	/**
	 * An identifier of the non-empty values.
	 *
	 * @param root the domain (OID)
	 * @param extension the id within the domain
	 * @param assigningAuthorityName the name (namespace) of the domain
	 */
	public static II createIdentifier(String root, String extension, String assigningAuthorityName) {
		II id = new II();
		id.setRoot(emptyToNull(root));
		id.setExtension(emptyToNull(extension));
		id.setAssigningAuthorityName(emptyToNull(assigningAuthorityName));
		return id;
	}

	/**
	 * An identifier of the type (a subclass of II) of the non-empty values.
	 */
	public static <T extends II> T createIdentifier(String root, String extension, String assigningAuthorityName, Class<T> type) {
		T id;
		try {
			id = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("unable to create an identifier of " + type, e);
		}
		id.setRoot(emptyToNull(root));
		id.setExtension(emptyToNull(extension));
		id.setAssigningAuthorityName(emptyToNull(assigningAuthorityName));
		return id;
	}

	/**
	 * An identifier of the non-empty values, without assigning authority name.
	 */
	public static II createIdentifier(String root, String extension) {
		return createIdentifier(root, extension, null);
	}

	private static String emptyToNull(String value) {
		return value == null || value.trim().length() == 0 ? null : value;
	}
}
