package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.querymodel.DocumentQueryParams;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a find document by local patient id request message.
 * <p>
 * Java class for findDocumentsByLocalPatientIdRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "findDocumentsByLocalPatientIdRequest", propOrder = { "queryParams" })
public class FindDocumentsByLocalPatientIdRequest {

	// queryParams has no required flag and belongs to the queryModel namespace. When it is null no
	// element is written, and the request carries only its two attributes.
	@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060")
	protected DocumentQueryParams queryParams;
	// Here the patient is given only by this attribute. The RRI variant has no such attribute and
	// carries PatientId elements instead.
	@XmlAttribute(name = "localPatientId", required = true)
	protected String localPatientId;
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the queryParams property.
	 * 
	 * @return possible object is {@link DocumentQueryParams }
	 * 
	 */
	public DocumentQueryParams getQueryParams() {
		return queryParams;
	}

	/**
	 * Sets the value of the queryParams property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentQueryParams }
	 * 
	 */
	public void setQueryParams(DocumentQueryParams value) {
		this.queryParams = value;
	}

	/**
	 * Gets the value of the localPatientId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalPatientId() {
		return localPatientId;
	}

	/**
	 * Sets the value of the localPatientId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocalPatientId(String value) {
		this.localPatientId = value;
	}

	/**
	 * Gets the value of the sessionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the value of the sessionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSessionId(String value) {
		this.sessionId = value;
	}

}
