package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.NewDocumentMetadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data object specifying an append document request message.
 * <p>
 * Java class for appendDocumentRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appendDocumentRequest", propOrder = { "documentMetadata",
		"documentContent", "parentDocumentId" })
public class AppendDocumentRequest {

	// The elements without a namespace follow the package default, while documentContent is pinned
	// to the informationModel namespace. propOrder writes them as metadata, content, then parent
	// id.
	@XmlElement(required = true)
	protected NewDocumentMetadata documentMetadata;
	@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
	protected Content documentContent;
	// required only shapes the schema. JAXB does not reject a null parentDocumentId by itself; it
	// leaves the element out when marshalling unless schema validation is switched on.
	@XmlElement(required = true)
	protected DocumentId parentDocumentId;
	// The two identifiers are XML attributes, so they stay out of propOrder. Both are marked
	// required, yet a null value is simply omitted from the output.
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
	 * Gets the value of the documentContent property.
	 * 
	 * @return possible object is {@link Content }
	 * 
	 */
	public Content getDocumentContent() {
		return documentContent;
	}

	/**
	 * Sets the value of the documentContent property.
	 * 
	 * @param value
	 *            allowed object is {@link Content }
	 * 
	 */
	public void setDocumentContent(Content value) {
		this.documentContent = value;
	}

	/**
	 * Gets the value of the parentDocumentId property.
	 * 
	 * @return possible object is {@link DocumentId }
	 * 
	 */
	public DocumentId getParentDocumentId() {
		return parentDocumentId;
	}

	/**
	 * Sets the value of the parentDocumentId property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentId }
	 * 
	 */
	public void setParentDocumentId(DocumentId value) {
		this.parentDocumentId = value;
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
