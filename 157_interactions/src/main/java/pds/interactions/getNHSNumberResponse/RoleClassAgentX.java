package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassAgent_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassAgent_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="GUARD"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassAgent_X")
@XmlEnum
public enum RoleClassAgentX {

    /**
     * The only allowed literal. Any other text fails in fromValue.
     */
    GUARD;

    public String value() {
        // Returns the constant name, which is also the XML literal.
        return name();
    }

    public static RoleClassAgentX fromValue(String v) {
        // This is case-sensitive. Unknown text throws IllegalArgumentException, and null throws
        // NullPointerException.
        return valueOf(v);
    }

}
