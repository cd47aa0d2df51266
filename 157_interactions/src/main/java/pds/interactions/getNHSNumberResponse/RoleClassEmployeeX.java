package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassEmployee_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassEmployee_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="EMP"/>
 *     &lt;enumeration value="MIL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassEmployee_X")
@XmlEnum
public enum RoleClassEmployeeX {

    /**
     * Names must stay equal to the schema literals, because the conversion uses name().
     */
    EMP,
    MIL;

    public String value() {
        // The XML value is the constant name.
        return name();
    }

    public static RoleClassEmployeeX fromValue(String v) {
        // An exact, case-sensitive match is required. Otherwise it throws
        // IllegalArgumentException, or NullPointerException for null.
        return valueOf(v);
    }

}
