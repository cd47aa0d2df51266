package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassAssignedEntity_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassAssignedEntity_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SGNOFF"/>
 *     &lt;enumeration value="COMPAR"/>
 *     &lt;enumeration value="ASSIGNED"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassAssignedEntity_X")
@XmlEnum
public enum RoleClassAssignedEntityX {

    /**
     * The constant names double as the XML literals, so renaming one changes the wire value.
     */
    SGNOFF,
    COMPAR,
    ASSIGNED;

    public String value() {
        // Returns the name, which is written unchanged as the XML value.
        return name();
    }

    public static RoleClassAssignedEntityX fromValue(String v) {
        // Only an exact, case-sensitive match succeeds. Anything else throws
        // IllegalArgumentException, and null throws NullPointerException.
        return valueOf(v);
    }

}
