/*
 * XML enum of sixteen patient identifier type codes, each serialized by its constant name.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PatientIdType", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
@XmlEnum
public enum PatientIdType {

    EI,
    HC,
    LI,
    ID,
    MR,
    MRT,
    PI,
    PN,
    PPN,
    PT,
    RI,
    RRI,
    SS,
    U,
    VN,
    BR;

    public String value() {
        return name();
    }

    /**
     * valueOf matches names exactly, so lower-case input or an unlisted code throws
     * IllegalArgumentException.
     */
    public static PatientIdType fromValue(String v) {
        return valueOf(v);
    }

}
