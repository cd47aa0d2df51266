package com.lanbelor.hpd.artefact.gdaiws_v_1_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for gdastat.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="gdastat">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="aktiv"/>
 *     &lt;enumeration value="inaktiv"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "gdastat")
@XmlEnum
public enum Gdastat {

    /**
     * The XML literals are lowercase "aktiv" and "inaktiv". The constant names are not what goes
     * on the wire.
     */
    @XmlEnumValue("aktiv")
    AKTIV("aktiv"),
    @XmlEnumValue("inaktiv")
    INAKTIV("inaktiv");
    private final String value;

    Gdastat(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Aktiv" fails. An unknown value, or null, throws
     * IllegalArgumentException with the input as its message.
     */
    public static Gdastat fromValue(String v) {
        for (Gdastat c: Gdastat.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
