package com.lanbelor.ipack.ws._4060.sessionmessageoutput;

import com.lanbelor.ipack.ws._4060.common.IPackResponse;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;
import com.lanbelor.ipack.ws._4060.sessionmodel.Oids;
import com.lanbelor.ipack.ws._4060.sessionmodel.SessionInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for loginResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="loginResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="status" type="{urn:cgm:ihe:ipack:ws:serviceModel:4060}adapterResponse"/>
 *         &lt;element name="oid" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Oids" minOccurs="0"/>
 *         &lt;element name="sessionInfo" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}SessionInfo" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="sessionId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginResponse", propOrder = {"status", "oid", "sessionInfo"})
@XmlRootElement
public class LoginResponse implements IPackResponse<AdapterResponse> {

  // The status element uses the serviceModel namespace instead of this package's. required=true
  // only marks it mandatory in the schema, so setStatus still accepts null.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;
  // These unannotated fields become optional elements named after the field. They sit in the
  // sessionMessageOutput namespace even though their types come from sessionModel. Renaming one
  // changes the wire name and must be matched in propOrder.
  protected Oids oid;
  protected SessionInfo sessionInfo;
  // This is written as an XML attribute rather than an element, so it is left out of propOrder and
  // carries no namespace prefix.
  @XmlAttribute(name = "sessionId")
  protected String sessionId;

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link AdapterResponse }
   *
   */
  @Override
  public AdapterResponse getStatus() {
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

  /**
   * Gets the value of the oid property.
   *
   * @return possible object is {@link Oids }
   *
   */
  public Oids getOid() {
    return oid;
  }

  /**
   * Sets the value of the oid property.
   *
   * @param value allowed object is {@link Oids }
   *
   */
  public void setOid(Oids value) {
    this.oid = value;
  }

  /**
   * Gets the value of the sessionInfo property.
   *
   * @return possible object is {@link SessionInfo }
   *
   */
  public SessionInfo getSessionInfo() {
    return sessionInfo;
  }

  /**
   * Sets the value of the sessionInfo property.
   *
   * @param value allowed object is {@link SessionInfo }
   *
   */
  public void setSessionInfo(SessionInfo value) {
    this.sessionInfo = value;
  }

  /**
   * Gets the value of the sessionId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSessionId() {
    // Null when the sessionId attribute was absent.
    return sessionId;
  }

  /**
   * Sets the value of the sessionId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSessionId(String value) {
    this.sessionId = value;
  }

}
