package com.lanbelor.ipack.ws._4060.sessionmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for pingResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="pingResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="status" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}adapterResponse"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pingResponse", propOrder = {"status"})
public class PingResponse {

  // Unlike LoginResponse and LogoutResponse, this class has no @XmlRootElement and does not
  // implement IPackResponse. It can only be marshalled standalone inside a JAXBElement, and
  // generic response handling does not see its status.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link AdapterResponse }
   *
   */
  public AdapterResponse getStatus() {
    return status;
  }

  /**
   * Sets the value of the status property.
   *
   * @param value allowed object is {@link AdapterResponse }
   *
   */
  public void setStatus(AdapterResponse value) {
    this.status = value;
  }

}
