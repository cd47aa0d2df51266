/*
 * Binds ActClassPublicHealthCase_X as OUTB and CASE; value() and fromValue both convert through
 * the constant name, case-sensitively.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActClassPublicHealthCase_X")
@XmlEnum
public enum ActClassPublicHealthCaseX {

    OUTB,
    CASE;

    public String value() {
        return name();
    }

    public static ActClassPublicHealthCaseX fromValue(String v) {
        return valueOf(v);
    }

}
