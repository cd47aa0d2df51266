package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassContact_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassContact_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ECON"/>
 *     &lt;enumeration value="NOK"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassContact_X")
@XmlEnum
public enum RoleClassContactX {

    /**
     * Names must equal the schema literals, because value() and fromValue rely on name().
     */
    ECON,
    NOK;

    public String value() {
        // The XML text is the constant name.
        return name();
    }

    public static RoleClassContactX fromValue(String v) {
        // This is case-sensitive. It throws IllegalArgumentException for an unknown literal and
        // NullPointerException for null.
        return valueOf(v);
    }

}
