package com.lanbelor.ipack.ws._4060.documentmessageinput;

import com.lanbelor.ipack.ws._4060.informationmodel.Content;
import com.lanbelor.ipack.ws._4060.informationmodel.NewDocumentMetadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for storeDocumentRequest complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "storeDocumentRequest",
    propOrder = {"documentMetadata", "documentContent"}
)
public class StoreDocumentRequest {
  // No namespace is given, so under the package's QUALIFIED setting this element falls into
  // documentMessageInput. documentContent below is in informationModel instead.
  @XmlElement(required = true)
  protected NewDocumentMetadata documentMetadata;
  // documentMetadata is always written before documentContent, as propOrder lists them.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
  protected Content documentContent;
  // localPatientId and sessionId are attributes, so they stay out of propOrder and their order in
  // the class does not change the XML. Both are required in the schema, yet a null value just
  // drops the attribute when marshalling.
  @XmlAttribute(name = "localPatientId", required = true)
  protected String localPatientId;
  @XmlAttribute(name = "sessionId", required = true)
  protected String sessionId;

  /**
   * Gets the value of the documentMetadata property.
   *
   * @return possible object is {@link NewDocumentMetadata }
   */
  public NewDocumentMetadata getDocumentMetadata() {
    return this.documentMetadata;
  }

  /**
   * Sets the value of the documentMetadata property.
   *
   * @param value allowed object is {@link NewDocumentMetadata }
   */
  public void setDocumentMetadata(NewDocumentMetadata value) {
    this.documentMetadata = value;
  }

  /**
   * Gets the value of the documentContent property.
   *
   * @return possible object is {@link Content }
   */
  public Content getDocumentContent() {
    return this.documentContent;
  }

  /**
   * Sets the value of the documentContent property.
   *
   * @param value allowed object is {@link Content }
   */
  public void setDocumentContent(Content value) {
    this.documentContent = value;
  }

  /**
   * Gets the value of the localPatientId property.
   *
   * @return possible object is {@link String }
   */
  public String getLocalPatientId() {
    return this.localPatientId;
  }

  /**
   * Sets the value of the localPatientId property.
   *
   * @param value allowed object is {@link String }
   */
  public void setLocalPatientId(String value) {
    this.localPatientId = value;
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
