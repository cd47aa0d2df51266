package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentEntryType.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DocumentEntryType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="STABLE"/>
 *     &lt;enumeration value="ON_DEMAND"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "DocumentEntryType")
@XmlEnum
public enum DocumentEntryType {

    /**
     * The constant names are the XML literals "STABLE" and "ON_DEMAND". Renaming one changes the
     * wire value.
     */
    STABLE,
    ON_DEMAND;

    public String value() {
        return name();
    }

    /**
     * The match is exact and case-sensitive. Unknown text throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static DocumentEntryType fromValue(String v) {
        return valueOf(v);
    }

}
