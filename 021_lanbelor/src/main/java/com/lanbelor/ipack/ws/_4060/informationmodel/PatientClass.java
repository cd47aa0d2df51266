package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Enumeration of patient classes.
 * 
 */
@XmlType(name = "PatientClass")
@XmlEnum
public enum PatientClass {

    I,

    /**
     * ​ Outpatient: A person who presents to a healthcare facility to receive
     * outpatient diagnostic, treatment, or rehabilitative services, but is not
     * assigned to a bed. An outpatient may be ambulatory, or arrive in a
     * wheelchair, gurney, etc. An outpatient may be scheduled, such as for
     * surgery, diagnostic exams (e.g., MRI, laboratory tests, etc.), or
     * outpatient treatments such as chemotherapy or radiation therapy. An
     * outpatient may arrive at a healthcare facility through the emergency
     * room. In some healthcare facilities, an outpatient may be assigned to an
     * observation bed until a bed in the healthcare facility is available, or
     * until a disposition decision can be made.
     *
     */
    O,

    /**
     * ​ Preadmit: A person who presents to a healthcare facility to be admitted
     * as an inpatient at a later date.
     *
     */
    P;

    /**
     * Returns the same text that is written to XML, which is always the constant name.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf accepts only an exact constant name. Any other string, including one in a different
     * case, throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static PatientClass fromValue(String v) {
        return valueOf(v);
    }
}
