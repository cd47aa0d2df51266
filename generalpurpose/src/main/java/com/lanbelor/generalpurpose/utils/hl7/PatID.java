package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id with its assigning authority: the domain (universal id, as an OID), its type
 * (as ISO), the namespace and the type of the patient id.
 */
public interface PatID {

	public String getID();

	public String getDomain();

	public String getDomainType();

	public String getNameSpace();

	public String getPatIDType();

	/**
	 * The id as XDS patient id "id^^^&amp;domain&amp;domainType".
	 */
	public String getXdsCX();

	/**
	 * The id as HL7 CX value "id^^^nameSpace&amp;domain&amp;domainType" (type ISO when none is set),
	 * for example "4711^^^NS&amp;1.2.40.0.34.1&amp;ISO".
	 */
	default String createHL7PatId() {
		return getID() + "^^^" + (getNameSpace() != null ? getNameSpace() : "") + "&" + getDomain() + "&" + (getDomainType() != null ? getDomainType() : "ISO");
	}
}
