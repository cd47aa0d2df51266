package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LoginContext complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="LoginContext">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:cgm:ihe:ipack:ws:sessionModel:4060}BaseLoginContext">
 *       &lt;sequence>
 *         &lt;element name="hospitalId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginContext", propOrder = {"hospitalId"})
public class LoginContext extends BaseLoginContext {

  // Appended after the BaseLoginContext sequence. required=true only marks it mandatory in the
  // schema, so setHospitalId accepts null.
  @XmlElement(required = true)
  protected String hospitalId;

  /**
   * Gets the value of the hospitalId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getHospitalId() {
    return hospitalId;
  }

  /**
   * Sets the value of the hospitalId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setHospitalId(String value) {
    this.hospitalId = value;
  }

}
