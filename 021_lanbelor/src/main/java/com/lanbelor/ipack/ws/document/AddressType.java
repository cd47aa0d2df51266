package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AddressType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="AddressType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="B"/>
 *     &lt;enumeration value="BA"/>
 *     &lt;enumeration value="BDL"/>
 *     &lt;enumeration value="BR"/>
 *     &lt;enumeration value="C"/>
 *     &lt;enumeration value="F"/>
 *     &lt;enumeration value="H"/>
 *     &lt;enumeration value="L"/>
 *     &lt;enumeration value="M"/>
 *     &lt;enumeration value="N"/>
 *     &lt;enumeration value="O"/>
 *     &lt;enumeration value="P"/>
 *     &lt;enumeration value="RH"/>
 *     &lt;enumeration value="U"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "AddressType", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
@XmlEnum
public enum AddressType {

    /**
     * Each constant name is its own XML literal, so renaming a constant changes the value sent on
     * the wire.
     */
    B,
    BA,
    BDL,
    BR,
    C,
    F,
    H,
    L,
    M,
    N,
    O,
    P,
    RH,
    U;

    /**
     * Returns the constant name unchanged, for example BDL gives "BDL".
     */
    public String value() {
        return name();
    }

    /**
     * Matching is exact and case-sensitive: "bdl" throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static AddressType fromValue(String v) {
        return valueOf(v);
    }

}
