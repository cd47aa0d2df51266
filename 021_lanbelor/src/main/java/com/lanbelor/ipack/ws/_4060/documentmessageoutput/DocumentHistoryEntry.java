package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentMetadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentHistoryEntry complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DocumentHistoryEntry">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentMetadata"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" type="{urn:cgm:ihe:ipack:ws:documentMessageOutput:4060}DocumentHistoryEntryType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentHistoryEntry",
    propOrder = {"documentMetadata"}
)
public class DocumentHistoryEntry {
  // documentMetadata is the only child element, lives in the informationModel namespace and is
  // required by the schema.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", required = true)
  protected DocumentMetadata documentMetadata;
  // The type attribute is optional. A null value writes no attribute, and a missing attribute
  // unmarshals back to null, so callers must handle a null type.
  @XmlAttribute(name = "type")
  protected DocumentHistoryEntryType type;

  /**
   * Gets the value of the documentMetadata property.
   *
   * @return possible object is {@link DocumentMetadata }
   */
  public DocumentMetadata getDocumentMetadata() {
    return this.documentMetadata;
  }

  /**
   * Sets the value of the documentMetadata property.
   *
   * @param value allowed object is {@link DocumentMetadata }
   */
  public void setDocumentMetadata(DocumentMetadata value) {
    this.documentMetadata = value;
  }

  /**
   * Gets the value of the type property.
   *
   * @return possible object is {@link DocumentHistoryEntryType }
   */
  public DocumentHistoryEntryType getType() {
    return this.type;
  }

  /**
   * Sets the value of the type property.
   *
   * @param value allowed object is {@link DocumentHistoryEntryType }
   */
  public void setType(DocumentHistoryEntryType value) {
    this.type = value;
  }
}
