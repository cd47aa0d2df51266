package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for SessionInfo complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SessionInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="expirationTimestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="expirationClientManaged" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionInfo")
public class SessionInfo {

  /**
   * Both values are optional attributes. The timestamp maps to xs:dateTime and keeps whatever time
   * zone the sender gave, which may be none.
   */
  @XmlAttribute(name = "expirationTimestamp")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar expirationTimestamp;
  /**
   * Boolean rather than boolean, so an absent attribute stays null instead of becoming false.
   */
  @XmlAttribute(name = "expirationClientManaged")
  protected Boolean expirationClientManaged;

  /**
   * Gets the value of the expirationTimestamp property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   *
   */
  public XMLGregorianCalendar getExpirationTimestamp() {
    return expirationTimestamp;
  }

  /**
   * Sets the value of the expirationTimestamp property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   *
   */
  public void setExpirationTimestamp(XMLGregorianCalendar value) {
    this.expirationTimestamp = value;
  }

  /**
   * Gets the value of the expirationClientManaged property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isExpirationClientManaged() {
    // May return null, and unboxing it directly in a condition throws NullPointerException.
    return expirationClientManaged;
  }

  /**
   * Sets the value of the expirationClientManaged property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setExpirationClientManaged(Boolean value) {
    this.expirationClientManaged = value;
  }

}
