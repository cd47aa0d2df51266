/*
 * Telecom address use codes, where the XML text of each is exactly its constant name.
 */
package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_TelecommunicationAddressUse.
 */
@XmlType(name = "cs_TelecommunicationAddressUse")
@XmlEnum
public enum CsTelecommunicationAddressUse {

    H,
    HP,
    HV,
    WP,
    DIR,
    PUB,
    BAD,
    TMP,
    AS,
    EC,
    MC,
    PG;

    public String value() {
        return name();
    }

    /**
     * valueOf rejects unknown or differently cased codes with IllegalArgumentException.
     */
    public static CsTelecommunicationAddressUse fromValue(String v) {
        return valueOf(v);
    }

}
