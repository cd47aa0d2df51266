package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Hl7CodedValue complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Hl7CodedValue">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="code" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="codeSystem" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="codeSystemName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="displayName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="originalText" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Hl7CodedValue")
public class Hl7CodedValue {

  /**
   * All five values are optional unqualified attributes and any may be null. Nothing ties code to
   * codeSystem, so a code without a system is accepted. The same type is used for each
   * SamlProperties role and for purposeOfUse.
   */
  @XmlAttribute(name = "code")
  protected String code;
  @XmlAttribute(name = "codeSystem")
  protected String codeSystem;
  @XmlAttribute(name = "codeSystemName")
  protected String codeSystemName;
  @XmlAttribute(name = "displayName")
  protected String displayName;
  @XmlAttribute(name = "originalText")
  protected String originalText;

  /**
   * Gets the value of the code property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getCode() {
    // Null when the code attribute was absent. An empty attribute yields an empty string instead.
    return code;
  }

  /**
   * Sets the value of the code property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setCode(String value) {
    this.code = value;
  }

  /**
   * Gets the value of the codeSystem property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getCodeSystem() {
    return codeSystem;
  }

  /**
   * Sets the value of the codeSystem property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setCodeSystem(String value) {
    this.codeSystem = value;
  }

  /**
   * Gets the value of the codeSystemName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getCodeSystemName() {
    return codeSystemName;
  }

  /**
   * Sets the value of the codeSystemName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setCodeSystemName(String value) {
    this.codeSystemName = value;
  }

  /**
   * Gets the value of the displayName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the value of the displayName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setDisplayName(String value) {
    this.displayName = value;
  }

  /**
   * Gets the value of the originalText property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOriginalText() {
    return originalText;
  }

  /**
   * Sets the value of the originalText property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOriginalText(String value) {
    this.originalText = value;
  }

}
