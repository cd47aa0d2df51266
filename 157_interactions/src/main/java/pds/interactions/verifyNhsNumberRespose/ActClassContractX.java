/*
 * Binds the one-value schema enum ActClassContract_X; without @XmlEnumValue, the XML text must
 * equal FCNTRCT exactly.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActClassContract_X")
@XmlEnum
public enum ActClassContractX {

    FCNTRCT;

    public String value() {
        return name();
    }

    public static ActClassContractX fromValue(String v) {
        return valueOf(v);
    }

}
