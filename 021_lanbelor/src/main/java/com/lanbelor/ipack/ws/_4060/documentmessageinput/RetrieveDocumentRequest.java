package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.PatientId;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for retrieveDocumentRequest complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="retrieveDocumentRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentId"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId"/>
 *       &lt;/sequence>
 *       &lt;attribute name="sessionId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "retrieveDocumentRequest",
    propOrder = {"documentId", "patientId"}
)
public class RetrieveDocumentRequest {
  // Both child elements are in the informationModel namespace, not this package's
  // documentMessageInput namespace, so the explicit namespace must stay. Their order on the wire
  // follows propOrder. A new element field must also be listed there, or building the JAXB context
  // fails.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
  protected DocumentId documentId;
  // Field access means JAXB reads and writes these fields directly and never goes through the
  // setters.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
  protected PatientId patientId;
  // As an attribute, sessionId is not part of propOrder. The required flag shapes the schema but
  // does not stop a null from being marshalled; the attribute is then simply left out.
  @XmlAttribute(name = "sessionId", required = true)
  protected String sessionId;

  /**
   * Gets the value of the documentId property.
   *
   * @return possible object is {@link DocumentId }
   */
  public DocumentId getDocumentId() {
    return this.documentId;
  }

  /**
   * Sets the value of the documentId property.
   *
   * @param value allowed object is {@link DocumentId }
   */
  public void setDocumentId(DocumentId value) {
    this.documentId = value;
  }

  /**
   * Gets the value of the patientId property.
   *
   * @return possible object is {@link PatientId }
   */
  public PatientId getPatientId() {
    return this.patientId;
  }

  /**
   * Sets the value of the patientId property.
   *
   * @param value allowed object is {@link PatientId }
   */
  public void setPatientId(PatientId value) {
    this.patientId = value;
  }

  /**
   * Gets the value of the sessionId property.
   *
   * @return possible object is {@link String }
   */
  public String getSessionId() {
    return this.sessionId;
  }

  /**
   * Sets the value of the sessionId property.
   *
   * @param value allowed object is {@link String }
   */
  public void setSessionId(String value) {
    this.sessionId = value;
  }
}
