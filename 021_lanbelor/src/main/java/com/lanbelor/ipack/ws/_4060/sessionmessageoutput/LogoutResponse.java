package com.lanbelor.ipack.ws._4060.sessionmessageoutput;

import com.lanbelor.ipack.ws._4060.common.IPackResponse;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for logoutResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="logoutResponse">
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
@XmlType(name = "logoutResponse", propOrder = {"status"})
@XmlRootElement
public class LogoutResponse implements IPackResponse<AdapterResponse> {

  // The only element of this response, in the serviceModel namespace rather than the package one.
  // required=true is a schema marker only, so a null status is not rejected here.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link AdapterResponse }
   *
   */
  @Override
  public AdapterResponse getStatus() {
    // Part of IPackResponse, so callers can read the status without knowing the concrete response
    // type.
    return status;
  }

  /**
   * Sets the value of the status property.
   *
   * @param value allowed object is {@link AdapterResponse }
   *
   */
  @Override
  public void setStatus(AdapterResponse value) {
    this.status = value;
  }

}
