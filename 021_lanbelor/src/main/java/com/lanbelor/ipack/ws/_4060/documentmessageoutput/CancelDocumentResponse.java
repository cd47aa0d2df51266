package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cancelDocumentResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="cancelDocumentResponse">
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
@XmlType(name = "cancelDocumentResponse", propOrder = "status")
public class CancelDocumentResponse {
  /**
   * This response carries one serviceModel status element and nothing else. Keep the explicit
   * namespace; without it the element would be read and written under this package's default
   * instead.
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
