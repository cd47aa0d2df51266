/*
 * Binds ActClassSupply_X as SPLY and DIET; XML text maps by exact constant name, so "sply" fails.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActClassSupply_X")
@XmlEnum
public enum ActClassSupplyX {

    SPLY,
    DIET;

    public String value() {
        return name();
    }

    public static ActClassSupplyX fromValue(String v) {
        return valueOf(v);
    }

}
