/*
 * XML enum for a patient class with three constants, each written by its name.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PatientClass", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
@XmlEnum
public enum PatientClass {

    I,
    O,
    P;

    public String value() {
        return name();
    }

    /**
     * Unknown or wrongly cased input makes valueOf throw IllegalArgumentException.
     */
    public static PatientClass fromValue(String v) {
        return valueOf(v);
    }

}
