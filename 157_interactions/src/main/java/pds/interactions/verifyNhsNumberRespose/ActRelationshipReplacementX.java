/*
 * Binds ActRelationshipReplacement_X, which holds only SUCC; renaming the constant would change
 * the XML text that is read and written.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActRelationshipReplacement_X")
@XmlEnum
public enum ActRelationshipReplacementX {

    SUCC;

    public String value() {
        return name();
    }

    public static ActRelationshipReplacementX fromValue(String v) {
        return valueOf(v);
    }

}
