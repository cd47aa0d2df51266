/*
 * Maps the XML Gender type to Java constants whose names are their XML text, converted both ways
 * by value and fromValue.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Gender of Patient.
 *
 */
@XmlType(name = "Gender", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
@XmlEnum
public enum Gender {

    M,
    F,
    O,
    U,
    UN,
    A,
    N;

    public String value() {
        return name();
    }

    /**
     * Uses valueOf, so matching is exact and case-sensitive; an unknown string or null throws
     * rather than returning null.
     */
    public static Gender fromValue(String v) {
        return valueOf(v);
    }

}
