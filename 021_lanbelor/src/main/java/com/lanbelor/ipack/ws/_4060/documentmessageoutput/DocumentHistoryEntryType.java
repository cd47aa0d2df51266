package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentHistoryEntryType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 *
 * <pre>
 * &lt;simpleType name="DocumentHistoryEntryType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="INITIAL"/>
 *     &lt;enumeration value="REPLACEMENT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "DocumentHistoryEntryType")
@XmlEnum
public enum DocumentHistoryEntryType {
  /**
   * Without XmlEnumValue the XML text is the constant name itself, so renaming a constant changes
   * the wire value.
   */
  INITIAL, REPLACEMENT;

  public String value() {
    return name();
  }

  /**
   * valueOf throws IllegalArgumentException for unknown text and NullPointerException for null.
   */
  public static DocumentHistoryEntryType fromValue(String v) {
    return valueOf(v);
  }
}
