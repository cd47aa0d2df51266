/*
 * Maps the cs_AddressPartType code list to constants whose names are exactly the XML values.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_AddressPartType.
 */
@XmlType(name = "cs_AddressPartType")
@XmlEnum
public enum CsAddressPartType {

    DEL,
    CNT,
    STA,
    CPA,
    CTY,
    ZIP,
    SAL,
    BNR,
    BNN,
    DIR,
    STR,
    STB,
    STTYP,
    ADL,
    UNID,
    UNIT,
    CAR,
    CEN;

    /**
     * The XML text written is the constant name unchanged.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive and throws IllegalArgumentException for an unknown code.
     */
    public static CsAddressPartType fromValue(String v) {
        return valueOf(v);
    }

}
