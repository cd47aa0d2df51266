package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Operator complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Operator">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="operatorDegree" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operatorFamilyName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operatorGivenName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operatorMiddleNames" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operatorNamePrefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="operatorNameSuffix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Operator")
public class Operator {

  /**
   * The name parts are separate optional attributes, and each may be null. Nothing here assembles
   * them into a full name, so callers must handle any combination of missing parts.
   */
  @XmlAttribute(name = "operatorDegree")
  protected String operatorDegree;
  @XmlAttribute(name = "operatorFamilyName")
  protected String operatorFamilyName;
  @XmlAttribute(name = "operatorGivenName")
  protected String operatorGivenName;
  /**
   * This is a single string, so several middle names share one attribute value.
   */
  @XmlAttribute(name = "operatorMiddleNames")
  protected String operatorMiddleNames;
  @XmlAttribute(name = "operatorNamePrefix")
  protected String operatorNamePrefix;
  @XmlAttribute(name = "operatorNameSuffix")
  protected String operatorNameSuffix;

  /**
   * Gets the value of the operatorDegree property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorDegree() {
    // Null when the operatorDegree attribute was absent.
    return operatorDegree;
  }

  /**
   * Sets the value of the operatorDegree property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorDegree(String value) {
    this.operatorDegree = value;
  }

  /**
   * Gets the value of the operatorFamilyName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorFamilyName() {
    return operatorFamilyName;
  }

  /**
   * Sets the value of the operatorFamilyName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorFamilyName(String value) {
    this.operatorFamilyName = value;
  }

  /**
   * Gets the value of the operatorGivenName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorGivenName() {
    return operatorGivenName;
  }

  /**
   * Sets the value of the operatorGivenName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorGivenName(String value) {
    this.operatorGivenName = value;
  }

  /**
   * Gets the value of the operatorMiddleNames property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorMiddleNames() {
    return operatorMiddleNames;
  }

  /**
   * Sets the value of the operatorMiddleNames property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorMiddleNames(String value) {
    this.operatorMiddleNames = value;
  }

  /**
   * Gets the value of the operatorNamePrefix property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorNamePrefix() {
    return operatorNamePrefix;
  }

  /**
   * Sets the value of the operatorNamePrefix property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorNamePrefix(String value) {
    this.operatorNamePrefix = value;
  }

  /**
   * Gets the value of the operatorNameSuffix property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getOperatorNameSuffix() {
    return operatorNameSuffix;
  }

  /**
   * Sets the value of the operatorNameSuffix property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setOperatorNameSuffix(String value) {
    this.operatorNameSuffix = value;
  }

}
