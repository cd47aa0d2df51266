/*
 * Binds ActRelationshipExcerpt_X; value() returns VRXCRPT, fromValue("VRXCRPT") returns the single
 * constant, and any other text throws.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActRelationshipExcerpt_X")
@XmlEnum
public enum ActRelationshipExcerptX {

    VRXCRPT;

    public String value() {
        return name();
    }

    public static ActRelationshipExcerptX fromValue(String v) {
        return valueOf(v);
    }

}
