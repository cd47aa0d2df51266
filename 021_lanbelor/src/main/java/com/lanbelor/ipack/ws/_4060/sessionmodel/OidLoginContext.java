package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OidLoginContext complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OidLoginContext">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:cgm:ihe:ipack:ws:sessionModel:4060}BaseLoginContext">
 *       &lt;sequence>
 *         &lt;element name="oids" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Oids"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OidLoginContext", propOrder = {"oids"})
public class OidLoginContext extends BaseLoginContext {

  // Appended after the BaseLoginContext sequence. required=true marks it mandatory in the schema
  // only, so setOids still accepts null.
  @XmlElement(required = true)
  protected Oids oids;

  /**
   * Gets the value of the oids property.
   *
   * @return possible object is {@link Oids }
   *
   */
  public Oids getOids() {
    return oids;
  }

  /**
   * Sets the value of the oids property.
   *
   * @param value allowed object is {@link Oids }
   *
   */
  public void setOids(Oids value) {
    this.oids = value;
  }

}
