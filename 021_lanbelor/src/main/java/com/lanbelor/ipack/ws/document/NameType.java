/*
 * XML enum for a person name's type, written and read by its constant name.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "NameType", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
@XmlEnum
public enum NameType {

    A,
    B,
    C,
    D,
    I,
    L,
    M,
    N,
    P,
    R,
    S,
    T,
    U;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, so an unknown string throws IllegalArgumentException and null
     * throws NullPointerException.
     */
    public static NameType fromValue(String v) {
        return valueOf(v);
    }

}
