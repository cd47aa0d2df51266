package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cancelDocumentWithMetadataResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="cancelDocumentWithMetadataResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:serviceModel:4060}status"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelDocumentWithMetadataResponse", propOrder = "status")
public class CancelDocumentWithMetadataResponse {
  /**
   * Despite the type name, this response holds only the serviceModel status element and no
   * metadata. Field access means unmarshalling sets this field directly and bypasses setStatus.
   */
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link AdapterResponse }
   */
  public AdapterResponse getStatus() {
    return this.status;
  }

  /**
   * Sets the value of the status property.
   *
   * @param value allowed object is {@link AdapterResponse }
   */
  public void setStatus(AdapterResponse value) {
    this.status = value;
  }
}
