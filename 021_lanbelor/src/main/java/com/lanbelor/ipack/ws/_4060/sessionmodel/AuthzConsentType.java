package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AuthzConsentType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="AuthzConsentType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PRIVACY_POLICY"/>
 *     &lt;enumeration value="PATIENT_ACKNOWLEDGEMENT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AuthzConsentType")
@XmlEnum
public enum AuthzConsentType {

  /**
   * The constant names are the XML values, so renaming a constant changes the wire format.
   */
  PRIVACY_POLICY,
  PATIENT_ACKNOWLEDGEMENT;

  public String value() {
    return name();
  }

  /**
   * valueOf throws IllegalArgumentException on an unknown string and NullPointerException on null.
   */
  public static AuthzConsentType fromValue(String v) {
    return valueOf(v);
  }

}
