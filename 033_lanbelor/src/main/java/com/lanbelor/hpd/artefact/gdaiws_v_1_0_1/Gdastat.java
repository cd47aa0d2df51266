/*
 * Maps the schema's two status strings, aktiv and inaktiv, to enum constants.
 */
package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "gdastat")
@XmlEnum
public enum Gdastat {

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
     * Matching is exact and case-sensitive, so "Aktiv" throws IllegalArgumentException, and null
     * does too because equals(null) is false.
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
