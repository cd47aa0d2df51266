/*
 * Binds ActClassFinancialContract_X as FCNTRCT and COV; fromValue relies on valueOf, so unmatched
 * text throws IllegalArgumentException and null throws NullPointerException.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActClassFinancialContract_X")
@XmlEnum
public enum ActClassFinancialContractX {

    FCNTRCT,
    COV;

    public String value() {
        return name();
    }

    public static ActClassFinancialContractX fromValue(String v) {
        return valueOf(v);
    }

}
