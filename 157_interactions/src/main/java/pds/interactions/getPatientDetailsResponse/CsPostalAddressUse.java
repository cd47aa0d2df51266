/*
 * Postal address use codes bound to cs_PostalAddressUse, where each constant's XML text is its own
 * name, so value and fromValue map by name.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_PostalAddressUse.
 */
@XmlType(name = "cs_PostalAddressUse")
@XmlEnum
public enum CsPostalAddressUse {

    PHYS,
    PST,
    TMP,
    BAD,
    H,
    HP,
    HV,
    WP,
    DIR,
    PUB,
    CONF,
    ABC,
    SYL,
    IDE;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for a code that matches no constant.
     */
    public static CsPostalAddressUse fromValue(String v) {
        return valueOf(v);
    }

}
