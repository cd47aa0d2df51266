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
}
