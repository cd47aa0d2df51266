package com.lanbelor.ipack.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the OIDs of a request. With FIELD access the fields themselves are bound, each as an
 * optional element named after the field. The elements appear in the alphabetical propOrder shown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OidCT", propOrder = { "documentOid", "institutionOid", "namespace", "patientOid",
		"sendingApplicationOid", "userOid" })
public class OidCT {

	// All six fields are plain strings with no format check. A null field leaves its element out
	// of the XML.
	protected String documentOid;
	protected String institutionOid;
	protected String namespace;
	protected String patientOid;
	protected String sendingApplicationOid;
	protected String userOid;

	/**
	 * Gets the value of the documentOid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDocumentOid() {
		return documentOid;
	}

	/**
	 * Sets the value of the documentOid property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDocumentOid(String value) {
		this.documentOid = value;
	}

	/**
	 * Gets the value of the institutionOid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInstitutionOid() {
		return institutionOid;
	}

	/**
	 * Sets the value of the institutionOid property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setInstitutionOid(String value) {
		this.institutionOid = value;
	}

	/**
	 * Gets the value of the namespace property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Sets the value of the namespace property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setNamespace(String value) {
		this.namespace = value;
	}

	/**
	 * Gets the value of the patientOid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPatientOid() {
		return patientOid;
	}

	/**
	 * Sets the value of the patientOid property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPatientOid(String value) {
		this.patientOid = value;
	}

	/**
	 * Gets the value of the sendingApplicationOid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSendingApplicationOid() {
		return sendingApplicationOid;
	}

	/**
	 * Sets the value of the sendingApplicationOid property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSendingApplicationOid(String value) {
		this.sendingApplicationOid = value;
	}

	/**
	 * Gets the value of the userOid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserOid() {
		return userOid;
	}

	/**
	 * Sets the value of the userOid property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUserOid(String value) {
		this.userOid = value;
	}

}
