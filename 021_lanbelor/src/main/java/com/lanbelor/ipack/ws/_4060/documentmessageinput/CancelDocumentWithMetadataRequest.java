package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.NewDocumentMetadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying a cancel document message.
 * <p>
 * Java class for cancelDocumentWithMetadataRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelDocumentWithMetadataRequest", propOrder = { "documentMetadata" })
public class CancelDocumentWithMetadataRequest {

	// The document is given by its full metadata, not by a DocumentId as in CancelDocumentRequest.
	// It is written in the package default namespace, not the informationModel namespace.
	@XmlElement(required = true)
	protected NewDocumentMetadata documentMetadata;
	// Attributes sit outside propOrder. required is a schema hint that JAXB does not enforce when
	// binding, and a null value is simply not written.
	@XmlAttribute(name = "localPatientId", required = true)
	protected String localPatientId;
	@XmlAttribute(name = "sessionId", required = true)
	protected String sessionId;

	/**
	 * Gets the value of the documentMetadata property.
	 * 
	 * @return possible object is {@link NewDocumentMetadata }
	 * 
	 */
	public NewDocumentMetadata getDocumentMetadata() {
		return documentMetadata;
	}

	/**
	 * Sets the value of the documentMetadata property.
	 * 
	 * @param value
	 *            allowed object is {@link NewDocumentMetadata }
	 * 
	 */
	public void setDocumentMetadata(NewDocumentMetadata value) {
		this.documentMetadata = value;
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
