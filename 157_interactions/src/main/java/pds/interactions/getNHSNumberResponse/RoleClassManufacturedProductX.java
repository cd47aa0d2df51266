package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassManufacturedProduct_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassManufacturedProduct_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="MANU"/>
 *     &lt;enumeration value="THER"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassManufacturedProduct_X")
@XmlEnum
public enum RoleClassManufacturedProductX {

    /**
     * The constant names equal the XML literals that value() and fromValue use.
     */
    MANU,
    THER;

    public String value() {
        // The XML text is the constant name.
        return name();
    }

    public static RoleClassManufacturedProductX fromValue(String v) {
        // This is case-sensitive. An unrecognised literal throws IllegalArgumentException, and
        // null throws NullPointerException.
        return valueOf(v);
    }

}
