/*
 * Binds ActMoodIntent_X to seven constants; declaration order sets the ordinal() values but not
 * the XML form, which is the constant name.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActMoodIntent_X")
@XmlEnum
public enum ActMoodIntentX {

    PRMS,
    PRP,
    APT,
    ARQ,
    RQO,
    SLOT,
    INT;

    public String value() {
        return name();
    }

    public static ActMoodIntentX fromValue(String v) {
        return valueOf(v);
    }

}
