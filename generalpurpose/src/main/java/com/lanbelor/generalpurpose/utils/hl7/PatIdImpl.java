package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id holding its values; the id may be null for a domain only.
 */
public class PatIdImpl implements PatIDCX {

	private final String id;
	private final String domain;
	private final String domainType;
	private final String nameSpace;
	private final String patIDType;

	public PatIdImpl(String id, String domain, String domainType, String nameSpace, String patIDType) {
		this.id = id;
		this.domain = domain;
		this.domainType = domainType;
		this.nameSpace = nameSpace;
		this.patIDType = patIDType;
	}

	/**
	 * A patient id of the domain (an OID) and its type (null: ISO).
	 */
	public PatIdImpl(String id, String domain, String domainType) {
		this(id, domain, domainType, null, null);
	}

	/**
	 * The id as XDS patient id "id^^^&amp;domain&amp;domainType" (type ISO when none is set), for
	 * example "4711^^^&amp;1.2.40.0.34.1&amp;ISO".
	 */
	public String createXdsPatId() {
		return id + "^^^&" + domain + "&" + (domainType != null ? domainType : "ISO");
	}

	/**
	 * Reads an HL7 CX value "id^^^nameSpace&amp;domain&amp;domainType^patIDType", for example
	 * "4711^^^&amp;1.2.40.0.34.1&amp;ISO"; missing or empty parts stay null.
	 */
	public PatIdImpl(String cx) {
		String[] components = cx.split("\\^", -1);
		String[] authority = components.length > 3 ? components[3].split("&", -1) : new String[0];
		this.id = part(components, 0);
		this.nameSpace = part(authority, 0);
		this.domain = part(authority, 1);
		this.domainType = part(authority, 2);
		this.patIDType = part(components, 4);
	}

	private static String part(String[] parts, int i) {
		return (i < parts.length && parts[i].length() != 0) ? parts[i] : null;
	}

	/**
	 * The id (CX.1), as the extension of an II.
	 */
	public String getExtension() {
		return id;
	}

	/**
	 * The assigning authority's universal id (the domain), as the root of an II.
	 */
	public String getRoot() {
		return domain;
	}

	/**
	 * The id (CX.1).
	 */
	public String getPatID() {
		return id;
	}

	/**
	 * The assigning authority's universal id (CX.4.2).
	 */
	public String getAssigningAuthority() {
		return domain;
	}

	/**
	 * The type of the assigning authority's universal id (CX.4.3, e.g. ISO).
	 */
	public String getAssigningAuthorityType() {
		return domainType;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public String getDomainType() {
		return domainType;
	}

	@Override
	public String getNameSpace() {
		return nameSpace;
	}

	@Override
	public String getPatIDType() {
		return patIDType;
	}

	@Override
	public String getXdsCX() {
		return createXdsPatId();
	}
}
