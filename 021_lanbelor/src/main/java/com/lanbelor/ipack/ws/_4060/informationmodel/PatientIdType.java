package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Enumeration of patient ID types
 * 			Known codes:
 * EI Patient external identifier
 * HC Health Card
 * <p>LI</p>
 * <p>ID Patient internal identifier</p>
 * MR Medical record number
 * MRT Temporary Medical record number
 * <p>PI</p>
 * <p>PN Person Number</p>
 * PPN Pregnancy Id
 * PT Patient external identifier
 * <p>RI</p>
 * <p>RRI</p>
 * <p>SS Social security number</p>
 * <p>U</p>
 * <p>VN Visit Number</p>
 * BR NHSBIRTHNUMBER
 * 		
 * 
 */
@XmlType(name = "PatientIdType")
@XmlEnum
public enum PatientIdType {

    /**
     * The XML value is the constant name. fromValue rejects any code not listed here with
     * IllegalArgumentException.
     */
    EI, HC, LI, ID,
    MR, MRT, PI, PN,
    PPN, PT, RI, RRI,
    SS, U, VN, BR;

    public String value() {
        return name();
    }

    public static PatientIdType fromValue(String v) {
        return valueOf(v);
    }
}
