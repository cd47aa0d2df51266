package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentState.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DocumentState">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="APPROVED"/>
 *     &lt;enumeration value="DEPRECATED"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "DocumentState")
@XmlEnum
public enum DocumentState {

    /**
     * The constant names are the XML literals. Renaming one changes the status value that is
     * written and read.
     */
    APPROVED,
    DEPRECATED;

    public String value() {
        return name();
    }

    /**
     * The match is exact and case-sensitive. Unknown text throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static DocumentState fromValue(String v) {
        return valueOf(v);
    }

}
