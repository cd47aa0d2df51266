package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SamlAttribute complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SamlAttribute">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="friendlyName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nameFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="valueType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SamlAttribute")
public class SamlAttribute {

  /**
   * Only name and value are required by the schema. friendlyName, nameFormat and valueType may be
   * null.
   */
  @XmlAttribute(name = "friendlyName")
  protected String friendlyName;
  /**
   * required=true is not checked by setName, so name can still be null at runtime.
   */
  @XmlAttribute(name = "name", required = true)
  protected String name;
  @XmlAttribute(name = "nameFormat")
  protected String nameFormat;
  /**
   * This holds a single string. Several values for the same name need several SamlAttribute
   * entries.
   */
  @XmlAttribute(name = "value", required = true)
  protected String value;
  @XmlAttribute(name = "valueType")
  protected String valueType;

  /**
   * Gets the value of the friendlyName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getFriendlyName() {
    return friendlyName;
  }

  /**
   * Sets the value of the friendlyName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setFriendlyName(String value) {
    this.friendlyName = value;
  }

  /**
   * Gets the value of the name property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the nameFormat property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getNameFormat() {
    return nameFormat;
  }

  /**
   * Sets the value of the nameFormat property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setNameFormat(String value) {
    this.nameFormat = value;
  }

  /**
   * Gets the value of the value property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Gets the value of the valueType property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getValueType() {
    return valueType;
  }

  /**
   * Sets the value of the valueType property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setValueType(String value) {
    this.valueType = value;
  }

}
