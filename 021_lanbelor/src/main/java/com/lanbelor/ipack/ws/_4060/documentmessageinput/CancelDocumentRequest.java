package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a cancel document request message.
 * <p>
 * Java class for cancelDocumentRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelDocumentRequest", propOrder = { "documentId" })
public class CancelDocumentRequest {

	// documentId is the only element, so propOrder lists just it. Adding another element field
	// without also listing it in propOrder makes JAXBContext creation fail.
	@XmlElement(required = true)
	protected DocumentId documentId;
	// Both attributes are required only in the schema. With FIELD access JAXB reads these fields
	// directly, so the setters add no checks, and a null leaves the attribute out.
	@XmlAttribute(name = "localPatientId", required = true)
	protected String localPatientId;
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the documentId property.
	 * 
	 * @return possible object is {@link DocumentId }
	 * 
	 */
	public DocumentId getDocumentId() {
		return documentId;
	}

	/**
	 * Sets the value of the documentId property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentId }
	 * 
	 */
	public void setDocumentId(DocumentId value) {
		this.documentId = value;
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
