/*
 * Binds the cs_NullFlavor code list, and each constant's name is written and read as the XML text.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_NullFlavor.
 */
@XmlType(name = "cs_NullFlavor")
@XmlEnum
public enum CsNullFlavor {

    NI,
    OTH,
    NINF,
    PINF,
    UNK,
    ASKU,
    NAV,
    NASK,
    TRC,
    MSK,
    NA,
    NP;

    public String value() {
        return name();
    }

    /**
     * Lookup is exact, so lower-case input throws IllegalArgumentException.
     */
    public static CsNullFlavor fromValue(String v) {
        return valueOf(v);
    }

}
