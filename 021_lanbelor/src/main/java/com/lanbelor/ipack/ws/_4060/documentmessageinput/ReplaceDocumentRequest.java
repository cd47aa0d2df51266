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
 * Data object specifying a replace document request message.
 * <p>
 * Java class for replaceDocumentRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "replaceDocumentRequest", propOrder = { "documentMetadata",
		"documentContent", "oldDocumentId" })
public class ReplaceDocumentRequest {

	// The layout matches AppendDocumentRequest except that the third element is oldDocumentId.
	// propOrder writes metadata, content, then oldDocumentId, and renaming a field without
	// updating propOrder makes JAXBContext creation fail.
	@XmlElement(required = true)
	protected NewDocumentMetadata documentMetadata;
	// documentContent is the only element pinned to the informationModel namespace; the other two
	// elements follow the package default.
	@XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
	protected Content documentContent;
	// required only affects the schema. A null oldDocumentId is left out on marshal unless schema
	// validation is enabled.
	@XmlElement(required = true)
	protected DocumentId oldDocumentId;
	// Both attributes are outside propOrder and are written only when non-null.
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
	 * Gets the value of the oldDocumentId property.
	 * 
	 * @return possible object is {@link DocumentId }
	 * 
	 */
	public DocumentId getOldDocumentId() {
		return oldDocumentId;
	}

	/**
	 * Sets the value of the oldDocumentId property.
	 * 
	 * @param value
	 *            allowed object is {@link DocumentId }
	 * 
	 */
	public void setOldDocumentId(DocumentId value) {
		this.oldDocumentId = value;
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
