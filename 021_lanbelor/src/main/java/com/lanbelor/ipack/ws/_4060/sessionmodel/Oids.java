package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Oids complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Oids">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="documentOid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="institutionOid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="namespace" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="patientOid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sendingApplicationOid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="userOid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Oids")
public class Oids {

  /**
   * All six values are optional unqualified attributes and may be null. They are carried as plain
   * strings, and no OID format is checked here. The same type serves as the required oids of
   * OidLoginContext and the optional oid of LoginResponse.
   */
  @XmlAttribute(name = "documentOid")
  protected String documentOid;
  @XmlAttribute(name = "institutionOid")
  protected String institutionOid;
  /**
   * This is an ordinary attribute value, unrelated to the XML namespace of the element that
   * carries it.
   */
  @XmlAttribute(name = "namespace")
  protected String namespace;
  @XmlAttribute(name = "patientOid")
  protected String patientOid;
  @XmlAttribute(name = "sendingApplicationOid")
  protected String sendingApplicationOid;
  @XmlAttribute(name = "userOid")
  protected String userOid;

  /**
   * Gets the value of the documentOid property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDocumentOid() {
    // Null when the documentOid attribute was absent.
    return documentOid;
  }

  /**
   * Sets the value of the documentOid property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setDocumentOid(String value) {
    this.documentOid = value;
  }

  /**
   * Gets the value of the institutionOid property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getInstitutionOid() {
    return institutionOid;
  }

  /**
   * Sets the value of the institutionOid property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setInstitutionOid(String value) {
    this.institutionOid = value;
  }

  /**
   * Gets the value of the namespace property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * Sets the value of the namespace property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setNamespace(String value) {
    this.namespace = value;
  }

  /**
   * Gets the value of the patientOid property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getPatientOid() {
    return patientOid;
  }

  /**
   * Sets the value of the patientOid property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setPatientOid(String value) {
    this.patientOid = value;
  }

  /**
   * Gets the value of the sendingApplicationOid property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSendingApplicationOid() {
    return sendingApplicationOid;
  }

  /**
   * Sets the value of the sendingApplicationOid property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSendingApplicationOid(String value) {
    this.sendingApplicationOid = value;
  }

  /**
   * Gets the value of the userOid property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getUserOid() {
    return userOid;
  }

  /**
   * Sets the value of the userOid property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setUserOid(String value) {
    this.userOid = value;
  }

}
