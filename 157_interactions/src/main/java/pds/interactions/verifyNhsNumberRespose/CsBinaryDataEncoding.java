/*
 * Binds the two cs_BinaryDataEncoding codes to an enum whose names are the XML values.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_BinaryDataEncoding.
 */
@XmlType(name = "cs_BinaryDataEncoding")
@XmlEnum
public enum CsBinaryDataEncoding {

    B64,
    TXT;

    public String value() {
        return name();
    }

    /**
     * Text matching neither constant throws IllegalArgumentException.
     */
    public static CsBinaryDataEncoding fromValue(String v) {
        return valueOf(v);
    }

}
