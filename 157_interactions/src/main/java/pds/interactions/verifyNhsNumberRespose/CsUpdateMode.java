/*
 * Binds the seven cs_UpdateMode codes, mapping each XML value straight to the constant of that
 * name.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cs_UpdateMode.
 */
@XmlType(name = "cs_UpdateMode")
@XmlEnum
public enum CsUpdateMode {

    A,
    D,
    R,
    AR,
    N,
    U,
    K;

    public String value() {
        return name();
    }

    /**
     * Non-matching text throws IllegalArgumentException.
     */
    public static CsUpdateMode fromValue(String v) {
        return valueOf(v);
    }

}
